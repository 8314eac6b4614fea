/*
 * Edits a user's identity and interest labels, with each group's loading and saving handed to an
 * ILabelStrategy taken from the launching intent's extras. onCreate reads both strategies, binds
 * two LabelViewRenderer instances to the shared full-label lists and selected sets, then requests
 * both groups at once. Each load or save callback posts a numbered message to
 * FinishGetDataHandler. The handler renders only after both loads have arrived, and returns the
 * result only after both saves have arrived. Label clicks, the conflict check, the back key and
 * submit all work on the same two selected sets through EditLabelLogic.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ILabelStrategy;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditMyLabelActivity extends EditLabelBaseActivity {

    private ImageButton backBtn;
    private ImageButton submitBtn;
    private TextView titleTxt;

    private TableLayout identityTable;
    private TableLayout interestTable;

    private LabelViewRenderer identityRenderer;
    private LabelViewRenderer interestRenderer;

    /**
     * Full label lists for each group. The load callbacks refill them in place because the
     * renderers and the save calls hold these same list objects.
     */
    private List<LabelEntity> allIdentityLabelsList = new ArrayList<LabelEntity>();
    private List<LabelEntity> allInterestList = new ArrayList<LabelEntity>();

    /**
     * Selection as loaded, passed to fetchLabelSet alongside the working set; end() compares it
     * with the working set to decide whether leaving needs a save prompt.
     */
    private Set<LabelEntity> initialIdentityLabelSet = new HashSet<LabelEntity>();
    private Set<LabelEntity> initialInterestLabelSet = new HashSet<LabelEntity>();

    /**
     * Working selection, shared by reference with the renderers and changed by the click listeners
     * through EditLabelLogic; reassigning these fields would leave the renderers drawing a stale
     * set.
     */
    private Set<LabelEntity> identityLabelSet = new HashSet<LabelEntity>();
    private Set<LabelEntity> interestLabelSet = new HashSet<LabelEntity>();

    private ILabelStrategy changeIdentityStrategy;
    private ILabelStrategy changeInterestStrategy;

    private EditLabelLogic editLabelLogic;

    /**
     * One instance per group, reused by both submit() and the save dialog, so every save path
     * reports into the same handler messages.
     */
    private SubmitIdentityCallback submitIdentityCallback = new SubmitIdentityCallback();
    private SubmitInterestCallback submitInterestCallback = new SubmitInterestCallback();

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there and its load and save flags are only changed on that thread.
     */
    private FinishGetDataHandler finishGetDataHandler = new FinishGetDataHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_info_edit_my_lable);

        initData();
        if (isFinishing()) {
            return;
        }
        initViews();
        // The renderers must exist before getData(), since the load callbacks end in
        // getDataSuccess(), which renders through them.
        initRenderer();
        getData();
    }
    
    private void initData() {
        Bundle extras = this.getIntent().getExtras();
        changeIdentityStrategy = (ILabelStrategy)extras.get("BUNDLE_KEY_IDENTITY_STRATEGY");
        changeInterestStrategy = (ILabelStrategy)extras.get("BUNDLE_KEY_INTEREST_STRATEGY");
        // finish() only schedules the close, so onCreate stops right after this step.
        if (changeIdentityStrategy == null || changeInterestStrategy == null) {
            this.finish();
        }
        editLabelLogic = new EditLabelLogic(this);
    }

    
    private void initViews() {

        onEditMyLabelClicklistener editMyLabelClicklistener = new onEditMyLabelClicklistener();

        backBtn = (ImageButton) findViewById(R.id.bar_back_btn);
        submitBtn = (ImageButton) findViewById(R.id.bar_submit_btn);
        backBtn.setOnClickListener(editMyLabelClicklistener);
        submitBtn.setOnClickListener(editMyLabelClicklistener);

        titleTxt = (TextView) findViewById(R.id.bar_title_txt);
        titleTxt.setText("我的标签");

        identityTable = (TableLayout) findViewById(R.id.identity_list);
        interestTable = (TableLayout) findViewById(R.id.interest_list);

        initDataTipsView(findViewById(R.id.load_layout));
    }

    private void initRenderer() {
        // Four labels per row. Each renderer gets a single LabelDataViewMap pairing its group's
        // full list with its selected set, and the two groups differ only in item layout and
        // table. No header or tail is set, so cell positions map straight to list indexes.
        identityRenderer = new LabelViewRenderer(this,
                new LabelViewRenderer.LabelDataViewMap(allIdentityLabelsList,
                        identityLabelSet, R.layout.mine_info_label_item),
                identityTable, 4);
        interestRenderer = new LabelViewRenderer(this,
                new LabelViewRenderer.LabelDataViewMap(allInterestList,
                        interestLabelSet, R.layout.mine_info_label_interest_item), 
                interestTable, 4);

        identityRenderer.setOnItemClickListener(new OnIdentityLabelClickListener());
        interestRenderer.setOnItemClickListener(new OnInterestLabelClickListener());
    }

    @Override
    protected void getData() {
        // Both requests run at the same time and may finish in either order; the handler's two
        // flags wait for both before the loading state is replaced.
        showLoading();
        getAllIdentityLabels();
        getAllInterestLabels();
    }

    private void getAllIdentityLabels() {
        changeIdentityStrategy.getAllLabels(this, new ILabelStrategy.Callback() {

            @Override
            public void onSucc(List<LabelEntity> labelEntities) {
                // A result arriving after the activity began closing is dropped, so no views are
                // touched.
                if (EditMyLabelActivity.this.isFinishing()) {
                    return;
                }

                // Refilled in place rather than replaced, keeping the reference the renderer and
                // the saves use.
                allIdentityLabelsList.clear();
                allIdentityLabelsList.addAll(labelEntities);
                
                editLabelLogic.fetchLabelSet(allIdentityLabelsList, initialIdentityLabelSet,
                        identityLabelSet, changeIdentityStrategy);

                // Message 1 marks identities as loaded.
                finishGetDataHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(int statusCode) {
                // A failure leaves the identity-loaded flag unset, so getDataSuccess is never
                // reached even if interests load.
                showError();
            }

        });
    }
    
    /**
     * Asks EditLabelLogic whether each selected identity clashes with the rest of the set. It
     * stops at the first clash with a single tip and returns true, and an empty set returns false.
     * The same check gates submit() and end() and runs once after loading.
     */
    private boolean detectConflictIdentityAndTip() {
        for (LabelEntity le : identityLabelSet) {
            if (editLabelLogic.detectIfIdentityConflict(le.getId(), identityLabelSet)) {
                GmqTip.show(getApplicationContext(), "蜜的身份选择有矛盾哦，请重新选择~");
                return true;
            }
        }
        return false;
    }
    
    private void getAllInterestLabels() {
        changeInterestStrategy.getAllLabels(this, new ILabelStrategy.Callback() {

            @Override
            public void onSucc(List<LabelEntity> labelEntities) {
                if (EditMyLabelActivity.this.isFinishing()) {
                    return;
                }
                
                allInterestList.clear();
                allInterestList.addAll(labelEntities);
                
                editLabelLogic.fetchLabelSet(allInterestList, 
                        initialInterestLabelSet, interestLabelSet, changeInterestStrategy);
                // Message 2 marks interests as loaded; whichever of 1 or 2 arrives second triggers
                // rendering.
                finishGetDataHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFail(int statusCode) {
                showError();
            }

        });
    }
    
    /**
     * Checks run in this order: connectivity, identity conflicts, then at least one identity;
     * interests may be empty. If all three pass, both saves start, and the activity closes only
     * once FinishGetDataHandler has received both save results.
     */
    private void submit() {
        if (!NetUtil.isConnected(this)) {
            GmqTip.show(this, R.string.network_err_tip);
            return;
        }
        
        if (detectConflictIdentityAndTip()) {
            return;
        }
        
        if (identityLabelSet.isEmpty()) {
            Tip.show(getApplicationContext(), "至少要选择一个身份哦");
            return;
        }
        editLabelLogic.saveSelectedLabels(changeIdentityStrategy, allIdentityLabelsList,
                identityLabelSet, submitIdentityCallback);
        editLabelLogic.saveSelectedLabels(changeInterestStrategy, allInterestList,
                interestLabelSet, submitInterestCallback);

    }
    
    /**
     * Decides how leaving goes. Offline, it closes at once without saving or asking, and a
     * conflict blocks leaving. If both selections equal their loaded sets (Set.equals, by element
     * equality), it closes quietly. That check runs before the empty-identity check, so a user who
     * loaded with no identity and picked none can still leave. Otherwise an empty identity set
     * blocks, and anything else opens the save prompt.
     */
    private void end() {
        if (!NetUtil.isConnected(this)) {
            finish();
            return;
        }
        
        if (detectConflictIdentityAndTip()) {
            return;
        }
        
        if (initialIdentityLabelSet.equals(identityLabelSet)
                && initialInterestLabelSet.equals(interestLabelSet)) {
            finish();
            return;
        }
        if (identityLabelSet.isEmpty()) {
            Tip.show(getApplicationContext(), "至少要选择一个身份哦");
            return;
        }

        alertAboutSaving();
        
    }
    
    /**
     * The save button starts both saves as submit() does, without repeating the connectivity and
     * conflict checks that end() already passed; the other button closes without saving.
     */
    private void alertAboutSaving() {
        GmqAlertDialog dialog = new GmqAlertDialog(this, "是否保存修改？", "保存", "不保存",
            new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {

                // If the activity is already closing, nothing is saved.
                if (EditMyLabelActivity.this.isFinishing()) {
                    return true;
                }

                editLabelLogic.saveSelectedLabels(changeIdentityStrategy, allIdentityLabelsList,
                        identityLabelSet, submitIdentityCallback);
                editLabelLogic.saveSelectedLabels(changeInterestStrategy, allInterestList,
                        interestLabelSet, submitInterestCallback);
                return true;
            }
            
            @Override
            public void onCancel() {
                EditMyLabelActivity.this.finish();
            }
        });
        dialog.show();

    }
    
    /**
     * Back is routed through end() and consumed by returning true, so the default back handling
     * cannot close the activity around those checks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            end();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs once both groups have loaded; the closing conflict check warns if the loaded selection
     * already clashes.
     */
    private void getDataSuccess() {
        showData();
        identityRenderer.renderAllLabels();
        interestRenderer.renderAllLabels();

        detectConflictIdentityAndTip();
    }
    
    private class onEditMyLabelClicklistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.bar_back_btn:
                    end();
                    break;
                case R.id.bar_submit_btn:
                    submit();
                    break;
                default:
                    break;
            }
        }
    }
    
    private class OnIdentityLabelClickListener implements LabelViewRenderer.OnItemClickListener {
        @Override
        public void onItemClick(TableLayout tableLayout, View view, int position) {
            // The renderer tags the clicked text or remove view with its LabelEntity, so getTag
            // yields the clicked label.
            LabelEntity clickedLabel = (LabelEntity) view.getTag();
            editLabelLogic.clickIdentityLabel(view, clickedLabel, identityLabelSet);
        }
    }

    private class OnInterestLabelClickListener implements LabelViewRenderer.OnItemClickListener {
        @Override
        public void onItemClick(TableLayout tableLayout, View view, int position) {
            LabelEntity clickedLabel = (LabelEntity) view.getTag();
            editLabelLogic.clickInterestLabel(view, clickedLabel, interestLabelSet);
        }
    }
    
    private class SubmitIdentityCallback implements ILabelStrategy.SubmitCallback {
        @Override
        public void onSucc(List<LabelEntity> labelEntities, int completeRange) {
            // Posts message 3 with completeRange in arg1 and the saved list in obj for the handler
            // to collect.
            finishGetDataHandler.obtainMessage(3, completeRange, 0, labelEntities).sendToTarget();
        }

        @Override
        public void onFail(int errorCode) {
        }
    }

    private class SubmitInterestCallback implements ILabelStrategy.SubmitCallback {
        @Override
        public void onSucc(List<LabelEntity> labelEntities, int completeRange) {
            finishGetDataHandler.obtainMessage(4, completeRange, 0, labelEntities).sendToTarget();
        }

        @Override
        public void onFail(int errorCode) {
        }
    }
    
    
    /**
     * Collects the four asynchronous results in private flags: messages 1 and 2 are the loads, 3
     * and 4 the saves. Each pair is joined with AND, so the follow-up runs on the second arrival
     * whatever the order. For example, interests (2) then identities (1) renders when 1 arrives.
     */
    private class FinishGetDataHandler extends Handler {

        private boolean hasGetIdentityFinished = false;
        private boolean hasGetInterestFinished = false;
        private boolean hasSumitIdentity = false;
        private boolean hasSubmitInterest = false;

        private int completeOfIdentity;
        private int completeOfInterest;

        private List<LabelEntity> selectedIdentityList = new ArrayList<LabelEntity>();
        private List<LabelEntity> selectedInterestList = new ArrayList<LabelEntity>();

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    hasGetIdentityFinished = true;
                    if (hasGetInterestFinished && hasGetIdentityFinished) {
                        getDataSuccess();
                    }
                    break;
                case 2:
                    hasGetInterestFinished = true;
                    if (hasGetInterestFinished && hasGetIdentityFinished) {
                        getDataSuccess();
                    }
                    break;
                case 3:
                    hasSumitIdentity = true;
                    completeOfIdentity = msg.arg1;
                    @SuppressWarnings("unchecked")
                    List<LabelEntity> tempIdentityList = (List<LabelEntity>) msg.obj;
                    selectedIdentityList = tempIdentityList;
                    if (hasSumitIdentity && hasSubmitInterest) {
                        retResult();
                    }
                    break;
                case 4:
                    hasSubmitInterest = true;
                    completeOfInterest = msg.arg1;
                    @SuppressWarnings("unchecked")
                    List<LabelEntity> tempInterestList = (List<LabelEntity>) msg.obj;
                    selectedInterestList = tempInterestList;
                    if (hasSumitIdentity && hasSubmitInterest) {
                        retResult();
                    }
                    break;
                default:
                    break;
            }
        }

        private void retResult() {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            // The saved lists must implement Serializable or this cast throws ClassCastException.
            bundle.putSerializable("BUNDLE_KEY_IDENTITY_LIST",(Serializable)selectedIdentityList);
            bundle.putSerializable("BUNDLE_KEY_INTEREST_LIST",(Serializable)selectedInterestList);
            // Returns the larger of the two ranges; for example, 60 for identities and 80 for
            // interests yields 80, boxed to Integer by putSerializable.
            bundle.putSerializable("BUNDLE_KEY_COMPLETE_RANGE", Math.max(completeOfIdentity, completeOfInterest));
            data.putExtras(bundle);
            // setResult comes before finish so the caller receives RESULT_OK with these extras.
            EditMyLabelActivity.this.setResult(RESULT_OK, data);
            EditMyLabelActivity.this.finish();
        }
    }
    

}

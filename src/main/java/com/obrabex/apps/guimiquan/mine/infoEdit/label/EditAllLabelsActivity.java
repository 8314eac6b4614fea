/*
 * Lets the user edit three groups of profile labels (identity, interest and state), each loaded
 * and saved through an ILabelStrategy taken from the launching intent's extras. onCreate reads the
 * strategies, binds three LabelViewRenderer instances to the label lists and selection sets, then
 * starts three independent loads. Each load posts a message to FinishGetDataHandler, which renders
 * the tables only once all three loads are flagged done. Clicks change the selection sets through
 * EditLabelLogic. Submitting, or confirming on back, saves all three groups, and the activity
 * returns RESULT_OK and finishes only after all three saves report success.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ILabelStrategy;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 标签编辑Activity
 */
public class EditAllLabelsActivity extends EditLabelBaseActivity {
    private ImageButton backBtn;
    private TextView titleTxt;
    private ImageButton submitBtn;
    private TableLayout identityTable, interestTable, stateTable;

    /**
     * Full label lists for each group. They are handed to the renderers in initRenderer and later
     * filled in place with clear/addAll, so these same objects are the ones that receive the
     * loaded data.
     */
    private List<LabelEntity> allIdentityLabelsList = new ArrayList<LabelEntity>();
    private List<LabelEntity> allInterestList = new ArrayList<LabelEntity>();
    private List<LabelEntity> allStateList = new ArrayList<LabelEntity>();

    // 历史标签
    private Set<LabelEntity> initialIdentityLabelSet = new HashSet<LabelEntity>();
    private Set<LabelEntity> initialInterestLabelSet = new HashSet<LabelEntity>();
    private Set<LabelEntity> initialStateLabelSet = new HashSet<LabelEntity>();
    // 点击后的标签
    private Set<LabelEntity> identityLabelSet = new HashSet<LabelEntity>();
    /**
     * Working selections changed by label clicks. Both submit() and end() require all three to be
     * non-empty before anything is saved.
     */
    private Set<LabelEntity> interestLabelSet = new HashSet<LabelEntity>();
    private Set<LabelEntity> stateLabelSet = new HashSet<LabelEntity>();

    private EditLabelLogic editLabelLogic;
    private LabelViewRenderer identityRenderer, interestRenderer, stateRenderer;

    private ILabelStrategy changeIdentityStrategy;
    private ILabelStrategy changeInterestStrategy;
    private ILabelStrategy changeStateStrategy;

    /**
     * Created once and shared by submit() and alertAboutSaving(), so both save paths report to the
     * same handler messages.
     */
    private SubmitIdentityCallback submitIdentityCallback = new SubmitIdentityCallback();
    private SubmitInterestCallback submitInterestCallback = new SubmitInterestCallback();
    private SubmitStateCallback submitStateCallback = new SubmitStateCallback();

    /**
     * A Handler built with the no-argument constructor is bound to the Looper of the thread that
     * creates it, here the main thread during activity construction. Its handleMessage, and
     * therefore rendering and finish(), run on the UI thread whatever thread posts the message.
     */
    private FinishGetDataHandler finishGetDataHandler = new FinishGetDataHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initData may call finish(), and the isFinishing check then skips view
        // setup and loading. initRenderer needs the tables found by initViews. getData comes last
        // so the renderers exist before any load can complete.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_all_labels);
        initData();
        if (isFinishing()) {
            return;
        }
        initViews();
        initRenderer();
        getData();
    }

    /**
     * Reads the three strategies from the extras under fixed keys. Finishing here does not return
     * from onCreate, which is why the caller checks isFinishing() afterwards.
     */
    private void initData(){
        editLabelLogic = new EditLabelLogic(this);
        Bundle bundle = getIntent().getExtras();
        changeIdentityStrategy = (ILabelStrategy) bundle.get("BUNDLE_KEY_IDENTITY_STRATEGY");
        changeInterestStrategy = (ILabelStrategy) bundle.get("BUNDLE_KEY_INTEREST_STRATEGY");
        changeStateStrategy = (ILabelStrategy) bundle.get("BUNDLE_KEY_STATE_STRATEGY");

        // If any strategy is missing from the extras, the activity finishes and onCreate stops
        // right after this step.
        if (changeIdentityStrategy == null || changeInterestStrategy == null || changeStateStrategy == null) {
            finish();
        }
    }

    private void initViews(){
        // A single listener instance serves both buttons and dispatches on the clicked view's id.
        onViewClicklistener onEditMyLabelClicklistener = new onViewClicklistener();
        backBtn = (ImageButton)findViewById(R.id.back_btn);
        submitBtn = (ImageButton)findViewById(R.id.submit_btn);
        backBtn.setOnClickListener(onEditMyLabelClicklistener);
        submitBtn.setOnClickListener(onEditMyLabelClicklistener);

        titleTxt = (TextView)findViewById(R.id.title_txt);
        titleTxt.setText("我的标签");

        identityTable = (TableLayout)findViewById(R.id.identitylabels_tableview);
        interestTable = (TableLayout)findViewById(R.id.interest_tableview);
        stateTable =(TableLayout)findViewById(R.id.state_tableview);

        initDataTipsView(findViewById(R.id.root_view));
    }

    /**
     * Each renderer is bound to its group's full list and selection set. The state renderer alone
     * uses its own item layout and a header view, and its click listener tells label, remove and
     * add clicks apart by view id.
     */
    private void initRenderer(){
        identityRenderer = new LabelViewRenderer(this, new LabelViewRenderer.LabelDataViewMap(allIdentityLabelsList,
                identityLabelSet, R.layout.edit_label_list_item), identityTable, 4);

        interestRenderer = new LabelViewRenderer(this, new LabelViewRenderer.LabelDataViewMap(allInterestList,
                interestLabelSet, R.layout.edit_interest_label_list_item), interestTable, 4);

        stateRenderer = new LabelViewRenderer(this, new LabelViewRenderer.LabelDataViewMap(allStateList,
                stateLabelSet, R.layout.list_item_label_state), stateTable, 3);
        stateRenderer.setHeaderView(R.layout.custom_label_header);

        identityRenderer.setOnItemClickListener(new OnIdentityLabelClickListener());
        interestRenderer.setOnItemClickListener(new OnInterestLabelClickListener());
        stateRenderer.setOnItemClickListener(new OnStateLabelClickListener());
    }

    /**
     * Fires all three requests back to back without waiting, so they may complete in any order. A
     * failure in any one calls showError, and because that group's flag is never set, the tables
     * are not rendered.
     */
    @Override
    protected void getData() {
        showLoading();
        getAllIdentityLabels();
        getAllInterestLabels();
        getAllStateLabels();
    }

    private void getAllIdentityLabels(){
        changeIdentityStrategy.getAllLabels(this, new ILabelStrategy.Callback() {
            @Override
            public void onSucc(List<LabelEntity> labelList) {
                // A callback that arrives after the activity began finishing is dropped, so
                // nothing is written to lists or views of a closing screen.
                if(isFinishing()) {
                    return;
                }
                // Clearing before addAll makes a repeated getData call replace the list instead of
                // appending duplicates.
                allIdentityLabelsList.clear();
                allIdentityLabelsList.addAll(labelList);
                // fetchLabelSet runs on the new list and both sets before message 1 is posted, so
                // whatever it does to them is complete before the tables render.
                editLabelLogic.fetchLabelSet(allIdentityLabelsList, initialIdentityLabelSet, identityLabelSet, changeIdentityStrategy);
                finishGetDataHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                showError();
            }
        });
    }

    private void getAllInterestLabels(){
        changeInterestStrategy.getAllLabels(this, new ILabelStrategy.Callback() {
            @Override
            public void onSucc(List<LabelEntity> labelList) {
                if(isFinishing()) {
                    return;
                }
                allInterestList.clear();
                allInterestList.addAll(labelList);
                editLabelLogic.fetchLabelSet(allInterestList, initialInterestLabelSet, interestLabelSet, changeInterestStrategy);
                finishGetDataHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                showError();
            }
        });
    }

    private void getAllStateLabels(){
        changeStateStrategy.getAllLabels(this, new ILabelStrategy.Callback() {
            @Override
            public void onSucc(List<LabelEntity> labelList) {
                if(isFinishing()) {
                    return;
                }
                allStateList.clear();
                allStateList.addAll(labelList);
                // State labels use fetchStateLabelSet, followed by
                // addFromNotSelectedCustomLabelList on the list. Both finish before message 5, so
                // any labels they add are part of the first render.
                editLabelLogic.fetchStateLabelSet(allStateList, initialStateLabelSet, stateLabelSet, changeStateStrategy);
                editLabelLogic.addFromNotSelectedCustomLabelList(allStateList);
                finishGetDataHandler.sendEmptyMessage(5);
            }

            @Override
            public void onFail(int ret) {
                if (isFinishing()) {
                    return;
                }
                showError();
            }
        });
    }

    /**
     * The network check comes first, and offline nothing is touched.
     * saveNotSelectedCustomLabelList runs even when the selection check then fails. For example,
     * identity {a}, interest {} and state {b} only shows the tip. When all three are non-empty,
     * the three saves run concurrently and the screen closes once all three success messages
     * arrive.
     */
    private void submit() {
        if (!NetUtil.isConnected(this)) {
            GmqTip.show(this, R.string.no_net_error);
            return;
        }
        editLabelLogic.saveNotSelectedCustomLabelList(allStateList, stateLabelSet);

        if (!identityLabelSet.isEmpty() && !interestLabelSet.isEmpty() && !stateLabelSet.isEmpty()) {
            editLabelLogic.saveSelectedLabels(changeIdentityStrategy, allIdentityLabelsList, identityLabelSet, submitIdentityCallback);
            editLabelLogic.saveSelectedLabels(changeInterestStrategy, allInterestList, interestLabelSet, submitInterestCallback);
            editLabelLogic.saveSelectedLabels(changeStateStrategy, allStateList, stateLabelSet, submitStateCallback);
        } else {
            Tip.show(getApplicationContext(), "身份、兴趣、状态都要选择哦");
        }
    }

    /**
     * Shared by the back button and the hardware back key. Unsaved custom state labels are stored
     * first, on every path. Offline, or before all loads finish, the activity just closes. If any
     * set is empty, it stays open with a tip. Otherwise the user is asked whether to save.
     */
    private void end(){
        // 如果没有选择标签，也不提交请求
        editLabelLogic.saveNotSelectedCustomLabelList(allStateList, stateLabelSet);

        if (!NetUtil.isConnected(this)) {
            finish();
            return ;
        }

        // If any group has not finished loading, its selection set may not hold the user's labels,
        // so the screen closes without prompting or saving.
        if (!(finishGetDataHandler.hasGetIdentityFinished && finishGetDataHandler.hasGetInterestFinished
                && finishGetDataHandler.hasGetStateFinished)) {
            finish();
            return ;
        }

        if (identityLabelSet.isEmpty() || interestLabelSet.isEmpty() || stateLabelSet.isEmpty()) {
            Tip.show(getApplicationContext(), "身份、兴趣、状态都要至少选择一个标签哦");
            return ;
        }
        alertAboutSaving();
    }

    /**
     * "Save" starts the same three saves as submit(). The activity remains open until the handler
     * has seen all three success messages. "Don't save" closes it without any request.
     */
    private void alertAboutSaving() {
        new GmqAlertDialog(this, "是否保存修改？", "保存", "不保存",
                new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        // The dialog can be confirmed after the activity started finishing. In
                        // that case no save is started.
                        if (isFinishing()) {
                            return true;
                        }
                        editLabelLogic.saveSelectedLabels(changeIdentityStrategy, allIdentityLabelsList, identityLabelSet, submitIdentityCallback);
                        editLabelLogic.saveSelectedLabels(changeInterestStrategy, allInterestList, interestLabelSet, submitInterestCallback);
                        editLabelLogic.saveSelectedLabels(changeStateStrategy, allStateList, stateLabelSet, submitStateCallback);
                        return true;
                    }
                    @Override
                    public void onCancel() {
                        finish();
                    }
                }).show();
    }

    /**
     * Back is consumed by returning true so that end() alone decides whether to close, prompt, or
     * stay. All other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false ;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                end();
                ret = true ;
                break;
            default :
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Called only from the handler once all three load flags are set, so every list and set is
     * populated before rendering.
     */
    private void getDataSuccess() {
        showData() ;
        identityRenderer.renderAllLabels();
        interestRenderer.renderAllLabels();
        stateRenderer.renderAllLabels();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 4615, RESULT_OK and a non-null intent is taken as a new
        // custom state label.
        if (requestCode == 4615 && resultCode == RESULT_OK && data != null) {
            getCustomLabelFromCustomLabelActivity(data);
        }
    }

    /**
     * An empty or missing name is ignored. The new label's id is the list size taken before
     * insertion, so a list of 5 labels gives the id "5". The label goes to the front of the list,
     * is selected at once, and the state table is re-rendered.
     */
    private void getCustomLabelFromCustomLabelActivity(Intent data) {
        try {
            String customLabel = data.getStringExtra("custom_label_name");
            if(!TextUtils.isEmpty(customLabel)) {
                LabelEntity labelEntity = new LabelEntity("" + allStateList.size(), customLabel, true);
                allStateList.add(0, labelEntity);
                stateLabelSet.add(labelEntity);
                stateRenderer.renderAllLabels();
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * On success, stores the saved list in the MineInfoModel singleton and posts message 3 with
     * complete as arg1 and the list as obj. The handler reads only the message code. On failure no
     * message is posted, so the activity stays open.
     */
    private class SubmitIdentityCallback implements ILabelStrategy.SubmitCallback {

        @Override
        public void onSucc(List<LabelEntity> labelList, int complete) {
            MineInfoModel.instance().setIdentityLabelList(labelList);
            finishGetDataHandler.obtainMessage(3, complete, 0, labelList).sendToTarget();
        }

        @Override
        public void onFail(int ret) {
        }
    }

    /**
     * Same as the identity callback, but for interest labels, posting message 4.
     */
    private class SubmitInterestCallback implements ILabelStrategy.SubmitCallback {

        @Override
        public void onSucc(List<LabelEntity> labelList, int complete) {
            MineInfoModel.instance().setInterestLabelList(labelList);
            finishGetDataHandler.obtainMessage(4, complete, 0, labelList).sendToTarget();
        }

        @Override
        public void onFail(int ret) {
        }
    }

    /**
     * Same as the identity callback, but for state labels, posting message 6.
     */
    private class SubmitStateCallback implements ILabelStrategy.SubmitCallback {

        @Override
        public void onSucc(List<LabelEntity> labelList, int complete) {
            MineInfoModel.instance().setStateLabelList(labelList);
            finishGetDataHandler.obtainMessage(6, complete, 0, labelList).sendToTarget();
        }

        @Override
        public void onFail(int ret) {
        }
    }

    // 1/2/5: 身份/兴趣/状态数据加载完成; 3/4/6: 身份/兴趣/状态提交成功
    private class FinishGetDataHandler extends Handler {
        /**
         * Load-completion flags, set by messages 1, 2 and 5. end() also reads them to decide
         * whether a save prompt makes sense.
         */
        boolean hasGetIdentityFinished = false;
        boolean hasGetInterestFinished = false;
        boolean hasGetStateFinished = false;

        /**
         * Save-success flags, set by messages 3, 4 and 6. They are never cleared, so a group that
         * succeeded earlier still counts toward the all-three check.
         */
        boolean hasSumitIdentity = false;
        boolean hasSubmitInterest = false;
        boolean hasSubmitState = false;

        @Override
        public void handleMessage(Message msg) {
            // Each case sets its own flag and then checks all three of its kind. Only the message
            // that completes the trio triggers rendering or the result, whatever the arrival
            // order.
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    hasGetIdentityFinished = true;
                    if (hasGetInterestFinished && hasGetIdentityFinished && hasGetStateFinished){
                        getDataSuccess();
                    }
                    break;
                case 2:
                    hasGetInterestFinished = true;
                    if (hasGetInterestFinished && hasGetIdentityFinished && hasGetStateFinished){
                        getDataSuccess();
                    }
                    break;
                case 5:
                    hasGetStateFinished = true;
                    if (hasGetInterestFinished && hasGetIdentityFinished && hasGetStateFinished){
                        getDataSuccess();
                    }
                    break;
                case 3:
                    hasSumitIdentity = true;
                    if (hasSumitIdentity && hasSubmitInterest && hasSubmitState){
                        retResult();
                    }
                    break;
                case 4:
                    hasSubmitInterest = true;
                    if (hasSumitIdentity && hasSubmitInterest && hasSubmitState){
                        retResult();
                    }
                    break;
                case 6:
                    hasSubmitState = true;
                    if (hasSumitIdentity && hasSubmitInterest && hasSubmitState){
                        retResult();
                    }
                    break;
            }
        }

        /**
         * Reports RESULT_OK to the caller and closes. It is reached only after all three saves
         * have succeeded.
         */
        private void retResult(){
            setResult(RESULT_OK);
            finish();
        }
    }

    private class onViewClicklistener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch(view.getId()){
                case R.id.back_btn :
                    end();
                    break;
                case R.id.submit_btn :
                    submit();
                    break;
            }
        }
    }

    /**
     * The LabelEntity is read from the clicked item view's tag and toggled in the identity
     * selection through EditLabelLogic.
     */
    private class OnIdentityLabelClickListener implements LabelViewRenderer.OnItemClickListener {
        @Override
        public void onItemClick(TableLayout tableLayout, View itemView, int position) {
            LabelEntity labelEntity = (LabelEntity)itemView.getTag();
            editLabelLogic.clickIdentityLabel(itemView, labelEntity, identityLabelSet);
        }
    }

    /**
     * Reads the label from the item view's tag, like the identity listener, but toggles it in the
     * interest selection.
     */
    private class OnInterestLabelClickListener implements LabelViewRenderer.OnItemClickListener {
        @Override
        public void onItemClick(TableLayout tableLayout, View itemView, int position) {
            LabelEntity labelEntity = (LabelEntity)itemView.getTag();
            editLabelLogic.clickInterestLabel(itemView, labelEntity, interestLabelSet);
        }
    }

    /**
     * Dispatches on the clicked view's id. The label text toggles selection, the remove button
     * deletes the label, and the add button starts the custom-label flow with the current list and
     * selection.
     */
    private class OnStateLabelClickListener implements LabelViewRenderer.OnItemClickListener {
        @Override
        public void onItemClick(TableLayout tableLayout, View itemView, int position) {
            switch (itemView.getId()) {
                case R.id.label_txt:
                    LabelEntity labelEntity = (LabelEntity)itemView.getTag();
                    editLabelLogic.clickStateLabel(itemView, labelEntity, stateLabelSet);
                    break;
                case R.id.remove_btn:
                    removeLabel((LabelEntity)itemView.getTag());
                    break;
                case R.id.add_btn:
                    editLabelLogic.goCustomStateLabel(allStateList, stateLabelSet);
                    break;
            }
        }

        /**
         * A null tag is ignored. The label is removed from both the selection and the full list so
         * it neither renders nor gets saved, and then the table is redrawn.
         */
        private void removeLabel(LabelEntity labelEntity) {
            if (labelEntity != null) {
                stateLabelSet.remove(labelEntity);
                allStateList.remove(labelEntity);
                stateRenderer.renderAllLabels();
            }
        }
    }
}

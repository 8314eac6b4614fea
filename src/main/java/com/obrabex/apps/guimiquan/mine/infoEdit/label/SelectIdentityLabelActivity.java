/*
 * Lets the user pick identity labels. The full label list is loaded through an ILabelStrategy
 * taken from the launching intent and drawn in a table, while the current selection lives in
 * identitylabelSet. onCreate must run initData, initView, then getData, because the load callback
 * uses both the strategy and the renderer. The submit button, the skip view and the back key all
 * lead to saving the selection, but an empty selection asks before leaving. A successful save for
 * a logged-in user updates MineInfoModel and moves on to RecommendTopicActivity.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.login.recommendTopic.RecommendTopicActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ILabelStrategy;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectIdentityLabelActivity extends EditLabelBaseActivity {
    private ImageButton backBtn;
    private TextView titleTxt;
    private ImageButton submitBtn;

    private TableLayout identityTable;
    private LabelViewRenderer identityRenderer;

    /**
     * Filled in place by the load callback and never reassigned, because the renderer's data map
     * is built from this same list and from identitylabelSet in initView.
     */
    private List<LabelEntity> allIdentityLabelsList = new ArrayList<LabelEntity>();
    /**
     * Filled by fetchLabelSet together with identitylabelSet, and identitylabelSet is the set
     * passed to click handling and to the save.
     */
    private Set<LabelEntity> initialIdentitylabelSet = new HashSet<LabelEntity>();
    private Set<LabelEntity> identitylabelSet = new HashSet<LabelEntity>();

    private EditLabelLogic editLabelLogic;
    private ILabelStrategy IdentityStrategy;

    /**
     * A single instance is shared by submit and end, since it keeps no state of its own.
     */
    private SubmitIdentityCallback submitIdentityCallback = new SubmitIdentityCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.identity_label);

        initData();
        initView();
        getData();
    }

    private void initData() {
        editLabelLogic = new EditLabelLogic(this);
        // The strategy must be present under this extras key, because it drives both loading and
        // saving of labels.
        IdentityStrategy = (ILabelStrategy) (getIntent().getExtras().get("BUNDLE_KEY_IDENTITY_STRATEGY"));
    }

    @Override
    protected void getData() {
        showLoading();
        getAllIdentityLabels();
    }

    private void initView() {
        OnSelectIdentityClickListener onSelectIdentityClickListener = new OnSelectIdentityClickListener();

        backBtn = (ImageButton) findViewById(R.id.mb_back_btn);
        // The back button is hidden, so the user leaves through the skip view, the submit button
        // or the back key.
        backBtn.setVisibility(View.INVISIBLE);
        submitBtn = (ImageButton) findViewById(R.id.mb_function_btn);
        submitBtn.setOnClickListener(onSelectIdentityClickListener);
        titleTxt = (TextView) findViewById(R.id.mb_title_txt);
        titleTxt.setText("");

        identityTable = (TableLayout) findViewById(R.id.select_identity_table);
        View jumpToParentTxt = findViewById(R.id.select_identity_top_skip);
        jumpToParentTxt.setOnClickListener(onSelectIdentityClickListener);

        View dataTipsDiv = findViewById(R.id.select_identity_tips);
        initDataTipsView(dataTipsDiv);

        LabelViewRenderer.LabelDataViewMap identityDataViewMap = new LabelViewRenderer.LabelDataViewMap(
                allIdentityLabelsList, identitylabelSet, R.layout.list_item_label_identity);
        identityRenderer = new LabelViewRenderer(this, identityDataViewMap, identityTable, 4);
        identityRenderer.setOnItemClickListener(new OnIdentityLabelClickListener());
    }

    private void getAllIdentityLabels() {
        IdentityStrategy.getAllLabels(this, new ILabelStrategy.Callback() {

            @Override
            public void onSucc(List<LabelEntity> list) {
                // The load is asynchronous, so its result is dropped if the activity is already
                // closing.
                if (isFinishing()) {
                    return;
                }
                allIdentityLabelsList.clear();
                allIdentityLabelsList.addAll(list);
                // Fills the initial and current selection sets from the loaded list before
                // rendering, so the renderer sees a filled selection set.
                editLabelLogic.fetchLabelSet(allIdentityLabelsList, initialIdentitylabelSet, identitylabelSet, IdentityStrategy);
                showData();
                identityRenderer.renderAllLabels();
            }

            @Override
            public void onFail(int error) {
                if (isFinishing()) {
                    return;
                }
                showError();
            }
        });
    }

    private class OnIdentityLabelClickListener implements LabelViewRenderer.OnItemClickListener {

        @Override
        public void onItemClick(TableLayout tableLayout, View view, int position) {
            LabelEntity entity = (LabelEntity) view.getTag();
            // The view's tag is expected to hold its LabelEntity, and toggling is left to
            // EditLabelLogic with the live selection set.
            editLabelLogic.clickIdentityLabel(view, entity, identitylabelSet);
        }
    }

    private void submit() {
        // Unlike end, this makes no network check, and an empty selection opens the leave dialog
        // instead of saving.
        if (identitylabelSet.isEmpty()) {
            alertWhenLeave();
        } else {
            editLabelLogic.saveSelectedLabels(IdentityStrategy,
                    allIdentityLabelsList, identitylabelSet,
                    submitIdentityCallback);
        }
    }

    private class SubmitIdentityCallback implements ILabelStrategy.SubmitCallback {

        @Override
        public void onSucc(List<LabelEntity> list, int completeDegree) {
            if (isFinishing()) {
                return;
            }
            // Only a logged-in user gets the profile model updated and is sent on to topic
            // recommendation, but the screen closes in both cases.
            if (LoginBusiness.getInstance().isLogon()) {
                MineInfoModel.instance().setCompleteDegree(completeDegree);
                MineInfoModel.instance().setIdentityLabelList(list);
                startActivity(new Intent(SelectIdentityLabelActivity.this, RecommendTopicActivity.class));
            }
            finish();
        }

        @Override
        public void onFail(int error) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it runs the same save-or-confirm path as the skip view
        // instead of simply closing.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            end();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void end() {
        // When offline, the screen closes at once without saving or asking.
        if (!NetUtil.isConnected(this)) {
            finish();
            return;
        }

        if (identitylabelSet.isEmpty()) {
            alertWhenLeave();
        } else {
            editLabelLogic.saveSelectedLabels(IdentityStrategy,
                    allIdentityLabelsList, identitylabelSet,
                    submitIdentityCallback);
        }
    }

    private void alertWhenLeave() {
        GmqAlertDialog alertDialog = new GmqAlertDialog(
                this, "", "", "", new GmqAlertDialog.Callback() {

            @Override
            public boolean onOk() {
                // Confirming closes without saving anything, while cancelling keeps the user on
                // the screen.
                finish();
                return true;
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
        alertDialog.show();
    }

    private final class OnSelectIdentityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mb_function_btn:
                    submit();
                    break;

                case R.id.select_identity_top_skip:
                    end();
                    break;

                default:
                    break;
            }
        }

    }
}

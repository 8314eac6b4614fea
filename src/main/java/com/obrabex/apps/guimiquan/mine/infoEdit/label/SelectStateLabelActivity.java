/*
 * Lets the user edit state labels, including custom ones. The full list and the selected set are
 * shared with a LabelViewRenderer that draws them in a table under a header view for custom
 * labels. The label strategy comes from the launching intent and drives both loading and saving. A
 * snapshot of the selection taken at load time lets the submit and leave paths skip saving when
 * nothing changed. A successful save returns the saved list and a completion value to the caller
 * as RESULT_OK, and custom labels arriving through onActivityResult are added to the front of the
 * list.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class SelectStateLabelActivity extends EditLabelBaseActivity {
    private ImageButton backBtn;
    private TextView titleTxt;
    private ImageButton submitBtn;

    private TableLayout tableLayout;

    private List<LabelEntity> allLabelList = new ArrayList<LabelEntity>();
    private Set<LabelEntity> selectedLabelSet = new HashSet<LabelEntity>();
    /**
     * Holds the selection as loaded and is not changed afterwards here. It is compared with
     * selectedLabelSet by Set.equals, which relies on LabelEntity equality, to detect edits.
     */
    private Set<LabelEntity> initiallabelSet = new HashSet<LabelEntity>();
    private ILabelStrategy changeStateLabelStrategy;

    private LabelViewRenderer labelViewRenderer;

    private EditLabelLogic editLabelLogic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_state_label);

        initData();
        initView();
        getData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The strategy is read as a Serializable extra under this key, and initData must run
        // before getData, which calls it.
        changeStateLabelStrategy = (ILabelStrategy) intent.getSerializableExtra("INTENT_EXTRA_LABEL_STRAGEGY");
        editLabelLogic = new EditLabelLogic(this);
    }

    private void initView() {
        OnViewClickListener listener = new OnViewClickListener();
        backBtn = (ImageButton) findViewById(R.id.mb_back_btn);
        titleTxt = (TextView) findViewById(R.id.mb_title_txt);
        titleTxt.setText("");
        submitBtn = (ImageButton) findViewById(R.id.mb_function_btn);
        backBtn.setOnClickListener(listener);
        submitBtn.setOnClickListener(listener);
        tableLayout = (TableLayout) findViewById(R.id.label_table);

        View dataTipsDiv = findViewById(R.id.tips_div);
        initDataTipsView(dataTipsDiv);

        LabelViewRenderer.LabelDataViewMap viewMap = new LabelViewRenderer.LabelDataViewMap(
                allLabelList, selectedLabelSet, R.layout.list_item_label_state);
        // The renderer is given the same list and set objects, so later edits to allLabelList and
        // selectedLabelSet only need renderAllLabels to appear.
        labelViewRenderer = new LabelViewRenderer(this, viewMap, tableLayout, 3);
        labelViewRenderer.setHeaderView(R.layout.list_item_label_custom);
        labelViewRenderer.setOnItemClickListener(new OnStateLabelClickListener());
    }

    @Override
    protected void getData() {
        showLoading();
        changeStateLabelStrategy.getAllLabels(this, new ILabelStrategy.Callback() {

            @Override
            public void onSucc(List<LabelEntity> list) {
                if (isFinishing()) {
                    return;
                }
                getDataSucc(list);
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

    private void getDataSucc(List<LabelEntity> list) {
        allLabelList.clear();
        allLabelList.addAll(list);
        // Fills the initial and selected sets from the loaded list first, then lets EditLabelLogic
        // add custom labels to allLabelList, and only then draws the table.
        editLabelLogic.fetchStateLabelSet(allLabelList, initiallabelSet, selectedLabelSet, changeStateLabelStrategy);
        editLabelLogic.addFromNotSelectedCustomLabelList(allLabelList);
        showData();
        labelViewRenderer.renderAllLabels();
    }

    private class OnStateLabelClickListener implements LabelViewRenderer.OnItemClickListener {

        @Override
        public void onItemClick(TableLayout tableLayout, View view, int position) {
            // One listener serves three kinds of view in the table, told apart by view id: the
            // remove button, the custom-label header and a label's text.
            switch (view.getId()) {

                case R.id.label_remove_btn:
                    removeLabel((LabelEntity) view.getTag());
                    break;

                case R.id.add_custom_label:
                    editLabelLogic.goCustomStateLabel(allLabelList, selectedLabelSet);
                    break;

                case R.id.label_txt:
                    LabelEntity labelEntity = (LabelEntity) view.getTag();
                    editLabelLogic.clickStateLabel(view, labelEntity, selectedLabelSet);
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            end();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submit() {
        // When offline, submit shows an error tip and keeps the screen open, unlike end, which
        // closes.
        if (!NetUtil.isConnected(this)) {
            GmqTip.show(this, R.string.err_internet);
            return;
        }

        // Runs before the selection checks, so it happens on every online submit, even one that is
        // refused or unchanged.
        editLabelLogic.saveNotSelectedCustomLabelList(allLabelList, selectedLabelSet);

        // Emptiness is checked first, so clearing every label is refused even when the list loaded
        // with none selected, while an unchanged selection finishes without a save request.
        if (selectedLabelSet.isEmpty()) {
            Tip.show(getApplicationContext(), "至少选择一个标签哦");
        } else if (initiallabelSet.equals(selectedLabelSet)) {
            finish();
        } else {
            editLabelLogic.saveSelectedLabels(changeStateLabelStrategy,
                    allLabelList, selectedLabelSet,
                    new SubmitStateCallback());
        }
    }

    private class SubmitStateCallback implements ILabelStrategy.SubmitCallback {

        @Override
        public void onSucc(List<LabelEntity> list, int completeRange) {
            // The result is set before finish so the caller receives it.
            setReturnResult(completeRange, list);
            finish();
        }

        private void setReturnResult(int completeRange, List<LabelEntity> list) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            // The cast needs the returned list to be Serializable, or it throws here.
            bundle.putSerializable("BUNDLE_KEY_LIST", (Serializable) list);
            bundle.putInt("BUNDLE_KEY_COMPLETE_RANGE", completeRange);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }

        @Override
        public void onFail(int error) {
            // do nothing
        }
    }

    private void end() {
        // Runs first, so it happens even when leaving offline.
        editLabelLogic.saveNotSelectedCustomLabelList(allLabelList, selectedLabelSet);

        if (!NetUtil.isConnected(this)) {
            finish();
            return;
        }

        // Here the unchanged check comes before the emptiness check. A selection that loaded empty
        // and stays empty can therefore leave, while submit with the same state is refused.
        if (initiallabelSet.equals(selectedLabelSet)) {
            finish();
        } else if (selectedLabelSet.isEmpty()) {
            Tip.show(getApplicationContext(), "至少选择一个标签哦");
        } else {
            // A changed, non-empty selection prompts before leaving.
            alertAboutSaving();
        }
    }

    private void alertAboutSaving() {
        GmqAlertDialog alertDialog = new GmqAlertDialog(this, "是否保存修改？",
                "", "", new GmqAlertDialog.Callback() {

            @Override
            public boolean onOk() {
                // Confirming saves, and the screen closes only when the save succeeds through
                // SubmitStateCallback, while cancelling discards the edits and closes.
                if (isFinishing()) {
                    return true;
                }
                editLabelLogic.saveSelectedLabels(changeStateLabelStrategy,
                        allLabelList, selectedLabelSet,
                        new SubmitStateCallback());
                return true;
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        alertDialog.show();
    }

    private class OnViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mb_back_btn:
                    end();
                    break;

                case R.id.mb_function_btn:
                    submit();
                    break;

                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for request code 4615 that carries data is handled, and any
        // other result is ignored.
        if (requestCode == 4615 &&
                resultCode == Activity.RESULT_OK &&
                data != null) {
            getCustomLabelFromCustomLabelActivity(data);
        }
    }

    private void getCustomLabelFromCustomLabelActivity(Intent data) {
        try {
            String labelName = data.getStringExtra("custom_label_name");
            if (TextUtils.isEmpty(labelName)) {
                return;
            }
            // The id is built by string concatenation, not addition: the text of
            // CUSTOM_LABEL_ID_BASE followed by the current list size, so a base of 100 with 7
            // labels gives "1007".
            LabelEntity labelEntity = new LabelEntity(
                    "" + EditLabelLogic.CUSTOM_LABEL_ID_BASE + allLabelList.size(),
                    labelName,
                    true);
            // A new custom label goes to the front of the list and starts out selected.
            allLabelList.add(0, labelEntity);
            selectedLabelSet.add(labelEntity);
            labelViewRenderer.renderAllLabels();
        } catch (NullPointerException e) {

        }
    }

    private void removeLabel(LabelEntity labelEntity) {
        // A view whose tag holds no LabelEntity is ignored.
        if (labelEntity == null) {
            return;
        }
        // The label is removed from both the selection and the full list, so it leaves the table
        // and is not passed to the save.
        selectedLabelSet.remove(labelEntity);
        allLabelList.remove(labelEntity);
        labelViewRenderer.renderAllLabels();
    }
}

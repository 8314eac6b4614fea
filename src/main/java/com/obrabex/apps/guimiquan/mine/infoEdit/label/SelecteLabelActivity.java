/*
 * Shared screen where the user picks labels from a grid. Every behaviour that differs between
 * flows is delegated to an ILabelStragegy, passed in as a Serializable intent extra. onCreate
 * reads the strategy and quits if it is missing, builds the title, tips and grid views, then
 * start() asks the strategy for the full label list. On success the strategy's default labels are
 * pre-selected in _labelSet and the grid is drawn four labels per row. Each tag TextView carries
 * its LabelEntity and sends clicks to onClick, which toggles it in _labelSet; submit hands the
 * selection, in list order, to the strategy's selecte().
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.label;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ILabelStragegy;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户选择标签，公用页
 * 包括<br>
 * 创建个人标签 见{@link com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.SelectIndividualLabelStragegy}<br>
 * 修改个人标签 见{@link com.obrabex.apps.guimiquan.mine.infoEdit.label.stragegy.ChangeIndividualLabelStragegy}<br>
 */
public class SelecteLabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller puts a Serializable ILabelStragegy; without a value
     * of that type here the page finishes at once.
     */
    public final static String INTENT_EXTRA_LABELSTRAGEGY = "label_stragegy";

    private ILabelStragegy _labelStragegy;
    private PageDataTipsViewBusiness _dataTipsBusiness;
    private TableLayout _labelLayout;

    private List<LabelEntity> _allLabelList;
    /**
     * Currently selected labels. It holds the same instances as _allLabelList, because defaults
     * are mapped onto those and clicks use each tag's own entity.
     */
    private Set<LabelEntity> _labelSet = new HashSet<LabelEntity>();
    /**
     * Set once the label list has loaded. Until then submit is ignored and end() finishes without
     * the at-least-one check.
     */
    private boolean _isShowData = false;    //是否显示了数据

    //每行标签数量
    private final static int LABEL_NUM_LINE = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ULog.d("SelecteLabelActivity.onCreate.this=" + this + ",taskId=" + getTaskId());
        setContentView(R.layout.activity_label_select);

        // Every later step depends on the strategy, so without one nothing is built.
        if (!initStragegy()) {
            finish();
            return;
        }
        initView();
        start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ULog.d("SelecteLabelActivity.onDestroy.this=" + this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // The back key is always consumed. Ignorable strategies go through end(); for the others
        // the key does nothing, so the user must submit or tap the ignore text.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (_labelStragegy.getIgnorable()) {
                end();
            }
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Shows the loading tip and asks the strategy for all labels. It is also the retry action of
     * the error tip, so it can run again after a failed load.
     */
    private void start() {
        showLoading();
        _labelStragegy.getAllLabels(this, new ILabelStragegy.Callback() {

            @Override
            public void onSucc(List<LabelEntity> labelList) {
                // Hides the tips and unlocks submit before checking whether the page is closing or
                // the list is null.
                showData();
                if (isFinishing() || labelList == null) {
                    return;
                }
                _allLabelList = labelList;

                //缓存已经选中的标签
                List<LabelEntity> defaultList = _labelStragegy.getDefaultLabel();
                // Defaults are matched by id against a map of the loaded labels. This way
                // _labelSet holds the loaded instances that the tag views carry, and defaults
                // absent from the loaded list are dropped. For example, defaults with ids a and z
                // against loaded labels a, b, c select only the loaded a.
                if (defaultList != null && defaultList.size() > 0) {
                    HashMap<String, LabelEntity> allLabelMap = new HashMap<String, LabelEntity>();
                    int size = _allLabelList.size();
                    for (int i = 0; i < size; i++) {
                        LabelEntity labelEntity = _allLabelList.get(i);
                        allLabelMap.put(labelEntity.getId(), labelEntity);
                    }

                    size = defaultList.size();
                    for (int i = 0; i < size; i++) {
                        LabelEntity labelEntity = allLabelMap.get(defaultList.get(i).getId());
                        if (null != labelEntity) {
                            _labelSet.add(labelEntity);
                        }
                    }
                }

                renderLabelView();
            }

            @Override
            public void onFail(int ret) {
                // A non-ignorable flow cannot be skipped, so a failed load closes the page.
                // Ignorable ones show a toast and the error tip, whose action retries start().
                if (!_labelStragegy.getIgnorable()) {
                    finish();
                } else {
                    showError();
                }

            }
        });
    }

    /**
     * @brief 初始化业务策略
     * @return 初始化是否成功
     */
    private boolean initStragegy() {
        boolean res = true;
        Serializable labelStragegy = getIntent().getSerializableExtra(INTENT_EXTRA_LABELSTRAGEGY);
        // A null extra also fails the instanceof test; in either case onCreate finishes the page.
        if (labelStragegy == null || !(labelStragegy instanceof ILabelStragegy)) {
            res = false;
        } else {
            _labelStragegy = (ILabelStragegy) labelStragegy;
        }
        return res;
    }

    /**
     * @brief 初始化视图
     */
    private void initView() {
        //初始化头部title
        initTitleView();
        //初始化提示view
        initDataTipsView();
        //初始化标签layout
        initLableView();
    }

    /**
     * @brief 更新头部title
     */
    private void initTitleView() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.head_title_btn_back) {
                    end();
                } else if (v.getId() == R.id.head_title_btn_submit) {
                    // Submit does nothing until the labels have loaded and been drawn.
                    if (_isShowData) {
                        submit();
                    }
                }
            }
        };
        // The back button is shown only for ignorable strategies, matching the back-key handling
        // in onKeyDown.
        if (_labelStragegy.getIgnorable()) {
            findViewById(R.id.head_title_btn_back).setOnClickListener(listener);
        } else {
            findViewById(R.id.head_title_btn_back).setVisibility(View.GONE);
        }

        findViewById(R.id.head_title_btn_submit).setOnClickListener(listener);

        TextView txt = (TextView) findViewById(R.id.head_title_txt);
        txt.setText(_labelStragegy.getTitle());
    }

    /**
     * @brief 初始化提示layout
     */
    private void initDataTipsView() {
        View _rootView = findViewById(R.id.label_select_layout_data_tips);
        try {
            _dataTipsBusiness = new PageDataTipsViewBusiness(_rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

            @Override
            public void onAction() {
                // Tapping the error tip reloads the labels.
                start();
            }
        });
    }

    /**
     * @brief 初始化标签layout
     */
    private void initLableView() {
        _labelLayout = (TableLayout) findViewById(R.id.label_select_layout_label);

        // The ignore text is the opposite of the back button. It is shown only for non-ignorable
        // strategies, where tapping it finishes the page without submitting.
        if (_labelStragegy.getIgnorable()) {
            findViewById(R.id.label_select_txt_ignore).setVisibility(View.GONE);
        } else {
            findViewById(R.id.label_select_txt_ignore).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * @brief 渲染标签列表
     */
    private void renderLabelView() {
        TableRow tagRow;
        // Labels are split into full rows of LABEL_NUM_LINE and one shorter last row. For 10
        // labels, fullLine is 2 and final_line is 2, giving rows of 4, 4 and 2.
        int fullLine = _allLabelList.size() / LABEL_NUM_LINE;
        int final_line = _allLabelList.size() % LABEL_NUM_LINE;
        //满行
        for (int i = 0; i < fullLine; i++) {
            tagRow = new TableRow(this);
            tagRow.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < LABEL_NUM_LINE; j++) {
                // The index i * LABEL_NUM_LINE + j walks the list in order, so row 1, column 2
                // shows label 6.
                addTagView(tagRow, i * LABEL_NUM_LINE + j);
            }
            addLineTag(_labelLayout, tagRow);
        }
        //不足一行
        if (final_line > 0) {
            tagRow = new TableRow(this);
            tagRow.setOrientation(LinearLayout.HORIZONTAL);
            int j;
            for (j = 0; j < final_line; j++) {
                addTagView(tagRow, fullLine * LABEL_NUM_LINE + j);
            }
            //只有一行时用不可见的占位补齐
            if (fullLine <= 0) {
                for (; j < LABEL_NUM_LINE; j++) {
                    addTagView(tagRow, "", true);
                }
            }
            addLineTag(_labelLayout, tagRow);
        }
    }

    private void addLineTag(TableLayout typeLayout, TableRow tagRow) {
        TableLayout.LayoutParams paramss = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        typeLayout.addView(tagRow, paramss);
    }

    /**
     * Draws the label at labelIndex in its selected or unselected look. It stores the entity as
     * the view tag for onClick and makes this activity the click listener.
     */
    private void addTagView(TableRow tagRow, int labelIndex) {
        LabelEntity labelEntity = _allLabelList.get(labelIndex);
        TextView txtTag = addTagView(tagRow, labelEntity.getName(), false);
        renderTagView(txtTag, _labelSet.contains(labelEntity));
        txtTag.setTag(labelEntity);
        txtTag.setOnClickListener(this);
    }

    /**
     * Selected tags use white text on the strategy's own background, so each flow can colour its
     * selection. Unselected tags share one default look.
     */
    private void renderTagView(TextView txtTag, boolean isSeleted) {
        if (isSeleted) {
            txtTag.setTextColor(getResources().getColor(R.color.white));
            txtTag.setBackgroundResource(_labelStragegy.getSelectedResourceId());
        } else {
            txtTag.setTextColor(getResources().getColor(R.color.text1));
            txtTag.setBackgroundResource(R.drawable.btn_label_selector);
        }
    }

    /**
     * Builds one cell with zero width and wrapped height, plus 4dp margins and 8dp padding scaled
     * by screen density. At density 2.0 that is an 8px margin and 16px padding. Cells marked
     * isLack are invisible but still take up their space.
     */
    private TextView addTagView(TableRow tagRow, String txt, boolean isLack) {
        TextView txtTag = new TextView(this);
        LayoutParams btnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);

        float density = DeviceInfo.getDensity(this);
        int margin = (int) (4 * density);
        btnParams.leftMargin = margin;
        btnParams.rightMargin = margin;
        btnParams.topMargin = margin;
        btnParams.bottomMargin = margin;


        int padding = (int) (8 * density);
        txtTag.setPadding(padding, padding, padding, padding);
        txtTag.setText(txt);
        // The size is applied in pixels because getDimension already returns a pixel value.
        float txtSize = getResources().getDimension(R.dimen.text_s);
        txtTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        txtTag.setGravity(Gravity.CENTER);
        if (isLack) {
            txtTag.setVisibility(View.INVISIBLE);
        }
        tagRow.addView(txtTag, btnParams);
        return txtTag;
    }

    /**
     * @brief 正在加载
     */
    private void showLoading() {
        // The tips helper is checked before each call in case it was never built.
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.showLoading();
        }
    }

    /**
     * @brief 加载失败
     */
    private void showError() {
        GmqTip.show(this, R.string.network_exception);

        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.showError();
        }
    }

    /**
     * @brief 加载成功，显示数据
     */
    private void showData() {
        _isShowData = true;
        if (_dataTipsBusiness != null) {
            _dataTipsBusiness.hide();
        }
    }

    /**
     * @brief 选中标签
     * @param labelEntity
     */
    private void seleted(LabelEntity labelEntity) {
        _labelSet.add(labelEntity);
    }

    /**
     * @brief 取消选中标签
     * @param labelEntity
     */
    private void unSelected(LabelEntity labelEntity) {
        _labelSet.remove(labelEntity);
    }

    /**
     * @brief 结束，finish 或者判断 用户选中标签信息，弹出提示框
     */
    private void end() {
        // When offline, the page closes without any check.
        if (!NetUtil.isConnected(this)) {
            finish();
            return;
        }

        List<LabelEntity> defaultList = _labelStragegy.getDefaultLabel();//默认获取已经选中的标签

        // Once data is shown, the page stays open with a tip if nothing is selected or the
        // strategy gave no defaults. It finishes only when both are non-empty, or when data never
        // loaded.
        if (_isShowData && (_labelSet.size() <= 0 || defaultList == null || defaultList.size() <= 0)) {
            Tip.show(this, "至少选择一个");
        } else {
            finish();
        }
    }

    /**
     * @brief 提交用户已经选中的标签
     */
    private void submit() {
        int size = _labelSet.size();
        if (size <= 0) {
            Tip.show(this, "至少选择一个");
        } else {
            ArrayList<LabelEntity> labelList = new ArrayList<LabelEntity>();
            // Walks the full list rather than the set, so the submitted labels keep their
            // displayed order; a HashSet has no fixed order.
            size = _allLabelList.size();
            for (int i = 0; i < size; i++) {
                LabelEntity labelEntity = _allLabelList.get(i);
                if (_labelSet.contains(labelEntity)) {
                    labelList.add(labelEntity);
                }
            }
            // From here the strategy owns the flow, including any request, the result and
            // finishing the page.
            _labelStragegy.selecte(this, labelList);
        }
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TextView)) return;

        TextView txtLabel = (TextView) v;

        // addTagView set the tag to the entity this view shows.
        LabelEntity labelEntity = (LabelEntity) v.getTag();
        if (_labelSet.contains(labelEntity)) {
            // Removing the last selected label is refused, so once anything is selected at least
            // one stays selected. A page that starts with no selection can still have none.
            if (_labelSet.size() <= 1) {
                Tip.show(this, "最少选择一个");
            } else {
                unSelected(labelEntity);
                renderTagView(txtLabel, false);
            }
        } else {
            seleted(labelEntity);
            renderTagView(txtLabel, true);
        }
    }


}

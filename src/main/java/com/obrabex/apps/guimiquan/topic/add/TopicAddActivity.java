/*
 * Screen where the user names a new topic. Every edit to the field, capped at 12 characters, asks
 * TopicAddModel for matching existing topics and lists them with the typed text highlighted.
 * Emptying the field clears the list and shows the tips layout. Next checks the name (not blank,
 * no banned symbols, network up) and asks the model whether that exact title exists. If it does
 * not, the screen opens TopicEditActivity with request 4097, and when matches are listed it first
 * shows a confirm dialog. A RESULT_OK for 4097 is passed on to this screen's caller and this
 * screen finishes.
 */
package com.obrabex.apps.guimiquan.topic.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchAdapter;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchEntity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.edit.TopicEditActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backImageButton;
    
    private ImageButton nextImageButton;

    private EditText inputEditText;
    
    private ImageView clearImageView;
    
    private TextView listTitleTextView;
    
    private View tipsLayout;
    
    private ListView listView;
    
    private TopicAddModel topicAddModel;    //模型层，网络请求

    private ThreadsTopicSearchAdapter matchTopicAdapter;// 匹配的已有圈子列表

    private List<ThreadsTopicSearchEntity> matchTopicList;// 匹配的已有圈子列表
    
    private SearchTextRender textRender;
    
    /**
     * Read from the intent in initData; it changes the dialog wording and is passed on to
     * TopicEditActivity.
     */
    protected boolean fromThreads = false;

    /**
     * Always puts from_threads as false; the caller gets the result in onActivityResult with its
     * own requestCode.
     */
    public static void start(Activity activity, int requestCode) {
         Intent intent = new Intent(activity, TopicAddActivity.class);
         intent.putExtra("from_threads", false);
         activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_topic);
        // initData must run first, because the listeners set up in initView use the model, the
        // match list and the text renderer.
        initData();
        initView();
        ReportClient.report(this, "circle_new");
    }
    
    private void initData() {
        fromThreads = getIntent().getBooleanExtra("from_threads", false);
        
        topicAddModel = new TopicAddModel();
        
        matchTopicList = new ArrayList<ThreadsTopicSearchEntity>();
        
        textRender = new SearchTextRender();
    }
    
    @Override
    protected void onPause() {
        ActivityUtil.hideInputPanel(this);
        super.onPause();
    }
    
    private void initView() {
        
        //返回按钮
        backImageButton = (ImageButton)findViewById(R.id.add_topic_backimagebutton);
        backImageButton.setOnClickListener(this);
        
        //下一步按钮
        nextImageButton = (ImageButton)findViewById(R.id.add_topic_nextimagebutton);
        nextImageButton.setOnClickListener(this);
        
        //名称输入框
        inputEditText = (EditText)findViewById(R.id.add_topic_edittext);
        inputEditText.setOnClickListener(this);
        //文本框输入监听
        inputEditText.addTextChangedListener(new TextWatcherImpl());
        
        //清除ImageView
        clearImageView = (ImageView)findViewById(R.id.add_topic_clear_imageview);
        // Starts hidden; the text watcher shows it once the field has text.
        clearImageView.setVisibility(View.GONE);
        clearImageView.setOnClickListener(this);
        
        //列表提示框
        tipsLayout = findViewById(R.id.add_topic_tips_layout);
        
        //列表顶部提示
        listTitleTextView = (TextView)findViewById(R.id.add_topic_list_title_textview);
        
        //搜索已存在圈子列表
        listView = (ListView)findViewById(R.id.add_topic_listview);
        // Returning false hides the keyboard without consuming the touch, so the list still
        // scrolls and gets item clicks.
        listView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityUtil.hideInputPanel(TopicAddActivity.this);
                return false;
            }
            
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so a position maps straight to an index in
                // matchTopicList.
                if(position >= 0 && position < matchTopicList.size()){
                    Intent intent = new Intent(TopicAddActivity.this,
                            TopicDetailActivity.class);
                    intent.putExtra("topicId", matchTopicList.get(position)
                            .getId());
                    startActivity(intent);
                }
            }
        });
        
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_topic_backimagebutton:    //返回按钮
                backClick();
                break;
            case R.id.add_topic_nextimagebutton:    //下一步按钮
                nextClick();
                break;
            case R.id.add_topic_clear_imageview:    //清除按钮
                clearClick();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4097 is the code given to TopicEditActivity.create; passing its result and data on means
        // the caller of this screen sees the edit screen's outcome.
        if (requestCode == 4097 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void backClick(){
        finish();
    }
    
    private void nextClick(){
        // Only the blank check trims; the symbol check and the title sent to the server use the
        // raw text, including surrounding spaces.
        String title = inputEditText.getText().toString();
        if(TextUtils.isEmpty(title.trim())){
            Tip.show(this, "请输入圈子名称");
            return;
        } 
        //限制输入字符
        if(title.matches("[\\s\\S]*[\\\\|#|@|<|>|'|&|\"][\\s\\S]*")){
            Tip.show(this, "圈子名称不能含有'\"#@<>\\等符号哦！");
            return;
        }
        // The network check comes after the input checks, so input errors are shown even when
        // offline.
        if(!NetUtil.isConnected(this)){
            Tip.show(this, "网络不给力，请检查您的网络");
            return;
        }
        checkTitle(title);
    }
    
    private void clearClick(){
        // Setting empty text fires the watcher with length 0, which hides the clear icon and
        // empties the list.
        inputEditText.setText("");
    }
    
    private void hideTipsLayout(){
        tipsLayout.setVisibility(View.GONE);
    }
    
    private void showTipsLayout(){
        tipsLayout.setVisibility(View.VISIBLE);
    }
    
    private void loadMatchTopics(String text){
        topicAddModel.loadMatchTopics(this, text, new TopicAddModel.Callback() {
            @Override
            public void onSucc(List<ThreadsTopicSearchEntity> list, String text) {
                if(TopicAddActivity.this == null || TopicAddActivity.this.isFinishing()){
                    return;
                }
                // If the field was emptied while the request was in flight, the result is dropped
                // so the empty state set by showEmptyTopicList stays.
                if(TextUtils.isEmpty(inputEditText.getText().toString().trim())){
                    return;
                }
                GmqUtil.listviewScrollToTop(listView);
                listTitleTextView.setVisibility(View.VISIBLE);
                matchTopicList.clear();
                matchTopicList.addAll(list);
                // Highlights the text returned with the result, which is the query this result
                // belongs to.
                textRender.setHightLightWords(new String[]{text});
                // The adapter is made on the first result and the tips are hidden at the same
                // time. Because showEmptyTopicList sets the adapter to null, the first result
                // after the field is cleared rebuilds it and hides the tips again.
                if(matchTopicAdapter == null){
                    matchTopicAdapter = new ThreadsTopicSearchAdapter(TopicAddActivity.this, matchTopicList, textRender);
                    listView.setAdapter(matchTopicAdapter);
                    hideTipsLayout();
                } else {
                    matchTopicAdapter.notifyDataSetChanged();
                }
                if (matchTopicList.size() > 0) {
                    listTitleTextView.setText("已存在圈子：");
                } else {
                    listTitleTextView.setText("暂无相关圈子哦，赶紧创建吧");
                }
            }
            
            // On failure the list keeps whatever it last showed.
            @Override
            public void onFail(int errCode) {
            }
        });
    }
    
    /**
     * Clears the shared list and notifies the old adapter before dropping it, so the ListView,
     * which still holds that adapter, shows no rows.
     */
    private void showEmptyTopicList(){
        showTipsLayout();
        listTitleTextView.setVisibility(View.GONE);
        matchTopicList.clear();
        if(matchTopicAdapter != null){
            matchTopicAdapter.notifyDataSetChanged();
        }
        matchTopicAdapter = null;
    }
    
    private void showMatchTopicList(String text){
        loadMatchTopics(text);
    }
    
    private void checkTitle(final String title){
        // The loading dialog is cancelled in both callbacks, but not when the activity is already
        // finishing.
        GmqLoadingDialog.create(this,"正在加载...");
        topicAddModel.checkTopicTitle(this, title, new TopicAddModel.CheckTitleCallback() {
            
            @Override
            public void onSucc(boolean isExistTopic) {
                if(TopicAddActivity.this == null || TopicAddActivity.this.isFinishing()){
                    return;
                }
                GmqLoadingDialog.cancel();
                // true means an identical title already exists, so the flow stops here with a tip.
                if(isExistTopic){
                    Tip.show(TopicAddActivity.this,"已有一模一样的圈子存在了，请创建一个新主题的圈子吧~");
                }else {
                    showExistTopicTitleDialog(title);
                }
            }
            
            @Override
            public void onFail(int errCode) {
                if(TopicAddActivity.this == null || TopicAddActivity.this.isFinishing()){
                    return;
                }
                GmqLoadingDialog.cancel();
                GmqTip.showWithRet(TopicAddActivity.this, errCode);
            }
        });
    }
    
    private void showExistTopicTitleDialog(final String title){
        // Uses the list from the last successful match load; with no matches the edit screen opens
        // without a prompt.
        if(matchTopicList.isEmpty()){
            TopicEditActivity.create(this, title, fromThreads, 4097);
            return;
        }
        
        // These strings become the dialog's title and message in that order, leftText as the title
        // and rightText as the message; the left button is labelled "确定" and the right one "取消".
        String rightText = "创建类似圈子可能不会通过审核哦！ 确定坚持创建该圈子吗？";
        String leftText = "已有类似圈子了，蜜可以直接关注哒~";
        if (fromThreads) {
            leftText = "已经有类似的圈子了喔，蜜可以在已存在圈子中直接选择哒！";
            rightText = "确定要坚持创建该圈子吗？";
        }
        AlertDialogCustomable showdialog = new AlertDialogCustomable(this, leftText, rightText,
                "确定", "取消", new AlertDialogCustomable.Callback() {
                    @Override
                    public void onRightBtnClick() {
                        MtaNewCfg.count(TopicAddActivity.this,
                                "v320_stopsametopic_click", "no");
                    }

                    // Only the left "确定" button goes on to the edit screen; the right button only
                    // records a count.
                    @Override
                    public boolean onLeftBtnClick() {
                        MtaNewCfg.count(TopicAddActivity.this, "v320_stopsametopic_click", "yes");
                        TopicEditActivity.create(TopicAddActivity.this, title, fromThreads, 4097);
                        return false;
                    }
                });
        // The dialog cannot be closed with the back key, so the user must pick one of the buttons.
        showdialog.setCancelble(false);
        showdialog.show();
    }
    
    private class TextWatcherImpl implements TextWatcher {
        
        @Override
        public void afterTextChanged(Editable editable) {
            // 名称最多 12 个字符
            if (editable.length() > 12) {
                // For example, pasting 15 characters keeps the first 12. The delete and the
                // setText both re-enter this watcher, and that inner call sees at most 12
                // characters, so the recursion stops there.
                editable.delete(12, editable.length());  
                inputEditText.setText(editable);
                // setText moves the cursor to the start, so it is moved back to the end.
                inputEditText.setSelection(inputEditText.getText().toString().length());//光标置底部
            }
            // Any non-empty text, even only spaces, triggers a match request on each edit.
            if(editable.length() > 0){
                clearImageView.setVisibility(View.VISIBLE);
                showMatchTopicList(editable.toString());
            }else{ 
                clearImageView.setVisibility(View.GONE);
                showEmptyTopicList();
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    }
}

/*
 * Runs the post search screen. searchPost trims and stores the query, then calls dataRefresh to
 * fetch the first page from GmsSearchPostLogic; pulling up calls dataGetMore for the next page.
 * Both requests share searchContent, which fixes the query, and track, a cursor that doParse reads
 * from each response and that the next get-more request sends. Results go into mainList, which the
 * adapter and the item click listener both hold. setViewShow swaps the list for a tip text
 * whenever mainList is empty.
 */
package com.obrabex.apps.guimiquan.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityAdapter;
import com.obrabex.apps.guimiquan.commonList.tools.MainEntityItemClickListener;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsSearchPostIndexActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = GmsSearchPostIndexActivity.class.getSimpleName();
    /**
     * Input cap handed to EditTextWatcher, which calls onMaxLength once the text reaches it.
     */
    private final int INPUT_MAX_SIZE = 20;
    private ImageButton delInputBtn = null;
    private EditText searchEditText = null;
    private ScrollListView scrollListView = null;
    private TextView resultNullText = null;
    private GmsSearchPostLogic searchPostLogic = null;
    /**
     * The adapter and click listener keep this same instance, so it is only ever changed in place.
     */
    private List<MainEntity> mainList = new ArrayList<MainEntity>();
    private MainEntityAdapter mainAdapter = null;
    /**
     * Trimmed query of the last search; refresh and load-more reuse it even after the edit box has
     * been changed.
     */
    private String searchContent = "";
    /**
     * Paging cursor from the last parsed response, sent by dataGetMore and cleared on each new
     * search.
     */
    private String track = "";
    private boolean searchFirst = true;//是否尚未搜索过，用于统计

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_gms_search_post_index);
        initView();
    }

    private void initView(){
        searchPostLogic = new GmsSearchPostLogic(this);
        findViewById(R.id.gms_search_post_title_btn_back).setOnClickListener(this);
        findViewById(R.id.gms_search_post_btn).setOnClickListener(this);
        delInputBtn = (ImageButton)findViewById(R.id.gms_search_post_del_input_btn);
        searchEditText = (EditText)findViewById(R.id.gms_search_post_edt_search);
        resultNullText = (TextView)findViewById(R.id.gms_search_post_result_null_tips);
        delInputBtn.setOnClickListener(this);
        findViewById(R.id.gms_search_post_title_layout).setOnClickListener(this);
        initListView();
        editTextSwatch();
    }

    private void editTextSwatch(){
        searchEditText.addTextChangedListener(new EditTextWatcher(INPUT_MAX_SIZE, new EditTextWatcher.Callback() {
            @Override
            public void onMaxLength(String maxString, int num) {
                // Writing maxString back and putting the cursor at its end keeps the box within
                // the cap while the user goes on typing.
                searchEditText.setText(maxString);
                searchEditText.setSelection(maxString.length());
                Tip.show(GmsSearchPostIndexActivity.this, "您输入的内容已经够多了，搜索一下试试看");
            }

            @Override
            public void onInput(String msg, int num) {
                // The clear button is visible only while the box holds text.
                if(msg.length() > 0){
                    delInputBtn.setVisibility(View.VISIBLE);
                }
                else{
                    delInputBtn.setVisibility(View.GONE);
                }
            }
        }));
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Putting the cursor at the end on focus lets the user keep typing after the
                    // existing query.
                    searchEditText.setSelection(searchEditText.getText().toString().length());
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Next and Done keyboard actions both start a search, and returning true marks
                // them handled; any other action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE){
                    searchPost();
                    return true;
                }
                return false;
            }
        });
    }

    private void initListView(){
        scrollListView = (ScrollListView)findViewById(R.id.gms_search_post_listview);
        mainAdapter = new MainEntityAdapter(this, mainList);
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                dataRefresh();
            }

            @Override
            public void onBottomAction() {
                dataGetMore();
            }
        });
        scrollListView.getRefreshableView().setAdapter(mainAdapter);
        scrollListView.lockPullDownUntilRequestBack();
        MainEntityItemClickListener itemClickListener = new MainEntityItemClickListener(this, mainList, 0, 24);
        scrollListView.getRefreshableView().setOnItemClickListener(itemClickListener);
        scrollListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard, and returning false still lets the
                // list scroll and take item clicks.
                GmqUtil.hideSoftInput(GmsSearchPostIndexActivity.this, searchEditText);
                return false;
            }
        });
    }

    private void setViewShow(){
        // For an empty list, the tip text depends on connectivity at that moment, so an empty list
        // while offline shows the network message rather than the no-content one.
        if(mainList == null || mainList.size() == 0){
            scrollListView.setVisibility(View.GONE);
            resultNullText.setVisibility(View.VISIBLE);
            String tips = "没有相关内容，试试搜索其他内容";
            if(!NetUtil.isConnected(this)){
                tips = "网络不给力，请检查您的网络";
            }
            resultNullText.setText(tips);
        }
        else{
            resultNullText.setVisibility(View.GONE);
            scrollListView.setVisibility(View.VISIBLE);
        }
    }

    private void searchPost(){
        String content = searchEditText.getText().toString();
        if(content == null){
            content = "";
        }
        else{
            content = content.trim();
        }

        // Input made only of spaces trims to empty and is rejected with a prompt.
        if(content.equals("")){
            Tip.show(this, "请输入内容");
            return;
        }
        else{
            // The first search is counted against the search page and later ones against the
            // result page; once cleared, searchFirst stays false.
            if(searchFirst){
                MtaNewCfg.count(this, "v191_search_searchpage");
            }
            else{
                MtaNewCfg.count(this, "v191_search_searchresultpage");
            }
            searchFirst = false;
            GmqUtil.hideSoftInput(this, searchEditText);
            searchContent = content;
            // Clearing track keeps the previous query's cursor from being sent with the new query.
            track = "";
            // This dialog is closed in dataRefresh's offline branch or in its callbacks.
            GmqLoadingDialog.create(this, "搜索中...");
            dataRefresh();
        }
    }

    private void dataRefresh(){
        // When offline, refresh shows a tip, closes the dialog and takes the failure path, so the
        // list's top action ends and the empty-state tip is refreshed.
        if(!NetUtil.isConnected(this)){
            String tips = this.getResources().getString(R.string.tip_connect_disable);
            Tip.show(this, tips);
            GmqLoadingDialog.cancel();
            dataRefreshFailed();
            return;
        }
        scrollListView.onTopAction();
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object object) {
                SwitchLogger.d(TAG, " refresh onSuccess");
                // The isFinishing check skips UI work when the response arrives after the activity
                // has started closing.
                if(!isFinishing()){
                    GmqLoadingDialog.cancel();
                    if(null == object){
                        // A null parse result is treated as error -1, so it takes the same path as
                        // a failed request.
                        this.onError(-1);
                    }else{
                        List<MainEntity> list = (List<MainEntity>)object;
                        dataRefreshSuccess(list);
                    }
                }
            }

            @Override
            public void onError(int ret) {
                if(!isFinishing()){
                    GmqLoadingDialog.cancel();
                    dataRefreshFailed();
                }
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                // Saves the cursor from the response before parsing the list, so the next
                // dataGetMore continues from this page.
                track = JsonParamAnalyze.getString(json, "track");
                return searchPostLogic.parseSearchPost(searchContent, json);
            }
        };
        // An empty cursor asks for the first page of the query.
        searchPostLogic.searchPost(searchContent, "", listener);
    }

    private void dataRefreshSuccess(List<MainEntity> list){
        // Clearing and then adding keeps the list instance that the adapter and click listener
        // share.
        mainList.clear();
        mainList.addAll(list);
        // Non-empty results are counted as a yes; empty results are counted as a no only while
        // online, so empty results while offline are not logged.
        if(mainList == null || mainList.size() != 0){
            MtaNewCfg.count(this, "v191_searchresult_pv", "v191_searchresult_yes");
        }
        else{
            if(NetUtil.isConnected(this)){
                MtaNewCfg.count(this, "v191_searchresult_pv", "v191_searchresult_no");
            }
        }
        setViewShow();
        mainAdapter.notifyDataSetChanged();
        scrollListView.onTopActionSuccess(list.size());
        // Scrolls back to the top so the results of a new query start at the first item.
        GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
    }

    private void dataRefreshFailed(){
        scrollListView.onTopActionFailed();
        setViewShow();
    }

    private void dataGetMore(){
        if(!NetUtil.isConnected(this)){
            String tips = this.getResources().getString(R.string.tip_connect_disable);
            Tip.show(this, tips);
            dataGetMoreFailed();
            return;
        }
        // Load-more shows no loading dialog, so its callbacks have none to close.
        scrollListView.onBottomAction();
        HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
            @Override
            public void onSuccess(Object object) {
                if(!isFinishing()){
                    if(null == object){
                        this.onError(-1);
                    }else{
                        List<MainEntity> list = (List<MainEntity>)object;
                        dataGetMoreSuccess(list);
                    }

                }
            }

            @Override
            public void onError(int ret) {
                if(!isFinishing()){
                    dataGetMoreFailed();
                }
            }

            @Override
            public Object doParse(JSONObject json) throws JSONException {
                track = JsonParamAnalyze.getString(json, "track");
                return searchPostLogic.parseSearchPost(searchContent, json);
            }
        };
        // Sends the cursor saved by the last parse so the server returns the following page.
        searchPostLogic.searchPost(searchContent, track, listener);
    }

    private void dataGetMoreSuccess(List<MainEntity> list){
        // New items are appended; an empty page leaves the list as it was and sets the no-more
        // text instead.
        mainList.addAll(list);
        mainAdapter.notifyDataSetChanged();
        scrollListView.onBottomActionSuccess(list.size());
        if( list.size() == 0 ){
            scrollListView.setNoDataString("没有更多了，试试搜索其他内容？");
        }
    }

    private void dataGetMoreFailed(){
        scrollListView.onBottomActionFailed();
        // After a failed load-more, the views change only if the list is still empty.
        setViewShow();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.gms_search_post_title_layout:
                GmqUtil.hideSoftInput(this, searchEditText);
                break;
            case R.id.gms_search_post_title_btn_back:
                // The back counter depends on whether a search has been made on this screen.
                if(searchFirst){
                    MtaNewCfg.count(this, "v191_return_searchpage_no");
                }
                else{
                    MtaNewCfg.count(this, "v191_return_searchresultpage");
                }
                GmqUtil.hideSoftInput(this, searchEditText);
                this.finish();
                break;
            case R.id.gms_search_post_del_input_btn:
                // Empties the box and reopens the keyboard for a new query; searchContent keeps
                // the old query until the next search.
                searchEditText.setText("");
                GmqUtil.showSoftInput(this, searchEditText);
                break;
            case R.id.gms_search_post_btn:
                searchPost();
                break;
            default:break;
        }
    }
}

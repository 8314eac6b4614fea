/*
 * Lets the user pick a topic from a recommend list or from keyword search results, and hands the
 * chosen entry to the command passed in the starting intent. On create, the recommend list first
 * loads matched topics for the intent's content, then pages of followed topics using
 * recommendTrack. The search list pages through searchTrack once the search button is pressed.
 * Both lists use ThreadsTopicSearchAdapter, insert title entries as section headings and ignore
 * clicks on those headings. Clearing the input switches back to the recommend layout, while a
 * search response shows the search layout.
 */
package com.obrabex.apps.guimiquan.threads.topic;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索与推荐界面
 */
public class ThreadsTopicSearchActivity extends BaseActivity
        implements
            View.OnClickListener {
    
    private final String        LOG_TAG                         = "ThreadsTopicSearchActivity";

    /**
     * Longest topic title the input accepts; longer input is cut back by the watcher callback in
     * initInputTopic.
     */
    private final int           TOPIC_TITLE_LIMIT_MAX_LENGTH    = 12;         // 话题标题限制最大字符

    private EditText            searchInput                     = null;

    private RelativeLayout      recommandLayout                 = null;
    private RelativeLayout      searchResultLayout              = null;

    private ScrollListView      recommandListView               = null;
    private ScrollListView      searchListView                  = null;

    private TextView            searchTopicNullText             = null;

    private View                searchLoadingView               = null;
    private ImageView           loadingImg                      = null;

    private ThreadsTopicSearchAdapter          searchAdapter                   = null;
    private ThreadsTopicSearchAdapter          recommandAdapter                = null;

    private List<ThreadsTopicSearchEntity>     searchList                      = new ArrayList<ThreadsTopicSearchEntity>();
    private List<ThreadsTopicSearchEntity>     recommandList                   = new ArrayList<ThreadsTopicSearchEntity>();

    /**
     * Text matched against topics on open, read from the "content_key" extra; it is replaced by ""
     * when null or empty before the request.
     */
    private String              content                         = null;

    /**
     * True until the first followed-topics page succeeds; while true the request sends type "3",
     * and afterwards an empty type.
     */
    private boolean             isInitFocusTitle                = true;
    /**
     * Marks the next search response as the first page of a new query, so old results are cleared
     * before new ones are appended.
     */
    private boolean             isStartSearch                   = false;
    /**
     * Paging cursor for search; it is reset to "" for a new query and replaced by each response's
     * track. Bottom scrolling loads more only while it is non-empty.
     */
    private String              searchTrack                     = "";
    private String              topicTitle;
    /**
     * Set while a search request is in flight; further search clicks are ignored until success or
     * failure clears it.
     */
    private boolean             isSearching                     = false;
    /**
     * Paging cursor for followed topics, updated from each successful response and never reset in
     * this class.
     */
    private String              recommendTrack                  = "";

    private PageDataTipsViewBusiness   _pageDataTipsViewBusiness            = null;
    
    /**
     * Last query submitted; a click with the same text is ignored. It is cleared when the
     * recommend layout is shown or a search fails, so the same text can be sent again.
     */
    private String              searchTopicBefore               = null;
    
    /**
     * Runs on a picked entry; it stays null when the intent has no command extra, and clicks then
     * do nothing.
     */
    private AbsSearchTopicActionCommand actionCommand           = null;
    
    /**
     * Ensures the followed-topics heading is added only once across all pages.
     */
    private boolean             isSetRecommentTitle             = false;
    
    /**
     * Forwards search responses to searchTopicSuccess and searchTopicFail, for the first page and
     * for later pages.
     */
    private class SearchCallback implements ThreadsTopicSearchModel.SearchTopicCallback {

        @Override
        public void onSuccess(List<ThreadsTopicSearchEntity> list, String searchTrack) {
            searchTopicSuccess(list, searchTrack);
        }

        @Override
        public void onFail(int ret) {
            searchTopicFail(ret);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.threads_topic_search_layout);

        // The intent is read first because initView starts the matched-topics request with
        // content. The tips view is built before initView so that showLoading can use it.
        initIntent();
        initDataTips();
        initView();
        initSearchLoading();
    }
    
    /**
     * Returns early, leaving content and actionCommand null, when there is no intent or no command
     * extra. A command extra of another type ends the activity.
     */
    private void initIntent(){
        Intent intent = getIntent();
        if(null == intent){
            return;
        }
        
        content = intent.getStringExtra("content_key");
        
        Serializable serializableExtra = intent.getSerializableExtra("command_key");
        if(null == serializableExtra){
            return;
        }
        if(!(serializableExtra instanceof AbsSearchTopicActionCommand)){
            SwitchLogger.e(LOG_TAG, "click the item,serialize command is not AbsSearchTopicActionCommand");
            finish();
            return;
        }
        
        actionCommand = (AbsSearchTopicActionCommand) serializableExtra;
    }
    
    private void hideRecommandListView(){
        recommandListView.setVisibility(View.GONE);
    }
    
    private void showRecommandListView(){
        recommandListView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the soft keyboard whenever a list is touched; returning false lets the list still
     * scroll and handle clicks.
     */
    private class OnTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ActivityUtil.hideInputPanel(ThreadsTopicSearchActivity.this);
            return false;
        }
    }

    private void initView() {

        searchInput = (EditText) findViewById(R.id.threads_topic_input);

        recommandListView = (ScrollListView) findViewById(R.id.threads_topic_recommand_list);
        searchListView = (ScrollListView) findViewById(R.id.threads_topic_search_list);

        searchResultLayout = (RelativeLayout) findViewById(R.id.threads_search_layout);
        recommandLayout = (RelativeLayout) findViewById(R.id.threads_recommand_layout);

        initSearchListview();
        initRecommandListview();

        // Shows the recommend layout before starting the matched-topics request, whose response
        // fills that layout's list.
        showRecommandLayout();
        getMatchTopicData();

        initInputTopic();

        findViewById(R.id.threads_topic_search).setOnClickListener(this);
        findViewById(R.id.threads_topic_area).setOnClickListener(this);
        findViewById(R.id.threads_topic_back).setOnClickListener(this);

        recommandListView.getRefreshableView().setOnTouchListener(new OnTouch());
        searchListView.getRefreshableView().setOnTouchListener(new OnTouch());
    }

    /**
     * The empty-result notice sits in the list header, so the footer text is blanked to avoid
     * showing two messages.
     */
    private void showSearchTopicNull() {
        searchTopicNullText.setVisibility(View.VISIBLE);
        setSearchListViewFoot("");
    }

    private void hideSearchTopicNull() {
        searchTopicNullText.setVisibility(View.GONE);
        setSearchListViewFoot("暂无更多搜索内容");
    }
    
    private void setSearchListViewFoot(String text) {
        searchListView.setNoDataString(text);
    }

    /**
     * The inflated view is added as a list header, which shifts adapter positions by one: position
     * 0 is the header and position n maps to searchList index n - 1.
     */
    private void initSearchListview() {
        View headView = LayoutInflater.from(this).inflate(
                        R.layout.threads_topic_search_item_layout,
                        null);
        searchTopicNullText = (TextView) headView.findViewById(R.id.threads_search_topic_null);
        searchListView.getRefreshableView().addHeaderView(headView);
        searchListView.disableHead(false);
        searchListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {

            }

            @Override
            public void onBottomAction() {
                // An empty track means either that there is no further page or that a first page
                // is still pending, so a bottom scroll then sends nothing.
                if (TextUtils.isEmpty(searchTrack)) {
                    return;
                }
                getSearchTopicDataMore();
            }
        });
        
        searchAdapter = new ThreadsTopicSearchAdapter(this, searchList);
        searchListView.getRefreshableView().setAdapter(searchAdapter);
        // Positions beyond searchList.size() fall outside the data, for example on the footer;
        // with three entries, only positions 1 to 3 are handled.
        searchListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // 点击标题不响应
                if(position == 0 || position > searchList.size()){
                    return;
                }
                
                // Title entries are section headings inserted by searchTopicSuccess and cannot be
                // selected.
                ThreadsTopicSearchEntity topic = searchAdapter.getItem(position - 1);
                if(null == topic || topic.isTitle()){
                    return;
                }
                
                if(null != actionCommand){
                    actionCommand.execute(ThreadsTopicSearchActivity.this, topic);
                }
                
            }
        });

    }

    private void initRecommandListview() {

        // This list has no header view, so click positions map directly to recommandList indices;
        // positions at or past its size are ignored.
        recommandListView.disableHead(false);
        recommandListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {

            }

            @Override
            public void onBottomAction() {
                // Each bottom scroll asks for the next followed-topics page using recommendTrack.
                getRecentlyToicData();
            }
        });
        recommandAdapter = new ThreadsTopicSearchAdapter(this, recommandList);
        recommandListView.getRefreshableView().setAdapter(recommandAdapter);
        recommandListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position >= recommandList.size()) {
                    return;
                }
                ThreadsTopicSearchEntity topic = recommandAdapter.getItem(position);
                
                // 点击标题不响应
                if(null == topic || topic.isTitle()){
                    return;
                }
                
                // Matched entries were flagged by setMatch in getMatchTopicData, so the counted
                // event separates matched picks from followed picks.
                if(topic.isMatch()){
                    MtaNewCfg.count(ThreadsTopicSearchActivity.this, "v300_choicetopic_recommend");
                }else{
                    MtaNewCfg.count(ThreadsTopicSearchActivity.this, "v300_choicetopic_concerned");
                }
                
                if(null != actionCommand){
                    actionCommand.execute(ThreadsTopicSearchActivity.this, topic);
                }
            }
        });

    }

    private void initInputTopic() {

        // The watcher reports through onMaxLength when input goes past twelve characters; the
        // given content is written back with the cursor at its end, and a tip is shown.
        EditTextWatcher editTextWatcher = new EditTextWatcher(TOPIC_TITLE_LIMIT_MAX_LENGTH,
                new EditTextWatcher.Callback() {

                    @Override
                    public void onMaxLength(String content, int maxLength) {

                        if (ThreadsTopicSearchActivity.this.isFinishing()) {
                            return;
                        }
                        searchInput.setText(content);
                        searchInput.setSelection(content.length());
                        Tip.show(ThreadsTopicSearchActivity.this,
                                        R.string.threads_topic_title_limit_max_length);
                    }

                    @Override
                    public void onInput(String topicTitle, int lastCount) {

                        if (ThreadsTopicSearchActivity.this.isFinishing()) {
                            return;
                        }

                        // Clearing the input returns to recommendations and, through
                        // showRecommandLayout, clears searchTopicBefore so the previous query can
                        // be searched again.
                        if (TextUtils.isEmpty(topicTitle)) {
                            showRecommandLayout();
                        }
                    }
                });
        searchInput.addTextChangedListener(editTextWatcher);
    }

    private void showRecommandLayout() {
        recommandLayout.setVisibility(View.VISIBLE);
        searchResultLayout.setVisibility(View.GONE);
        // Clearing the last query here lets the same text be submitted again after the user
        // returns to recommendations.
        searchTopicBefore = "";
    }

    private void showSearchLayout() {
        recommandLayout.setVisibility(View.GONE);
        searchResultLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.threads_topic_search:
            searchTopic();
            break;
        case R.id.threads_topic_area:
            ActivityUtil.hideInputPanel(this);
            break;
        case R.id.threads_topic_back:
            ActivityUtil.hideInputPanel(this);
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * The checks run in order: empty text shows a tip, a repeat of the last query is ignored, no
     * network shows a tip, and a search already in flight is ignored. Only after all of them is
     * state set for a new first page.
     */
    private void searchTopic() {
        
        ActivityUtil.hideInputPanel(this);

        topicTitle = searchInput.getText().toString();
        // 话题不能为空
        if (TextUtils.isEmpty(topicTitle)) {
            Tip.show(this, "请输入文字");
            return;
        }
        
        // 防止多次点击
        if(topicTitle.equals(searchTopicBefore)){
            return;
        }
        
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.common_net_error);
            return;
        }

        if (isSearching) {
            return;
        }
        // isStartSearch together with an empty searchTrack makes the response replace the old
        // results, starting from the first page.
        isStartSearch = true;
        searchTrack = "";

        isSearching = true;
        
        // Stored before the response arrives, so quick repeated clicks with the same text return
        // early; searchTopicFail clears it again.
        searchTopicBefore = topicTitle;

        MtaNewCfg.count(this, "v300_choicetopic_search");

        MtaNewCfg.count(this, "v310_searchbutton_clickall", "choicetopic");

        showSearchLoading();
        searchListView.removeLastItemVisibleListener();
        searchListView.setLastItemVisibleListener();
        // The first page is loaded directly here; later pages come through the list's bottom
        // action.
        getSearchTopicDataMore();
    }
    
    /**
     * Loads matched topics first and chains to followed topics on success. The retry action of the
     * error tips calls this again, which clears recommandList.
     */
    private void getMatchTopicData() {
        
        if(TextUtils.isEmpty(content)){
            content = "";
        }
        
        // showLoading hides the recommend list until recommendSuccess or an error decides what to
        // show.
        showLoading();
        
        if(!NetUtil.isConnected(this)){
            // -1 stands for no network in onResponseFail, which then shows the network error tip.
            onResponseFail(-1);
            showError(-1);
            return;
        }

        final ThreadsTopicSearchModel.MatchTopicBaseCallback callback = new ThreadsTopicSearchModel.MatchTopicBaseCallback() {

            @Override
            public void onSuccess(List<ThreadsTopicSearchEntity> list) {
                if (ThreadsTopicSearchActivity.this.isFinishing()) {
                    return;
                }
                // Clearing first keeps a retry from duplicating entries that were already added.
                recommandList.clear();
                
                // 如果没有智能匹配推荐话题，则不需要分类
                if(!list.isEmpty()){
                    // The heading is added only when there are matched topics; with none, the list
                    // starts directly with followed topics.
                    recommandList.add(new ThreadsTopicSearchEntity(true, "匹配推荐"));
                    for(ThreadsTopicSearchEntity entity : list){
                        entity.setMatch(true);
                    }
                    recommandList.addAll(list);
                }

                // The recommend list stays hidden behind the loading tips until this chained
                // request answers.
                getRecentlyToicData();
            }

            @Override
            public void onFail(int ret) {
                if (ThreadsTopicSearchActivity.this.isFinishing()) {
                    return;
                }
                onResponseFail(ret);
                showError(ret);
            }
        };
        ThreadsTopicSearchModel.getInstansce().matchTopics(this, content, callback);
        
    }

    /**
     * Builds one followed-topics page request from recommendTrack; a missing network is handled
     * like a failed response with code -1.
     */
    private void getRecentlyToicData() {

        String type = isInitFocusTitle ? "3" : "";
        searchListView.onBottomAction();
        if (!NetUtil.isConnected(this)) {
            recommendFail(-1);
            return;
        }

        ThreadsTopicSearchModel.RecommendTopicBaseCallback callback = new ThreadsTopicSearchModel.RecommendTopicBaseCallback() {
            
            @Override
            public void onSuccess(boolean isEnd, String track, List<ThreadsTopicSearchEntity> list) {
                recommendSuccess(isEnd,track,list);
            }
            
            @Override
            public void onFail(int ret) {
                recommendFail(ret);
            }
        };
        ThreadsTopicSearchModel.getInstansce().recentlyTopics(this, recommendTrack, type, callback);

    }

    /**
     * Serves both the first page and later pages; topicTitle holds the text of the last accepted
     * search, not the current input.
     */
    private void getSearchTopicDataMore() {
        
        searchListView.onBottomAction();
        if (!NetUtil.isConnected(this)) {
            searchTopicFail(-1);
            return;
        }

        ThreadsTopicSearchModel.getInstansce().searchTopic(this,
                        topicTitle,
                        searchTrack,
                        new SearchCallback());
    }

    /**
     * Example: a new query returning five topics gives a searchList of six entries, one heading
     * plus the five topics; a later empty page leaves it unchanged and shows the no-more footer.
     */
    private void searchTopicSuccess(List<ThreadsTopicSearchEntity> list, String track) {

        if (ThreadsTopicSearchActivity.this.isFinishing()) {
            return;
        }
        // Clearing isSearching here lets the search button work again; searchTrack takes the
        // cursor for the next bottom load.
        isSearching = false;
        searchTrack = track;

        if (isStartSearch) {
            isStartSearch = false;
            searchList.clear();
            if(!list.isEmpty()){
                searchList.add(new ThreadsTopicSearchEntity(true, "搜索到的圈子"));
                // Scrolling to the top brings the new results into view when the list was still
                // scrolled down from an earlier query.
                GmqUtil.listviewScrollToTop(searchListView.getRefreshableView());
            }
        }

        showSearchLayout();

        searchList.addAll(list);

        // Both are empty only when the first page of a query returned nothing, since a non-empty
        // first page always adds the heading.
        if (list.isEmpty() && searchList.isEmpty()) {

            showSearchTopicNull();
        } else {
            hideSearchTopicNull();
        }

        hideSearchLoading();

        searchAdapter.notifyDataSetChanged();
        // The count of newly added entries is passed on, not the list total.
        searchListView.onBottomActionSuccess(list.size());
    }

    /**
     * Resetting isSearching and searchTopicBefore lets the user resend the same query after a
     * failure.
     */
    private void searchTopicFail(int ret) {
        
        if(ThreadsTopicSearchActivity.this.isFinishing()){
            return;
        }
        isSearching = false;
        searchTopicBefore = "";
        hideSearchLoading();
        searchListView.onBottomActionFailed();
        onResponseFail(ret);
    }
    
    /**
     * Code -1 is used in this class for no network; any other code is converted to text and looked
     * up through ResponseRetTips.
     */
    private void onResponseFail(int ret){
        if(ret == -1){
            Tip.show(this, R.string.common_net_error);
        }
        else{
            Tip.show(this, ResponseRetTips.resRet(this, ret+""));
        }
    }

    /**
     * Appends one followed-topics page after the matched entries already in recommandList, and
     * stores the track for the next page.
     */
    private void recommendSuccess(boolean isEnd,String track, List<ThreadsTopicSearchEntity> list) {

        if (ThreadsTopicSearchActivity.this.isFinishing()) {
            return;
        }

        recommendTrack = track;
        
        if (isInitFocusTitle) {
            isInitFocusTitle = false;
        }
        
        // The heading is added only for a page with entries, so an empty first page adds none and
        // a later non-empty page adds it.
        if(!list.isEmpty() && !isSetRecommentTitle){//加一次标题即可，不必每加载一次就加一下标题
            isSetRecommentTitle = true;
            recommandList.add(new ThreadsTopicSearchEntity(true, "已关注的圈子"));
        }
        
        recommandList.addAll(list);
        if (recommandList.size() == 0 && !isEnd) {
            showIfNull();
        } else {
            showData();
        }

        recommandAdapter.notifyDataSetChanged();
        // The list receives 1 when the response marks the end, and 0 otherwise.
        recommandListView.onBottomActionSuccess(isEnd ? 1 : 0);
        if (list.size() == 0 && isEnd) {
            this.showLoading();
            getRecentlyToicData();
        }
    }

    /**
     * Reports a failed followed-topics page; showError keeps the list visible if followed entries
     * are already loaded.
     */
    private void recommendFail(int ret) {
        if (ThreadsTopicSearchActivity.this.isFinishing()) {
            return;
        }

        SwitchLogger.e(LOG_TAG, "ThreadsTopicSearchActivity recommandFail ret=" + ret);
        recommandListView.onBottomActionFailed();
        onResponseFail(ret);
        this.showError(ret);
    }

    /**
     * If the tips view cannot be built, the field stays null, which is why every show method
     * checks it before use.
     */
    private void initDataTips() {
        
        View stateTipsLayout = this.findViewById(R.id.data_tips_layout);
        try {
            this._pageDataTipsViewBusiness = new PageDataTipsViewBusiness(stateTipsLayout);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        _pageDataTipsViewBusiness.setNullTips("暂无可推荐的内容");
        // Retrying restarts from matched topics rather than from the page that failed.
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            
            @Override
            public void onAction() {
                getMatchTopicData();
            }
        });
        
    }
    
    private void initSearchLoading(){
        searchLoadingView = findViewById(R.id.threads_topic_search_loading_layout);
        loadingImg = (ImageView) findViewById(R.id.threads_topic_loading_img);
    }
    
    /**
     * The loading image's background must be an AnimationDrawable, or the cast fails.
     */
    private void showSearchLoading(){
        searchLoadingView.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable) loadingImg.getBackground();
        anim.start();
    }
    
    private void hideSearchLoading(){
        searchLoadingView.setVisibility(View.GONE);
        AnimationDrawable anim = (AnimationDrawable) loadingImg.getBackground();
        // stop is called only on a running animation, so hiding the view when no search ran just
        // hides it.
        if(anim.isRunning()){
            anim.stop();
        }
    }
    
    /**
     * 显示正在加载，数据空，错误提示
     */
    private void showLoading(){
        // Shows the tips view's loading state and hides the recommend list beneath it.
        if(null != this._pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.showLoading();
        }
        this.hideRecommandListView();
    }
    
    private void showData(){
        if(null != this._pageDataTipsViewBusiness){
            _pageDataTipsViewBusiness.hide();
        }
        this.showRecommandListView();
    }
    
    
    /**
     * Does nothing, leaving the list as it is, when the tips view could not be built.
     */
    private void showIfNull(){
        if(null == this._pageDataTipsViewBusiness){
            return;
        }
        this.hideRecommandListView();
        _pageDataTipsViewBusiness.showNull();
    }
    
    /**
     * Keeps the recommend list on screen when followed entries are already loaded; otherwise it
     * hides the list and shows the error tips, whose retry calls getMatchTopicData.
     */
    private void showError(int ret){
        if(null == this._pageDataTipsViewBusiness){
            return;
        }
        
        //已关注标题加载后就不再显示后面的错误提示
        if(recommandList.size() > 0 && isSetRecommentTitle){
        }else{
            this.hideRecommandListView();
            _pageDataTipsViewBusiness.showError();
        }
    }
}

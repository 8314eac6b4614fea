/*
 * Runs the topic search screen: before a search it shows a three-column grid of topic
 * classifications and a list of past queries, and after a search it swaps them for a paged result
 * list. A query starts in searchTopic, which records it in history, resets the paging track and
 * calls getSearchTopicDataMore. TopicSearchModel answers through SearchCallback, which routes to
 * searchTopicSuccess or searchTopicFail. Later pages are requested when the list view reports its
 * bottom, reusing the track returned by the previous page. The flags isSearching, isStartSearch
 * and isSearchFail, together with searchTopicBefore, are shared across these calls and decide
 * whether a request is sent and whether results replace or extend searchList.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.search.SearchHistoryAdapter;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchAdapter;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchEntity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationItemEntity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class TopicSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Length cap handed to EditTextWatcher, which reports input at the cap through onMaxLength.
     */
    private final int TOPIC_TITLE_LIMIT_MAX_LENGTH = 12;

    private TopicClassificationModel model;
    private List<TopicClassificationItemEntity> classificationList;

    private EditText searchInput = null;
    private ImageButton clearImgBtn;

    private RelativeLayout tipsLayout;

    private SearchHistoryAdapter historyAdapter;
    private List<String> historyList;
    private TextView searchHistoryTitle;
    private View searchHistoryDivider;
    private ListView searchHistoryListView;

    private TopicSearchClassificationAdapter topicClassificationAdapter;
    private GridView topicClassificationGridView;

    private ScrollListView searchListView = null;
    private TextView searchTopicNullText = null;

    private View searchLoadingView = null;
    private ImageView loadingImg = null;

    private ThreadsTopicSearchAdapter searchAdapter = null;
    /**
     * Shared with searchAdapter and passed to the model on each request, so it is changed in place
     * (clear, addAll) and never reassigned.
     */
    private List<ThreadsTopicSearchEntity> searchList = new ArrayList<ThreadsTopicSearchEntity>();

    private SearchTextRender textRender;

    /**
     * True from a fresh search until its first page arrives, telling searchTopicSuccess to clear
     * old results instead of appending.
     */
    private boolean isStartSearch = false;
    /**
     * Paging cursor stored from each successful page; empty means start from the first page, and
     * while it is empty the bottom-of-list trigger requests nothing.
     */
    private String searchTrack = "";
    /**
     * Set while a request is in flight; searchTopic drops new queries until a callback clears it.
     */
    private boolean isSearching = false;
    /**
     * Last query actually sent; an identical query is skipped unless the previous attempt failed.
     * Reset to null whenever the tips layout is shown.
     */
    private String searchTopicBefore = null;
    /**
     * Records that the last attempt failed (offline or server error), which lets the same query be
     * sent again.
     */
    private boolean isSearchFail = false;

    private String topicTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_search);

        // Must run before initView, because the adapters built there wrap classificationList and
        // historyList.
        initData();

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any null result stops here, including one from the classification screen (request 36).
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        /**
         * 配置(话题首页展示条目)有变,则更新
         */
        if (data.getBooleanExtra("hasLoadConfig", false)) {
            // Refills the existing list instead of assigning a new one, because
            // topicClassificationAdapter holds this same reference.
            classificationList.clear();
            classificationList.addAll(getClassificationList());
            topicClassificationAdapter.notifyDataSetChanged();
        }

    }

    private void initData() {
        model = new TopicClassificationModel();
        // May contain trailing nulls as grid padding; see getClassificationList.
        classificationList = getClassificationList();

        historyList = TopicSearchModel.getInstance().getSearchHistoryList(this);
    }

    private void initView() {
        searchInput = (EditText) this.findViewById(R.id.topic_search_text);
        searchListView = (ScrollListView) this.findViewById(R.id.topic_search_list);
        tipsLayout = (RelativeLayout) this.findViewById(R.id.topic_search_tips_layout);
        searchLoadingView = findViewById(R.id.guimi_loading_animation);
        loadingImg = (ImageView) this.findViewById(R.id.loading_img);
        clearImgBtn = (ImageButton) findViewById(R.id.topic_search_clear_text);

        initSearchListview();
        initInputTopic();
        initTopicClassification();
        initSearchHistory();

        this.findViewById(R.id.topic_search_back_btn).setOnClickListener(this);
        this.findViewById(R.id.topic_search_btn).setOnClickListener(this);
        this.findViewById(R.id.topic_search_blank_left_layout).setOnClickListener(this);
        this.findViewById(R.id.topic_search_clear_text).setOnClickListener(this);
        searchListView.getRefreshableView().setOnTouchListener(new OnTouch());

        // Starts in the idle state: classifications and history visible, results and spinner
        // hidden.
        showTipsLayout();
        hideSearchListView();
        hideSearchLoading();
    }

    private void showSearchTopicNull() {
        // The not-found text sits in the list header, so it shows only while the result list is
        // visible; the footer text is cleared in both cases.
        searchTopicNullText.setVisibility(View.VISIBLE);
        setSearchListViewFoot("");
    }

    private void hideSearchTopicNull() {
        searchTopicNullText.setVisibility(View.GONE);
        setSearchListViewFoot("");
    }

    private void setSearchListViewFoot(String text) {
        searchListView.setNoDataString(text);
    }

    private void initTopicClassification() {
        topicClassificationGridView = (GridView) findViewById(R.id.topic_classify_grid);
        topicClassificationAdapter = new TopicSearchClassificationAdapter(this,
                classificationList);
        topicClassificationGridView.setAdapter(topicClassificationAdapter);
        topicClassificationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padding cells are null, so tapping one does nothing.
                if(classificationList.get(position) == null) {
                    return;
                }
                gotoTopicClassification(classificationList.get(position).getId());
            }
        });
    }

    private void initSearchHistory() {
        searchHistoryTitle = (TextView) findViewById(R.id.topic_search_history_title);
        searchHistoryDivider = findViewById(R.id.topic_search_history_divider);
        searchHistoryListView = (ListView) findViewById(R.id.topic_search_history_list);

        historyAdapter = new SearchHistoryAdapter(this, historyList);
        searchHistoryListView.setAdapter(historyAdapter);

        showOrHideHistoryLayout();

        searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < 0 || position >= historyList.size()) {
                    return;
                }
                // A tapped past query fills the box with the cursor at its end and runs as a
                // normal search, which passes it to addSearchHistory again.
                String topic = historyList.get(position);
                searchInput.setText(topic);
                searchInput.setSelection(topic.length());
                searchTopic();
            }
        });

        historyAdapter.setOnHistoryDelListener(new SearchHistoryAdapter.OnHistoryDelListener() {
            @Override
            public void onHistoryDelete(int position) {
                if(position < 0 || position >= historyList.size()) {
                    return;
                }

                // Removes the entry from the in-memory list the adapter shows; the whole history
                // section hides once the list is empty.
                historyList.remove(position);
                historyAdapter.notifyDataSetChanged();
                showOrHideHistoryLayout();
            }
        });
    }

    private void initSearchListview() {
        // The tips view becomes the list header, so adapter rows start at list position 1.
        View topicSearchTips = LayoutInflater.from(this).inflate(R.layout.topic_search_tips, null);
        searchTopicNullText = (TextView) topicSearchTips.findViewById(R.id.not_found_topic_tips);
        searchListView.getRefreshableView().addHeaderView(topicSearchTips);
        searchListView.disableHead(false);
        searchListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
            }
            @Override
            public void onBottomAction() {
                // An empty track means no search has returned a cursor yet or there are no further
                // pages, so bottom scrolling requests nothing.
                if(TextUtils.isEmpty(searchTrack)) {
                    return;
                }
                // Blocks searchTopic from starting another query while this page loads.
                isSearching = true;
                getSearchTopicDataMore();
            }
        });

        textRender = new SearchTextRender();
        searchAdapter = new ThreadsTopicSearchAdapter(this, searchList, textRender);
        searchListView.getRefreshableView().setAdapter(searchAdapter);

        searchListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. Example: with 5 results, list positions 1 to 5 map to
                // adapter items 0 to 4, and anything past 5 is ignored.
                if(position == 0 || position > searchList.size()) {
                    return;
                }
                ThreadsTopicSearchEntity entity = searchAdapter.getItem(position - 1);
                // Rows flagged as titles do not open a topic.
                if(entity == null || entity.isTitle()) {
                    return;
                }
                gotoTopicDetail(entity.getId());
            }
        });
    }

    private void showOrHideHistoryLayout() {
        if(historyList.size() > 0) {
            searchHistoryTitle.setVisibility(View.VISIBLE);
            searchHistoryDivider.setVisibility(View.VISIBLE);
            searchHistoryListView.setVisibility(View.VISIBLE);
        } else {
            searchHistoryTitle.setVisibility(View.GONE);
            searchHistoryDivider.setVisibility(View.GONE);
            searchHistoryListView.setVisibility(View.GONE);
        }
    }

    private void addSearchHistory(String topic) {
        // The model updates historyList in place; the adapter and section visibility are then
        // refreshed from it.
        TopicSearchModel.getInstance().addSearchHistory(historyList, topic);
        historyAdapter.notifyDataSetChanged();
        showOrHideHistoryLayout();
    }

    private void gotoTopicClassification(String classificationId) {
        Intent intent = new Intent(TopicSearchActivity.this, TopicClassificationActivity.class);
        intent.putExtra("default_classification_id", classificationId);
        intent.putExtra("from", 1);
        // Request code 36; a result carrying hasLoadConfig makes onActivityResult reload the grid.
        startActivityForResult(intent, 36);
    }

    private void gotoTopicDetail(String topicId) {
        Intent intent = new Intent(TopicSearchActivity.this, TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        startActivity(intent);
    }

    private void initInputTopic() {
        searchInput.addTextChangedListener(new EditTextWatcher(TOPIC_TITLE_LIMIT_MAX_LENGTH, new EditTextWatcher.Callback() {
            @Override
            public void onMaxLength(String text, int maxLength) {
                // Callbacks can still arrive while the activity finishes; view updates are skipped
                // then.
                if (TopicSearchActivity.this.isFinishing()) {
                    return;
                }
                // setText puts the cursor at the start, so it is moved back to the end before the
                // length tip is shown.
                searchInput.setText(text);
                searchInput.setSelection(text.length());
                Tip.show(TopicSearchActivity.this, R.string.topic_title_max_length_tip);
            }

            @Override
            public void onInput(String text, int len) {
                if (TopicSearchActivity.this.isFinishing()) {
                    return;
                }
                if(text.length() > 0) {
                    clearImgBtn.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the box returns to the idle screen; showTipsLayout also forgets
                    // searchTopicBefore, so the same query can be sent again.
                    clearImgBtn.setVisibility(View.GONE);
                    showTipsLayout();
                    hideSearchListView();
                    hideSearchLoading();
                }
            }
        }));

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key takes the same path as the search button; returning
                // true consumes the action.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTopic();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_search_back_btn:
                ActivityUtil.hideInputPanel(this);
                this.finish();
                break;
            case R.id.topic_search_btn:
                searchTopic();
                break;
            case R.id.topic_search_blank_left_layout:
                ActivityUtil.hideInputPanel(this);
                break;
            case R.id.topic_search_clear_text:
                // Emptying the text fires onInput with an empty string, which restores the idle
                // layout; the keyboard is then reopened for new input.
                searchInput.setText("");
                showInputMethod();

                break;
            default:
                break;
        }
    }

    private void showInputMethod() {
        SoftInputBusiness softInput = new SoftInputBusiness(this);
        softInput.showEditSoftInput(searchInput);
    }

    private void searchTopic() {
        topicTitle = searchInput.getText().toString();
        // Empty input only shows a prompt and sends nothing.
        if(TextUtils.isEmpty(topicTitle)) {
            Tip.show(this, "请输入文字");
            return;
        }
        ActivityUtil.hideInputPanel(this);
        // History is updated before the duplicate, network and in-flight checks, so even queries
        // that send nothing are recorded.
        addSearchHistory(topicTitle);
        // Example: searching the same text twice in a row sends one request, unless the first
        // attempt failed.
        if(topicTitle.equals(searchTopicBefore) && !isSearchFail) {
            return;
        }
        if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.network_not_work);
            isSearchFail = true;
            return;
        }
        // A page load already in flight takes priority; this query is dropped, not queued.
        if(isSearching) {
            return;
        }
        // Marks the next response as a first page so searchTopicSuccess replaces old results.
        isStartSearch = true;
        searchTrack = "";// 第一次搜索，从页首开始

        isSearching = true;
        searchTopicBefore = topicTitle;

        MtaNewCfg.count(TopicSearchActivity.this, "v300_choicetopic_search");
        MtaNewCfg.count(TopicSearchActivity.this, "v310_searchbutton_clickall", "choicetopic");

        hideTipsLayout();
        showSearchLoading();

        // Re-registers the list view's last-item listener before the first page is requested.
        searchListView.removeLastItemVisibleListener();
        searchListView.setLastItemVisibleListener();
        getSearchTopicDataMore();
    }

    private void getSearchTopicDataMore() {
        // Tells the list view a bottom load is starting before the connectivity check, so the
        // offline path still ends in onBottomActionFailed.
        searchListView.onBottomAction();
        if(!NetUtil.isConnected(this)) {
            searchTopicFail(-1);
            return;
        }
        // The model receives the current searchList as well as the track; results come back
        // through SearchCallback.
        TopicSearchModel.getInstance().searchTopic(this, topicTitle, searchTrack, searchList,new SearchCallback());
    }

    private void searchTopicSuccess(List<ThreadsTopicSearchEntity> list,
                                    String[] highLightWords, String track) {
        if(this.isFinishing()) {
            return;
        }
        // Success clears both flags and stores the new track for the next page.
        isSearchFail = false;
        isSearching = false;
        searchTrack = track;
        if(isStartSearch) {
            isStartSearch = false;
            searchList.clear();
            // Scrolls to the top only when a new search brings results.
            if(!list.isEmpty()) {
                GmqUtil.listviewScrollToTop(searchListView.getRefreshableView());
            }
        }

        searchList.addAll(list);
        // Because list was just appended to searchList, this holds exactly when the whole result
        // set is empty.
        if(list.isEmpty() && searchList.isEmpty()) {
            showSearchTopicNull();
        } else {
            hideSearchTopicNull();
        }

        hideSearchLoading();
        showSearchListView();
        // Highlight words are replaced by those of the latest page before the adapter redraws.
        textRender.setHightLightWords(highLightWords);

        searchAdapter.notifyDataSetChanged();

        searchListView.onBottomActionSuccess(list.size());

    }

    private void searchTopicFail(int retCode) {
        if(this.isFinishing()){
            return;
        }
        // Existing results and searchTrack are kept: a failed later page can be retried by
        // scrolling to the bottom, while a failed first search (track still empty) is retried by
        // searching again, which isSearchFail allows.
        isSearchFail = true;
        isSearching = false;

        hideSearchLoading();
        showSearchListView();
        searchListView.onBottomActionFailed();

        onResponseFail(retCode);
    }

    private class OnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ActivityUtil.hideInputPanel(TopicSearchActivity.this);
            return false;
        }
    }

    private void onResponseFail(int retCode) {
        // -1 is the code getSearchTopicDataMore uses when offline; other codes are turned into a
        // message by ResponseRetTips.
        if(retCode == -1) {
            Tip.show(this, R.string.network_not_work);
            return;
        }
        Tip.show(this, ResponseRetTips.resRet(this, retCode + ""));
    }

    private void showSearchLoading() {
        searchLoadingView.setVisibility(View.VISIBLE);
        ((AnimationDrawable)loadingImg.getBackground()).start();
    }

    private void hideSearchLoading() {
        searchLoadingView.setVisibility(View.GONE);
        AnimationDrawable drawable = (AnimationDrawable)loadingImg.getBackground();
        // Stopped only if running, so hiding an idle spinner is harmless.
        if(drawable.isRunning()) {
            drawable.stop();
        }
    }

    private void showSearchListView() {
        searchListView.setVisibility(View.VISIBLE);
    }

    private void hideSearchListView() {
        searchListView.setVisibility(View.GONE);
    }

    private void showTipsLayout() {
        // Forgetting the last query here means returning to idle and entering the same text sends
        // a fresh request.
        searchTopicBefore = null;
        tipsLayout.setVisibility(View.VISIBLE);
    }

    private void hideTipsLayout() {
        tipsLayout.setVisibility(View.GONE);
    }

    private class SearchCallback implements TopicSearchModel.TopicSearchCallback {

        @Override
        public void onSuccess(List<ThreadsTopicSearchEntity> list,String[] highLightWords, String track) {
            searchTopicSuccess(list, highLightWords, track);
        }

        @Override
        public void onFail(int retCode) {
            searchTopicFail(retCode);
        }
    }

    private List<TopicClassificationItemEntity> getClassificationList() {
        List<TopicClassificationItemEntity> list = model
                .getClassificationItems(this);
        // pad with empty cells so the three-column grid has full rows
        if (list != null && list.size()%3 != 0) {
            // Example: 7 items give 7%3 = 1, so 2 nulls are added for 9 cells; 6 items get none.
            // The model's list is changed in place, and a null list is returned as is.
            int stuffNum = 3-list.size()%3;
            for(int i=  0;i<stuffNum;i++){
                list.add(null);
            }
            return list;
        }
        return list;
    }
}

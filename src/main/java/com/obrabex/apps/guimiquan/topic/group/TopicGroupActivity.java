/*
 * Shows a two-pane screen: a left menu of topic groups from TopicGroupLogic, and a pull-to-refresh
 * list of topics for the selected group. onCreate must run initData, initView and getData in that
 * order, because the views need the group list and default position, and loading needs the adapter
 * and the tips view. Each selected group gets its own named SolifyArrayList and TopicAdapter.
 * refresh replaces the list's contents, getMore appends to it, and results for a group that is no
 * longer selected are discarded. Results from the detail screen, login changes and double taps on
 * the title update, reload or scroll the current list.
 */
package com.obrabex.apps.guimiquan.topic.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.SolifyArrayList;

import java.io.Serializable;
import java.util.List;

public class TopicGroupActivity extends BaseActivity {
    private ListView _listView;
    private ScrollListView _scrollListView;
    private TopicGroupAdapter _groupAdapter;
    private TopicAdapter _topicAdapter;
    private List<TopicGroupItem> _groupList;
    private List<TopicItemEntity> _dataList;
    private TopicGroupLogic _logic;
    // activity 跳转标识
    private int _from;
    /**
     * This is only a starting value; initData always replaces it with the intent extra, or with
     * the first group's id.
     */
    private int _currentGroupId = 1;
    private int _defaultCheckPosition = 0;
    private ViewClickListener _clickListener;
    private ItemClickListener _itemClickListener;
    /**
     * Time in milliseconds of the title tap that opened the current double-tap window; see
     * moveToTop.
     */
    private long _beforeClickTime;
    /**
     * Login state seen at creation or at the last change; onResume compares against it to notice a
     * login or logout made on another screen.
     */
    private boolean _currentLoginState;
    private LoginBusiness _loginBusiness;
    /**
     * Result of TopicGroupLogic.checkConfig, handed back to the caller in finish when the screen
     * was opened with from equal to 1.
     */
    private boolean _hasLoadConfig = false;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_group);
        _logic = new TopicGroupLogic(this);
        _hasLoadConfig = _logic.checkConfig();
        initData();
        initView();
        getData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (_currentLoginState != _loginBusiness.isLogon()) {
            _currentLoginState = _loginBusiness.isLogon();
            
            // 当前登录状态和之前不一样，清除刷新记录、刷新
            _logic.clearRefreshRecord(_currentGroupId);
            refresh();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 35 is the one goTopicDetail uses to start the detail screen. The returned
        // entity replaces the row with the same id.
        if (resultCode == RESULT_OK && data != null) {
            Serializable _temp = data.getSerializableExtra("postEntity");
            TopicItemEntity topicEntity = (TopicItemEntity)_temp;
            switch(requestCode){
            case 35:
                resultFocus(topicEntity);
                break;
            }
        }
    }

    @Override
    public void finish() {
        // Only a caller that passed from 1 gets hasLoadConfig back; for other callers no result is
        // set here.
        if (_from == 1) {
            Intent data = new Intent();
            data.putExtra("hasLoadConfig", _hasLoadConfig);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private void resultFocus(TopicItemEntity topicEntity) {
        int index = getIndex(topicEntity);
        if (index >= 0) {
            _dataList.remove(index);
            _dataList.add(index, topicEntity);
            _topicAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Matches by id rather than by reference. Returns -1 when the topic is no longer in the
     * current list, for example after the user switched groups.
     */
    private int getIndex(TopicItemEntity topicEntity) {
        for (int i = 0; i < _dataList.size(); i++) {
            if (_dataList.get(i).getId().equals(topicEntity.getId())) {
               return i;
            }
        }
        return -1;
    }
    
    private void initData() {
        _groupList = _logic.getGroupItems();
        // The first group's id is the fallback, so getGroupItems must return at least one group,
        // or get(0) throws.
        _currentGroupId = this.getIntent().getIntExtra("default_group_id", _groupList.get(0).getId());
        // A from value of 1 makes finish return hasLoadConfig; a value of 2 tags the report as
        // opened from discover.
        _from = this.getIntent().getIntExtra("from", 0);
        if (_from == 2) {
            ReportClient.report(this, "circle_classification", "source", "discover");
        } else {
            ReportClient.report(this, "circle_classification");
        }
        // This must run after _currentGroupId is read from the intent, since it checks that id
        // against the group list.
        setDefaultIfNotContained();
        _loginBusiness = new LoginBusiness(TopicGroupActivity.this);
        _currentLoginState = _loginBusiness.isLogon();
    }
    
    private void setDefaultIfNotContained() {
        // With groups of ids 3, 5 and 7, a requested id 5 gives check position 1. An unknown id 9
        // falls back to id 3 while the position stays 0, so the highlighted row and the loaded
        // group still agree.
        for (int i = 0; i < _groupList.size(); ++i) {
            if (_groupList.get(i).getId() == _currentGroupId) {
                _defaultCheckPosition = i;
                return;
            }
        }
        _currentGroupId = _groupList.get(0).getId();
    }
    
    private void initView() {
        ImageButton titleLeftButton = (ImageButton) this.findViewById(R.id.title_left_btn);
        TextView titleTxtView = (TextView) this.findViewById(R.id.title_name_txt);
        _listView = (ListView) this.findViewById(R.id.group_listview);
        _scrollListView = (ScrollListView) this.findViewById(R.id.topic_listview);
        
        _clickListener = new ViewClickListener();
        _itemClickListener = new ItemClickListener();
        
        titleLeftButton.setOnClickListener(_clickListener);
        titleTxtView.setText("圈子分类榜");
        titleTxtView.setOnClickListener(_clickListener);
        
        _groupAdapter = new TopicGroupAdapter(this, _groupList, _defaultCheckPosition);
        _listView.setAdapter(_groupAdapter);
        _listView.setSelection(_defaultCheckPosition);
        _listView.setOnItemClickListener(_itemClickListener);
        // Builds the data source for the starting group. The tips view is created after it, and
        // refresh and the show methods use that tips view later.
        initScrollListView();
        initPageDataTips();
    }
    
    private void initPageDataTips() {
        try {
            View rootView = findViewById(R.id.topic_tips);
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _pageDataTipsViewBusiness.setNullTips("这个分类下还木有圈子，去看看其他分类吧~");
        // The error view's retry action runs the same refresh as a pull-down.
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

            @Override
            public void onAction() {
                refresh();
            }
        });
    }

    //设置下拉刷新
    private void initScrollListView(){
        setDataSource();
        // Item clicks on the topic list share _itemClickListener with the group menu; the listener
        // tells the two apart by the parent's id.
        _scrollListView.getRefreshableView().setOnItemClickListener(_itemClickListener);
        // Pulling down reloads from the first page; pulling up at the end loads the next page.
        _scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){
            @Override
            public void onTopAction() {
                refresh();
            }
            
            @Override
            public void onBottomAction() {
                getMore();
            }
        });
    }
    
    private void setDataSource() {
        // The name is the class name plus the group id, for example the class name followed by 5
        // for group 5, so each group keeps its own list. Every call replaces the list and the
        // adapter with new ones.
        String dataListName = this.getClass().getName() + _currentGroupId;
        _dataList = new SolifyArrayList<TopicItemEntity>(this, dataListName, 100);
        _topicAdapter = new TopicAdapter(this, _dataList);
        _scrollListView.getRefreshableView().setAdapter(_topicAdapter);
    }
    
    private void getData() {
        // Loading is shown first and stays up when the cache is empty, because showCache(false)
        // then shows nothing. A non-empty cached list is shown at once while refresh runs.
        showLoading();
        showCache(false);
        refresh();
    }
    
    private void showCache(boolean showNullIfNeed) {
        if (!isDataNull()) {
            showDataView();
        } else if (showNullIfNeed) {
            showNullView();
        }
    }
    
    private void refresh() {
        _scrollListView.onTopAction();
        // The group id is captured so the callback can tell whether the user switched groups while
        // the request was running.
        final String groupId = String.valueOf(_currentGroupId);
        //通过logic 取数据
        _logic.getData(true, groupId, new TopicGroupLogic.Callback() {  
            @Override  
                    public boolean onSuccess(List<TopicItemEntity> response, boolean hasMore, boolean isTrackEmpty) {
                boolean success = false;
                // A response for a previous group is dropped, and returning false reports it back
                // to the logic as not applied.
                if (groupId.equals(String.valueOf(_currentGroupId))) {
                    _dataList.clear();
                    _dataList.addAll(response);
                    _topicAdapter.notifyDataSetChanged();
                    _scrollListView.onTopActionSuccess(hasMore ? 1 : 0);
                    showView(isDataNull());
                    success = true;
                }
                return success;
            }
            @Override
            public void onFailed() {
                GmsDataMaker.showConnectedErrorTip(TopicGroupActivity.this);
                _scrollListView.onTopActionFailed();
                // When rows are already showing, a failed refresh only shows a tip and keeps the
                // old rows in place.
                if (isDataNull()) {
                    showErrorView();
                }
            }
        });
    }
    
    private void getMore() {
        _scrollListView.onBottomAction();
        final String groupId = String.valueOf(_currentGroupId);
        _logic.getData(false, groupId, new TopicGroupLogic.Callback() {
            @Override
                    public boolean onSuccess(List<TopicItemEntity> response, boolean hasMore, boolean isTrackEmpty) {
                boolean success = false;
                if (groupId.equals(String.valueOf(_currentGroupId))) {
                    // isTrackEmpty makes this page replace the list instead of being appended to
                    // it.
                    if (isTrackEmpty) {
                        _dataList.clear();
                    }
                    _dataList.addAll(response);
                    _topicAdapter.notifyDataSetChanged();
                    _scrollListView.onBottomActionSuccess(hasMore ? 1 : 0);
                    success = true;
                }
                return success;
            }
            @Override
            public void onFailed() {
                GmsDataMaker.showConnectedErrorTip(TopicGroupActivity.this);
                _scrollListView.onBottomActionFailed();
            }
        });
    }
    
    private boolean isDataNull() {
        return _dataList.size() == 0;
    }
    
    private void showView(boolean isNull) {
        if (isNull) {
            showNullView();
        } else {
            showDataView();
        }
    }
    
    private void showDataView() {
        _pageDataTipsViewBusiness.hide();
        _scrollListView.setVisibility(View.VISIBLE);
    }
    
    private void showNullView() {
        _scrollListView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showNull();
    }
    
    private void showErrorView() {
        _scrollListView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showError();
    }
    
    private void showLoading() {
        _scrollListView.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showLoading();
    }
    
    /**
     * A double tap on the title scrolls to the top. A tap more than 350 ms after the stored time
     * only stores its own time; a tap within 350 ms scrolls. For taps at 1000 and 1200 the gap is
     * 200, so the second tap scrolls. The stored time is not updated in that case, so a third tap
     * at 1300 also scrolls.
     */
    private void moveToTop(){
        long currentTime = System.currentTimeMillis();
        if(currentTime - _beforeClickTime > 350){
            _beforeClickTime = currentTime; 
        }else{
            if (_scrollListView != null) {
                GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
            }
        }
    }
    
    private void goTopicDetail(int position) {
        Intent intent = new Intent(TopicGroupActivity.this, TopicDetailActivity.class);
        intent.putExtra("topicEntity", _dataList.get(position));
        startActivityForResult(intent, 35);
    }
    
    /**
     * The id must change before setDataSource, which names the new list after it. The old group's
     * refresh spinner is stopped before deciding whether to load.
     */
    private void setCurrentGroup(View view, int position) {
            _groupAdapter.setCurrentCheckedItem(position, view);
            _currentGroupId = _groupList.get(position).getId();
            setDataSource();
            
            ReportClient.report(this, "circle_classification_tab", "item", String.valueOf(_currentGroupId));
            
            //取消刷新旋转
            _scrollListView.onRefreshComplete();
            // When the logic reports no refresh is due, the new group's stored rows are shown, or
            // the empty view if there are none.
            if (_logic.needToRefresh(_currentGroupId)) {
                getData();
            } else {
                showCache(true);
                _scrollListView.setLastItemVisibleListener();
            }
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Both lists share this listener, and the parent's id tells the group menu apart from
            // the topic list.
            switch(parent.getId()){
            case R.id.group_listview:
                // Tapping the group that is already selected does nothing.
                if (_groupList.get(position).getId() != _currentGroupId) {
                    setCurrentGroup(view, position);
                }
                break;
            case android.R.id.list:
                // The bounds check ignores positions that fall outside _dataList.
                if(position >= 0 && position < _dataList.size()) {
                    goTopicDetail(position);
                }
            }
        }
    }
    
    private class ViewClickListener implements View.OnClickListener{
        @Override
        public void onClick(View srcView) {
            // The back button goes through finish, which may set a result first; title taps go to
            // the double-tap check.
            switch(srcView.getId()){
            case R.id.title_left_btn:
                finish();
                break;
            case R.id.title_name_txt:
                moveToTop();
                break;
            }
        }
        
    }
}

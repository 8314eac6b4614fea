/*
 * Shows a two-pane screen: a list of classifications on the left and a pull-to-refresh list of
 * topics for the selected one on the right. Each TopicClassificationItemEntity keeps its own topic
 * list, paging track and hasMore flag, so switching back to a loaded classification reuses them
 * instead of fetching again. onCreate must run initData, initView and getData in that order,
 * because the views are built from the lists that initData loads and getData then drives those
 * views. Each request captures the classification id when it is sent; a late response still
 * updates its entity but leaves the screen alone if the user has switched since.
 */
package com.obrabex.apps.guimiquan.topic.classification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.List;

public class TopicClassificationActivity extends BaseActivity{
	/**
	 * Row of the preselected classification in the left list; stays 0 when the requested id is not
	 * found.
	 */
	private int _defaultCheckPosition = 0;
	/**
	 * True when checkConfig started a config fetch during this launch; finish hands it back to the
	 * caller when the activity was launched with from 1.
	 */
	private boolean _hasLoadConfig = false;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness = null;
	private List<TopicClassificationItemEntity> _classificationList;
	private ListView _listView;
	private TopicClassificationItemAdapter _classificationAdapter;
	private TopicListItemAdapter _topicAdapter;
	private ScrollListView _scrollListView;
	/**
	 * Topics shown on the right; setTopicDataSource replaces it with the selected classification's
	 * list, and both click handlers index into it.
	 */
	private List<TopicItemEntity> _currentTopicList;
	private TopicClassificationModel _model;
	private String _currentClassificationId;
	private int _from;
	private LoginBusiness _loginBusiness;
	/**
	 * Login state last seen, compared in onResume to detect a login or logout that happened while
	 * the screen was away.
	 */
	private boolean  _currentLoginState;
	/**
	 * Time in milliseconds of the title click that opened the current double-click window in
	 * moveToTop.
	 */
	private long _beforeClickTime;
	
	/**
	 * Passes only the default id, so the from extra read in initData stays 0 and finish sets no
	 * result for launches made through here.
	 */
	public static void start(Activity activity, String defaultClassificationId){
		Intent intent = new Intent(activity, TopicClassificationActivity.class);
		intent.putExtra("default_classification_id", defaultClassificationId);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_classification);

		_model = new TopicClassificationModel();
		// Runs before initData so an outdated stored config can be refreshed; the model's request
		// callback saves the fetched config to preferences instead of returning it here.
		_hasLoadConfig = _model.checkConfig(this);
		
		initData();
		initView();
		getData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A login or logout invalidates the paging of every classification, because requests carry
		// auth only when logged on. The current classification reloads at once and the others
		// reload the next time they are selected.
		if(_currentLoginState != _loginBusiness.isLogon()){
			_currentLoginState = _loginBusiness.isLogon();
			clearRefreshRecord();
			dataRefresh();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// 35 is the request code goTopicDetail uses, so only results from the topic detail screen
		// are handled.
		switch (requestCode) {
			case 35:
				TopicItemEntity topicItemEntity = (TopicItemEntity) data.getSerializableExtra("postEntity");
				resultFocus(topicItemEntity);
				break;
			default:
				break;
		}
	}
	
	@Override
	public void finish() {
		// Only callers that launch with from 1 get a result, and it carries whether a config fetch
		// was started.
		if(_from == 1){
			Intent intent = new Intent();
			intent.putExtra("hasLoadConfig", _hasLoadConfig);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}
	
	/**
	 * An empty track makes isNotRefresh true, so setCurrentClassification calls getData for these
	 * classifications instead of showing their cached topics.
	 */
	private void clearRefreshRecord(){
		for(TopicClassificationItemEntity classificationItemEntity : _classificationList){
			classificationItemEntity.setTrackId("");
		}
	}
	
	/**
	 * Puts the entity returned from the detail screen in place of the topic with the same id, at
	 * the same position; an unknown id is ignored.
	 */
	private void resultFocus(TopicItemEntity postItem){
		int index = getIndex(postItem);
		if(index < 0){
			return;
		}
		_currentTopicList.remove(index);
		_currentTopicList.add(index, postItem);
		_topicAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Linear search by id; returns -1 when the id is absent.
	 */
	private int getIndex(TopicItemEntity topicItem){
		for(int i = 0;i<_currentTopicList.size();i++){
			if(_currentTopicList.get(i).getId().equals(topicItem.getId())){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Loads the classifications, resolves the starting one and takes its cached topics, or an
	 * empty list when none matches. It then reports the page view, adding the discover source when
	 * from is 2.
	 */
	private void initData() {
		_loginBusiness = LoginBusiness.getInstance();
		_currentLoginState = _loginBusiness.isLogon();
		_classificationList =_model.getClassificationItems(this);
		initCurrentClassificationId();
		
		TopicClassificationItemEntity currentClassificationItem = getClassificationItemById(_currentClassificationId);
		if(currentClassificationItem != null){
			_currentTopicList = currentClassificationItem.getTopicList(this);
		}else{
			_currentTopicList = new ArrayList<TopicItemEntity>();
		}
		
		_from = getIntent().getIntExtra("from", 0);
		if(_from == 2){
			ReportClient.report(this, "circle_classification", "source", "discover");
		}else {
			ReportClient.report(this, "circle_classification");
		}
	}

	/**
	 * Example: for ids [a, b, c] and extra b, the position becomes 1; for extra z or no extra, the
	 * id falls back to a and the position stays 0. At least one classification is needed, because
	 * get(0) is read in the fallback.
	 */
	private void initCurrentClassificationId() {
		_currentClassificationId = getIntent().getStringExtra("default_classification_id");
		int size = _classificationList.size();
		for(int i=0;i<size;i++){
			if(_classificationList.get(i).getId().equals(_currentClassificationId)){
				_defaultCheckPosition = i;
				return;
			}
		}
		_currentClassificationId = _classificationList.get(0).getId();
	}
	
	private void initView() {
		ImageButton back = (ImageButton) findViewById(R.id.public_head_left_btn);
		TextView title = (TextView)findViewById(R.id.public_head_middle_tv); 
		title.setText("圈子分类榜");
		ViewClickListener listener = new ViewClickListener();
		back.setOnClickListener(listener);
		title.setOnClickListener(listener);
		// These read _classificationList and _currentTopicList, so initData has to run first.
		initListView();
		initScrollListView();
		initPageDataTips();
	}
	
	private void initListView(){
		_listView = (ListView)findViewById(R.id.topic_classification_body_classification_lv);
		_classificationAdapter = new TopicClassificationItemAdapter(this, _classificationList, _defaultCheckPosition);
		_listView.setAdapter(_classificationAdapter);
		_listView.setSelection(_defaultCheckPosition);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicClassificationItemEntity classificationEntity = _classificationList.get(position);
				// Clicking the classification that is already selected does nothing.
				if(!classificationEntity.getId().equals(_currentClassificationId)){
					setCurrentClassification(view, position, classificationEntity);
				}
			}

		});
	}
	
	private void initScrollListView(){
		_scrollListView = (ScrollListView)findViewById(R.id.topic_classification_body_topic_svlv);
		_topicAdapter = new TopicListItemAdapter(this, _currentTopicList);
		_scrollListView.getRefreshableView().setAdapter(_topicAdapter);
		_scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the current topic list are dropped before goTopicDetail
				// indexes into it.
				if(position < 0 || position >= _currentTopicList.size()){
					return;
				}
				goTopicDetail(position);
			}
		});
		// Pulling down reloads the first page; reaching the bottom asks for the next page using
		// the stored track.
		_scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				dataRefresh();
			}

			@Override
			public void onBottomAction() {
				dataGetMore();
			}

		});
	}
	
	private void initPageDataTips() {
		// If the tips view cannot be built, the field stays null and the show methods below only
		// toggle the topic list's visibility.
		try {
			View nullTipsLayout = findViewById(R.id.topic_classification_null_tips_layout);
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(nullTipsLayout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (_pageDataTipsViewBusiness == null) {
			return;
		}
		_pageDataTipsViewBusiness.setNullTips("这个分类下还木有圈子，去看看其他分类吧~");
		// The error view's action retries the first page.
		_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

			@Override
			public void onAction() {
				dataRefresh();
			}
		});
	}
	
	/**
	 * Shows the loader, replaces it at once with cached topics when there are any, then reloads
	 * the first page.
	 */
	private void getData(){
		showLoading();
		showCache();
		dataRefresh();
	}
	
	private void showCache(){
		if(!isDataNull()){
			showDataView();
		}
	}
	
	private void dataRefresh(){
		_scrollListView.onTopAction();
		// Captured so the callback can tell whether the user switched classification while the
		// request was out.
		final String classificationId = _currentClassificationId;
		// An empty track asks for the first page.
		_model.getData(this, classificationId, "", new TopicClassificationModel.Callback() {
			@Override
			public void onSuccess(List<TopicItemEntity> list,String track, boolean hasMore) {
				// The result is stored even if the user has switched, so the entity is up to date
				// when reselected; dataChange true marks a first-page result.
				updateTopicClassificationData(list,classificationId,track,hasMore,true);
				if(!classificationId.equals(_currentClassificationId)){
					return;
				}
				_topicAdapter.notifyDataSetChanged();
				_scrollListView.onTopActionSuccess(hasMore ? 1 : 0);
				showView();
				
			}

			@Override
			public void onError() {
				GmsDataMaker.showConnectedErrorTip(TopicClassificationActivity.this);
				_scrollListView.onTopActionFailed();
				// Cached topics stay visible on failure; the error view replaces the list only
				// when nothing is shown.
				if(isDataNull()){
					showErrorView();
				}
			}
			
		});
	}
	
	private void dataGetMore() {
		_scrollListView.onBottomAction();
		final String classificationId = _currentClassificationId;
		// Without a matching entity the track stays empty, and this becomes a first-page request.
		TopicClassificationItemEntity classificationItem = getClassificationItemById(_currentClassificationId);
		String track = "";
		if(classificationItem != null){
			track = classificationItem.getTrackId();
		}
		final String requestTrack = track;
		_model.getData(this, classificationId, track, new TopicClassificationModel.Callback() {
			@Override
			public void onSuccess(List<TopicItemEntity> list, String track, boolean hasMore) {
				// Only a request sent with an empty track counts as a first page: track "" gives
				// true and track abc gives false.
				boolean dataChange = TextUtils.isEmpty(requestTrack) ? true : false;
				updateTopicClassificationData(list,classificationId,track,hasMore,dataChange);
				if(!classificationId.equals(_currentClassificationId)){
					return;
				}
				_topicAdapter.notifyDataSetChanged();
				_scrollListView.onBottomActionSuccess(hasMore ? 1 : 0);
			}

			@Override
			public void onError() {
				GmsDataMaker.showConnectedErrorTip(TopicClassificationActivity.this);
				_scrollListView.onBottomActionFailed();
			}
			
		});
	}
	
	private TopicClassificationItemEntity getClassificationItemById(String id){
		for(TopicClassificationItemEntity classificationItem:_classificationList){
			if(classificationItem.getId().equals(id)){
				return classificationItem;
			}
		}
		return null;
	}
	
	/**
	 * Saves the returned track, hasMore flag and topics on the entity with the given id; unknown
	 * ids are ignored.
	 */
	private void updateTopicClassificationData(List<TopicItemEntity> list,String id, String track, boolean hasMore,boolean dataChange){
		TopicClassificationItemEntity classificationItem = getClassificationItemById(id);
		if(classificationItem == null){
			return;
		}
		classificationItem.setTrackId(track);
		classificationItem.setHasMore(hasMore);
		classificationItem.setTopicList(list,dataChange);
	}
	
	/**
	 * True while a classification has no track, meaning it was never loaded or its paging was
	 * cleared.
	 */
	private boolean isNotRefresh(String track){
		return TextUtils.isEmpty(track);
	}
	
	private boolean isDataNull() {
		if (_currentTopicList == null || _currentTopicList.size() == 0) {
			return true;
		}

		return false;
	}
	
	private void showView() {
		if (isDataNull()) {
			showNullView();
		} else {
			showDataView();
		}
	}
	
	private void showDataView() {
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.hide();
		}
		_scrollListView.setVisibility(View.VISIBLE);
	}

	private void showNullView() {
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.showNull();
		}
		_scrollListView.setVisibility(View.GONE);
	}

	private void showErrorView() {
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.showError();
		}
		_scrollListView.setVisibility(View.GONE);
	}
	
	private void showLoading(){
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showLoading();
		}
		_scrollListView.setVisibility(View.GONE);
	}
	
	private void goTopicDetail(int position){
		Intent intent = new Intent(TopicClassificationActivity.this, TopicDetailActivity.class);
		intent.putExtra("topicEntity", _currentTopicList.get(position));
		startActivityForResult(intent, 35);
	}
	
	/**
	 * Reuses cached topics when the classification has a track and sets the footer from its
	 * hasMore flag; otherwise it shows the loader and fetches the first page.
	 */
	private void setCurrentClassification(View view, int position, TopicClassificationItemEntity classificationItem){
		_classificationAdapter.setCurrentCheckedItem(position, view);
		_currentClassificationId = classificationItem.getId();
		
		setTopicDataSource(classificationItem.getTopicList(this));
		ReportClient.report(this, "circle_classification_tab", "item", _currentClassificationId);
		
		// Ends any refresh still showing from the classification just left.
		_scrollListView.onRefreshComplete();
		if(!isNotRefresh(classificationItem.getTrackId())){
			showView();
			showFooterLoadingIfNeed(classificationItem.isHasMore());
			return;
		}
		getData();
	}
	
	private void setTopicDataSource(List<TopicItemEntity> topicList) {
		_currentTopicList = topicList;
		_topicAdapter.setDataList(_currentTopicList);
		_topicAdapter.notifyDataSetChanged();
		// Scrolls the new list back to its first row.
		_scrollListView.getRefreshableView().setSelection(0);
	}
	
	/**
	 * With more pages, attaches the last-item-visible listener; otherwise marks the footer
	 * complete and removes that listener.
	 */
	private void showFooterLoadingIfNeed(boolean hasMore){
		if(hasMore){
			_scrollListView.setLastItemVisibleListener();
		}else{
			_scrollListView.getVisibleFooterLayout().onComplete();;
			_scrollListView.removeLastItemVisibleListener();
		}
	}
	
	// Scrolls to the top only on a second click within 350 ms
	private void moveToTop() {
		// Example: clicks at 1000 and 1200 ms differ by 200, so the second click scrolls; a click
		// at 1500 differs by 500 from 1000 and only opens a new window. The window start does not
		// move after a scroll.
		long currClickTime = System.currentTimeMillis();
		if (currClickTime - _beforeClickTime > 350) {
			_beforeClickTime = currClickTime;
			return;
		}
		if (_scrollListView != null) {
			GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
		}
	}
	
	
	/**
	 * Routes the header's back button to finish, so the result is still set, and the title to
	 * moveToTop.
	 */
	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.public_head_left_btn:
				finish();
				break;
			case R.id.public_head_middle_tv:
				moveToTop();
				break;
			default:
				break;
			}
		}
	}
}

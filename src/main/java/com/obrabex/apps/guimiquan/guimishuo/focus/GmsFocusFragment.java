/*
 * Shows the signed-in user's focus tab: a header grid of followed topics above a pull-to-refresh
 * list of friends' activity, with loading, empty, error and sign-in states. Views are built once
 * in initView and reused when the view is recreated. The first load runs once the fragment is both
 * visible and has views, through setUserVisibleHint, onResume or onCreateView, and it requires
 * login. GmsFocusTopicModel feeds the grid, and GmsFocusFriendsModel feeds the list through
 * GmsFocusFriendsCallBack, which owns all updates to friendsData. The refreshTopicArea flag and
 * friendsUpdateCount, which the MessageData observer sets, decide what reloads when the tab is
 * shown again.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MessageData;
import com.obrabex.apps.guimiquan.MessageDataEntity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MyFocusTopicActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.friend.active.FriendActiveItemAdapter;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class GmsFocusFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {
	
	private RelativeLayout _view;
	private RelativeLayout _footer;
	private RelativeLayout _header;
	private ScrollListView _focusFriendsLv;
	private RelativeLayout _focusFriendsEmpty;
	private RelativeLayout _focusFriendsLoading;
	private NoLoginView _noLoginView;
	private RelativeLayout _focusTopicsEmpty;
	private RelativeLayout _focusTopicsLoading;
	private TextView _viewMoreTv;
	private TextView _gmsFocusFriendsUpdateCount;
	private RelativeLayout _gmsFocusError;

	private GridView _focusTopicsGv;

	private FriendActiveItemAdapter gmsFocusFriendAdapter;

	private GmsFocusFriendsCallBack gmsFocusFriendsCallBack;

	/**
	 * Set true by the friends callback after a successful list response. Until then, becoming
	 * visible runs firstLoadData instead of the partial refreshes.
	 */
	private boolean _isInitData = false;

	/**
	 * True once initView has run. Visibility callbacks that arrive before the view exists return
	 * early on this flag.
	 */
	private boolean _isPrepareView = false;

	/**
	 * Unread friend-activity count pushed by the MessageData observer. A positive value makes the
	 * list reload when the tab is shown, and it drops back to 0 three seconds after the update tip
	 * appears.
	 */
	private int friendsUpdateCount = 0;

	private GmsFocusFriendsModel model = new GmsFocusFriendsModel();
	private GmsFocusTopicModel gmsFocusTopicModel = new GmsFocusTopicModel();

	/**
	 * Backing list shared with the adapter. The callback clears or appends to this same instance,
	 * so the adapter sees the change after notifyDataSetChanged.
	 */
	private List<UserActiveItemEntity<BaseItemEntity>> friendsData = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();
	/**
	 * Set when the user leaves for a topic screen, so the topic grid reloads on return. Only a
	 * successful topic load clears it.
	 */
	private boolean refreshTopicArea = false;
	
	/**
	 * When not logged in, locks pull-down and pull-up on the list, shows the sign-in prompt and
	 * returns false; callers stop there.
	 */
	private boolean logon(){
		if(!LoginBusiness.getInstance().isLogon()){
			this._focusFriendsLv.disableHead(false);
			this._focusFriendsLv.disableFoot(false);
			this._noLoginView.show();
			return false;
		}
		return true;
	}

	private void refreshTopic() {
		Log.i(GmsFocusFragment.class.getSimpleName(),"刷新圈子");
		renderFocusTopicArea(getActivity(), _focusTopicsGv, _viewMoreTv, _focusTopicsLoading, _focusTopicsEmpty);
	}

	private void refreshFriendsTrend() {
		Log.i(GmsFocusFragment.class.getSimpleName(),"刷新消息");
		renderFocusFriendArea(getActivity(),_focusFriendsLoading,_focusFriendsEmpty,true);
	}

	/**
	 * initListView must run first because it creates gmsFocusFriendsCallBack; before that the
	 * callback is still null when renderFocusFriendArea hands it to the model. Each call also
	 * builds a new adapter and a new callback.
	 */
	private void firstLoadData() {
		initListView();
		
		renderFocusTopicArea(getActivity(), _focusTopicsGv, _viewMoreTv, _focusTopicsLoading, _focusTopicsEmpty);
		
		renderFocusFriendArea(getActivity(), _focusFriendsLoading, _focusFriendsEmpty,true);
	}
	
	/**
	 * May run before onCreateView, hence the view-ready check. On becoming visible with a login,
	 * it reports the entry and then either does the first load or reloads only the parts flagged
	 * as stale.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if( ! isVisibleToUser){
			// 用户不可见
			return;
		} 
		// 用户可见
		if( ! _isPrepareView){
			return ;
		}
		if(!this.logon()){
			return;
		}
		ReportClient.report(getActivity(),"circle_entry","item","focus");
		_noLoginView.hide();
		if(_isInitData){
			if(this.friendsUpdateCount > 0){
				refreshFriendsTrend();
			}
			if (this.refreshTopicArea) {
				refreshTopic();
			}
		}else{
			firstLoadData();
		}
	}
	
	/**
	 * Repeats the visibility path for returns from activities opened here, but without the entry
	 * report. A tab that is not visible does nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i(GmsFocusFragment.class.getSimpleName(),"onResume: ");
		if( ! getUserVisibleHint()){
			return;
		}
		if( ! _isPrepareView){
			return ;
		}
		if(!this.logon()){
			return;
		}
		_noLoginView.hide();
		if(_isInitData){
			if(this.friendsUpdateCount > 0){
				refreshFriendsTrend();
			}
			if (this.refreshTopicArea) {
				refreshTopic();
			}
		}else{
			firstLoadData();
		}
	}

	@Override
	public void onDestroy() {
		MessageData.instance().deleteObserver(this);
		super.onDestroy();
	}
	
	/**
	 * Registers for MessageData updates for the fragment's whole lifetime. onDestroy removes the
	 * registration, so the singleton stops calling update on this instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MessageData.instance().addObserver(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * On first view creation of a tab that is already visible, starts the first load if logged in.
	 * Otherwise loading waits for setUserVisibleHint or onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		initView(inflater, container);
		if(getUserVisibleHint()){
			if( ! _isInitData ){
				if(_isPrepareView){
					if(this.logon()){
						firstLoadData();
					}
				}
		    }
		} 
        return _view;
	}

	/**
	 * Builds the layout, header and footer only on the first call. Later calls reuse _view and
	 * first detach it from its old parent, because a view cannot be added to a second parent.
	 */
	private void initView(LayoutInflater inflater,ViewGroup container) {
		if(_view==null){
			_view = (RelativeLayout)inflater.inflate(R.layout.gms_focus, container, false);
			_noLoginView = new NoLoginView(_view.findViewById(R.id.home_page_no_login_view),getActivity());
				
			_gmsFocusError=(RelativeLayout) _view.findViewById(R.id.gms_focus_error);
			// The error page's retry button reruns the full first load, which also rebuilds the
			// list adapter and callback.
			Button errorLayBt = (Button) _gmsFocusError.findViewById(R.id.error_layout_bt);
			errorLayBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstLoadData();
				}
			});
			
			// The topic grid and the update-count tip live in a list header, and the friends empty
			// and loading views live in a footer, so they all scroll with the list.
			this._header = (RelativeLayout) inflater.inflate(R.layout.gms_focus_header, null, false);
			_focusTopicsGv = (GridView) _header.findViewById(R.id.gms_focus_gv);
			_focusTopicsEmpty = (RelativeLayout) _header.findViewById(R.id.gms_focus_gv_empty);
			_focusTopicsLoading = (RelativeLayout) _header.findViewById(R.id.gms_focus_gv_loading);
			_viewMoreTv = ((TextView) _header.findViewById(R.id.gms_focus_view_more_tv));
			_gmsFocusFriendsUpdateCount = (TextView)_header.findViewById(R.id.gms_focus_friends_update_count);
			_gmsFocusFriendsUpdateCount.setVisibility(View.GONE);
			_viewMoreTv.setOnClickListener(this); 

			this._footer = (RelativeLayout) inflater.inflate(R.layout.gms_focus_footer, null, false);
			_focusFriendsEmpty = (RelativeLayout)_footer.findViewById(R.id.gms_focus_friends_empty);
			_focusFriendsLoading = (RelativeLayout)_footer.findViewById(R.id.gms_focus_friends_loading);
			
			this._focusFriendsLv = (ScrollListView)_view.findViewById(R.id.gms_focus_lv);
			_focusFriendsLv.getRefreshableView().addHeaderView(_header);
			_focusFriendsLv.getRefreshableView().addFooterView(_footer);
		}else{
			if(_view.getParent() != null){
				((ViewGroup)_view.getParent()).removeView(_view);
			}
		}
		_isPrepareView = true;
	}

	/**
	 * Enables pull-down and pull-up and binds a fresh adapter over friendsData. Pull-down requests
	 * a refresh and pull-up requests the next page, both answered by the callback created at the
	 * end.
	 */
	private void initListView() {
		this._focusFriendsLv.enableHead();
		this._focusFriendsLv.enableFoot();
		_focusFriendsLv.setVerticalScrollBarEnabled(false);
		gmsFocusFriendAdapter = new FriendActiveItemAdapter(getActivity(),this.friendsData);
		_focusFriendsLv.getRefreshableView().setAdapter(gmsFocusFriendAdapter);
		_focusFriendsLv.getRefreshableView().setOnItemClickListener(this);
		_focusFriendsLv.getRefreshableView().setVerticalScrollBarEnabled(false);
		_focusFriendsLv.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				GmsFocusFragment.this._focusFriendsLv.onTopAction();
				model.getData(getActivity(), true, gmsFocusFriendsCallBack);
			}
			@Override
			public void onBottomAction() {
				// Pull-up is ignored while the list is empty, since there is no page to continue
				// from.
				if(friendsData == null || friendsData.size() == 0 ){
					return;
				}
				GmsFocusFragment.this._focusFriendsLv.onBottomAction();
				model.getData(getActivity(), false, gmsFocusFriendsCallBack);
			}
		});
		gmsFocusFriendsCallBack = new GmsFocusFriendsCallBack(_focusFriendsLv,_focusFriendsEmpty,_focusFriendsLoading,_gmsFocusError);
	}

	// 好友动态回调
	class GmsFocusFriendsCallBack implements GmsFocusFriendsModel.CallBack {
		/**
		 * The fragment's own list, friends empty and loading views and error page, passed in by
		 * initListView for the callback to update.
		 */
		private ScrollListView listView;
		private RelativeLayout emptyView;
		private RelativeLayout loadingView;
		private RelativeLayout errorView;
		
		public GmsFocusFriendsCallBack(ScrollListView pListView,RelativeLayout emptyView,RelativeLayout loadingView,RelativeLayout errorView) {
			this.listView = pListView;
			this.emptyView = emptyView;
			this.loadingView = loadingView;
			this.errorView = errorView;
		}

		/**
		 * Replaces friendsData with the first page and hides the error page. It shows the
		 * update-count tip when the observer reported new activity.
		 */
		@Override
		public void onRefreshSuccess(final List<UserActiveItemEntity<BaseItemEntity>> data) {
			errorView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			GmsFocusFragment.this.friendsData.clear();
			GmsFocusFragment.this.friendsData.addAll(data);

			// The adapter is always notified; an empty result also shows the empty view.
			if (GmsFocusFragment.this.friendsData.size() == 0) {
				this.emptyView.setVisibility(View.VISIBLE);
				gmsFocusFriendAdapter.notifyDataSetChanged();
			} else {
				this.emptyView.setVisibility(View.GONE);
				gmsFocusFriendAdapter.notifyDataSetChanged();
			}
			this.listView.onTopActionSuccess(data.size());
			if (data.size() == 0) {
				this.listView.setGoneFoot();
			}
			
			hideLoading(loadingView);
			if(GmsFocusFragment.this.friendsUpdateCount > 0){
				showFriendsUpdateCountTips(GmsFocusFragment.this.friendsUpdateCount);
			}
			_isInitData = true;
		}

		/**
		 * Appends a further page to friendsData. If the list is still empty after appending, there
		 * was no data at all, so the empty view shows and pull-down is disabled.
		 */
		@Override
		public void onLoadSuccess(final List<UserActiveItemEntity<BaseItemEntity>> data) {
			this.listView.setVisibility(View.VISIBLE);
			GmsFocusFragment.this.friendsData.addAll(data);
			if (GmsFocusFragment.this.friendsData.size() == 0) {
				this.emptyView.setVisibility(View.VISIBLE);
				this.listView.disableHead(false);
			} else {
				this.emptyView.setVisibility(View.GONE);
				gmsFocusFriendAdapter.notifyDataSetChanged();
				this.listView.onBottomActionSuccess(data.size());
			}
			if (data.size() == 0) {
				this.listView.setGoneFoot();
			}
			
			GmsFocusFragment.this._isInitData = true;
			GmsFocusFragment.this.hideLoading(loadingView);
			
		}

		/**
		 * Existing items stay on screen after a failure, and the error page replaces the list only
		 * when friendsData is empty. For example, a failed refresh with 20 items loaded leaves
		 * those 20 visible.
		 */
		@Override
		public void onRefreshFail(int errorCode) {
			this.listView.onTopActionFailed();
			GmsFocusFragment.this.hideLoading(loadingView);
			if(GmsFocusFragment.this.friendsData.size() == 0){
				this.errorView.setVisibility(View.VISIBLE);
				this.listView.setVisibility(View.GONE);
			}
		}
		@Override
		public void onLoadFail(int errorCode) {
			GmsFocusFragment.this.hideLoading(loadingView);
			if(GmsFocusFragment.this.friendsData.size() == 0){
				this.errorView.setVisibility(View.VISIBLE);
				this.listView.setVisibility(View.GONE);
			}
			this.listView.setGoneFoot();
		}
	}

	/**
	 * The view-more link marks the topic grid stale before it opens the followed-topics screen, so
	 * the grid reloads when this fragment resumes.
	 */
	@Override
	public void onClick(View v) {
		// 圈子的查看更多
		if (v.getId() == R.id.gms_focus_view_more_tv) {
			this.refreshTopicArea = true;
			MyFocusTopicActivity.start(getActivity());
		}
	}

	/**
	 * Public hook that jumps the list to its first row, which is the header. It does nothing while
	 * there are no friend items.
	 */
	public void moveToTop(){
		if(_focusFriendsLv.getRefreshableView() == null){
			return;
		}
		if(friendsData == null || friendsData.size() == 0 ){
			return;
		}
		_focusFriendsLv.getRefreshableView().setSelection(0);
	}

	/***
	 * 圈子渲染
     */
	private void renderFocusTopicArea(final Activity activity,
									  final GridView focusTopics, final TextView viewMoreTv,
									  final RelativeLayout loadingLayout, final RelativeLayout emptyLayout) {
		// Hides the grid, the link and the empty layout and shows loading before the request. Each
		// callback branch then hides loading and shows either the grid or the empty layout, and
		// the view-more link is visible in all three outcomes.
		viewMoreTv.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
		focusTopics.setVisibility(View.GONE);
		this.showLoading(loadingLayout);
		gmsFocusTopicModel.getFourFocusTopics(activity,
				new GmsFocusTopicModel.CallBack() {
					@Override
					public void onSuccess(
							final List<GmsFocusTopicEntity> fourFocusTopics) {
						hideLoading(loadingLayout);
						emptyLayout.setVisibility(View.GONE);
						focusTopics.setVisibility(View.VISIBLE);
						viewMoreTv.setVisibility(View.VISIBLE);
						// Each successful load builds a new adapter from the returned list, and
						// the click handler below indexes that same list by position.
						GmsFocusTopicAdapter adapter = new GmsFocusTopicAdapter(
								fourFocusTopics);
						focusTopics.setAdapter(adapter);
						// Sizing is posted so it runs after the grid has laid out its children.
						// The grid height becomes that of the tallest child; for example, children
						// of 120, 140 and 130 px give 140 px.
						focusTopics.post(new Runnable() {
							@Override
							public void run() {
								/* 圈子网格视图的高度取最高子项的高度 */
								int height = 0;
								for (int i = 0; i < focusTopics.getChildCount(); i++) {
									height = Math.max(height, focusTopics
											.getChildAt(i).getHeight());
								}
								ViewGroup.LayoutParams params = focusTopics
										.getLayoutParams();
								params.height = height;
								focusTopics.setLayoutParams(params);
							}
						});
						focusTopics
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										GmsFocusTopicEntity entity = fourFocusTopics
												.get(position);
										if (entity != null) {
											goTopicDetail(entity
													.getMineTopicItemEntity());
										}
									}
								});
						// Only a success clears the stale flag, so after an error or empty result
						// the next visibility change tries again.
						GmsFocusFragment.this.refreshTopicArea = false;
					}

					@Override
					public void onError(int errorCode, JSONObject result) {
						focusTopics.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						viewMoreTv.setVisibility(View.VISIBLE);
						hideLoading(loadingLayout);
					}

					@Override
					public void onEmpty() {
						focusTopics.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
						viewMoreTv.setVisibility(View.VISIBLE);
						hideLoading(loadingLayout);
					}
				});
	}

	/**
	 * Marks the grid stale so it reloads when this fragment resumes, then reports the click and
	 * opens topic detail.
	 */
	private void goTopicDetail(MineTopicItemEntity entity) {
		this.refreshTopicArea = true;
		ReportClient.report(getActivity(),"circle_detail_click","source","bbs_tab");
		TopicDetailActivity.start(getActivity(), entity.getTopicEntity(), 1006);
	}

	/**
	 * Resets the friends area to loading, hides the error page and asks the model for data.
	 * firstLoad is passed on as the refresh flag, so true fetches a first page that replaces
	 * friendsData.
	 */
	private void renderFocusFriendArea(Activity activity,RelativeLayout loadingLayout,RelativeLayout emptyLayout, boolean firstLoad) {
		emptyLayout.setVisibility(View.GONE);
		showLoading(loadingLayout);
		_gmsFocusError.setVisibility(View.GONE);
		_focusFriendsLv.setVisibility(View.VISIBLE);
		model.getData(activity, firstLoad,gmsFocusFriendsCallBack);
	}

	/**
	 * Only stores the count; the list reloads when the tab is next shown with a positive count.
	 * Expects data to be a MessageDataEntity.
	 */
	@Override
	public void update(Observable observable, Object data) {
		this.friendsUpdateCount = ((MessageDataEntity)data).getFriendTrendNum();
	}

	/**
	 * Shows the update tip, with counts above 99 capped at 99+; for example, 150 shows 99+. After
	 * 3000 ms on the main thread it hides the tip and resets friendsUpdateCount, so the next
	 * visibility change does not reload again.
	 */
	private void showFriendsUpdateCountTips(int count){
		this._gmsFocusFriendsUpdateCount.setVisibility(View.VISIBLE);
		if(count <= 99){
			this._gmsFocusFriendsUpdateCount.setText("已更新" + count + "条动态");
		}else{
			this._gmsFocusFriendsUpdateCount.setText("已更新99+" + "条动态");
		}
		
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				GmsFocusFragment.this._gmsFocusFriendsUpdateCount.setVisibility(View.GONE);
				GmsFocusFragment.this.friendsUpdateCount = 0;
			}
		}, 3000);
	}
	
	
	/**
	 * Expects loadingLayout to contain common_loading_view_img with an AnimationDrawable
	 * background, and starts that animation.
	 */
	private void showLoading(RelativeLayout loadingLayout) {
		loadingLayout.setVisibility(View.VISIBLE);
		ImageView loadingImg = (ImageView) loadingLayout.findViewById(R.id.common_loading_view_img);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getBackground();
		animationDrawable.start();
	}

	/**
	 * Stops the animation only if it is running, so calling this on an already hidden layout only
	 * hides it again.
	 */
	private void hideLoading(RelativeLayout loadingLayout) {
		loadingLayout.setVisibility(View.GONE);
		ImageView loadingImg = (ImageView) loadingLayout.findViewById(R.id.common_loading_view_img);
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getBackground();
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
	}

	// 好友动态点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views first. For example, with one header, position 3 maps
		// to friendsData index 2, and positions past the data, such as the footer, are ignored.
		int headerSize = _focusFriendsLv.getRefreshableView().getHeaderViewsCount();//头部个数
		if(position < headerSize){
			//非数据
			return;
		}
		position -= headerSize;
		if (position >= friendsData.size()) {
			return;
		}
		// Only topic and text items open a screen; a click on any other item type does nothing.
		final BaseItemEntity entity = this.friendsData.get(position).getPassiveObject();
		if(entity instanceof TopicItemEntity){
			TopicItemEntity topicEntity = (TopicItemEntity) entity;
			this.jumpToTopicItem(topicEntity);
		}else if(entity instanceof TextItemEntity){
			TextItemEntity textEntity = (TextItemEntity) entity;
			this.jumpToPostItem(textEntity);
		}
	}

	private void jumpToPostItem(TextItemEntity entity){
			GmsDetailActivity.start(getActivity(), entity, 4, 11);
	}

	/**
	 * Topic items also mark the grid stale before opening topic detail.
	 */
	private void jumpToTopicItem(TopicItemEntity entity){
		this.refreshTopicArea = true;
		TopicDetailActivity.start(getActivity(),entity,1003);
	}

}

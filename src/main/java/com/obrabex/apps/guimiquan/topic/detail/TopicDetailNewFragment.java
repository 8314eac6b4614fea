/*
 * Shows the latest posts of one topic in a pull-to-refresh list and keeps that list in step with
 * the user's publish queue. setData points the base list at the latest-follow-list endpoint. On
 * each refresh, insertPublishingItem puts queued posts for this topic into the fetched list, and
 * removeTopPost moves the leading pinned posts into the shared head view. The remaining items fill
 * dataList and deadList. As a PublishCenter observer, registered in initData and unregistered in
 * onDestroy, it adds, replaces and removes queued rows and draws their upload progress. The
 * itemCount parameter is reset to 0 on refresh and set to the loaded count on load-more.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The head view, scroll listener and callback come from the host and are shared with it; only the
 * topic travels in the arguments.
 */
public class TopicDetailNewFragment extends AbsTopicDetailFragment implements PublishCenter.IObserver {
	
	/**
	 * Second list header, placed after the head view, that shows the empty or error tip; when
	 * there is data it is collapsed to zero height with negative top padding.
	 */
	private View tipView = null;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness = null;
	private TopicDetailHeadView headView = null;
	private AbsListView.OnScrollListener onScrollListener = null;
	
	/**
	 * Pinned posts split off by the latest refresh and handed to headView; created in initData, so
	 * it is null before that runs.
	 */
	private List<PostItemBaseEntity> topDataList = null;
	
	private Callback callback = null;
	
	/**
	 * Told at the start of every refresh, before the offset is reset and the request is made.
	 */
	public interface Callback {
		public void onDataRefresh();
	}
	
	public TopicDetailNewFragment(TopicDetailHeadView headView, AbsListView.OnScrollListener onScrollListener, Callback callback) {
		super();
		this.headView = headView;
		this.onScrollListener = onScrollListener;
		this.callback = callback;
	}
	
	/**
	 * The empty constructor the system needs. The topic is in the arguments; the head view,
	 * listener and callback can't be, and TopicDetailActivity drops its saved state and builds
	 * this fragment anew with them, so the system does not re-create it without them.
	 */
	public TopicDetailNewFragment() {
		super();
	}
	
	@Override
	protected void setData(Bundle savedInstanceState){
		// Requires arguments holding a serialized TopicItemEntity under "topic"; its id and the
		// app version name go out as extra request parameters.
		setTopicItemEntity((TopicItemEntity)getArguments().getSerializable("topic"));
		
		Map<String,String> extParams = new HashMap<String,String>();
		extParams.put("id", getTopicItemEntity().getId());
		extParams.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
		super.setData(21, "/mobi/v8/topic/latest_follow_list.json", extParams);
	}

	
	@Override
	protected void onPinSuccess(TextItemEntity topItemEntity) {
		// The clone, not the list item, is marked pinned and put first among the head view's top
		// posts; if cloning yields null, no tip is shown and nothing is added.
		TextItemEntity topItemEntityInTop = topItemEntity.clone();
		if(topItemEntityInTop != null){
			Tip.show(getActivity(), "置顶成功~");
			topItemEntityInTop.setPin(true);
			headView.addTopPost(0,topItemEntityInTop);
		}
	}

	@Override
	protected void onCancelSuccess(String id) {
		Tip.show(getActivity(), "已取消置顶~");
		headView.removeTopPostIfNeed(id);
	}
	
	@Override
	protected void addHeadView(View headView) {
		
		// Inflated with the list as parent but not attached, so it gets list layout params that
		// layoutLoadingSuccess later resizes.
		tipView = LayoutInflater.from(getActivity()).inflate(R.layout.common_page_data_tips_view, listView.getRefreshableView(), false);
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		pageDataTipsViewBusiness.setNullTips(getString(R.string.topic_detail_list_null) + "\n" + getString(R.string.topic_detail_list_null_next_line));
		pageDataTipsViewBusiness.setErrorTips("暂无内容，请点击刷新~");
		
		// Order matters: the shared head view sits above the tip view, and headViewNumber records
		// these two headers.
		listView.getRefreshableView().addHeaderView(this.headView.getView());
		listView.getRefreshableView().addHeaderView(tipView);
		headViewNumber = 2;
	}

	@Override
	protected void layoutLoadingSuccess(List<BaseItemEntity> dataList) {

		showListView();
		
		// Half the screen height, for example 960 px on a 1920 px screen. An empty list shows a
		// 960 px tip; otherwise the tip gets height 0 and padding -960 so it takes no space.
		int tipViewHeight = (int) (DeviceInfo.getScreenHeight(getActivity()) * 0.5);
		backLayout.hideSelf();
		// Tests the fragment's own dataList field, not the list passed in.
		if(this.dataList != null && this.dataList.size() > 0){
			tipView.getLayoutParams().height = 0;
			tipView.setPadding(0, -tipViewHeight, 0, 0);
			pageDataTipsViewBusiness.hide();
		}
		else{
			tipView.getLayoutParams().height = tipViewHeight;
			tipView.setPadding(0, 0, 0, 0);
			listView.setGoneFoot();
			pageDataTipsViewBusiness.showNull();
		}
	}

	@Override
	protected void layoutOnLoading() {
		//加载无结果时，重新设置为加载中
		if(this.dataList != null && this.dataList.size() > 0){
			showListView();
			if(backLayout != null){
				backLayout.hideSelf();
			}
		}
		else{
			
			if(listView.getVisibility() == View.GONE){
				hideListView();
				if(backLayout != null){
					backLayout.onLoading();
				}
			}
			
		}
		
	}

	
	@Override
	protected void dataRefresh() {
		if(this.callback != null){
			this.callback.onDataRefresh();
		}
		// A refresh always asks from offset 0; dataGetMore sets the offset to the loaded count
		// instead.
		params.put("itemCount", "0");
		
		SwitchLogger.i("TopicDetailNewFragment", "TopicDetailNewFragment dataRefresh item count = " + params.get("itemCount"));
		
		super.dataRefresh();
	}
	
	
	@Override
	protected void initData() {
		// Registered before the base setup; onDestroy undoes it.
		PublishCenter.getInstance().register(this);
		super.initData();
		
		// Replaces any listener on the list: scroll events are forwarded to the host listener when
		// there is one, and every onScroll also triggers dataPreLoad.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(TopicDetailNewFragment.this.onScrollListener != null){
					TopicDetailNewFragment.this.onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(TopicDetailNewFragment.this.onScrollListener != null){
					TopicDetailNewFragment.this.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				dataPreLoad(visibleItemCount, totalItemCount);
			}
		});
		
		// removeTopPost writes into this list, so refresh results must not arrive before initData.
		topDataList = new ArrayList<PostItemBaseEntity>();
	}
	
	@Override
	protected void dataRefreshSuccess(List<BaseItemEntity> dataList,
			boolean isEnd) {
		
		// Queued posts are inserted first, just after the last pinned TextItemEntity; the pinned
		// posts are then stripped into topDataList. For example, [A pinned, B pinned, C] gives
		// topDataList [A, B] and a list of [C].
		insertPublishingItem(dataList);
		List<BaseItemEntity> cleanDataList = removeTopPost(dataList);
		
		// dataList and deadList both end up holding the same cleaned items.
		this.dataList.clear();
		this.dataList.addAll(cleanDataList);
		this.deadList.clear();
		this.deadList.addAll(cleanDataList);
		
		headView.updateTopPost(topDataList);
		adapter.notifyDataSetChanged();
		// Passes 1 when the server says the list is complete, otherwise 0.
		listView.onTopActionSuccess(isEnd ? 1 : 0);
		layoutLoadingSuccess(cleanDataList);
	}
	
	/**
	 * Only leading pinned posts are moved. Non-post items are skipped and kept, and the scan stops
	 * at the first unpinned PostItemBaseEntity. For example, [A pinned, B, C pinned] gives
	 * topDataList [A] and returns [B, C pinned].
	 */
	private List<BaseItemEntity> removeTopPost(List<BaseItemEntity> dataList){
		topDataList.clear();
		List<BaseItemEntity> cleanList = new ArrayList<BaseItemEntity>();
		cleanList.addAll(dataList);
		for(BaseItemEntity entity : dataList){
			if(!(entity instanceof PostItemBaseEntity)){
				continue;
			}
			PostItemBaseEntity postEntity = (PostItemBaseEntity)entity;
			if(!postEntity.isPin()){
				return cleanList;
			}
			topDataList.add(postEntity);
			cleanList.remove(cleanList.indexOf(entity));
		}
		return cleanList;
	}

	/**
	 * Does nothing for logged-out users. Queued entries are inserted into the given list in place,
	 * just after the last pinned TextItemEntity, or at 0 when there is none.
	 */
	public void insertPublishingItem(List<BaseItemEntity> dataList) {

		if (!LoginBusiness.getInstance().isLogon()) {
			return;
		}

		List<ThreadsEntity> publishingThreadsEntityList = PublishCenter
				.getInstance().getList();

		HashSet<String> idSet = new HashSet<String>();
		int index = 0;
		int topPostNum = -1;
		for (int i = 0; i < dataList.size(); i++) {
			BaseItemEntity itemEntity = dataList.get(i);
			idSet.add(itemEntity.getId());
			if (itemEntity instanceof TextItemEntity
					&& ((TextItemEntity) itemEntity).isPin()) {
				topPostNum = i;
			}
		}
		if (topPostNum != -1) {
			index = topPostNum + 1;
		}
		// Queued entries whose id already appears in the fetched list are deleted from
		// PublishCenter.
		for (int i = publishingThreadsEntityList.size() - 1; i >= 0; i--) {
			ThreadsEntity publishingEntity = publishingThreadsEntityList.get(i);
			if (idSet.contains(publishingEntity.getId())) {
				PublishCenter.getInstance().delete(publishingEntity);
				continue;
			}
		}

		// Matches by trimmed topic title, not id. Each match goes to the same index, so later
		// entries end up above earlier ones: queue [P1, P2] at index 0 gives [P2, P1, ...].
		for (int i = 0; i < publishingThreadsEntityList.size(); i++) {
			ThreadsEntity publishingEntity = publishingThreadsEntityList.get(i);
			if (publishingEntity.getTopicTitle().trim()
					.equals(topicItemEntity.getTopicTitle().trim())) {
				dataList.add(index, publishingEntity);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		PublishCenter.getInstance().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onProgress(String id, int progress) {
		if(getListView() == null){
			return;
		}
		
		if(dataList == null){
			return;
		}
		
		ListView listView = getListView().getRefreshableView();
		int firstItem = listView.getFirstVisiblePosition();//可见第一个元素
		int lastItem = listView.getLastVisiblePosition();
		int headNum = listView.getHeaderViewsCount();
		// Gives up when the visible range runs past the data rows, such as when a footer is on
		// screen, or when the range is inverted.
		if(firstItem < 0 || lastItem > dataList.size() + headNum - 1 || lastItem < firstItem){
			return;
		}
		
		for(int pos = firstItem; pos <= lastItem; pos++){
			if(pos < headNum){
				continue;
			}
			BaseItemEntity e = dataList.get(pos - headNum);
			if(e.getId().equals(id)){
				View itemView = listView.getChildAt(pos - firstItem);
				if(itemView == null){
					return;
				}
				
				CustomProgressBar pb = (CustomProgressBar)itemView.findViewById(R.id.content_show_text_image_item_progress_bar);
				TextView progressTxt = (TextView)itemView.findViewById(R.id.content_show_text_image_item_progress_txt);
				if(pb == null || progressTxt == null){
					return;
				}
				pb.setProgress(progress);
				progressTxt.setText(progress + "%");
				
			}
		}
		
		
		
	}
	
	@Override
	public void onFailed(ThreadsEntity threadsEntity) {
		// Failed entries of threads type 6 are deleted from the queue, which leads back to
		// onDelete; any other failure only redraws the list.
		if(threadsEntity.getThreadsType() == 6){
			PublishCenter.getInstance().delete(threadsEntity);
		}else{
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onSuccess(String threadId,PostItemBaseEntity publishResultEntity) {
		
		if(!publishResultEntity.getTopicId().equals(topicItemEntity.getId())){
			return;
		}
		
		if(dataList == null || dataList.size() <= 0){
			return;
		}
		
		HashSet<String> idSet = new HashSet<String>();
		int publishingPos = -1;
		int headIndex = -1;
		for(int i = 0; i < dataList.size(); i++){
			BaseItemEntity itemEntity = dataList.get(i);
			if(itemEntity instanceof ThreadsEntity){
				ThreadsEntity pe = (ThreadsEntity)itemEntity;
				if(pe.getId().equals(threadId)){
					publishingPos = i;
				}
				headIndex = i;
			}
			else{
				idSet.add(itemEntity.getId());
			}
		}
		if(publishingPos == -1 || headIndex == -1 || headIndex < publishingPos){
			return;
		}
		
		if(!idSet.contains(publishResultEntity.getId())){
			dataList.add(headIndex + 1, publishResultEntity);
		}
		dataList.remove(publishingPos);
		adapter.notifyDataSetChanged();

		// Passes the result's topic-focused flag on to the host, but only when the host is a
		// TopicDetailActivity.
		updateFocus(publishResultEntity.getMyEntity().isTopicFocused());
	}
	
	public void updateFocus(boolean hasFocused){
		if(getActivity() instanceof TopicDetailActivity){
			((TopicDetailActivity)getActivity()).updateFocus(hasFocused);
		}
	}
	
	@Override
	public void onDelete(ThreadsEntity threadsEntity) {
		// Removes the entry by equality; if it is not in the list, this only redraws.
		this.dataList.remove(threadsEntity);
		adapter.notifyDataSetChanged();		
	}
	
	@Override
	public void onCreate(ThreadsEntity threadsEntity) {
		// A new queued post for this topic goes just after the last pinned TextItemEntity, or at
		// 0, unless its id is already listed. If it becomes the only item, the empty layout
		// switches to the list.
		if(!threadsEntity.getTopicId().equals(topicItemEntity.getId())){
			return;
		}
		if(this.dataList == null){
			return;
		}
		int headIndex = 0;
		HashSet<String> idSet = new HashSet<String>();
		int topPostNum = -1;
		for(int i = 0; i < this.dataList.size(); i++){
			BaseItemEntity itemEntity = this.dataList.get(i);
			idSet.add(itemEntity.getId());
			if(itemEntity instanceof TextItemEntity && ((TextItemEntity)itemEntity).isPin()){
				topPostNum = i;
			}
		}
		if(topPostNum != -1){
			headIndex = topPostNum + 1;
		}
		
		if(idSet.contains(threadsEntity.getId())){
			return;
		}
		
		this.dataList.add(headIndex, threadsEntity);
		adapter.notifyDataSetChanged();
		if(this.dataList.size() == 1){
			layoutLoadingSuccess(this.dataList);
			listView.onTopActionSuccess(0);
		}
	}

	@Override
	protected void onDeleteSuccess(String id) {
		// Refreshes the post count in the head view, then shows the empty tip if nothing is left,
		// or reloads. The id is always dropped from the pinned posts in the head view.
		headView.setupPostNum();
		if(dataList.size() == 0){
			layoutLoadingSuccess(dataList);
		}
		else{
			refresh();
		}
		headView.removeTopPostIfNeed(id);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edited post or topic comes back under "postEntity", and a deletion is flagged by
		// "deleteEntity".
		if(resultCode != Activity.RESULT_OK || data == null){
			return;
		}
		BaseItemEntity entity = (BaseItemEntity) data.getExtras().get(
				"postEntity");
		if (entity == null) {
			return;
		}
		if (!(entity instanceof TextItemEntity)
				&& !(entity instanceof TopicItemEntity)) {
			return;
		}
		final boolean isDelete = data.getBooleanExtra("deleteEntity", false);
		
		// 倒序遍历，删除某项时不影响尚未遍历的位置
		for (int i = dataList.size() - 1; i >= 0; i--) {
			BaseItemEntity itemEntity = dataList.get(i);
			if (itemEntity instanceof TextItemEntity) {
				updatePostItem(entity, isDelete, i, itemEntity);
			} else if (itemEntity instanceof TopicItemEntity) {
				updateTopicItem(entity, i, itemEntity);
			}
		}
		
		updateTopPostItemIfNeed(entity,isDelete);
		
		// dataList has already been edited by this point; only the redraw needs the list and the
		// adapter.
		if (listView == null || adapter == null) {
			return;
		}
		
		if(this.dataList.size() == 0){
			layoutLoadingSuccess(this.dataList);
		}
		else{
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Updates or removes the matching post. The local advertise id, label and pin flag are saved
	 * before copy and written back after it, so they keep their list values.
	 */
	private void updatePostItem(BaseItemEntity resultEntity, boolean isDelete, int index, BaseItemEntity itemEntity){
		if(!(resultEntity instanceof TextItemEntity)){
			return;
		}
		if (itemEntity.getId().equals(resultEntity.getId())) {
			if (!isDelete) {
				TextItemEntity itemEntityLocal = (TextItemEntity) itemEntity;
				TextItemEntity itemEntityFromServer = (TextItemEntity) resultEntity;
				
				String adID = itemEntityLocal.getAdvertiseId();
				int label = itemEntityLocal.getLabel();
				boolean isPin = itemEntityLocal.isPin();
				
				itemEntityLocal.copy(itemEntityFromServer);
				
				itemEntityLocal.setAdvertiseId(adID);
				itemEntityLocal.setLabel(label);
				itemEntityLocal.setPin(isPin);
				
			} else {
				dataList.remove(index);
			}
		}
	}
	
	private void updateTopicItem(BaseItemEntity resultEntity, int index, BaseItemEntity itemEntity){
		if(!(resultEntity instanceof TopicItemEntity)){
			return;
		}
		if (itemEntity.getId().equals(resultEntity.getId())) {	
			TopicItemEntity itemEntityFromServer = (TopicItemEntity) resultEntity;
			TopicItemEntity itemEntityLocal = (TopicItemEntity) itemEntity;
			itemEntityLocal.renderData(itemEntityFromServer);
		}
	}
	
	/**
	 * Only a deleted post is removed from the head view's pinned posts; edits leave them as they
	 * are.
	 */
	private void updateTopPostItemIfNeed(BaseItemEntity resultEntity,boolean isDelete){
		if(resultEntity instanceof PostItemBaseEntity && isDelete){
			headView.removeTopPostIfNeed(resultEntity.getId());
		}
	}
	
	@Override
	protected void dataGetMore() {
		// Asks for items after those already loaded: with 20 items the offset is "20".
		params.put("itemCount", ""+dataList.size());
		SwitchLogger.i("TopicDetailNewFragment", "TopicDetailNewFragment dataGetMore item count = " + dataList.size());
		super.dataGetMore();
	}


	/**
	 * Puts a new group item at the top. If the list was empty, the tip is first collapsed and the
	 * list shown, as layoutLoadingSuccess does when there is data.
	 */
	void addTopicGroupItemFromCreate(TopicGroupItemEntity itemEntity) {
		if(this.dataList == null){
			return;
		}
		
		if(this.dataList.size() == 0){
			int tipViewHeight = (int) (DeviceInfo.getScreenHeight(getActivity()) * 0.5);
			tipView.getLayoutParams().height = 0;
			tipView.setPadding(0, -tipViewHeight, 0, 0);
			pageDataTipsViewBusiness.hide();
			showListView();
			listView.onBottomActionSuccess(0);
		}
		
		this.dataList.add(0, itemEntity);
		refresh();
	}

}

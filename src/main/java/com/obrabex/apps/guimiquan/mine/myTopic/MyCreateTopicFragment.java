/*
 * Shows the topics the user created, loaded page by page into one MineTopicEntity whose list also
 * feeds MyCreateTopicAdapter. getData is the single loader: a refresh reloads from the first page,
 * a load-more appends using the stored track, and a first load swaps the list for loading, error
 * or empty tips. Adapter deletions and screen results edit the same list and topic count, and each
 * change to the count is reported through OnDataChangeCallback.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCreateTopicFragment extends BaseFragment{

	private final String URL = "/mobi/v6/my/topic_own.json";
	
	private ScrollListView scrollListView;
	private MyCreateTopicAdapter myCreateTopicAdapter;
	private MineTopicEntity mineTopicEntity;
	
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;

	/**
	 * isPrepareView turns true once onCreateView has built the views. isInitData turns true only
	 * after a successful response and is cleared when no user is logged in. Together they keep
	 * setUserVisibleHint from loading before the views exist and from loading twice.
	 */
	private boolean isPrepareView = false;
    private boolean isInitData = false;
	
	private OnDataChangeCallback onDataChangeCallback;
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The condition requires !isInitData, so the second argument is always true here and the
        // loading tip is shown.
        if (isVisibleToUser && isPrepareView && !isInitData) {
        	getData(true, !isInitData);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_my_create_topic_fragment, container, false);
		
		initView(view);
		// Must run after initView, because initView is what creates pageDataTipsViewBusiness.
		initPageDataTips();
		
		if(!isInitData){
            getData(true, true);
		}
		
		isPrepareView = true;
		
		return view;
	}
	
	/**
	 * @desc 提示数据管理
	 */
	private void initPageDataTips(){
		pageDataTipsViewBusiness.setNullTips("蜜还没有创建过任何圈子哦~");
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				// A retry from the error tip is a full first load, so the loading tip shows again.
				getData(true, true);
			}
		});
	}
	
	private void initView(View view){
		mineTopicEntity = new MineTopicEntity(new ArrayList<MineTopicItemEntity>());
		
		// The adapter is built on this entity's list, so later code edits that list's contents
		// through getTopicList() and does not replace the entity.
		myCreateTopicAdapter = new MyCreateTopicAdapter(getActivity(), mineTopicEntity.getTopicList());
		myCreateTopicAdapter.setDeleteTopicCallback(new MyCreateTopicAdapter.OnDeleteTopicCallback() {
			@Override
			public void onDeleteTopic() {
				// The adapter removes the row before calling back, so an empty list here means the
				// last topic is gone.
				if(mineTopicEntity.getTopicList().isEmpty()){
					showNullView();
				}
				
				mineTopicEntity.setTopicNum(mineTopicEntity.getTopicNum() - 1);
				if(onDataChangeCallback != null){
                    onDataChangeCallback.onSucc(mineTopicEntity);
                }
			}
		});
		
		scrollListView = (ScrollListView) view.findViewById(R.id.mine_my_care_topic_fragment_scroll_listview);
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				// A top pull reloads from the first page; a bottom pull fetches the page after the
				// stored track.
				scrollListView.onTopAction();
				getData(true, false);
			}
			
			@Override
			public void onBottomAction() {
				scrollListView.onBottomAction();
				getData(false, false);
			}
		});
		
		scrollListView.getRefreshableView().setAdapter(myCreateTopicAdapter);
		
		View tipsView = view.findViewById(R.id.mine_my_create_topic_fragment_tips);
		// If the tips view cannot be built, the field stays null; the show methods below check for
		// that before using it.
		try{
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(getActivity() == null){
			return;
		}
		
		if(requestCode == 12345 && resultCode == Activity.RESULT_OK && data != null){
			//创建新话题成功
			createdNewTopic(data);
		}
		
		if(requestCode == 16406 && resultCode == Activity.RESULT_OK && data != null){
			//放弃话题
			giveUpTopic(data);
		}
		
		// A topic returned here replaces the topic of the row with the same id.
		if(requestCode == 825 && resultCode == Activity.RESULT_OK && data != null){
			getNewTopicItemEntityFromTopicInfo(data);
		}
	}

	private void getNewTopicItemEntityFromTopicInfo(Intent data) {
		try{
			// A missing extra leaves topicItemEntity null, and the NullPointerException from its
			// getId() in the loop is caught below, so the list is left unchanged.
			TopicItemEntity topicItemEntity = (TopicItemEntity) data.getSerializableExtra("topic");
			List<MineTopicItemEntity> mineTopicItemEntities = mineTopicEntity.getTopicList();
			
			for(int i = 0, size = mineTopicItemEntities.size(); i < size; i ++){
				if(mineTopicItemEntities.get(i).getTopicEntity().getId().equals(topicItemEntity.getId())){
					MineTopicItemEntity itemEntity = mineTopicItemEntities.get(i);
					itemEntity.setTopicEntity(topicItemEntity);
					break;
				}
			}
			myCreateTopicAdapter.notifyDataSetChanged();
			
		}catch(NullPointerException e){
			//数据非正常填入
		}
	}
	
	/**
	 * @desc 放弃话题
	 */
	private void giveUpTopic(Intent data) {
		try{
			TopicItemEntity topicItemEntity = (TopicItemEntity) data.getExtras().get("postEntity");
			List<MineTopicItemEntity> mineTopicItemEntities = mineTopicEntity.getTopicList();
			for(int i = 0, size = mineTopicItemEntities.size(); i < size; i ++){
				boolean equal = mineTopicItemEntities.get(i).getTopicEntity().getId().equals(topicItemEntity.getId());
				// A row is removed only when its id matches and the returned topic is marked
				// abandoned; a match that is not abandoned leaves the list as it was.
				if(equal && topicItemEntity.isAbandon()){
					mineTopicItemEntities.remove(i);
					mineTopicEntity.setTopicNum(mineTopicEntity.getTopicNum() - 1);
                    if(onDataChangeCallback != null){
                        onDataChangeCallback.onSucc(mineTopicEntity);
                    }
					// The loop stops right after the removal, because the cached size no longer
					// matches the shorter list.
					break;
				}
			}
			myCreateTopicAdapter.notifyDataSetChanged();
			if(mineTopicEntity.getTopicList().isEmpty()){
				showNullView();
			}
		}catch(NullPointerException e){
			//数据非正常填入
		}
	}

	/**
	 * @desc 创建topic
	 */
	private void createdNewTopic(Intent data) {
		try{
            TopicItemEntity topicItemEntity = (TopicItemEntity) data.getSerializableExtra("topic");
            // The new topic is appended at the end, after whatever pages are already loaded.
            mineTopicEntity.getTopicList().add(new MineTopicItemEntity(topicItemEntity));
            // The count is incremented to include the newly created topic.
            mineTopicEntity.setTopicNum(mineTopicEntity.getTopicNum() + 1);
            myCreateTopicAdapter.notifyDataSetChanged();
            if(onDataChangeCallback != null){
                onDataChangeCallback.onSucc(mineTopicEntity);
            }
            // The list may have been hidden behind the empty tip before this first topic, so it is
            // shown again.
            showDataView();
        }catch(NullPointerException e){
            //nothing to do
        }
	}
	
	/**
	 * @desc 获取数据
	 * @param isFirst 是否是第一次加载
	 */
	private void getData(final boolean isRefresh, final boolean isFirst){
        // Without a login, no request is made. The error tip is shown and isInitData is cleared,
        // so a later visibility change or retry tries again.
        if(!LoginBusiness.getInstance().isLogon()){
            isInitData = false;
            showError();
            return;
        }
		// Only first loads swap the list for the loading tip; pulls and load-more keep the list
		// visible.
		if(isFirst){
			showLoading();
		}
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		
		Map<String, String> params = new HashMap<String, String>();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        
		// A refresh sends no track and so starts from the first page. A load-more sends the track
		// saved from the last response, to get the next page.
		if(!isRefresh){
			params.put("track", mineTopicEntity.getTrackId());
		}
		
		NHttpRequestHelper<MineTopicEntity> NHttpRequestHelper = new NHttpRequestHelper<MineTopicEntity>(getActivity(), new NHttpRequestHelper.Callback<MineTopicEntity>() {

			@Override
			public MineTopicEntity doParse(JSONObject json) throws JSONException {
				return MyTopicLogic.parseMineTopicEntity(json);
			}

			@Override
			public void onError(int errorCode, JSONObject resultObject) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
                if(onDataChangeCallback != null){
                    onDataChangeCallback.onFail();
                }
				// On failure, a first load shows the error tip, and the pull indicator that
				// started the request is told it failed.
				if(isFirst){
					showError();
				}
				if(isRefresh){
					scrollListView.onTopActionFailed();
				}else{
					scrollListView.onBottomActionFailed();
				}
			}

			@Override
			public void onSuccess(MineTopicEntity result) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				// Only refreshes report success to onDataChangeCallback; a load-more changes the
				// list but not the topic count.
				if(isRefresh){
					refreshSucc(result);

					if(onDataChangeCallback != null){
						onDataChangeCallback.onSucc(mineTopicEntity);//页面成功获取新数据
					}
				}else{
					getMoreDataSucc(result);
				}
			}
			
		});
		NHttpRequestHelper.startGetting(URL, params);
	}

	/**
	 * @desc 成功刷新回调
	 */
	private void refreshSucc(MineTopicEntity result) {
		// The result's topics are copied into the existing list after clearing it, so the adapter
		// keeps reading the same list.
		List<MineTopicItemEntity> mineTopicItemEntities = mineTopicEntity.getTopicList();
		mineTopicItemEntities.clear();
		
		mineTopicItemEntities.addAll(result.getTopicList());
		
		myCreateTopicAdapter.notifyDataSetChanged();
		// When more pages exist, the list view gets the number of topics received; otherwise it
		// gets 0.
		scrollListView.onTopActionSuccess(result.getHasMore() ? result.getTopicList().size() : 0);//判断下面是否有正常列表
		
		isInitData = true;
		
		if(mineTopicItemEntities.size() == 0){
			showNullView();
		}else{
			showDataView();
		}
		// The track is stored after the list is updated, and the next load-more sends it.
		mineTopicEntity.setTrack(result.getTrackId(), result.getHasMore());
		mineTopicEntity.setTopicNum(result.getTopicNum() );
	}
	
	/**
	 * @desc 获取更多数据回调
	 */
	private void getMoreDataSucc(MineTopicEntity result) {
		mineTopicEntity.getTopicList().addAll(result.getTopicList());
		
		// 1 is passed when more pages exist, and 0 when this was the last page.
		scrollListView.onBottomActionSuccess(result.getHasMore() ? 1 : 0);
		myCreateTopicAdapter.notifyDataSetChanged();
		
		showDataView();

		mineTopicEntity.setTrack(result.getTrackId(), result.getHasMore());
		
		isInitData = true;
	}

	/**
	 * @desc 显示空数据
	 */
	private void showNullView(){
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showNull();
		}
	}
	
	/**
	 * @desc 显示错误信息
	 */
	private void showError() {
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showError();
		}
	}
	
	/**
	 * @desc 显示载入菊花
	 */
	private void showLoading(){
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	/**
	 * @desc 显示有数据信息的内容，此时提示层隐藏
	 */
	private void showDataView(){
		scrollListView.setVisibility(View.VISIBLE);
		if(pageDataTipsViewBusiness != null){
			pageDataTipsViewBusiness.hide();
		}
	}
	
	/**
	 * @desc 移动到顶部
	 */
	public void moveToTop() {
	    if(scrollListView != null){
	        GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
	    }
    }

	/**
	 * 数据改变的回调
     */
	public void setOnDataChangeCallback(OnDataChangeCallback onDataChangeCallback) {
        this.onDataChangeCallback = onDataChangeCallback;
    }

    /**
     * onSucc receives the whole MineTopicEntity after a refresh, create, give-up or delete changes
     * it; onFail follows a failed network request.
     */
    public interface OnDataChangeCallback{
		void onSucc(MineTopicEntity mineTopicEntity);
		void onFail();
	}

}

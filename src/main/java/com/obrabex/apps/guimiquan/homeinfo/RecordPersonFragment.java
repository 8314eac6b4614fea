/*
 * Shows one user's activity feed as a pull-to-refresh list and loads it in pages from the feed
 * endpoint. onCreateView reads the fragment arguments and the signed-in uid, builds the list and
 * the tips panel, then starts the first refresh. getData sends the request; doParse stores the
 * returned track cursor and parses the items; onSuccess either replaces the list or appends to it.
 * All of these share the datas list that backs the adapter. Tapping an item opens its topic or
 * post detail unless it is marked deleted, and a detail result replaces the matching item by id.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.ActiveItemParser;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordPersonFragment extends BaseFragment{
	
	/**
	 * Argument keys read by getIntentData; whoever creates this fragment must put them in its
	 * arguments bundle.
	 */
	public static final String	INTENT_KEY_USERID		= "userId";
	public static final String	INTENT_KEY_ISFRIEND		= "isfriend";
	public static final String  INTENT_KEY_USERNAME		= "userName";
	
	/**
	 * Shared by both detail screens so that onActivityResult can recognise a returning result.
	 */
	public static final int REQUEST_CODE = 16;
	
	private ScrollListView listView;
	private RecordAdapter adapter;
	/**
	 * Created once in initView and handed to the adapter, then only changed in place
	 * (clear/addAll/setPassiveObject), so the adapter always sees the current items.
	 */
	private List<UserActiveItemEntity<BaseItemEntity>> datas;
	
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	private String userId;
	private boolean isFriend;
	private String userName;
	private String myUid;
	/**
	 * Paging cursor taken from the last parsed response; sent only on load-more requests.
	 */
	private String	track;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record,container,false);
		
		// Must run before initView, because initDataTips builds the empty-list tip from userName.
		getIntentData();
		// Compared with userId to tell whether the viewer is looking at their own record.
		myUid = (new LoginBusiness(getActivity())).getAccount().getUid();
		
		initView(view);
		showLoadingView();
		// The list stays hidden behind the loading state until the first response arrives.
		getData(true);
		
		return view;
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			userId = bundle.getString(INTENT_KEY_USERID);
			isFriend = bundle.getBoolean(INTENT_KEY_ISFRIEND);
			userName = bundle.getString(INTENT_KEY_USERNAME);
		}
		
	}
	
	private void initView(View view) {
		this.listView = (ScrollListView)view.findViewById(R.id.record_listview);
		
		
		initDataTips(view);
		
		this.listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				getData(true);
			}
			
			@Override
			public void onBottomAction() {
				getData(false);
			}
		});
		
		this.datas = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();
		// Deleting reuses the same deleted-state check as clicking: the callback returns true when
		// a tip was shown instead.
		this.adapter = new RecordAdapter(getActivity(), this.datas, new RecordAdapter.Callback() {
			
			@Override
			public boolean onDelete(UserActiveItemEntity<BaseItemEntity> itemEntity, int postion) {
				return isShowTipsWhenDeletd(itemEntity, postion);
			}
		});
		this.adapter.setFrom(0);
		this.listView.getRefreshableView().setAdapter(adapter);
		this.listView.getRefreshableView().setOnItemClickListener(new ItemClickListener());
	}
	
	private void initDataTips(View view){
		
		View tipView = view.findViewById(R.id.record_layout_data_tips);
		// If the tips panel cannot be built, the field stays null and setup stops here; every
		// show* method checks for null, so only the list visibility changes.
		try {
			this.pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String tip = userName+this.getString(R.string.tips_zone_record_null);
		pageDataTipsViewBusiness.setNullTips(tip);
		pageDataTipsViewBusiness.setNullTips1(getString(R.string.tips_zone_record_null_1));
		// Retrying from the error state repeats a full first-page load.
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				showLoadingView();
				getData(true);
			}
		});
	}
		
	/**
	 * With isRefresh true the request starts from the beginning without a track; with false it
	 * sends the track saved by the previous parse to fetch the next page. The account is read
	 * again on each call.
	 */
	private void getData(final boolean isRefresh){
		Map<String,String> params = new HashMap<String,String>();
		Account account = (new LoginBusiness(getActivity())).getAccount();
		params.put("userId", userId);
		if(!isRefresh){
			params.put("track", track);
		}
			
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		
		String  php = "/mobi/v7/user/feed_list.json";
		
		HttpRequestHelper  helper = new HttpRequestHelper(getActivity(),new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				// The response can arrive after the fragment has left its activity, so the UI is
				// not touched then.
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<UserActiveItemEntity<BaseItemEntity>> data = (List<UserActiveItemEntity<BaseItemEntity>>) response;
				if(isRefresh){
					refreshDataSucc(data);
				}else{
					getMoreDataSucc(data);
				}
			}
			
			@Override
			public void onError(int ret) {
				if(getActivity() == null || getActivity().isFinishing()){
					return;
				}
				// A failed refresh shows the full error view only when nothing is listed yet;
				// otherwise the existing items stay and only a toast appears.
				if(isRefresh){
					listView.onTopActionFailed();
					if(datas.size()==0){
						showErrorView();
					}else{
						Tip.show(getActivity(),R.string.network_exception);
					}
					
				}else{
					listView.onBottomActionFailed();
				}
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {

				// doParse runs before onSuccess, so track is already updated by the time the page
				// is applied.
				RecordPersonFragment.this.track = jsonObject.getString("track");
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				
				ActiveItemParser.IObjectParser<BaseItemEntity> parser = new ActiveItemParser.IObjectParser<BaseItemEntity>() {
					
					@Override
					public BaseItemEntity parse(JSONObject jsonObject) throws JSONException {
						BaseItemEntity baseEntity = CommonItemParser.parseEntity(jsonObject);
						return baseEntity;
					}
				};
				// Each item's passive object is built by CommonItemParser; the result becomes the
				// response passed to onSuccess.
				List<UserActiveItemEntity<BaseItemEntity>> tempList = ActiveItemParser.parseList(jsonArray,parser);
				return tempList;
			}
		});
		
		helper.startGetting(php, params);
		
	}
	
	private void refreshScrollListView() {
		// Load-more stays available only to friends and to the user viewing their own record.
		if (isFriend || myUid.equals(userId)) {
			//设置为FootView可点击状态，即，有显示更多功能
			this.listView.enableFoot();
		} else {
			//设置为FootView不及其点击状态，即，不隐藏显示更多功能
			this.listView.disableFoot(false);
		}
	}
	
	private void refreshDataSucc(List<UserActiveItemEntity<BaseItemEntity>> data) {
		// Replaces the contents in place instead of reassigning, because the adapter holds this
		// same list.
		datas.clear();
		datas.addAll(data);
		this.adapter.notifyDataSetChanged();
		this.listView.onTopActionSuccess(data.size());
		if (this.datas.size()==0) {
			showNullView();
		} else {
			showDataView();
		}
		
	}
	
	private void setFootText(String text){
		this.listView.setNoDataString(text);
	}
	/**
	 * Appends a page. For a friend or self, an empty page sets the "no more records" footer text.
	 * For anyone else, the limit tip is set whatever the page size; for example, a page of 3 items
	 * is still appended and the foot is then disabled. refreshScrollListView reapplies the foot
	 * state afterwards.
	 */
	private void getMoreDataSucc(List<UserActiveItemEntity<BaseItemEntity>> data) {
		datas.addAll(data);
		this.listView.onBottomActionSuccess(data.size());
		this.adapter.notifyDataSetChanged();
		if (isFriend || myUid.equals(userId)) {
			if (data.size()==0){
				setFootText("暂无更多记录");
			}
		} else {
			setFootText(getResources().getString(R.string.zone_tip_max_ten));
		}
		
		refreshScrollListView();
		
		showDataView();
	}
	
	/**
	 * The four show* methods toggle the list and the tips panel as opposites: only one of them is
	 * visible at a time.
	 */
	private void showLoadingView(){
		this.listView.setVisibility(View.GONE);
		if(this.pageDataTipsViewBusiness != null){
			this.pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void showDataView(){
		this.listView.setVisibility(View.VISIBLE);
		if(this.pageDataTipsViewBusiness != null){
			this.pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showNullView(){
		this.listView.setVisibility(View.GONE);
		if(this.pageDataTipsViewBusiness != null){
			this.pageDataTipsViewBusiness.showNull();
		}
	}
	
	private void showErrorView(){
		// Besides switching to the error panel, a toast is also shown.
		GmqTip.show(getActivity(), R.string.network_exception);
		this.listView.setVisibility(View.GONE);
		if(this.pageDataTipsViewBusiness != null){
			this.pageDataTipsViewBusiness.showError();
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Ignores positions outside the loaded items.
			if (position < 0 || position >= datas.size()) {
				return;
			}
			
			UserActiveItemEntity<BaseItemEntity> itemEntity = datas.get(position);
			// Deleted items show their tip instead of opening a detail screen.
			if (isShowTipsWhenDeletd(itemEntity, position)) {
				return;
			}
			// Opens a detail screen only for topic or post objects; any other type does nothing.
			if (itemEntity.getPassiveObject() instanceof TopicItemEntity) {
				gotoTopicDetailActivity((TopicItemEntity)itemEntity.getPassiveObject());
			} else if (itemEntity.getPassiveObject() instanceof PostItemBaseEntity) {
				gotoPostDetailActivity((PostItemBaseEntity)itemEntity.getPassiveObject());
			}
		}
	}
	
	private void gotoTopicDetailActivity(TopicItemEntity topicItemEntity) {
		ActivityJump.startTopicDetail(getActivity(), topicItemEntity,REQUEST_CODE);
	}
	
	private void gotoPostDetailActivity(PostItemBaseEntity topicFollowItemEntity) {
		Intent intent = new Intent(getActivity(), GmsDetailActivity.class);
		Bundle bundle = new Bundle();
		// The same "postEntity" key is read back in onActivityResult.
		bundle.putSerializable("postEntity", topicFollowItemEntity);
		intent.putExtras(bundle);
		getActivity().startActivityForResult(intent, REQUEST_CODE);
	}
	
	/**
	 * isDeleted code 0 returns false, meaning the item is not deleted; codes 1, 2 and 3 each pick
	 * a fixed message, which is shown before returning true. Any passive object that is not a post
	 * is handled as a topic.
	 */
	private boolean isShowTipsWhenDeletd(UserActiveItemEntity<BaseItemEntity> itemEntity, int position) {
		String tips = null;
		BaseItemEntity baseItemEntity = itemEntity.getPassiveObject();
		if (baseItemEntity instanceof PostItemBaseEntity) {
			PostItemBaseEntity followItemEntity = (PostItemBaseEntity)baseItemEntity;
			switch (followItemEntity.isDeleted()) {
			case 0: return false;
			case 1: tips = "帖子涉嫌违规，已被管理员删除"; break;
			case 2: tips = "帖子已被作者删除"; break;
			case 3: tips = "帖子涉嫌违规，已被圈主删除"; break;
			default: break;
			}
		} else {
			TopicItemEntity topicItemEntity = (TopicItemEntity)baseItemEntity;
			switch (topicItemEntity.isDeleted()) {
			case 0: return false;
			case 1: tips = "圈子涉嫌违规，已被管理员删除"; break;
			case 2: tips = "圈子已被作者删除"; break;
			case 3: tips = "圈子涉嫌违规，已被圈主删除"; break;
			default: break;
			}
		}
		Tip.show(getActivity(), tips);
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped before the extras are read.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CODE) {
			BaseItemEntity contentBean = (BaseItemEntity) data.getSerializableExtra("postEntity");
			if (contentBean != null && this.datas != null &&this.listView != null) {
				int size = this.datas.size();
				UserActiveItemEntity<BaseItemEntity> itemEntity = null;
				BaseItemEntity tempBean = null; 
				// Linear search by id: only the first matching item gets the updated entity, then
				// the adapter refreshes and the loop stops.
				for(int i=0;i<size;i++){
					itemEntity = this.datas.get(i);
					tempBean = itemEntity.getPassiveObject();
					if (tempBean != null && tempBean.getId().equals(contentBean.getId())) {
						itemEntity.setPassiveObject(contentBean);
						this.adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Gives the host access to the list; it is null until onCreateView has run.
	 */
	public ScrollListView getListView() {
		
		return this.listView;
	}
	
	//返回列表首位
	public void moveToTop() {
		// The list is null before the view is created, so an early call does nothing.
		if(listView != null){
		    GmqUtil.listviewScrollToTop(this.listView.getRefreshableView());
		}
	}
}

/*
 * Shows the full member list of one group, identified by the group id from the launching intent.
 * init wires up the views, shows the loading state and requests the members. Each successful load
 * refills the groupMembers list in place; the adapter holds that same list, and the list is also
 * copied into the cached group entity. Pull-to-refresh and the retry action on the error panel
 * both run getData again. Long-pressing any row except the first opens a member menu. A successful
 * block or delete removes that row and marks the data as changed, so leaving through the back
 * button or back key returns RESULT_OK to the caller.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListActivity extends BaseActivity{
	
	private ScrollListView _listView;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	private TextView titleTxt;
	/**
	 * Replaced in getIntentData; getStringExtra returns null when the intent lacks the extra.
	 */
	private String groupId = "";
	/**
	 * The same instance is handed to the adapter and is only cleared and refilled, never
	 * reassigned, so the adapter always sees its contents.
	 */
	private ArrayList<GroupMember> groupMembers = new ArrayList<GroupMember>();
	private GroupMemberListAdapter adapter;
	private GroupMemberModel groupMemberModel;
	/**
	 * Set by remove and read by back to decide the activity result.
	 */
	private boolean hasChangeData = false;
	/**
	 * Looked up by groupId; when it is null, the success callback skips copying members into it.
	 */
	private MineGroupEntity groupEntity = null;
	private SharedPerferencesUtils sharedUtils;
	private RelativeLayout tipsLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.group_member_list_activity_layout);
		init();
	}
	
	private void init(){
		// Must be set before initView, because initBottomTipsView reads the tip flag from it.
		sharedUtils = SharedPerferencesUtils.initPerferencesUtils(this);
		getIntentData();
		initView();
		// Created before getData is called, because getData sends its request through this model.
		groupMemberModel = new GroupMemberModel(this);
		showLoading();
		getData();
		groupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
	}
	
	private void getIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			groupId = intent.getStringExtra("intent_key_group_id");
		}
	}
	
	private void initView(){
		initHeadView();
		initListView();
		initPageDataTipsView();
		initBottomTipsView();
	}
	
	private void initBottomTipsView(){
		tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
		// The tip stays visible until the user closes it; closing saves false, so later visits
		// hide it at once.
		if(sharedUtils.getGroupMemberTipShow()){
			tipsLayout.setVisibility(View.VISIBLE);
			View closeTips = findViewById(R.id.close_tip);
			closeTips.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipsLayout.setVisibility(View.GONE);
					sharedUtils.saveGroupMemberTipShow(false);
				}
			});
		}else{
			tipsLayout.setVisibility(View.GONE);
		}
	}
	
	private void initHeadView(){
		titleTxt = (TextView) findViewById(R.id.title_text);
		titleTxt.setText("成员列表(0)");
		View backBtn = findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}
	
	private void initListView(){
		_listView = (ScrollListView) findViewById(R.id.listView);
		adapter = new GroupMemberListAdapter(this, groupMembers, new GroupMemberListAdapter.Callback() {
			
			@Override
			public void itemLongClick(int position) {
				// the group owner at the top has no member menu
				if(position == 0) return ;
				
				itemLongClik(position);
			}
			
			@Override
			public void itemClick(int position) {
				// The position indexes groupMembers directly, since this adapter adds no extra
				// rows.
				GroupMember groupMember = groupMembers.get(position);
	            ZoneActivity.startActivityToZoneMain(GroupMemberListActivity.this, groupMember.getId(), 0, groupMember.getStatus());
			}
		});
		_listView.getRefreshableView().setAdapter(adapter);
		_listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				getData();
			}
			
			@Override
			public void onBottomAction() {
	
			}
		});
		// Removes the footer; onBottomAction is empty, so only the top refresh reloads.
		_listView.setNoFoot();
	}
	
	private void itemLongClik(final int position){
		// The menu gets the member and groupId. On block or delete success the row is removed, and
		// each outcome is counted under its own analytics event.
		new GroupMemberMenuDialog(this, groupMembers.get(position), groupId, new GroupMemberMenuDialog.Callback() {
			
			@Override
			public void onBlackSucc() {
				remove(position);
				MtaNewCfg.count(GroupMemberListActivity.this, "v210_group_black");
			}
			
			@Override
			public void deleteSucc() {
				remove(position);
				MtaNewCfg.count(GroupMemberListActivity.this, "v210_group_remove");
			}
		}).show();
	}
	
	private void initPageDataTipsView(){
		View root = findViewById(R.id.data_tip_layout);
		// A failed construction is caught and the field stays null. Every later use checks for
		// null, so the screen still works without the tip panel.
		try{
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(root);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(_pageDataTipsViewBusiness == null) return ;
		_pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
		_pageDataTipsViewBusiness.setErrorActionTips("点击重试");
		_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				showLoading();
				getData();
			}
		});
	}
	
	private void getData(){
		groupMemberModel.getGroupMember(groupId, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object obj) {
				// Clearing and then adding keeps the adapter's reference to the same list valid.
				groupMembers.clear();
				groupMembers.addAll((ArrayList<GroupMember>) obj);
				showData();
				if ( groupEntity != null && groupEntity.getGroupInfo() != null ){
				    // The cached entity now shares this list, so later removals show up there as
				    // well.
				    groupEntity.getGroupInfo().setGroupMembers(groupMembers);
				}
			}
			
			@Override
			public void onError(int statCode) {
				showError();
			}
			
			@Override
			public Object doParse(JSONObject json) throws JSONException {
				return groupMemberModel.parseGroupMember(json);
			}
		});
	}
	
	private void showLoading(){
		_listView.setVisibility(View.GONE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	/**
	 * If rows are already shown, a failed refresh only shows a toast and keeps the list. The full
	 * error panel with retry appears only when nothing has loaded.
	 */
	private void showError(){
		_listView.onTopActionFailed();
		if(groupMembers.size() > 0){
			Tip.show(this, R.string.network_err_retry_later);
			return ;
		}
		_listView.setVisibility(View.GONE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showError();
		}
	}
	
	private void showData(){
		// The title shows the current count, for example 12 members give "成员列表(12)"; remove calls
		// this too, so the count stays current.
		titleTxt.setText("成员列表(" + groupMembers.size() + ")");
		_listView.setVisibility(View.VISIBLE);
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.hide();
		}
		adapter.notifyDataSetChanged();
		// Passes the loaded count to the list view to end its top-refresh state.
		_listView.onTopActionSuccess(groupMembers.size());
	}
	
	private void remove(int position){
		// Removes by position, then refreshes the title and rows through showData.
		groupMembers.remove(position);
		showData();
		hasChangeData = true;
	}

	private void back(){
		// RESULT_OK is set only after a member was removed; otherwise the result stays at its
		// default.
		if(hasChangeData){
			setResult(Activity.RESULT_OK);
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back() so the result is set before finish; super.onKeyDown
		// still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
		}
		return super.onKeyDown(keyCode, event);
	}
}

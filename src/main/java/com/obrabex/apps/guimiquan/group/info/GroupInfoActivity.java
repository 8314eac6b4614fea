/*
 * Shows one group's profile page and, for the owner, lets it edit the group's icon, name, location
 * and voice intro. onCreate checks login, reads the group id, binds views and calls getData, which
 * draws any cached group first and then always refreshes it from the network. Server results pass
 * through getDataNet, which either renders the page or shows a destroyed or blacklisted error
 * state. Edits made in child screens come back through onActivityResult, update the shared
 * groupInfo and views, and are written back to the cached group entity by setDataToCache. Voice
 * playback keeps its state in isAudioPlay and mediaPlayerHelper, and is stopped in onPause.
 */
package com.obrabex.apps.guimiquan.group.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.TakeAndCutPhotoLogic;
import com.obrabex.apps.guimiquan.common.TakeAndCutPhotoLogic.IChoosePicCallback;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness.CallBack;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementDetailActivity;
import com.obrabex.apps.guimiquan.group.create.UploadPicLogic;
import com.obrabex.apps.guimiquan.group.create.UploadPicLogic.UploadPicCallback;
import com.obrabex.apps.guimiquan.group.join.GroupJoinActivity;
import com.obrabex.apps.guimiquan.group.record.AudioRecordActivity;
import com.obrabex.apps.guimiquan.group.setting.GroupSettingActivity;
import com.obrabex.apps.guimiquan.mine.GetAddressInfoActivity;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.smile.SmileTextView;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Request codes for child screens started with startActivityForResult; each value is distinct
	 * so onActivityResult can route a result to its handler.
	 */
	private static final int REQUEST_LOCATION = 0x0000;
	private static final int REQUEST_GROUP_NAME = 0x0001;
	private static final int REQUEST_AUDIO = 0x0002;
	private static final int REQUEST_SET_TING = 0x0003;
	private static final int REQUEST_MANG_MEMBER = 0x0004;
	private static final int REQUEST_ANNOUNCEMENT = 0x0005;
	private static final int REQUEST_JOIN = 0x0006;
	
	/**
	 * Id of the shown group, taken from the launching intent and used as the key for cache lookups
	 * and every server edit.
	 */
	private String groupId = "";
	private GroupInfoLogic logic;
	/**
	 * Current group data. It stays null until a cached or network copy arrives, and several
	 * handlers read it without a null check, so they rely on the page having loaded.
	 */
	private GroupInfo groupInfo;
	private ImageView headIconImg;
	private ImageView audioImg;
	private ProgressBar audioPb;
	private TextView audioTimeTxt;
	private SmileTextView groupAnnouncementTxt;
	private TextView locationTxt;
	private TextView groupNameTxt;
	private TextView groupNumTxt;
	private TextView groupAdminNameTxt;
	private ImageView groupAdminIconImg;
	private TextView groupMemberNumTxt;
	private RelativeLayout groupAnnouncementLayout;
	private ImageView groupAnnouncementDeviderImg;
	private GridView groupMemberGridView;
	private ImageView manageBtn;
	private GroupInfoGridViewAdapter adapter;
	private Button chatBtn;
	private ImageView groupNameImg;
	private TakeAndCutPhotoLogic takeAndCutPhotoLogic;
	private UploadPicLogic uploadPicLogic;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	/**
	 * Cached entity from MineGroupModel; it is only non-null when the group is already stored
	 * locally, and setDataToCache writes into it.
	 */
	private MineGroupEntity mineGroupEntity;
	private ImageView settingBtn;
	
	private MediaPlayerHelper mediaPlayerHelper;
	/**
	 * True from the moment playback starts until setAudioViewPlayState resets it, so a second tap
	 * on the voice row stops playback instead of starting it again.
	 */
	private boolean isAudioPlay = false;
	/**
	 * Entry source passed by the caller; it drives the page-view report and the hot-list flag sent
	 * to the join screen.
	 */
	private String from = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_info_activity);
		// When the login check fails the activity is already finishing, so setup is skipped and no
		// view or logic object is created.
		if (false == this.getIntentData()) {
			return;
		}
		logic = new GroupInfoLogic(this);
		this.initView();
		this.getData();
	}
	
	/**
	 * Returns false and finishes with a tip when no user is logged in; otherwise copies the group
	 * id and entry source from the intent and returns true, even when the intent carries no
	 * extras.
	 */
	private boolean getIntentData() {
		if (false == LoginBusiness.getInstance().isLogon()) {
			Tip.show(this, "登录态失效");
			this.finish();
			return false;
		}
		
		Intent intent = this.getIntent();
		if (null != intent) { 
			this.groupId = intent.getStringExtra("intent_key_group_id");
			this.from = intent.getStringExtra("from");
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Nothing can be playing before any group data has loaded, so the pause hook only stops
		// playback once groupInfo exists.
		if (null == groupInfo) {
			return;
		}
		cancelPlay();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// The photo picker gets every result, before the RESULT_OK filter, because it tracks its
		// own request codes and must also see cancelled picks.
		if (null != this.takeAndCutPhotoLogic) {
			this.takeAndCutPhotoLogic.onActivityResult(requestCode, resultCode, data);
		}
		
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		
		// A successful join closes this page rather than refreshing it.
		if (REQUEST_JOIN == requestCode) {
			ULog.d("join succ..........");
			this.finish();
			return;
		}
		
		if (requestCode == REQUEST_LOCATION && null != data) {
			this.submitLocation(data);
			MtaNewCfg.count(this, "v210_group_location_edit");
			return;
		}
		if (REQUEST_GROUP_NAME == requestCode && null != data) {
			this.resultEditGroupName(data);
			return;
		}
		if (REQUEST_AUDIO == requestCode && null != data) {
			this.resultAudio(data);
			return;
		}
		if (REQUEST_SET_TING == requestCode && null != data) {
			this.resultSetting(data);
			return;
		}
		// The member list screen returns no data, so this branch reloads members from the local
		// cache instead of reading the intent.
		if (REQUEST_MANG_MEMBER == requestCode) {
			this.resultMemberList();
			return;
		}
		if (REQUEST_ANNOUNCEMENT == requestCode && null != data) {
			this.resultAnnouncement(data);
			return;
		}
	}
	
	/**
	 * Applies a name already saved by the edit screen: updates the model and label, counts the
	 * event, and writes the change back to the cache.
	 */
	private void resultEditGroupName(Intent data) {
		String name = data.getStringExtra("intent_key_name");
		groupInfo.setGroupName(name);
		groupNameTxt.setText(name);
		Tip.show(this, "修改群名称成功");
		MtaNewCfg.count(this, "v210_group_name_edit");
		this.setDataToCache();
	}
	
	/**
	 * An empty or missing remote path means nothing was recorded, so the old voice data is kept.
	 * The length is in milliseconds and defaults to 0 when absent.
	 */
	private void resultAudio(Intent data) {
		String audioUrl = data.getStringExtra("intent_key_remote_audio_path");
		long audioLength = data.getLongExtra("intent_key_audio_length", 0);
		if ((null == audioUrl) || "".equals(audioUrl)) {
			return;
		}
		groupInfo.setGroupAudioUrl(audioUrl);
		groupInfo.setGroupAudioLength(audioLength);
		this.setAudioViewPlayState();
		Tip.show(this, "编辑成功");
		this.setDataToCache();
	}
	
	/**
	 * Reloads members first, since the settings screen may have changed them. The visibility flag
	 * defaults to 1 when absent. If the group was destroyed or left, the page closes without
	 * caching.
	 */
	private void resultSetting(Intent data) {
		this.resultMemberList();
		int isVisible = data.getIntExtra("intent_result_isvisible", 1);
		groupInfo.setIsVisible(isVisible);
		adapter.notifyDataSetChanged();
		boolean isDestroy = data.getBooleanExtra("intent_result_isdestroy", false);
		boolean isQuit = data.getBooleanExtra("intent_result_isquit", false);
		if (isDestroy || isQuit) {
			this.finish();
		}else {
			this.setDataToCache();
		}
	}
	
	private void resultAnnouncement(Intent data) {
		String announcement = data.getStringExtra("intent_key_for_announcement");
		if (null == announcement) {
			return;
		}
		groupInfo.setGroupAnnouncement(announcement);
		this.groupAnnouncementTxt.setText(this.groupInfo.getGroupAnnouncement());
		this.groupAnnouncementTxt.showSmile();
		MtaNewCfg.count(this, "v210_group_notice_edit");
		this.setDataToCache();
	}
	
	/**
	 * Rebuilds the member section from the locally cached group, not from the server. Returns
	 * quietly when the group or its member list is not cached.
	 */
	private void resultMemberList() {
		mineGroupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
		if (null == mineGroupEntity || null == mineGroupEntity.getGroupInfo()) {
			return;
		}
		List<GroupMember> memberList = mineGroupEntity.getGroupInfo().getGroupMembers();
		if (null == memberList) {
			return;
		}
		// A smaller list means members were removed, so a full group is no longer full; for
		// example 50 members with isFull 1 becoming 49 sets isFull to 0.
		if (memberList.size() < groupInfo.getMemberNum() && groupInfo.getIsFull() == 1) {
			groupInfo.setIsFull(0);
		}
		groupInfo.setMemberNum(memberList.size());
		groupInfo.setGroupMembers(memberList);
		groupMemberNumTxt.setText("群成员(" + groupInfo.getMemberNum() + ")");
		adapter.setGroupInfo(groupInfo);
		adapter.notifyDataSetChanged();
		mineGroupEntity.setMemberNum(memberList.size());
		this.setDataToCache();
		return;
	}
	
	/**
	 * Resets the voice row to its idle play icon and shows the length in whole seconds, truncated;
	 * for example 15800 ms shows 15". It is also the stop handler for playback, so it clears
	 * isAudioPlay.
	 */
	private void setAudioViewPlayState() {
		this.isAudioPlay = false;
		audioImg.setBackgroundResource(R.drawable.player_start);
		int second = (int)(groupInfo.getGroupAudioLength() / 1000);
		audioTimeTxt.setText(second + "\"");
		return;
	}
	
	/**
	 * Sends the picked province, city and city code to the server. The label and model change only
	 * after the server confirms. The shown address is province followed by city with no separator.
	 */
	private void submitLocation(Intent data) {
		if (false == NetUtil.isConnected(this)) {
			Tip.show(this, R.string.neterror_retry);
			return;
		}
		String province = data.getStringExtra("province");
		String city = data.getStringExtra("city");
		final String code = data.getStringExtra("code");
		final String addr = province + city;
		ULog.d(province + city);
		LoginBusiness business = LoginBusiness.getInstance();
		GroupInfoEditor editor = new GroupInfoEditor(
				business.getAccount().getAuth(),
				business.getAccount().getPauth(), 
				groupId);
		
		NHttpRequestHelper.Callback<Object> callback = new NHttpRequestHelper.Callback<Object>() {

			@Override
			public void onSuccess(Object data) {
				GmqLoadingDialog.cancel();
				locationTxt.setText(addr);
				groupInfo.setGroupLocation(addr);
				groupInfo.setGroupLocationCityCode(code);
				setDataToCache();
			}

			@Override
			public void onError(int status, JSONObject jsonData) {
				GmqLoadingDialog.cancel();
				// Prefers the server's non-empty msg text as the tip and falls back to a generic
				// failure tip when the body or message is missing.
				if (null == jsonData || !jsonData.has("msg")) {
					Tip.show(GroupInfoActivity.this, "修改失败");
					return;
				}
				String ret = jsonData.optString("msg", "");
				if (null != ret && !"".equals(ret)) {
					Tip.show(GroupInfoActivity.this, ret);
				} else {
					Tip.show(GroupInfoActivity.this, "修改失败");
				}
				return;
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		
		// The editor collects the changed fields through chained setters, and commit sends them
		// with the account's auth values for this group.
		editor.setCiti(city).setGroupAddr(province + city).setCityCode(code).commit(this, callback);
		return;
	}

	/**
	 * Only binds views and static listeners. Owner-only listeners and data-dependent state are
	 * added later in setView, once groupInfo is known.
	 */
	private void initView() {
		
		this.initTitleView();
		this.initBgTips();
		
		this.initHeadIcon();
		chatBtn = (Button)findViewById(R.id.group_info_chat_btn);
		chatBtn.setOnClickListener(this);
		audioImg = (ImageView)findViewById(R.id.group_info_audio);
		audioTimeTxt = (TextView)findViewById(R.id.group_info_audio_time);
		audioPb = (ProgressBar)findViewById(R.id.group_info_audio_pb);
		View groupAudioLayout = findViewById(R.id.group_info_group_audio_layout);
		groupAudioLayout.setOnClickListener(this);
		locationTxt = (TextView)findViewById(R.id.group_info_location_txt);
		groupAnnouncementTxt = (SmileTextView)findViewById(R.id.group_info_announcement_txt);
		groupAnnouncementTxt.bindSmileParser(SmileBusiness.getSmileParser(this));
		groupAnnouncementLayout = (RelativeLayout)findViewById(R.id.group_info_announcement_layout);
		groupAnnouncementLayout.setOnClickListener(this);
		groupAnnouncementDeviderImg = (ImageView)findViewById(R.id.group_info_announcement_devider);
		groupNameTxt = (TextView)findViewById(R.id.group_info_group_name_txt);
		groupNameImg = (ImageView)findViewById(R.id.group_info_group_name_img);
		groupNumTxt = (TextView)findViewById(R.id.group_info_group_num_txt);
		View adminLayout = findViewById(R.id.group_info_admin_info_layout);
		adminLayout.setOnClickListener(this);
		
		groupAdminNameTxt = (TextView)findViewById(R.id.group_info_group_admin_name_txt);
		groupAdminIconImg = (ImageView)findViewById(R.id.group_info_group_admin_icon_img);
		groupMemberNumTxt = (TextView)findViewById(R.id.group_info_group_menber_txt);
		manageBtn = (ImageView)findViewById(R.id.group_info_group_manage_img);
		
		groupMemberGridView = (GridView)findViewById(R.id.group_info_group_member_gridview);
	}
	
	private void initBgTips() {
		View tipBg = this.findViewById(R.id.page_background);
		
		// An empty click listener makes the tips background clickable, so touches on the overlay
		// are consumed instead of reaching the page beneath it.
		tipBg.setOnClickListener(new OnClickListener() {            
            @Override
            public void onClick(View v) {
            	//do nothing;
            }
        });
		
		// If the tips helper cannot be built, the field stays null; every show method checks for
		// null, so the page then works without loading or error overlays.
		try {
            _pageDataTipsViewBusiness  = new PageDataTipsViewBusiness(tipBg);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if (null == _pageDataTipsViewBusiness) {
			return;
		}
	}
	
	private void showData() {
		if (null != this._pageDataTipsViewBusiness) {
			this._pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showLoading() {
		if (null != this._pageDataTipsViewBusiness) {
			this._pageDataTipsViewBusiness.showLoading();
		}
	}
	
	/**
	 * Turns the overlay into a retry screen; tapping it shows loading again and repeats only the
	 * network load, not the cache read.
	 */
	private void showError() {
		if (null == this._pageDataTipsViewBusiness) {
			return;
		}
		this._pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
		this._pageDataTipsViewBusiness.setErrorActionTips("点击重试");
		this._pageDataTipsViewBusiness.setErrorActionCallBack(new CallBack() {
			
			@Override
			public void onAction() {
				GroupInfoActivity.this.showLoading();
				GroupInfoActivity.this.getDataNet();
			}
		});
		this._pageDataTipsViewBusiness.showError();
	}
	
	/**
	 * Used when the server reports the group as destroyed. Shows the server's message and asks the
	 * logic object to clear the stored entity for this group.
	 */
	private void showDestoryError() {
		if (null == this._pageDataTipsViewBusiness) {
			return;
		}
		this._pageDataTipsViewBusiness.setErrorIcon(R.drawable.officialinfo_default_icon);
		this._pageDataTipsViewBusiness.setErrorTips(groupInfo.getErrorMsg());
		this._pageDataTipsViewBusiness.showError();
		logic.clearGroupEntity(groupId);
	}
	
	/**
	 * Used when the server reports the group as blacklisted. Marks the cached entity with punish
	 * status 2, then offers an action by role: role 1 gets a dissolve action, role 2 a quit
	 * action, and any other role only sees the message.
	 */
	private void showInBlackError() {
		if (mineGroupEntity != null) {
			mineGroupEntity.setPunishStatus(2);
		}
		ULog.d("showInBlackError...............");
		if (null == this._pageDataTipsViewBusiness) {
			return;
		}
		this._pageDataTipsViewBusiness.setErrorIcon(R.drawable.officialinfo_default_icon);
		this._pageDataTipsViewBusiness.setErrorTips(groupInfo.getErrorMsg());
		switch (groupInfo.getRole()) {
			case 1:
				this._pageDataTipsViewBusiness.setErrorActionTips("解散闺蜜群");
				this._pageDataTipsViewBusiness.setErrorActionCallBack(new CallBack() {
					
					@Override
					public void onAction() {
						logic.destoryGroup(groupId, "from_myGroup");
					}
				});
				break;
			case 2:
				this._pageDataTipsViewBusiness.setErrorActionTips("退出闺蜜群");
				this._pageDataTipsViewBusiness.setErrorActionCallBack(new CallBack() {
					
					@Override
					public void onAction() {
						logic.quitGroup(groupId, "from_myGroup");
					}
				});
				break;
		}
		this._pageDataTipsViewBusiness.showError();
	}
	
	/**
	 * Draws the cached copy at once when one exists and is not blacklisted, then always fetches
	 * from the network. A blacklisted cache is never drawn, so its error state comes only from the
	 * server.
	 */
	private void getData() {
		this.showLoading();
		mineGroupEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
		if (null == mineGroupEntity || mineGroupEntity.isInBlack()) {
			this.getDataNet();
			return;
		}
		groupInfo = mineGroupEntity.getGroupInfo();
		if (null == groupInfo) {
			this.getDataNet();
			return;
		}
		this.setView();
		this.getDataNet();
	}
	
	/**
	 * Replaces the owner's name with the local address-book name when the owner is a friend and
	 * the stored uid matches the owner id; otherwise the server name stays.
	 */
	private void getCacheFriendData() {
		if (null == groupInfo) {
			return;
		}
		String friendId = groupInfo.getOwnId();
		
		MineFriendModel model = MineFriendModel.instance();
		if (false == model.isFriend(friendId)) {
			return;
		}
		AddressBookData addressBookData = model.getFriendInfo(friendId);
		if (null == addressBookData) {
			return;
		}
		if (addressBookData.getUid().equals(friendId)) {
			groupAdminNameTxt.setText(addressBookData.getName());
		}
		return;
	}
	
	private void getDataNet() {
		MineGroupEntity.loadGroupInfo(this, groupId, new MineGroupEntity.Callback() {
			
			@Override
			public void onSucc(GroupInfo groupInfo) {
				GroupInfoActivity.this.groupInfo = groupInfo;
				// 0: normal, 1: destroyed, 2: in black list
				switch (groupInfo.getGroupStatus()) {
					case 0:
						setView();
						setDataToCache();
						break;
					case 1:
						showDestoryError();
						break;
					case 2:
						showInBlackError();
						break;
				}
			}
			
			@Override
			public void onFail(int status) {
				// Without any loaded copy a full error page with retry is shown. If the cached
				// copy is already on screen, a short network tip is enough.
				if (null == GroupInfoActivity.this.groupInfo) {
					GroupInfoActivity.this.showError();
					return;
				}
				Tip.show(GroupInfoActivity.this, R.string.neterror_retry);
			}
		});
	}
	
	/**
	 * Only groups the user belongs to (isIn 1) that are already cached locally are written back,
	 * so a visitor's view of a group never enters the cache.
	 */
	private void setDataToCache() {
		if (groupInfo.getIsIn() == 1 && null != mineGroupEntity) {
			mineGroupEntity.setGroupInfo(groupInfo);
		}
	}
	
	/**
	 * Counts a page view only when a non-empty source was given. The type is from_master for the
	 * owner, from_vistor when isIn is 1, and from_member otherwise.
	 */
	private void reportMta() {
		if (null == from || from.equals("")) {
			return;
		}
		Properties properties = new Properties();
		properties.put("value",from );
		if (groupInfo.getIsOwned() == 1) {
			properties.put("type","from_master");
		}else {
			if (groupInfo.getIsIn() == 1) {
				properties.put("type","from_vistor");
			}
			else {
				properties.put("type","from_member");
			}
		}
		MtaNewCfg.count(this, "v210_group_dataPv", properties);
	}
	
	/**
	 * Renders groupInfo into the page. It can run twice per visit, for cache and then network, so
	 * each branch sets both visibility and enabled state instead of relying on defaults.
	 */
	private void setView() {
		this.reportMta();
		this.showData();
		// Only the owner gets click listeners on the icon, location, name and manage button;
		// without them taps on these views do nothing.
		if(groupInfo.getIsOwned() == 1){			
			headIconImg.setOnClickListener(this);
			manageBtn.setVisibility(View.VISIBLE);
			manageBtn.setOnClickListener(this);
			locationTxt.setOnClickListener(this);
			groupNameImg.setVisibility(View.VISIBLE);
			View txtPrompt = this.findViewById(R.id.group_info_group_name_txt_prompt);
			txtPrompt.setOnClickListener(this);
			// An owner with no recording sees a record prompt instead of a length.
			if(groupInfo.getGroupAudioLength() == 0){
				audioImg.setBackgroundResource(R.drawable.player_record);
				audioTimeTxt.setText("录音");
			}
			else{
				setAudioViewPlayState();
			}
		}
		else{
			groupNameImg.setVisibility(View.GONE);
			findViewById(R.id.group_info_group_name_txt_prompt).setEnabled(false);
			setAudioViewPlayState();
			manageBtn.setVisibility(View.GONE);
		}
		// The settings button and announcement row are shown only to members; for others they are
		// hidden and the row is disabled.
		if(groupInfo.getIsIn() == 1){
			settingBtn.setImageResource(R.drawable.group_talk_title_more);
			settingBtn.setOnClickListener(this);
			settingBtn.setVisibility(View.VISIBLE);
			groupAnnouncementLayout.setEnabled(true);
			groupAnnouncementLayout.setVisibility(View.VISIBLE);
			groupAnnouncementDeviderImg.setVisibility(View.VISIBLE);
			groupAnnouncementTxt.setText(groupInfo.getGroupAnnouncement());
			groupAnnouncementTxt.showSmile();
		}
		else{
			settingBtn.setVisibility(View.GONE);
			groupAnnouncementLayout.setVisibility(View.GONE);
			groupAnnouncementDeviderImg.setVisibility(View.GONE);
			groupAnnouncementLayout.setEnabled(false);
		}
		
		// Asks for an icon URL sized for large pictures on this device.
		String icon_size_url = GmqUrlUtil.getSizeUrl(groupInfo.getIconUrl(),GmqUrlUtil.getBigPictureSizeType(this));
		
		logic.setIcon(headIconImg, icon_size_url);
		if (null == groupInfo.getGroupLocation() || groupInfo.getGroupLocation().equals("")) {
			locationTxt.setText("定位中...");
		}else {
			locationTxt.setText(groupInfo.getGroupLocation());
		}
		
		groupNameTxt.setText(groupInfo.getGroupName());
		groupNumTxt.setText(groupInfo.getGroupNum());
		logic.setHeadIcon(groupAdminIconImg, groupInfo.getGroupOwnerIconUrl());
		groupAdminNameTxt.setText(groupInfo.getGroupOwnerName());
		
		groupMemberNumTxt.setText("群成员(" + groupInfo.getMemberNum() + ")");
		// A new adapter is built on every render, so later member updates must go through this
		// latest adapter instance.
		adapter = new GroupInfoGridViewAdapter(this, groupInfo);
		groupMemberGridView.setAdapter(adapter);
		
		ScrollView scrollView = (ScrollView)this.findViewById(R.id.page_data_container);
		scrollView.smoothScrollTo(0, 0);
		// Runs last so the friend name can override the owner name set just above.
		this.getCacheFriendData();
	}
	
	private void initTitleView() {
		this.findViewById(R.id.topbar_back_btn).setOnClickListener(this);
		TextView topTitleText = (TextView) this.findViewById(R.id.topbar_title_text);
		topTitleText.setText("闺蜜群资料");
		settingBtn = (ImageView) this.findViewById(R.id.topbar_right_icon);
		settingBtn.setVisibility(View.GONE);
		return;
	}
	
	/**
	 * Makes the group icon a square as wide as the screen, then places the name overlay at two
	 * thirds of that height minus 20 dp. For example, a 1080 px screen at density 3 gives 720 - 60
	 * = 660 px of top margin.
	 */
	private void initHeadIcon() {
		headIconImg = (ImageView)findViewById(R.id.group_info_group_icon_img);
		int screenWidth = DeviceInfo.getScreenWidth(this);
		ViewGroup.LayoutParams params = headIconImg.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		headIconImg.setScaleType(ImageView.ScaleType.FIT_XY);
		headIconImg.setLayoutParams(params);
		
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.group_info_group_icon_img_mask);
		RelativeLayout.LayoutParams groupNameRelParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
		int height = 2 * screenWidth / 3 - (int)(20 * DeviceInfo.getDensity(this));
		groupNameRelParams.setMargins(0, height, 0, 0);
		layout.setLayoutParams(groupNameRelParams);
		return;
	}
	
	@Override
	public void onClick(View v) {
		// Routes every click by view id. Owner-only ids reach this switch only when setView has
		// attached the listener.
		switch (v.getId()) {
		case R.id.topbar_back_btn:
			this.finish();
			break;
		case R.id.topbar_right_icon:
			setting();
			break;
	    case R.id.group_info_chat_btn:
			this.chat();
			break;
		case R.id.group_info_location_txt:
	    	location();
	    	break;
		case R.id.group_info_group_icon_img:
			updateGroupIcon();
			break;
		case R.id.group_info_group_name_txt_prompt:
			groupNameEdit();
			break;
		case R.id.group_info_group_audio_layout:
	    	MtaNewCfg.count(this,"v210_group_voice_play");
			audio();
			break;
		case R.id.group_info_group_manage_img:
			manage();
			break;
		case R.id.group_info_announcement_layout:
			announcement();
			break;
		case R.id.group_info_admin_info_layout:
			MtaNewCfg.count(this, "v210_group_master");
			// Opens the owner's zone page using the owner id and the owner status from groupInfo.
			ZoneActivity.startActivityToZoneMain(this, groupInfo.getOwnId(), 0, groupInfo.getGroupOwnerStatus());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks login again because the session may have expired while the page was open.
	 */
	private void announcement() {
		if (false == LoginBusiness.getInstance().isLogon()) {
			Tip.show(this, "登录态失效");
			return;
		}
		Intent intent = new Intent(this, AnnouncementDetailActivity.class);
		intent.putExtra("intent_key_groupid", groupId);
		intent.putExtra("from", "from_groupData");
		this.startActivityForResult(intent, REQUEST_ANNOUNCEMENT);
	}
	

	/**
	 * Opens the shared edit screen with a strategy object holding the group id, title, current
	 * name and two fixed numeric settings; the saved name returns under REQUEST_GROUP_NAME.
	 */
	private void groupNameEdit() {
		Intent intent = new Intent(this, GroupInfoEditActivity.class);
		GroupEditStrategy strategy = new GroupEditStrategy(
				groupId,
				this.getString(R.string.group_audio_title_for_name),
				groupInfo.getGroupName(),
				10,
				2);
		intent.putExtra("edit_strategy", strategy);
		this.startActivityForResult(intent, REQUEST_GROUP_NAME);
	}
	
	/**
	 * Always records to the same file under the external storage data directory for this package,
	 * creating the folders when missing. The existing remote recording and its length are passed
	 * along so the recorder can show them.
	 */
	private void groupAudioEdit(String remoteAudioPath, long audioLength) {
		Intent intent = new Intent(this, AudioRecordActivity.class);
		File dir = new File(Environment.getExternalStorageDirectory(),
				"data/" + this.getPackageName() + "/talk_audio");
		if (false == dir.exists()) {
			dir.mkdirs();
		}
		String localAudioPath = dir.getAbsolutePath() + "/group_info_audio.amr";
		GroupAudioRecordStrategy strategy = new GroupAudioRecordStrategy(
				this.getString(R.string.group_audio_title_for_record),
				localAudioPath,
				this.getString(R.string.group_audio_tips_for_record),
				remoteAudioPath,
				audioLength,
				groupId);
		intent.putExtra("audio_record_strategy", strategy);
		this.startActivityForResult(intent, REQUEST_AUDIO);
	}
	
	/**
	 * Needs a network connection because the chosen picture is uploaded at once. The picker is
	 * created lazily and reused, since onActivityResult must forward results to the same instance.
	 */
	private void updateGroupIcon() {
		if (false == NetUtil.isConnected(this)) {
			Tip.show(this, R.string.neterror_retry);
			return;
		}
		if (null == takeAndCutPhotoLogic) {
			takeAndCutPhotoLogic = new TakeAndCutPhotoLogic(this);
		}
		
		takeAndCutPhotoLogic.openPhotowall(new IChoosePicCallback() {
			
			@Override
			public void onChoosePicSucc(File file) {
				GroupInfoActivity.this.submitGroupIcon();
			}
		}, 640);
	}
	
	/**
	 * Uploads the cropped temporary file kept by the picker. Only the success callback is handled,
	 * so this screen gives no feedback on upload failure.
	 */
	private void submitGroupIcon() {
		if (null == uploadPicLogic) {
			uploadPicLogic = new UploadPicLogic(this);
		}
		UploadPicCallback requestCallback = new UploadPicCallback() {
			
			@Override
			public void uploadPicSucc(String picUrl) {
				MtaNewCfg.count(GroupInfoActivity.this, "v210_group_headPic_edit");
				updatePicSucc(picUrl);
			}
		};
		uploadPicLogic.uploadPic(takeAndCutPhotoLogic.getTempIconFilePath(), requestCallback);
	}
	
	/**
	 * Second step of an icon change: the uploaded URL is saved as the group icon on the server,
	 * behind a loading dialog.
	 */
	private void updatePicSucc(final String iconUrl) {
		final Activity activity = this;
		GmqLoadingDialog.create(this, "正在上传图片...");
		LoginBusiness business = LoginBusiness.getInstance();
		GroupInfoEditor editor = new GroupInfoEditor(
				business.getAccount().getAuth(),
				business.getAccount().getPauth(), 
				groupId);
		
		NHttpRequestHelper.Callback<Object> callback = new NHttpRequestHelper.Callback<Object>() {

			@Override
			public void onSuccess(Object data) {
				GmqLoadingDialog.cancel();
				int size = DeviceInfo.getScreenWidth(activity);
				
				// Shows the local temporary file scaled to screen width instead of downloading the
				// new URL, so the page updates without another network trip.
				Bitmap bitmap = BitmapHelper //压缩处理
						.getBitmapThumbnails(takeAndCutPhotoLogic.getTempIconFilePath(), size, size);
				headIconImg.setImageBitmap(bitmap);
				
				Tip.show(activity, "修改群图片成功");
				groupInfo.setIconUrl(iconUrl);
				setDataToCache();
			}

			@Override
			public void onError(int status, JSONObject jsonData) {
				GmqLoadingDialog.cancel();
				String ret = null;
				if (null != jsonData && jsonData.has("msg")) {
					ret = jsonData.optString("msg", "");
				}
				if (null != ret && !"".equals(ret)) {
					Tip.show(activity, ret);
				} else {
					Tip.show(activity, "修改失败");
				}
				return;
			}

			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				return null;
			}
		};
		
		editor.setGroupIcon(iconUrl).commit(this, callback);
	}
	
	private void manage() {
		MtaNewCfg.count(this,"v210_group_adminClick");
		Intent intent = new Intent(this, GroupMemberListActivity.class);
		intent.putExtra("intent_key_group_id", groupId);
		startActivityForResult(intent, REQUEST_MANG_MEMBER);
		
	}
	
	private void location() {
        if (false == NetUtil.isConnected(this)) {
            Tip.show(this, R.string.neterror_retry);
            return;
        }
        
        Intent intent = new Intent(this, GetAddressInfoActivity.class);
        this.startActivityForResult(intent, REQUEST_LOCATION);
	}
	
	/**
	 * Owners use the voice row to record or re-record. Everyone else uses it to play or stop the
	 * owner's recording.
	 */
	private void audio(){
		String remoteUrl = groupInfo.getGroupAudioUrl();
		if (groupInfo.getIsOwned() == 1) {
			if (null == remoteUrl || "".equals(remoteUrl)) {
				this.groupAudioEdit(null,0);
				return;
			}
			// Server voice paths are relative and are joined to the CDN base before use.
			String audioUrl = ServerCfg.CDN + remoteUrl;
			
			boolean hasCache = AudioModel.getInstance(this).hasAudio(audioUrl);
			// When the file is not cached, the download is only started and the user must tap
			// again once it is ready; the editor opens only with a local copy.
			if (false == hasCache) {
				Tip.show(this, "音频文件加载中，请稍等...");
				AudioModel.getInstance(this).getAudio(audioUrl);
				return;
			}
			
			AudioModel.getInstance(this).getAudio(audioUrl, new AudioModel.Callback() {
				
				@Override
				public void onSucc(String audioUrl, File file) {
					GroupInfoActivity.this.groupAudioEdit(file.getAbsolutePath(), groupInfo.getGroupAudioLength());
				}
				@Override
				public void onFail(String audioUrl, int errorCode) {
				}
			});
		}
		else {
			// A length of 0 means no recording exists. Otherwise a tap stops playback while
			// playing and starts it when idle.
			if (groupInfo.getGroupAudioLength() > 0) {
				if (this.isAudioPlay) {
					cancelPlay();
					return;
				}
				else {
					String uri = ServerCfg.CDN + remoteUrl;
					startAudio(uri);
				}
			}
			else {
				Tip.show(this, "群主很懒还未录制语音哦~");
			}
		}
	}
	
	/**
	 * Stops only when the helper exists and is playing, then resets the voice row; calling it
	 * while idle does nothing.
	 */
	private void cancelPlay() {
		if (null != mediaPlayerHelper && mediaPlayerHelper.isPlaying()) {
			mediaPlayerHelper.cancelPlaying();
			setAudioViewPlayState();
		}
		return;
	}
	
	/**
	 * Shows the progress bar while the file is fetched or read from cache, and swaps back to the
	 * icon on both success and failure.
	 */
	private void startAudio(String url){
		if (null == url || "".equals(url)) {
			Tip.show(this, R.string.neterror_retry);
			return;
		}
		
		this.showAudioPb();
		AudioModel.getInstance(this).getAudio(url, new AudioModel.Callback() {
			@Override
			public void onSucc(String url, File file) {
				GroupInfoActivity.this.showAudioImg();
				GroupInfoActivity.this.playAudio(file.getPath());
			}
			
			@Override
			public void onFail(String url, int errorCode) {
				GroupInfoActivity.this.showAudioImg();
				Tip.show(GroupInfoActivity.this, R.string.neterror_retry);
			}
		});
	}
	
	private void showAudioImg() {
		audioImg.setVisibility(View.VISIBLE);
		audioPb.setVisibility(View.GONE);
	}
	
	private void showAudioPb() {
		audioImg.setVisibility(View.GONE);
		audioPb.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the playing flag and the stop icon before playback starts. The helper is created once
	 * and reused, so cancelPlay can stop it later. Progress callbacks show elapsed whole seconds,
	 * and completion or cancel restore the idle state.
	 */
	private void playAudio(String path) {
		this.isAudioPlay = true;
		audioImg.setBackgroundResource(R.drawable.player_stop);
		if(null == mediaPlayerHelper) {
			mediaPlayerHelper = new MediaPlayerHelper(this);
		}
		mediaPlayerHelper.startPlaying(path, new MediaPlayerHelper.CallBack() {
			
			@Override
			public void onPrepared() {
				GroupInfoActivity.this.showSoundViewPlay();
			}
			
			@Override
			public void onPlaying(long currentTime, long duration) {
				int second = (int) (currentTime / 1000);
				audioTimeTxt.setText(second + "\"");
			}
			
			@Override
			public void onComplete() {
				GroupInfoActivity.this.setAudioViewPlayState();
			}

			@Override
			public void onCancel() {
				GroupInfoActivity.this.setAudioViewPlayState();
			}
		});
	}
	
	/**
	 * Requires the voice icon's current background to be an AnimationDrawable, set by playAudio
	 * through the stop drawable; any other background type would throw ClassCastException.
	 */
	private void showSoundViewPlay() {
		AnimationDrawable animationDrawable = (AnimationDrawable)audioImg.getBackground();
		animationDrawable.start();
	}
	
	private void setting() {
		MtaNewCfg.count(this,"v210_group_set_click");
		Intent intent = new Intent(this, GroupSettingActivity.class);
		intent.putExtra("group_info", groupInfo);
		startActivityForResult(intent, REQUEST_SET_TING);
	}
	
	/**
	 * Members with a cached entity go straight to the group chat. A member whose entity is not
	 * cached yet gets a wait tip. Everyone else is sent to the join screen, with from set to 1
	 * only when the page came from the hot list, for example from_groupHotlist, and 0 otherwise.
	 */
	private void chat() {
		MtaNewCfg.count(this,"v210_group_data_join");
		if (false == LoginBusiness.getInstance().isLogon()) {
			Tip.show(this, "登录态失效");
			return;
		}
		if ((null == mineGroupEntity && groupInfo.getIsIn() == 1) || 
				MineGroupModel.getInstance(this).contain(groupId)) {
			if (null == mineGroupEntity) {
				Tip.showAndCoverIfNeed(this, "正在加载数据，请稍等...");
				return;
			}
			ActivityJump.startGroupTalkActivity(this, groupId);
			return;
		}
		Intent intent = new Intent(this,GroupJoinActivity.class);
		intent.putExtra("group_entity", groupInfo);
		int from_hotlist = ((from != null) && from.equals("from_groupHotlist")) ? 1 : 0;
		intent.putExtra("from", from_hotlist);
		this.startActivityForResult(intent, REQUEST_JOIN);
	}
}

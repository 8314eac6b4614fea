/*
 * Shows the current user's profile screen. On creation, values are copied from MineInfoModel into
 * fields, and the screen renders text rows, the head icon, a completion progress bar and two label
 * tables. Every edit button, the icon and both label areas share one OnViewClick listener, which
 * hands off to MineInfoEditLogic. That logic reports finished edits through its Callback, which
 * updates the field and its view and sets _isEdited. onActivityResult forwards results to the edit
 * logic. Leaving by the back key or the return bar goes through end(), which writes the fields
 * back to the model only if something was edited.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.homeinfo.GetJobInfoUtil;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelViewRenderer;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.HomeInfoProgressView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MineInfoActivity extends BaseActivity {
	
	private String _userName;//用户名
	private String _userIcon;//用户头像
	private String _guimiId;
	private String _birth;//生日
	private int _level;
	private String _homeTown;
	private int _jobId;
	private boolean _hasBindedPhone;
	private String _about;
	private boolean _isShop;
	
	/**
	 * Only refreshCompleteProgress changes this after load; it drops negative values.
	 */
	private int _completeDegree;
	
	/**
	 * Set by every callback that changes a saved field. It decides whether end() writes back to
	 * MineInfoModel.
	 */
	private boolean _isEdited = false;
	
	/**
	 * The label refresh callbacks clear and refill these same list objects instead of assigning
	 * new ones. The renderers were built around these objects in init*Renderer.
	 */
	private List<LabelEntity> _identityLabelList = new ArrayList<LabelEntity>();//该用户身份标签
	private List<LabelEntity> _interestedLabelList = new ArrayList<LabelEntity>();//该用户感兴趣标签
	private List<LabelEntity> _stateLabelList = new ArrayList<LabelEntity>();//该用户状态标签
	
	private OnViewClick onViewClick;

	private TextView _headTitleTxt;
	private ImageView _iconImg;
	private TextView _nameTxt;
	private TextView _hometownTxt,_gmqIdTxt,_birthTxt,_jobTxt;
	private TextView _aboutTxt;
	private TextView _phoneBindingTxt;
	
	private HomeInfoProgressView _completeProgress;
	private TextView _labelTitleTxt;
	
	private TableLayout _identityAndInterestLayout;//身份标签和感兴趣标签都在这个tablelayout上展示出来
	private TableLayout _stateLabelLayout;
	
	private LabelViewRenderer _identityAndInterestRenderer, _stateLabelRenderer;
	
	private MineInfoEditLogic _infoEditLogic;
	
	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MineInfoActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_info);
		// The order matters: fields must be loaded before initView reads them, and _infoEditLogic
		// must exist before any click can reach it.
		initUserInfoData();
		initEditLogic();
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){ 
	  // Back is consumed and routed through end(), so that edits reach the model before the
	  // activity finishes.
	  if(KeyEvent.KEYCODE_BACK == keyCode){
		  end();
		  return true;
	  }
	  
	  return super.onKeyDown(keyCode, event);
	}
	
	private void initUserInfoData(){
		MineInfoModel model = MineInfoModel.instance();
		_userName = model.getName();
		_userIcon = model.getIconOri();
		_guimiId = model.getGmId();
		_birth = model.getBirth();
		_level = model.getLevel();
		_homeTown = model.getHometown();
		_jobId = model.getJob();
		// Only a value of 1 counts as bound; any other value means not bound.
		_hasBindedPhone = model.getHasBindPhone() == 1 ? true : false;
		_about = model.getSign();
		_isShop = model.isShop();
		_completeDegree = model.getCompleteDegree();
		
		_identityLabelList.addAll(model.getIndividualLabels());
		_interestedLabelList.addAll(model.getInterestedLabels());
		_stateLabelList.addAll(model.getStateLabels());
	}
	
	private void initEditLogic(){
		MineInfoEditLogic.Callback callback = new MineInfoEditLogic.Callback () {
			
			@Override
			public void onNameEdited(String newName, int newCompleteDegree) {
				// Goes through refreshCompleteProgress, so the progress bar is updated and a
				// negative value is ignored.
				_userName = newName;
				refreshCompleteProgress(newCompleteDegree);
				_nameTxt.setText(_userName);
				_headTitleTxt.setText(_userName);
				_isEdited = true;
			}
			
			@Override
			public void onIconEdited(String newIcon, int newCompleteDegree) {
				// The stored icon is the URL returned by getQiNiuOriginalUrl; refreshIconView may
				// then derive a sized URL from it.
				_userIcon = GmqUrlUtil.getQiNiuOriginalUrl(newIcon);
				refreshCompleteProgress(newCompleteDegree);
				refreshIconView();
				_isEdited = true;
			}
			
			@Override
			public void onHomeTownEdited(String newHomeTown, int newCompleteDegree) {
				_homeTown = newHomeTown;
				refreshCompleteProgress(newCompleteDegree);
				_hometownTxt.setText(_homeTown);
				_isEdited = true;
			}

			@Override
			public void onGmqIdEdited(String newGmqId, int newCompleteDegree) {
				_guimiId = newGmqId;
				refreshCompleteProgress(newCompleteDegree);
				renderText(_gmqIdTxt, _guimiId);
				_isEdited = true;
			}
			
			@Override
			public void onBirthEdited(String newBirth, int newCompleteDegree) {
				_birth = newBirth;
				refreshCompleteProgress(newCompleteDegree);
				_birthTxt.setText(_birth);
				_isEdited = true;
			}
			
			@Override
			public void onAboutEdited(String newAbout, int newCompleteDegree) {
				_about = newAbout;
				refreshCompleteProgress(newCompleteDegree);
				_aboutTxt.setText(_about);
				_isEdited = true;
			}
			
			@Override
			public void onStateLabelsEdited(List<LabelEntity> stateLabels, int newCompleteDegree) {
				refreshStateLabels(stateLabels, newCompleteDegree);
			}
			
			// Refills the state list in place, re-renders the state table from it, then updates
			// progress.
			private void refreshStateLabels(List<LabelEntity> stateLabels, int newCompleteDegree){
				if(_stateLabelList == null){
					_stateLabelList = new ArrayList<LabelEntity>();//实例化很重要
				}
				_stateLabelList.clear();
				_stateLabelList.addAll(stateLabels);
				
				//标签的渲染
				renderAllStateLabels();
				
				refreshCompleteProgress(newCompleteDegree);
				
				_isEdited = true;
			}
			
			@Override
			public void onIdentityAndInterestedLabelsEdited(List<LabelEntity> identityLabels,
					List<LabelEntity> interestedLabels, int newCompleteDegree) {
				refreshIdentityAndInterestLabels(identityLabels, interestedLabels, newCompleteDegree);
			}
			
			private void refreshIdentityAndInterestLabels(List<LabelEntity> identityLabels,
					List<LabelEntity> interestedLabels, int newCompleteDegree){
				if(_identityLabelList == null){
					_identityLabelList = new ArrayList<LabelEntity>();//实例化很重要
				}
				
				if(_identityLabelList == null){
					_interestedLabelList = new ArrayList<LabelEntity>();
				}
				
				// Both lists are cleared and refilled in place before the shared table is
				// re-rendered.
				_identityLabelList.clear();
				_identityLabelList.addAll(identityLabels);
				
				_interestedLabelList.clear();
				_interestedLabelList.addAll(interestedLabels);
				
				//标签的渲染
				renderAllIdentityAndInterestLabels();
				
				refreshCompleteProgress(newCompleteDegree);
				
				_isEdited = true;
			}
			
			@Override
			public void onJobEdited(int newJobId, int newCompleteDegree) {
				refreshCompleteProgress(newCompleteDegree);
				_jobId = newJobId;
				// On a job edit, an empty job name is shown as this literal text, not as the
				// R.string.no_setting text used at first render.
				renderJobView("未设置");
				_isEdited = true;
			}
			
			@Override
			public void onBindPhone(boolean hasBindedPhone) {
				// Only a true result is acted on: the binding row is hidden. _isEdited is not set,
				// and the bound state is not among the values end() writes back.
				if (hasBindedPhone) {
					_hasBindedPhone = hasBindedPhone;
					renderPhoneBindingView();
				}
			}
		};
		
		_infoEditLogic = new MineInfoEditLogic(this, callback);
	}
	
	private void initView(){
		// Created before the init helpers run, because they register this instance as the click
		// listener.
		onViewClick = new OnViewClick();
		
		initTitleView();
		initIconView();
		initInfoView();
		initUserInfoLabelTitleTxt();
		initStateLabelView();
		initIdentityAndInterestedLabelView();
	}
	
	//身份、状态标签的标题
	private void initUserInfoLabelTitleTxt(){
		_labelTitleTxt = (TextView)findViewById(R.id.mine_info_user_info_label_txt);
		// The dot is drawn on the label title while the person-property bit is unset.
		// removeLabelTitleTxtRedFlag removes it.
		if(InfoRedFlagLogic.getPersonPropertyHasRedFlag(getApplicationContext())){
			Drawable rightDrawable = this.getResources().getDrawable(R.drawable.red_flag_point);
			// setCompoundDrawables uses the drawable's bounds, so they are set here to its
			// intrinsic size.
			rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
			_labelTitleTxt.setCompoundDrawablePadding(GmqUtil.dp2px(this, 2));
			_labelTitleTxt.setCompoundDrawables(null, null, rightDrawable, null);
		}
	}
	
	private void initTitleView(){
		View.OnClickListener backListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				end();
			}};
		View returnRow = findViewById(R.id.mine_info_return_bar);
		returnRow.setOnClickListener(backListener);
		
		_headTitleTxt = (TextView)findViewById(R.id.mine_info_head_title_txt);
		_headTitleTxt.setText(_userName);
		
		View addFriendBtn = findViewById(R.id.header_add_friends);
		addFriendBtn.setVisibility(View.GONE);
	}
	
	
	private void end(){
		if(_isEdited){
			// _level, _hasBindedPhone and _isShop are not passed here; they are never edited on
			// this screen.
			MineInfoModel.instance().setUserInfo(_userName, _userIcon, _guimiId, _birth, _homeTown, _jobId, _about, _completeDegree,
					_identityLabelList, _interestedLabelList, _stateLabelList);
		}
		finish();
	}
	
	private void initIconView(){
		ImageView userInfoLevelImg = (ImageView) findViewById(R.id.mine_info_user_icon_badge);
		// The level badge is set once; no callback changes _level.
		userInfoLevelImg.setImageResource(UserLevel.getHomeInfoLevImageSourse(_level));
		
		_iconImg = (ImageView) findViewById(R.id.mine_info_user_icon_download_img);
		refreshIconView();
		
		_completeProgress = (HomeInfoProgressView) findViewById(R.id.mine_info_info_percent_progress_bar);
		refreshCompleteProgress(_completeDegree);
		
		View iconPrg = findViewById(R.id.mine_info_user_icon_prg);
		iconPrg.setOnClickListener(onViewClick);
		_iconImg.setOnClickListener(onViewClick);
	}
	
	private void refreshIconView(){
		String cdnUrl = _userIcon;
        //for guimi cdn scale feature 
        int cdnSize = 2;
        // Only URLs that contain ServerCfg.CDN are rewritten by getSizeUrl with size 2. Other URLs
        // are loaded unchanged.
        if (cdnUrl.indexOf(ServerCfg.CDN) != -1) {
        	cdnUrl = GmqUrlUtil.getSizeUrl(cdnUrl, cdnSize);
        }
        BitmapLoader.execute(cdnUrl, _iconImg, "type_circle_head");
	}
	
	private void refreshCompleteProgress(int newCompleteDegree){
		// A negative degree leaves the stored value and the bar unchanged. For example, -1 is
		// ignored, while 80 is stored and the bar is set to 80.
		if(newCompleteDegree < 0){
			return;
		}
		
		_completeDegree = newCompleteDegree;
		_completeProgress.setProgress(_completeDegree);
	}
	
	private void initInfoView(){
		_nameTxt = (TextView)findViewById(R.id.mine_info_user_name_txt);
		_gmqIdTxt = (TextView)findViewById(R.id.mine_info_user_gmq_id_txt);
		_birthTxt = (TextView)findViewById(R.id.mine_info_user_birth_txt);
		_hometownTxt = (TextView)findViewById(R.id.mine_info_user_hometown_txt);
		_jobTxt = (TextView)findViewById(R.id.mine_info_user_job_txt);
		_phoneBindingTxt = (TextView)findViewById(R.id.mine_info_user_phone_binding_txt);
		_aboutTxt = (TextView)findViewById(R.id.mine_info_user_about_txt);
		// This placeholder replaces empty strings for ID, birth, hometown, job and about. The name
		// is shown as it is.
		final String nullStr = getString(R.string.no_setting);
		renderText(_nameTxt, _userName);
		initTextEdit(R.id.mine_info_user_name_edit);
		
		renderText(_gmqIdTxt, _guimiId.length() > 0 ? _guimiId : nullStr);
		initTextEdit(R.id.mine_info_user_gmq_id_edit);
		
		renderText(_birthTxt, _birth.length() > 0 ? _birth : nullStr);
		initTextEdit(R.id.mine_info_user_birth_edit);
		
		renderText(_hometownTxt, _homeTown.length() > 0 ? _homeTown : nullStr);
		initTextEdit(R.id.mine_info_user_hometown_edit);
		
		// Also wires the job edit button. The same happens again on every job edit.
		renderJobView(nullStr);
		
		//手机绑定视图的渲染
		renderPhoneBindingView();
		
		renderText(_aboutTxt, _about.length() > 0 ? _about : nullStr);
		initTextEdit(R.id.mine_info_user_about_edit);
		
		initShopInfoView();
	}
	
	
	private void renderJobView(String nullStr){
		GetJobInfoUtil jobInfoUtil = new GetJobInfoUtil(getApplicationContext());
		String jobStr = jobInfoUtil.getJob(_jobId);
		// Example: a job ID for which getJob returns "" shows nullStr instead.
		renderText(_jobTxt, jobStr.length() > 0 ? jobStr : nullStr);
		initTextEdit(R.id.mine_info_user_job_edit);
	}
	
	/**
	 * 自己的手机绑定视图的渲染
	 */
	private void renderPhoneBindingView(){
		// When the phone is bound, the whole binding row is hidden. Otherwise it is shown with a
		// warning text and acts as the button that opens binding.
		if(_hasBindedPhone){
			View linearLayout = findViewById(R.id.mine_info_user_phone_binding_edit);
			linearLayout.setVisibility(View.GONE);
		} else{
			View linearLayout = findViewById(R.id.mine_info_user_phone_binding_edit);
			linearLayout.setVisibility(View.VISIBLE);
			
			String txt = "账户安全性低，请尽快绑定哦";
			
			renderText(_phoneBindingTxt, txt);
			
			// In this branch _hasBindedPhone is false, so the not-bound colour is the one chosen.
			int colorId = _hasBindedPhone ? R.color.userinfo_fetch_bingding_phone_txt_color : R.color.userinfo_not_bingding_phone_txt_color;
			_phoneBindingTxt.setTextColor(getResources().getColor(colorId));
			
			initTextEdit(R.id.mine_info_user_phone_binding_edit);
		}
	}
	
	private void initShopInfoView(){
		View shopInfoLayout = findViewById(R.id.mine_info_shop_info_linearLayout);
		// For a non-shop user the row is hidden, but it still gets the listener below.
		if(!_isShop){
			shopInfoLayout.setVisibility(View.GONE);
		}
		shopInfoLayout.setOnClickListener(onViewClick);
	}
	
	private void renderText(TextView textView, String txt){
		textView.setText(txt);
	}
	
	private void initTextEdit(int viewId){
		View editButton = findViewById(viewId);
		editButton.setOnClickListener(onViewClick);
	}
	
	
	/*****************************************************状态标签*************************************************/
	private void initStateLabelView(){
		//初始化用户状态标签视图
		_stateLabelLayout = (TableLayout)findViewById(R.id.mine_info_user_state_table_layout);
		// Old children are removed before the renderer fills the table.
		_stateLabelLayout.removeAllViews();

		LinearLayout stateLabelLayout = (LinearLayout)findViewById(R.id.mine_info_tag_tableLayout);
		stateLabelLayout.setOnClickListener(onViewClick);
		initStateLabelRenderer();
		renderAllStateLabels();
		
	}
	
	private void initStateLabelRenderer(){
		LabelViewRenderer.LabelDataViewMap labelDataViewMap = new LabelViewRenderer.LabelDataViewMap(_stateLabelList, new HashSet<LabelEntity>(), R.layout.mine_info_check_box_label_view);
		// The renderer is bound to _stateLabelList and _stateLabelLayout. Its tail view holds the
		// add controls handled below.
		_stateLabelRenderer = new LabelViewRenderer(this, labelDataViewMap, _stateLabelLayout, 3);
		_stateLabelRenderer.setTailView(R.layout.mine_info_tag_last_item_view);
		_stateLabelRenderer.setOnItemClickListener(new LabelViewRenderer.OnItemClickListener() {
			
			@Override
			public void onItemClick(TableLayout tableLayout, View itemView, int index) {
				// Any item click clears the red dot, including clicks on items that match no case.
				removeLabelTitleTxtRedFlag();
				
				int id = itemView.getId();
				switch(id) {
					// The add button and the add text both open the state-label editor with the
					// current list.
					case R.id.mine_info_tag_reuse_add_btn:
					_infoEditLogic.editStateLabels(_stateLabelList);
						break;
					case R.id.mine_info_tag_reuse_add_txt:
					_infoEditLogic.editStateLabels(_stateLabelList);
						break;
				}
			}
		});
	}
	
	//标签的渲染
	private void renderAllStateLabels(){
		_stateLabelRenderer.renderAllLabels();//渲染所有标签
	}
	
	/*****************************************************结束状态标签*******************************************************/
	
	
	/*****************************************************身份标签和感兴趣标签*********************************************************/
	private void initIdentityAndInterestedLabelView(){
		//初始化用户信息标签视图
		_identityAndInterestLayout = (TableLayout)findViewById(R.id.mine_info_user_label_tableLayout);
		_identityAndInterestLayout.removeAllViews();

		LinearLayout assistantLabelLayout = (LinearLayout)findViewById(R.id.mine_info_assistant_label_tableLayout);
		initIdentityAndInterestRenderer();
		renderAllIdentityAndInterestLabels();
		assistantLabelLayout.setOnClickListener(onViewClick);
	}
	
	private void initIdentityAndInterestRenderer(){
		// Identity labels come first and interest labels second, and both are drawn into the one
		// shared table.
		List<LabelViewRenderer.LabelDataViewMap> dataViewMapList = new ArrayList<LabelViewRenderer.LabelDataViewMap>(2);
		LabelViewRenderer.LabelDataViewMap firstLabelDataViewMap = new LabelViewRenderer.LabelDataViewMap(_identityLabelList, new HashSet<LabelEntity>(), R.layout.mine_info_public_label_view);
		LabelViewRenderer.LabelDataViewMap secondLabelDataViewMap =  new LabelViewRenderer.LabelDataViewMap(_interestedLabelList, new HashSet<LabelEntity>(), R.layout.mine_info_interested_label_view);
		dataViewMapList.add(firstLabelDataViewMap);
		dataViewMapList.add(secondLabelDataViewMap);
		_identityAndInterestRenderer = new LabelViewRenderer(this, dataViewMapList, _identityAndInterestLayout, 3);
		_identityAndInterestRenderer.setTailView(R.layout.mine_info_tag_last_item_view);
		_identityAndInterestRenderer.setOnItemClickListener(new LabelViewRenderer.OnItemClickListener() {
			
			@Override
			public void onItemClick(TableLayout tableLayout, View itemView, int index) {
				removeLabelTitleTxtRedFlag();
				
				int id = itemView.getId();
				switch(id) {
					case R.id.mine_info_tag_reuse_add_btn:
						_infoEditLogic.editIdentityAndInterestedLabels(_identityLabelList, _interestedLabelList);
						break;
					case R.id.mine_info_tag_reuse_add_txt:
						_infoEditLogic.editIdentityAndInterestedLabels(_identityLabelList, _interestedLabelList);
						break;
				}
			}
		});
	}
	
	//标签的渲染
	private void renderAllIdentityAndInterestLabels(){
	
		_identityAndInterestRenderer.renderAllLabels();//渲染所有标签
	}
	
	/*****************************************************结束标签*******************************************************/
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive while the activity is finishing are dropped. Otherwise the edit
		// logic sees them before super does.
		if(isFinishing()){
			return;
		}
		
		if(_infoEditLogic != null){
			_infoEditLogic.onActivityResult(requestCode, resultCode, data);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	private void removeLabelTitleTxtRedFlag(){
		// Setting the stored bit keeps the dot hidden on later visits; clearing the drawable hides
		// it now.
		InfoRedFlagLogic.setPersonPropertyFlag(getApplicationContext());
		_labelTitleTxt.setCompoundDrawables(null, null, null, null);
	}
	
	private class OnViewClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.mine_info_user_icon_prg:
			case R.id.mine_info_user_icon_download_img:
				_infoEditLogic.editIcon(_userIcon);
				break;
			case R.id.mine_info_user_name_edit:
				_infoEditLogic.editName(_userName);
				break;
			case R.id.mine_info_user_gmq_id_edit:
				// An ID that is already set cannot be edited: a tip with the rule is shown and the
				// editor is not opened.
				if (_guimiId != null && _guimiId.length() > 0) {
					GmqTip.show(MineInfoActivity.this, R.string.mine_info_gmq_id_rule);
					return;
				}
				_infoEditLogic.editGmqId(_guimiId);
				break;
			case R.id.mine_info_user_birth_edit:
				_infoEditLogic.editBirth(_birth);
				break;
			case R.id.mine_info_user_hometown_edit:
				_infoEditLogic.editHometown(_homeTown);
				break;
			case R.id.mine_info_user_job_edit:
				_infoEditLogic.editJob(_jobId);
				break;
			case R.id.mine_info_user_phone_binding_edit:
				_infoEditLogic.editPhoneBinding(_hasBindedPhone);
				break;
			case R.id.mine_info_shop_info_linearLayout:
				_infoEditLogic.editShopInfo();
				break;
			case R.id.mine_info_user_about_edit:
				_infoEditLogic.editAbout(_about);
				break;
			case R.id.mine_info_assistant_label_tableLayout:
				// Tapping the whole identity/interest area also clears the dot and opens that
				// label editor.
				removeLabelTitleTxtRedFlag();
				_infoEditLogic.editIdentityAndInterestedLabels(_identityLabelList, _interestedLabelList);
				break;
			case R.id.mine_info_tag_tableLayout:
				// Tapping the whole state-label area does the same for state labels.
				removeLabelTitleTxtRedFlag();
				_infoEditLogic.editStateLabels(_stateLabelList);
				break;
			default:
			
				break;
			}
		}
	}

}

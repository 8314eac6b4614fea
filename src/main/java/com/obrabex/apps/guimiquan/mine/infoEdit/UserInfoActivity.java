/*
 * Read-only profile display screen filled from a ZoneEntity, passed in the launching Intent under
 * the entity key. onCreate copies the entity's fields into local state, or finishes at once if the
 * extra is missing or of another type. It then sets up the title, the avatar with its level badge,
 * the text fields and two label tables. Blank text fields show a shared placeholder, and each
 * label table shows an empty notice when it has nothing to draw. Tapping the avatar opens the head
 * image dialog, and both back paths simply finish the activity.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.homeinfo.GetJobInfoUtil;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelViewRenderer;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.zone.ZoneEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

//用户信息展示页面
public class UserInfoActivity extends BaseActivity {
	private TextView _headTitleTxt;
	
	private TextView _nameTxt;
	private TextView _gmqIdTxt;
	private TextView _jobTxt;
	
	private ImageView _iconImg;
	
	private TextView _birthTxt;
	private TextView _hometownTxt;
	
	private TextView _aboutTxt;
	
	private OnViewClick onViewClick;
	
	
	private String _userName;
	private String _icon; // 头像url
	private String _userIcon; // 头像原图
	private String _guimiId;
	private String _birth;
	private String _homeTown;
	
	private int _jobId;
	private String _about;
	private int _level;
	
	// 身份标签
	private List<LabelEntity> _identityLabelList = new ArrayList<LabelEntity>();
	// 兴趣标签
	private List<LabelEntity> _interestedLabelList = new ArrayList<LabelEntity>();
	// 当前状态标签
	private List<LabelEntity> _stateLabelList = new ArrayList<LabelEntity>();
	
	private TableLayout _stateLabelLayout;
	private LabelViewRenderer _stateLabelRenderer;
	
	// 显示身份标签和兴趣标签
	private TableLayout _identityAndInterestLayout;
	private LabelViewRenderer _identityAndInterestRenderer;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		
		initUserInfoData();
		// initUserInfoData calls finish() when the extra is unusable; returning here keeps the
		// views from being built from unset fields.
		if (isFinishing()) {
			return;
		}
		initView();		
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent through end(), the same exit the header back button
		// uses.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			end();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void initUserInfoData(){
		
		Serializable serializable = getIntent().getSerializableExtra("entity");
		
		if (null == serializable || !(serializable instanceof ZoneEntity)) {
			finish();
			return;
		}
		
		ZoneEntity zoneEntity = (ZoneEntity) serializable;
		
		this._userName = zoneEntity.name;
		this._icon = zoneEntity.icon;
		this._userIcon=zoneEntity.iconOri;
		this._guimiId = zoneEntity.gmId;
		
		this._birth= zoneEntity.birth;
		this._level = zoneEntity.level;
		this._homeTown = zoneEntity.from;
		
		this._jobId = zoneEntity.jobId;
		this._about = zoneEntity.keyWord;
		
		// The label lists start as empty ArrayLists and only gain entries here, so they stay
		// non-null even when the entity carries no labels.
		if(zoneEntity.identityLabels != null) {
			_identityLabelList.addAll(zoneEntity.identityLabels);
		}
		
		if(zoneEntity.interestedLabels != null) {
			_interestedLabelList.addAll(zoneEntity.interestedLabels);
		}
		
		if(zoneEntity.stateLabels != null) {
			_stateLabelList.addAll(zoneEntity.stateLabels);
		}			
	}	
	
	private void initView() {
		// The shared click listener must exist before initIconView attaches it to the avatar
		// image.
		onViewClick=new OnViewClick();
		
		initTitleView();

		initIconView();

		initInfoView();

		initStateLabelView();

		initIdentityAndInterestedLabelView();
	}
	
	private class OnViewClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_info_icon_img:
					// Both the display URL and the original image URL are passed, along with the
					// name, so the dialog can choose which one to show.
					InfoRenderLogic.showHeadImgDialog(UserInfoActivity.this, _icon, _userIcon, _userName);
				break;
			}	
		}
	}
	
	private void initTitleView() {		
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				end();
			}
		};
		
		findViewById(R.id.head_back_btn).setOnClickListener(clickListener);	
		
		_headTitleTxt = (TextView) findViewById(R.id.head_title_txt);	
		_headTitleTxt.setText(_userName);
		// The title already shows the user's name, so the separate name line in the header is
		// hidden.
		findViewById(R.id.head_user_name_txt).setVisibility(View.GONE);	
	}
	
	private void end() {
		finish();		
	}
	
	private void initIconView() {			
		ImageView levImg = (ImageView) findViewById(R.id.user_info_level_img);
		levImg.setImageResource(UserLevel.getHomeInfoLevImageSourse(_level));
		
		_iconImg = (ImageView) findViewById(R.id.user_info_icon_img);
		
		_iconImg.setOnClickListener(onViewClick);
		
		refreshIconView();
	}
	
	private void refreshIconView() {	
		// The original image URL is used; only a URL containing the configured CDN address is
		// swapped for getSizeUrl's variant with 2, and any other URL loads unchanged.
		String showIcon = _userIcon;
		if(showIcon.indexOf(ServerCfg.CDN) != -1) {
			showIcon = GmqUrlUtil.getSizeUrl(_userIcon, 2);
		}
		BitmapLoader.execute(showIcon, _iconImg, "type_circle_head");
	}
	
	private void initInfoView() {		
		_nameTxt = (TextView)findViewById(R.id.my_info_name_txt);
		_gmqIdTxt = (TextView)findViewById(R.id.my_info_gmq_id_txt);
		_birthTxt = (TextView)findViewById(R.id.my_info_birth_txt);
		_hometownTxt = (TextView)findViewById(R.id.my_info_hometown_txt);		
		_jobTxt = (TextView)findViewById(R.id.my_info_job_txt);
		_aboutTxt = (TextView)findViewById(R.id.my_info_about_txt);
		
		// Blank fields fall back to this placeholder, while the name is shown as is with no
		// fallback.
		String emptyStr = getString(R.string.no_write_txt);
		
		renderText(_nameTxt, _userName);
		renderText(_gmqIdTxt, ( _guimiId.length() <= 0 ) ? emptyStr : _guimiId);
		renderText(_birthTxt, ( _birth.length() <= 0 ) ? emptyStr : _birth);	
		renderText(_hometownTxt, (_homeTown.length() <= 0 ) ? emptyStr : _homeTown);
		
		renderJobView(emptyStr);		
		renderText(_aboutTxt, (_about.length() > 0 ) ? _about : emptyStr);
	}
	
	private void renderJobView(String emptyStr) {
		GetJobInfoUtil getJobInfoUtil = new GetJobInfoUtil(getApplicationContext());
		// The job id is turned into display text through GetJobInfoUtil; an empty result shows the
		// placeholder instead.
		String showJob = getJobInfoUtil.getJob(_jobId);
		renderText(_jobTxt, (showJob.length() > 0) ? showJob : emptyStr);
	}
	
	private void renderText(TextView textView, String text) {
		textView.setText(text);
	}
	
	// 当前状态标签
	private void initStateLabelView() {
		_stateLabelLayout = (TableLayout) findViewById(R.id.user_info_state_label_layout);
		// Existing children are removed first, so the renderer fills an empty table.
		_stateLabelLayout.removeAllViews();
		
		initStateLabelRenderer();
		renderAllStateLabels();
		
		TextView emptyTxt = (TextView) findViewById(R.id.user_info_state_label_empty_txt);
		if(_stateLabelList != null && _stateLabelList.size() > 0) {
			emptyTxt.setVisibility(View.GONE);
		} else {
			emptyTxt.setVisibility(View.VISIBLE);
		}
	}
	
	private void initStateLabelRenderer() {
		// Each table here gets a new empty HashSet as the map's second argument, and each renderer
		// is built with the same 3.
		LabelViewRenderer.LabelDataViewMap map = new LabelViewRenderer.LabelDataViewMap(_stateLabelList, new HashSet<>(), R.layout.user_info_state_label_image_view);
		_stateLabelRenderer = new LabelViewRenderer(this, map, _stateLabelLayout, 3);
		_stateLabelRenderer.setTailView(0);
	}
	
	private void renderAllStateLabels() {		
		_stateLabelRenderer.renderAllLabels();
	}
	
	private void initIdentityAndInterestedLabelView() {
		_identityAndInterestLayout = (TableLayout) findViewById(R.id.user_info_identity_and_interest_layout);
		_identityAndInterestLayout.removeAllViews();
		
		initIdentityAndInterestRenderer();
		renderAllIdentityAndInterestLabels();

		// The notice appears only when both lists are empty; a single label of either kind hides
		// it.
		if(_interestedLabelList.isEmpty() && _identityLabelList.isEmpty()) {
			TextView emptyTxt = (TextView) findViewById(R.id.user_info_identity_and_interest_empty_txt);
			emptyTxt.setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.user_info_identity_and_interest_empty_txt).setVisibility(View.GONE);				
		}
	}
	
	private void initIdentityAndInterestRenderer() {
		// Both label lists share one table, each drawn with its own item layout; the list is sized
		// for exactly these two maps.
		List<LabelViewRenderer.LabelDataViewMap> maps = new ArrayList<LabelViewRenderer.LabelDataViewMap>(2);
		
		LabelViewRenderer.LabelDataViewMap identityLabelRendererMap = new LabelViewRenderer.LabelDataViewMap(_identityLabelList, new HashSet<>(), R.layout.user_info_identity_label_image_view);
		maps.add(identityLabelRendererMap);
		
		LabelViewRenderer.LabelDataViewMap interestedLabelRendererMap = new LabelViewRenderer.LabelDataViewMap(_interestedLabelList, new HashSet<>(), R.layout.user_info_interest_label_image_view);
		maps.add(interestedLabelRendererMap);
		
		_identityAndInterestRenderer = new LabelViewRenderer(this, maps, _identityAndInterestLayout, 3);
		_identityAndInterestRenderer.setTailView(0);
	}
	
	private void renderAllIdentityAndInterestLabels() {
		_identityAndInterestRenderer.renderAllLabels();
	}

}

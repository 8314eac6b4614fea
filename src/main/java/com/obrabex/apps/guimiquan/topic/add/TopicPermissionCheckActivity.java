/*
 * Gates topic creation on three requirements: a bound phone, a minimum user level and a minimum
 * profile completion. getData fetches the thresholds and the remaining creation count, doParse
 * stores them in fields, and renderView compares them with the values held by MineInfoModel. From
 * that comparison it marks each requirement and may enable the create button. Returning from a
 * requirement screen (request code 12580) triggers a fresh getData. A successful creation result
 * (12581) is handed back to the caller and closes this screen.
 */
package com.obrabex.apps.guimiquan.topic.add;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.login.bindPhone.BindPhoneIndexActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicPermissionCheckActivity extends BaseActivity implements OnClickListener{
	/**
	 * Started for a result with request code 12345, so the caller receives whatever result this
	 * screen forwards from topic creation.
	 */
	public static void start(Activity activity){
		Intent intent = new Intent(activity,TopicPermissionCheckActivity.class);
		activity.startActivityForResult(intent, 12345);
	}
	
	private ScrollView _containerScroll;
	private ImageView _userLevelImg,_userInfoImg,_bindPhoneImg;
	private TextView _userLevelTxt,_userInfoTxt,_bindPhoneTxt;
	private TextView _userLevelTipsTxt,_userInfoTipsTxt;
	private ColorChangeButton  _createTopicTxt;
	private TextView _remainTopicTxt;
	
	/**
	 * Server thresholds and the remaining count, written in doParse and read by renderView. Each
	 * is 0 until a response is parsed, and also when its key is absent.
	 */
	private int _lowestLevel,_lowestCompletionUserInfo,_remainTopicNum;
	
	private PageDataTipsViewBusiness _tipsViewBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_permission_check);
		initView();
		getData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result carrying data from the create screen is forwarded. That intent goes
		// unchanged to this screen's caller before finishing, and the return skips the reload
		// below.
		if(requestCode == 12581 && resultCode == Activity.RESULT_OK && data != null){
			setResult(RESULT_OK,data);
			finish();
			return ;
		}
		// The bind-phone and profile screens both use 12580. Any result code, including a cancel,
		// reloads the thresholds, since the user's state may have changed.
		if(requestCode == 12580){
			getData();
		}
	}
	
	private void initView(){
		initTitle();
		initTipsView();
		initPermissionView();
	}
	
	private void initTitle(){
		findViewById(R.id.titlebar_left_imgbtn).setOnClickListener(this);
	}
	
	private void initTipsView(){
		View tipsContainer = findViewById(R.id.permission_tips_container);
		// If the tips helper cannot be built, _tipsViewBusiness stays null. The loading, data and
		// error switches then only toggle the scroll view.
		try {
			_tipsViewBusiness = new PageDataTipsViewBusiness(tipsContainer);
		}catch (Exception e) {
			e.printStackTrace();
			return ;
		}
		// The error view's action retries the same request.
		_tipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				getData();
			}
		});
	}
	
	private void initPermissionView(){
		_containerScroll = (ScrollView) findViewById(R.id.check_permission_container);
		_bindPhoneImg = (ImageView) findViewById(R.id.topic_create_bind_phone_img);
		_userLevelImg = (ImageView) findViewById(R.id.topic_create_user_level_img);
		_userInfoImg = (ImageView) findViewById(R.id.topic_create_user_info_img);
		
		_bindPhoneTxt = (TextView) findViewById(R.id.check_topic_create_can_not_bind_phone_txt);
		_userLevelTxt = (TextView) findViewById(R.id.check_topic_create_can_not_user_level_txt);
		_userInfoTxt = (TextView) findViewById(R.id.check_topic_create_can_not_user_info_txt);
		_remainTopicTxt = (TextView) findViewById(R.id.check_topic_create_can_num_txt);
		_createTopicTxt = (ColorChangeButton) findViewById(R.id.topic_create_btn);
		
		_userLevelTipsTxt = (TextView) findViewById(R.id.topic_user_level_tips_txt);
		_userInfoTipsTxt = (TextView) findViewById(R.id.topic_user_info_tips_txt);
		
		_bindPhoneTxt.setOnClickListener(this);
		_userLevelTxt.setOnClickListener(this);
		_userInfoTxt.setOnClickListener(this);
		_createTopicTxt.setOnClickListener(this);
		
		// Only renderView makes the button clickable, and only once every requirement is met and
		// at least one creation remains.
		_createTopicTxt.setClickable(false);//默认为不可点击的		
		
	}
	
	private void getData(){
		showLoadingView();
		Map<String,String> params = new HashMap<String, String>();
		LoginBusiness loginBussiness  = LoginBusiness.getInstance();
		// Logged-out users still send the request, just without auth and pauth.
		if(loginBussiness.isLogon()){
			params.put("auth", loginBussiness.getAccount().getAuth());
			params.put("pauth", loginBussiness.getAccount().getPauth());
		}
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// Skips rendering when the activity is finishing or already finished.
				if(TopicPermissionCheckActivity.this == null 
						|| TopicPermissionCheckActivity.this.isFinishing()
						|| TopicPermissionCheckActivity.this.isFinished()){
					return ;
				}
				renderView();
				showDataView();
			}
			
			@Override
			public Object doParse(JSONObject obj) throws JSONException {
				// The fields are written here during parsing and read in onSuccess through
				// renderView. Returning null works because onSuccess does not use its argument.
				JSONObject dataObj = obj.getJSONObject("data");
				_lowestLevel = dataObj.optInt("lowestLevel");
				_lowestCompletionUserInfo = dataObj.optInt("lowestCompletion");
				_remainTopicNum = dataObj.optInt("leftCount");
				return null;
			}
			
			@Override
			public void onError(int errorCode) {
				if(TopicPermissionCheckActivity.this == null 
						|| TopicPermissionCheckActivity.this.isFinishing()
						|| TopicPermissionCheckActivity.this.isFinished()){
					return ;
				}
				showErrorView();
			}
		});
		httpRequestHelper.startGetting("/mobi/v5/topic/add_limit_check.json", params);
	}
	
	private void renderView(){
		// The labels show the thresholds. For example, lowestLevel 3 gives "等级达到LV3" and
		// lowestCompletion 80 gives "资料完善80%".
		_userLevelTipsTxt.setText("等级达到LV"+_lowestLevel);
		_userInfoTipsTxt.setText("资料完善"+_lowestCompletionUserInfo+"%");
		if(isBindPhone()){
			_bindPhoneImg.setImageResource(R.drawable.topic_add_had_valid);
			// Once the phone is bound, its text stops being clickable, so it no longer opens the
			// bind-phone screen.
			_bindPhoneTxt.setClickable(false);
			_bindPhoneTxt.setText("已绑定手机");
		}else{
			_bindPhoneImg.setImageResource(R.drawable.topic_add_can_not_valid);
			_bindPhoneTxt.setText("去绑定手机 >");
		}
		
		if(isReachLowestLevel()){
			_userLevelImg.setImageResource(R.drawable.topic_add_had_valid);
		}else{
			_userLevelImg.setImageResource(R.drawable.topic_add_can_not_valid);
		}
		
		if(isReachLowestUserInfo()){
			_userInfoImg.setImageResource(R.drawable.topic_add_had_valid);
			_userInfoTxt.setClickable(false);
			_userInfoTxt.setText("已完善资料");
		}else{
			_userInfoTxt.setText("去完善个人资料 >");
			_userInfoImg.setImageResource(R.drawable.topic_add_can_not_valid);
		}
		
		// The remaining-count text appears only when all three checks pass. With a count of 0, it
		// reports that the quota is used up and the button is left as it is.
		if(isBindPhone() && isReachLowestLevel() && isReachLowestUserInfo()){
			_remainTopicTxt.setVisibility(View.VISIBLE);
			if(getRemainTopicNumble() == 0 ){
				_remainTopicTxt.setText("当前等级下,你的建圈名额已用完~");
			}else{
				_remainTopicTxt.setText("当前等级下,你还可以创建"+getRemainTopicNumble()+"个圈子");
			}
			if(getRemainTopicNumble() > 0){
				// Color and style values for the button's enabled look, passed to
				// ColorChangeButton.setView in this order.
				int color[]={
					Color.parseColor("#ffffff"),
					Color.parseColor("#ffffff"),
					Color.parseColor("#ff5e5e"),
					Color.parseColor("#E93939"),
					8,
					1,
					Color.parseColor("#ff5e5e")
				};  
				_createTopicTxt.setView(color);
				_createTopicTxt.setClickable(true);
			}
		}else{
			_remainTopicTxt.setVisibility(View.GONE);
		}
	}
	
	private boolean isBindPhone(){
		return MineInfoModel.instance().getHasBindPhone() == 1 ? true:false;
	}
	
	private boolean isReachLowestLevel(){
		// The comparison is inclusive. With lowestLevel 3, a user at level 3 passes and a user at
		// level 2 fails.
		return MineInfoModel.instance().getLevel() >= _lowestLevel ? true :false;
	}
	
	private boolean isReachLowestUserInfo(){
		return MineInfoModel.instance().getCompleteDegree() >= _lowestCompletionUserInfo?true:false;
	}
	
	private int getRemainTopicNumble(){
		return _remainTopicNum;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_topic_create_can_not_bind_phone_txt:
			goBindPhone();
			break;
		case R.id.check_topic_create_can_not_user_level_txt:
			goCrediteLevel();
			break;
		case R.id.check_topic_create_can_not_user_info_txt:
			goCompleteUserInfo();
			break;
		case R.id.topic_create_btn:
			goCreateTopic();
			break;
		case R.id.titlebar_left_imgbtn:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void goCompleteUserInfo(){
		Intent intent = new Intent(this,MineInfoActivity.class);
		startActivityForResult(intent, 12580);
	}
	
	private void goCrediteLevel(){
		// Opens an H5 page about credit levels without asking for a result, so no reload follows.
		ActivityJump.gotoH5Activity(this, H5URLConfig.CREDITE_LEVEL_URL, "积分说明");
	}
	
	private void goBindPhone(){
		Intent intent = new Intent(this,BindPhoneIndexActivity.class);
		startActivityForResult(intent, 12580);
	}
	
	private void goCreateTopic(){
		// Request code 12581 ties this launch to the forwarding branch in onActivityResult.
		TopicAddActivity.start(this,12581);
	}
	
	private void showLoadingView(){
		_containerScroll.setVisibility(View.GONE);
		if(_tipsViewBusiness != null){
			_tipsViewBusiness.showLoading();
		}
	}
	
	private void showDataView(){
		_containerScroll.setVisibility(View.VISIBLE);
		if(_tipsViewBusiness != null){
			_tipsViewBusiness.hide();
		}
	}
	
	private void showErrorView(){
		_containerScroll.setVisibility(View.GONE);
		if(_tipsViewBusiness != null){
			_tipsViewBusiness.showError();
		}
	}
}

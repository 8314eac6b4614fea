/*
 * Shows the summary after a live stream ends. start() packs a LiveResultEntity into the launching
 * Intent, and onCreate reads it back and binds the views. It then builds a LiveResultPresenter,
 * which at once calls the render methods implemented here. Button clicks go to the presenter,
 * which decides the outcome and calls back to show dialogs or finish the screen.
 */
package com.obrabex.apps.guimiquan.live.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;

import java.io.Serializable;

public class LiveResultActivity extends Activity implements View.OnClickListener,ILiveResultView{
	
	/**
	 * start() and getIntentData() must both use this key for the entity to arrive.
	 */
	private static final String INTENT_KEY_ENTITY = "intent_key_entity";
	
	private LiveResultPresenter mLiveResultPresenter;
	private LiveResultEntity mLiveResultEntity;
	
	private ImageView mCaptureImgv;
	private ImageView mHeadImgv;
	private TextView mNameTxt;
	private TextView mTimeTxt;
	private TextView mAudienceNumTxt;
	private TextView mCommentNumTxt;
	private TextView mZanNumTxt;
	private Button mActionBtn;
	
	public static void start(Context ctx,LiveResultEntity resultEntity){
		Intent intent = new Intent(ctx,LiveResultActivity.class);
		// The entity is Serializable, so it travels as a serializable extra and is read back with
		// getSerializableExtra.
		intent.putExtra(INTENT_KEY_ENTITY, resultEntity);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_live_result);
		// getIntentData returns true when the extra is missing or of another type, after calling
		// finish(). Returning here skips view binding and presenter creation, which would
		// otherwise run against a null entity.
		if(getIntentData()){
			return;
		}
		initView();
		// initView must run first, because init calls renderView straight away and that writes
		// into the bound views.
		init();
	}
	
	private boolean getIntentData(){
		Intent intent = getIntent();
		Serializable obj = intent.getSerializableExtra(INTENT_KEY_ENTITY);
		if(null != obj && obj instanceof LiveResultEntity){
			mLiveResultEntity = (LiveResultEntity)obj;
		}else{
			finish();
			return true;
		}
		return false;
	}
	
	private void init(){
		mLiveResultPresenter = new LiveResultPresenter(this, mLiveResultEntity);
		mLiveResultPresenter.renderView();
	}
	
	private void initView(){
		mCaptureImgv = (ImageView)findViewById(R.id.live_result_capture_img);
		mHeadImgv = (ImageView)findViewById(R.id.live_result_head_img);
		mNameTxt = (TextView)findViewById(R.id.live_result_name_txt);
		mTimeTxt = (TextView)findViewById(R.id.live_result_live_time_txt);
		mAudienceNumTxt = (TextView)findViewById(R.id.live_result_audience_cnt_txt);
		mCommentNumTxt = (TextView)findViewById(R.id.live_result_comment_cnt_txt);
		mZanNumTxt = (TextView)findViewById(R.id.live_result_zan_cnt_txt);
		mActionBtn = (Button)findViewById(R.id.live_result_action_btn);
		mActionBtn.setOnClickListener(this);
		
		View closeBtn = findViewById(R.id.live_result_close_btn);
		closeBtn.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v){
		int id = v.getId();
		switch(id){
		case R.id.live_result_action_btn:
			// The presenter saves the stream for the anchor and follows the anchor for any other
			// viewer.
			mLiveResultPresenter.saveOrFocus();
			break;
		case R.id.live_result_close_btn:
			// The presenter decides whether to flag the live list for refresh before finishing.
			mLiveResultPresenter.close();
			break;
		default:
			break;
		}
	}

	@Override
	public void renderBackgroundView(Bitmap bitmap,String url) {
		if(null != bitmap){
			mCaptureImgv.setImageBitmap(bitmap);
		}else{
			BitmapLoader.execute(url, mCaptureImgv, "type_no_default_image");
		}
	}

	@Override
	public void renderHeadIconView(String url) {
		BitmapLoader.execute(mLiveResultEntity.getUserEntity().mUserIcon, mHeadImgv, "type_circle_head");
	}

	@Override
	public void renderNameView(String name) {
		mNameTxt.setText(name);
	}

	@Override
	public void renderTimeView(String timeStr) {
		mTimeTxt.setText(timeStr);
	}

	@Override
	public void renderAudienceCntView(String cnt) {
		mAudienceNumTxt.setText(cnt);
	}

	@Override
	public void renderCommentCntView(String cnt) {
		mCommentNumTxt.setText(cnt);
	}

	@Override
	public void renderZanCntView(String cnt) {
		mZanNumTxt.setText(cnt);
	}

	@Override
	public void renderActionView(String text, boolean isShow) {
		if(isShow){
			mActionBtn.setVisibility(View.VISIBLE);
			mActionBtn.setText(text);
		}else{
			mActionBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void showAlertDialog(String title, String content, String OkBtnTxt,GmqAlertDialog.Callback callback) {
		GmqAlertDialog alert = new GmqAlertDialog(this, title, content, OkBtnTxt, callback);
		alert.setCancelble(false);
		alert.show();
	}

	@Override
	public void showLoginDialog() {
		GmqLoginDialog.show(this, null);
	}

	@Override
	public void showLoadingView() {
		// The loading dialog is made through a static helper, and hideLoadingView dismisses it
		// through the static cancel(), so the two calls must stay paired.
		GmqLoadingDialog.create(this, "正在保存直播视频");
	}

	@Override
	public void hideLoadingView() {
		GmqLoadingDialog.cancel();
	}

	@Override
	public void finishActivity() {
		finish();
	}

}

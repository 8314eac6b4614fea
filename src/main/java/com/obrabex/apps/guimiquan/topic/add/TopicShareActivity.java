/*
 * Shows an invitation page for a topic: its title, author, content and a QR code image, plus share
 * controls from TopicInfoShareView. start passes the topic entity and the QR image URL as extras.
 * onCreate closes the screen if the entity is missing; otherwise it builds the views, then clears
 * the stored QR URL and sets the share state for this user and topic. The back key, the title
 * bar's right button and an OK result for request code 1 all close the screen through end().
 */
package com.obrabex.apps.guimiquan.topic.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoShareView;

import java.io.Serializable;

public class TopicShareActivity extends BaseActivity {
	
	public static void start(Activity activity,TopicItemEntity topicEntity,String topicQRCodeImgUrl){
		Intent intent = new Intent(activity,TopicShareActivity.class);
		intent.putExtra("topic_entity", topicEntity);
		intent.putExtra("intent_extra_topic_qr_code", topicQRCodeImgUrl);
		activity.startActivity(intent);
	}
	
	private TopicItemEntity _topicEntity;
	/**
	 * initData overwrites this with the intent extra, which is null if the caller passed none.
	 * BitmapLoader and the share view receive the value as is.
	 */
	private String _topicQRCodeImgUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_share);
		// initData must succeed before initView and the clearing step, because both dereference
		// _topicEntity.
		if(!initData()){
			finish();
			return ;
		}
		initView();
		clearTopicShareQRImgUrl();
	}
	
	private void clearTopicShareQRImgUrl(){
		// clear the stored QR code url and reset the share state of this topic
		SharedPerferencesUtils.initPerferencesUtils(this.getApplicationContext()).saveTopicShareQRImgUrl(
				MineInfoModel.instance().getUid(),_topicEntity.getId(), "");
		// The value 2 is written through TopicShareModel, keyed by the current uid and this
		// topic's id.
		TopicShareModel.setHasShare(this.getApplicationContext(),_topicEntity.getId(), 2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so it goes through end() instead of the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			end();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			end();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void end(){
		finish();	
	}
	
	private boolean initData(){
		Serializable dataObj = getIntent().getSerializableExtra("topic_entity");
		_topicQRCodeImgUrl = getIntent().getStringExtra("intent_extra_topic_qr_code");
		// The instanceof check rejects any Serializable that is not a TopicItemEntity, so onCreate
		// finishes instead of failing on the cast.
		if(dataObj == null || !(dataObj instanceof TopicItemEntity)){
			return false;
		}
		_topicEntity = (TopicItemEntity)dataObj;
		return true;
	}
	
	private void initView(){
		initTitleView();
		initTopicView();
		initShareView();
	}
	
	private void initTitleView(){
		findViewById(R.id.progressbar).setVisibility(View.GONE);
		((TextView)findViewById(R.id.titlebar_middle_txt)).setText("邀请好友");
		findViewById(R.id.titlebar_right_imgbtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				end();
			}
		});	
	}
	
	private void initTopicView(){
		TextView topicTitleTxt = (TextView) findViewById(R.id.topic_share_title);
		ImageView avatorImg = (ImageView) findViewById(R.id.topic_share_author_icon);
		TextView avatorNameTxt = (TextView) findViewById(R.id.topic_share_author_nick_name);
		TextView topicContentTxt = (TextView) findViewById(R.id.topic_share_content);
		ImageView qrImg = (ImageView) findViewById(R.id.topic_share_qr_imgview);
		
		topicTitleTxt.setText(_topicEntity.getTopicTitle());
		BitmapLoader.execute(_topicEntity.getAuthorEntity().getIcon(), avatorImg, "type_circle_head");
		avatorNameTxt.setText(_topicEntity.getAuthorEntity().getNickName());
		topicContentTxt.setText(_topicEntity.getContent());
		// The QR image is loaded with the rectangular type, while the avatar above uses the
		// circular head type.
		BitmapLoader.execute(_topicQRCodeImgUrl, qrImg, "type_rect");
	}
	
	private void initShareView(){
		View shareContainer = findViewById(R.id.share_view_container);
		TopicInfoShareView topicInfoShareView = new TopicInfoShareView(this, shareContainer);
		topicInfoShareView.setTopicItemEntity(_topicEntity);
		topicInfoShareView.setTopicQRCodeImgUrl(_topicQRCodeImgUrl);
	}
}

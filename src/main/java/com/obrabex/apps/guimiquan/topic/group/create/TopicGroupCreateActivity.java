/*
 * Screen where the user picks a cover image and writes a description to create a group under the
 * topic passed in EXTRA_TOPIC_ID. The cover goes through the photo wall and then a 640 by 640
 * crop, and only a finished crop sets the file that submit sends; that path also survives
 * recreation through saved state. submit checks the cover, a minimum description length and the
 * network, then hands off to TopicGroupCreateModel. It keeps the group id the server issues so
 * that later attempts reuse it. On success the new group is added to TopicGroupMineModel and
 * returned to the caller in the result intent.
 */
package com.obrabex.apps.guimiquan.topic.group.create;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.edit.AutoResizeScrollView;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.io.File;
import java.util.ArrayList;

public class TopicGroupCreateActivity extends BaseActivity {
	
	private LinearLayout backBtn;
	private View submitBtn;
	private ImageView coverImg;
	private EditText groupDescEditTxt;

	private TextView groupDescTxtRemainCntTxt;

	private AutoResizeScrollView scrollView;
	
	/**
	 * Crop target returned by openCrop. It becomes groupImgFile only if the crop comes back with
	 * RESULT_OK, so a cancelled crop keeps the previous cover.
	 */
	private File tempSelectFile;
	private File groupImgFile;
	
	private String topicId;
	/**
	 * Stays null until the first group id reply arrives; once it is set, later submits skip that
	 * request and go straight to upload and build.
	 */
	private String groupId;
	
	private SoftInputBusiness softInputBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_group_create_layout);
		
		ReportClient.report(this, "topic_group_info_edit_pv");
		
		// Order matters: getData draws the restored cover into coverImg, which initViews assigns,
		// so it must run last. initLogic creates the keyboard helper before any view can call
		// hideInputSoft.
		getInitData();
		initLogic();
		initViews();
		
		getData(savedInstanceState);
	}
	
	private void getInitData() {
		topicId = getIntent().getStringExtra("EXTRA_TOPIC_ID");
	}
	
	private void getData(Bundle savedInstanceState) {
		if(null == savedInstanceState) {
			return;
		}
		
		// Present only when onSaveInstanceState saw a chosen cover; otherwise the screen starts
		// with no cover and submit asks for one.
		String imgFilePathStr = savedInstanceState.getString("SAVE_STATE_IMG_FILE_PATH");
		if(imgFilePathStr == null) {
			return;
		}
		
		groupImgFile = new File(imgFilePathStr);
		BitmapLoader.executeLocal(groupImgFile.getAbsolutePath(), coverImg, "type_round_16");
	}
	
	private void initLogic() {
		softInputBusiness = new SoftInputBusiness(this);
	}
	
	private void initViews() {
		
		OnViewClassClickListener onViewClassClickListener = new OnViewClassClickListener();
		
		backBtn = (LinearLayout)findViewById(R.id.topic_group_create_back_btn);
		submitBtn = findViewById(R.id.topic_group_create_submit_btn);
		scrollView = (AutoResizeScrollView)findViewById(R.id.topic_group_create_scroll_view);
		coverImg = (ImageView)findViewById(R.id.topic_group_create_cover_img);
		findViewById(R.id.topic_group_create_cover_del_img).setOnClickListener(onViewClassClickListener);
		groupDescEditTxt = (EditText)findViewById(R.id.topic_group_create_desc_edit_txt);
		groupDescTxtRemainCntTxt = (TextView)findViewById(R.id.topic_group_create_desc_text_count);
		
		backBtn.setOnClickListener(onViewClassClickListener);
		submitBtn.setOnClickListener(onViewClassClickListener);
		coverImg.setOnClickListener(onViewClassClickListener);
		
		// Any touch or drag on the scroll area hides the keyboard; the event still reaches the scroll view.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					hideInputSoft();
					return false;
				}
				
				return false;
			}
		});
		
		TextView tipTxt = (TextView)findViewById(R.id.topic_group_create_top_tip);
		tipTxt.setText(Html.fromHtml("<font color=\"#ff5e5e\">24h</font>后群聊会销毁"));
		
		renderDescEditTxt();
	}

	private void renderDescEditTxt() {

		// Description length limit. The counter shows the characters left, so 10 typed characters
		// display 44.
		final int maxCount = 54;
		MaxInputTextWatcher watcher  = new MaxInputTextWatcher(groupDescEditTxt, maxCount, new MaxInputTextWatcher.Callback() {
			@Override
			public void onTextChanged(String inputTxt, int maxCount) {
				groupDescTxtRemainCntTxt.setText(String.valueOf(maxCount - inputTxt.length()));
			}

			@Override
			public void onMaxInputReached(int count) {
				Tip.show(getApplicationContext(), String.format("最多编辑%d个字哦", maxCount));
			}
		});
		groupDescEditTxt.addTextChangedListener(watcher);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes nothing when no cover is chosen; getData then finds the key missing and skips
		// restoring.
		if(groupImgFile == null) {
			return;
		}
		
		outState.putString("SAVE_STATE_IMG_FILE_PATH", groupImgFile.getAbsolutePath());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through back() so that the keyboard is hidden before finishing; returning
		// true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void hideInputSoft() {
		if(softInputBusiness == null) {
			return;
		}
		
		softInputBusiness.hideSoftInput(groupDescEditTxt);
	}
	
	private void clickSetCoverImg() {
		hideInputSoft();
		PhotoWallHelper.openPhotowallExcludeGif(this, 1);
	}
	
	private void back() {
		hideInputSoft();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// photo wall result
		if(requestCode == 4097) {
			
			ArrayList<String> selectedPhotos = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
			// Proceeds only when exactly one photo comes back; any other count leaves
			// tempSelectFile unchanged.
			if(selectedPhotos.size() == 1) {
				tempSelectFile =  PhotoWallHelper.openCrop(this, selectedPhotos.get(0), 640, 640);
			}
			
			return;
		}
		
		// crop result
		if(requestCode == 4099) {
			if(resultCode == RESULT_OK) {
				if(tempSelectFile != null) {
					BitmapLoader.executeLocal(tempSelectFile.getAbsolutePath(), coverImg, "type_round_16");
					// Each crop replaces groupImgFile, so the submitted file matches the shown cover.
					groupImgFile = tempSelectFile;
				}
			}
			return;
		}
	}
	
	private void submit() {
		hideInputSoft();
		
		if(groupImgFile == null) {
			Tip.show(this, "还未设置封面图哦~");
			return;
		}
		
		String contentStr = groupDescEditTxt.getText().toString();
		// Fewer than five characters is rejected, so "abcd" fails while "abcde" passes.
		if(contentStr == null || contentStr.length() < 5) {
			Tip.show(this, "群聊不少于5个字哦");
			return;
		}
		
		if(!NetUtil.isConnected(this)) {
			Tip.show(this, "网络不给力，请检查您的网络");
			return;
		}
		
		// Both submit callbacks cancel this dialog before checking whether the screen is
		// finishing, so the dialog is dismissed even if the screen has gone away.
		GmqLoadingDialog.create(this);
		
		TopicGroupCreateModel.OnSubmitCallback onSubmitCallback = new TopicGroupCreateModel.OnSubmitCallback() {
			@Override
			public void onSucc(TopicGroupMineEntity groupEntity, boolean isTopicFocused) {
				GmqLoadingDialog.cancel();
				
				if(isFinishing() || isFinished()) {
					return;
				}
				
				ReportClient.report(TopicGroupCreateActivity.this, "topic_group_create_succ");
				
				Tip.show(TopicGroupCreateActivity.this, "发布成功，一大波蜜蜜正在赶来");
				
				// Records the group in TopicGroupMineModel, then returns a TopicGroupItemEntity
				// under extra_topic_group_item_entity, together with whether the user follows the
				// topic.
				TopicGroupMineModel.getInstance().add(groupEntity);
				
				TopicGroupItemEntity groupItemEntity = new TopicGroupItemEntity(groupEntity.getId());
				groupItemEntity.setTopicGroupEntity(groupEntity.getTopicGroupEntity());
				
				Intent intent = new Intent();
				intent.putExtra("extra_topic_group_item_entity", groupItemEntity);
				intent.putExtra("EXTRA_TOPIC_GROUP_IS_TOPIC_FOCUS", isTopicFocused);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onError(String msg, int ret) {
				GmqLoadingDialog.cancel();
				
				if(isFinishing() || isFinished()) {
					return;
				}
				
				// A server message takes priority; with an empty message, such as the one sent
				// after an upload failure, the tip is chosen from ret.
				if(!TextUtils.isEmpty(msg)) {
					Tip.show(TopicGroupCreateActivity.this, msg);
					return;
				}
				
				GmqTip.showWithRet(TopicGroupCreateActivity.this, ret);
			}
		};
		
		// With no cached id, the model first asks the server for one and reports it through
		// GetGroupIdCallback before uploading. A retry after a later failure takes the else branch
		// with that id.
		if(TextUtils.isEmpty(groupId)) {
			TopicGroupCreateModel.reqGroupIdAndSubmit(this, contentStr, topicId, groupImgFile, new TopicGroupCreateModel.GetGroupIdCallback() {
				@Override
				public void onSucc(String groupId) {
					// Skips storing the id if the screen is closing, but the model continues with
					// the upload and build regardless.
					if(isFinishing() || isFinished()) {
						return;
					}
					
					TopicGroupCreateActivity.this.groupId = groupId;
				}
			}, onSubmitCallback);
		}
		else {
			TopicGroupCreateModel.submitGroup(this, groupId, contentStr, topicId, groupImgFile, onSubmitCallback);
		}
	}
	
	private class OnViewClassClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.topic_group_create_back_btn:
				back();
				break;
			case R.id.topic_group_create_submit_btn:
                submit();
				break;
			case R.id.topic_group_create_cover_img:
			// The delete icon does not clear the cover; like tapping the image, it reopens the
			// photo wall to pick a replacement.
			case R.id.topic_group_create_cover_del_img:
				clickSetCoverImg();
				break;
			}
		}
	}
}

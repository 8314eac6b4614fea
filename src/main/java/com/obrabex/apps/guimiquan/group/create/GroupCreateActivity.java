/*
 * Screen for creating a group: the user enters a name, picks an icon through TakeAndCutPhotoLogic
 * and can switch on the check option. Submitting validates the name and icon, uploads the icon
 * file through UploadPicLogic, and only after the upload succeeds asks GroupCreateLogic to create
 * the group with the returned icon URL, the name and the check flag. Success opens the new group's
 * talk screen and closes this one; three specific failure codes open GroupCreateErrorActivity and
 * other failures show a tip.
 */
package com.obrabex.apps.guimiquan.group.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.TakeAndCutPhotoLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;

public class GroupCreateActivity extends BaseActivity implements View.OnClickListener{
	private GroupCreateLogic logic;
	
	private EditText nameEdt;
	private ImageView iconImg;
	private ToggleButton checkBtn;
	private TextView checkTipsTxt;
	/**
	 * Mirrors the toggle button; setCheckView pushes this value to the button and tip text, and it
	 * is sent as the check flag when the group is created.
	 */
	private boolean isOpenCheck = false;
	/**
	 * Set only in the photo callback, which runs after takeAndCutPhotoLogic exists, so once submit
	 * passes the hadPic check that field is not null.
	 */
	private boolean hadPic = false;
	
	private TakeAndCutPhotoLogic takeAndCutPhotoLogic;
	private UploadPicLogic uploadPicLogic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_create_activity);
		
		logic = new GroupCreateLogic(this);
		// Called once here, before any createGroup call can be made from the UI.
		logic.initLocation();
		uploadPicLogic = new UploadPicLogic(this);
		
		initView();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo helper is only created in addPic, so results arriving before the user has
		// opened the photo picker are not forwarded.
		if (takeAndCutPhotoLogic != null) {
			takeAndCutPhotoLogic.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initView() {
		logic.initHeadIconLayout();
		
		findViewById(R.id.back_layout).setOnClickListener(this);
		
		TextView titleTxt = (TextView) findViewById(R.id.header_title);
		titleTxt.setText("创建闺蜜群");
		
		ImageView rightImg = (ImageView) findViewById(R.id.right_img);
		rightImg.setImageResource(R.drawable.set_create_sussess);
		rightImg.setOnClickListener(this);
		
		checkBtn = (ToggleButton) findViewById(R.id.group_create_check_btn);
		checkBtn.setOnClickListener(this);
		
		checkTipsTxt = (TextView) findViewById(R.id.group_create_check_txt);
		
		iconImg = (ImageView) findViewById(R.id.group_create_icon_img);
		iconImg.setOnClickListener(this);
		
		nameEdt = (EditText) findViewById(R.id.group_create_name_edt);
		
		findViewById(R.id.group_create_root_layout).setOnClickListener(this);
		
		setCheckView();
		
	}
	
	private void setCheckView() {
		if (isOpenCheck) {
			checkBtn.setChecked(true);
			checkTipsTxt.setVisibility(View.VISIBLE);
		} else {
			checkBtn.setChecked(false);
			// INVISIBLE keeps the tip's space in the layout, so the form does not shift when the
			// option is toggled.
			checkTipsTxt.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.right_img:
			submit();
			break;
			
		case R.id.group_create_icon_img:
			addPic();
			break;
			
		case R.id.group_create_check_btn:
			openOrCloseCheck();
			break;
			
		case R.id.group_create_root_layout:
			// Tapping empty space on the screen closes the keyboard.
			GmqUtil.hideSoftInput(this, nameEdt);
			break;
		}
	}
	
	private void addPic() {
		if (takeAndCutPhotoLogic == null) {
			takeAndCutPhotoLogic = new TakeAndCutPhotoLogic(this);
		}
		takeAndCutPhotoLogic.openPhotowall(new TakeAndCutPhotoLogic.IChoosePicCallback() {
			
			@Override
			public void onChoosePicSucc(File picFile) {
				// Only a 200 by 200 thumbnail of the chosen file is shown here; submit uploads the
				// file named by getTempIconFilePath.
				Bitmap bmp = BitmapHelper.getBitmapThumbnails(picFile.getAbsolutePath(), 200, 200);
				iconImg.setImageBitmap(bmp);
				hadPic = true;
			}
		}, 640);
	}
	
	private void submit() {
		final String name = nameEdt.getText().toString().trim();
		// Checks run in order, so with both fields missing only the combined tip is shown; the
		// length rule uses the trimmed name, so "  a  " becomes "a" with length 1 and is rejected.
		if ("".equals(name) && !hadPic) {
			Tip.show(this, "请输入群名称和上传群头像");
			return;
		}
		if ("".equals(name)) {
			Tip.show(this, "请输入群名称");
			return;
		}
		if (!hadPic) {
			Tip.show(this, "请上传群头像");
			return;
		}
		if (name.length() < 2) {
			Tip.show(this, "群名称最少输入2个字哦");
			return;
		}
		// Nothing is sent to create the group until the upload reports success; no failure
		// callback is given here.
		uploadPicLogic.uploadPic(takeAndCutPhotoLogic.getTempIconFilePath(), new UploadPicLogic.UploadPicCallback() {
			
			@Override
			public void uploadPicSucc(String iconUrl) {
				createGroup(iconUrl, name);
			}
		});
	}
	
	private void createGroup(String iconUrl, String name) {
		
		// The loading dialog covers only group creation, not the upload before it.
		GmqLoadingDialog.create(this, "正在创建群…");
		logic.createGroup(iconUrl, name, isOpenCheck, new GroupCreateLogic.CreateGroupCallback() {
			
			@Override
			public void success(GroupInfo groupInfo) {
				GmqLoadingDialog.cancel();
				createGroupSucc(groupInfo);
			}
			
			@Override
			public void fail(int retCode, String msg) {
				GmqLoadingDialog.cancel();
				// Codes 130, 131 and 132 are handed with the server message to
				// GroupCreateErrorActivity, which picks its button text and target from the code;
				// any other failure shows msg, or the generic server error hint when msg is null
				// or empty.
				if (retCode == 130 || retCode == 131 || retCode == 132) {
					Intent intent = new Intent(GroupCreateActivity.this, GroupCreateErrorActivity.class);
					intent.putExtra("intent_key_type", retCode);
					intent.putExtra("intent_key_msg", msg);
					startActivity(intent);
				} else {
					if (msg != null && !msg.equals("")) {
						Tip.show(GroupCreateActivity.this, msg);
					} else {
						Tip.show(GroupCreateActivity.this, R.string.hint_server_error);
					}
				}
			}
		});
	}
	
	private void createGroupSucc(GroupInfo groupInfo) {
		//闯花从
		TalkUserHabitModel.getInstance(this, LoginBusiness.getInstance().getAccount().getUid()).setDelayGroupFlowerShow(groupInfo.getGroupId(), true);
		
		Intent intent = new Intent(this, GroupTalkActivity.class);
		intent.putExtra("group_id", groupInfo.getGroupId());
		intent.putExtra("group_type_init", 0);
		startActivity(intent);
		// Finishing after starting the talk screen means going back from the talk does not return
		// to the create form.
		finish();
	}
	
	private void openOrCloseCheck() {
		isOpenCheck = !isOpenCheck;
		if (isOpenCheck) {
			// Only turning the option on is counted; turning it off records nothing.
			MtaNewCfg.count(this, "v210_group_shenhe", "from_begin");
		}
		setCheckView();
	}
}

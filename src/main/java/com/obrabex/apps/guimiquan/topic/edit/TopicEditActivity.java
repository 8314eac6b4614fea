/*
 * Lets the user create a new topic or edit an existing one by choosing a cover image, writing a
 * description of up to 140 characters and submitting both. The mode comes from the intent extras
 * written by create or edit and is read before the layout is filled in. Choosing a cover takes two
 * activity results: the photo wall pick, then a crop. Submitting runs validation, then an optional
 * upload through TopicEditModel.uploadImage, then TopicEditModel.submit, and finally returns the
 * resulting topic to the caller. The chosen cover path survives activity recreation through
 * onSaveInstanceState and getData.
 */
package com.obrabex.apps.guimiquan.topic.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialogWithTips;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.add.TopicShareModel;
import com.obrabex.libs.common.ui.MaxInputTextWatcher;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public class TopicEditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * True only when launched through edit. It selects the edit endpoint, requires topicEntity,
	 * pre-fills the description and lifts the rule that a cover is required.
	 */
	private boolean isEdit;
	/**
	 * Only used by reportMta to choose the "from" property.
	 */
	private boolean isFromThreads;
	
	private TopicItemEntity topicEntity;
	/**
	 * The crop output file, kept between the photo wall result and the crop result. It becomes
	 * topicImgFile only after the crop returns RESULT_OK.
	 */
	private File tempSelectFile;
	/**
	 * Non-null only once the user has cropped a new cover. It causes an upload on submit and a
	 * leave confirmation on back.
	 */
	private File topicImgFile;
	/**
	 * The title comes from the intent and is never edited here; the content is captured from the
	 * description box when submit is pressed.
	 */
	private String topicTitle, topicContent;
	
	private TextView titleTextView, leftNumTextView, finishBtn;
	private ImageView iconImageView;
	private EditText descEditText;
	private View backImageButton, spaceView;
	
	private SoftInputBusiness softInputBusiness;
	
	private AutoResizeScrollView autoResizeScrollView;
	
	public TopicEditActivity() {
		isEdit = false;
		isFromThreads = false;
	}
    
    /**
     * Starts create mode for a result. On success the caller's onActivityResult receives RESULT_OK
     * with the new topic in the "topic" extra.
     */
    public static void create(
            Activity parentActivity,
            String topicTitle,
            boolean fromThreads,
            int requestCode) {
        Intent call = new Intent(parentActivity, TopicEditActivity.class);
        call.putExtra("topic_title", topicTitle);
        call.putExtra("is_edit", false);
        call.putExtra("from_threads", fromThreads);
        parentActivity.startActivityForResult(call, requestCode);        
    }
    
    /**
     * Counts the statistic event before launching. The topic is read back with
     * getSerializableExtra, so it travels as a Serializable extra.
     */
    public static void edit(
            Activity parentActivity,
            TopicItemEntity topic,
            int requestCode) {
        
        MtaNewCfg.count(parentActivity, "v180_topic_edit");
        
        Intent call = new Intent(parentActivity, TopicEditActivity.class);
        call.putExtra("topic", topic);
        call.putExtra("is_edit", true);
        parentActivity.startActivityForResult(call, requestCode);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: the mode checks below and setViews both depend on isEdit and
		// topicEntity.
		getTopicEntity();
		setContentView(R.layout.activity_circle_edit);
		// Edit mode without an entity closes at once; continuing would make setViews dereference a
		// null topicEntity.
		if (isEdit && topicEntity == null) {
		    finish();
		    return;
		}
		if (!isEdit) {
		    ReportClient.report(this, "circle_edit");
		}
		// Created before the views are wired. showInputSoft and hideInputSoft silently do nothing
		// while it is null.
		softInputBusiness = new SoftInputBusiness(this);
		initViews();
		setViews();
		// Runs last, after iconImageView exists. In edit mode it also runs after setViews has
		// requested the remote cover, so a restored local cover is requested second.
		getData(savedInstanceState);
	}
	
	/**
	 * Restores a cover chosen before the activity was recreated. Only the file path is saved, so
	 * the file must still exist on disk.
	 */
	private void getData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("SAVE_STATE_IMG_FILE_PATH");
            if (path != null) {
                topicImgFile = new File(path);
                BitmapLoader.executeLocal(topicImgFile.getAbsolutePath(), iconImageView, "type_round_16");
            }
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// backClick may show a confirmation dialog, so the back key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Without an intent the defaults stay in place: create mode and a null title.
	 */
	private void getTopicEntity() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		isEdit = intent.getBooleanExtra("is_edit", false);
		if (isEdit) {
			topicEntity = (TopicItemEntity)intent.getSerializableExtra("topic");
			if (topicEntity != null) {
				topicTitle = topicEntity.getTopicTitle();
			}
		} else {
			topicTitle = intent.getStringExtra("topic_title");
			isFromThreads = intent.getBooleanExtra("from_threads", false);
		}
	}
	
	private void initViews() {
	    autoResizeScrollView = (AutoResizeScrollView)findViewById(R.id.scrollView);
	    // The touch listener hides the keyboard whenever the user touches or drags the form.
	    autoResizeScrollView.setOnTouchListener(this);
		titleTextView = (TextView)findViewById(R.id.head_title);
		backImageButton = findViewById(R.id.head_back);
		backImageButton.setOnClickListener(this);
		finishBtn = (TextView)findViewById(R.id.head_right);
		finishBtn.setText("提交");
		finishBtn.setOnClickListener(this);
        iconImageView = (ImageView)findViewById(R.id.circle_edit_icon);
        iconImageView.setOnClickListener(this);
        descEditText = (EditText)findViewById(R.id.circle_edit_desc);
        descEditText.setOnClickListener(this);
        leftNumTextView = (TextView)findViewById(R.id.circle_edit_desc_left_num);
        spaceView = findViewById(R.id.circle_edit_expanding_space);
	}
	
	private void setViews() {
        // Collapses the spacer when the scroll view reports a full scroll and restores it on
        // recovery. The flag swallows the single callback caused by this code's own visibility
        // change, so one toggle cannot trigger the opposite toggle and start a loop.
        autoResizeScrollView.setFullScrollCallback(new AutoResizeScrollView.FullScrollCallback() {
            
            // Set when the space view is toggled here, so the callback caused by that resize is skipped
            private boolean isChangingSize = false;
            
            @Override
            public void onFullScroll() {
                SwitchLogger.i("Mtw", "onFullScroll: isChangingSize=" + isChangingSize);
                if (isChangingSize) {
                    isChangingSize = false;
                    return;
                }
                if (spaceView.getVisibility() != View.GONE) {
                    isChangingSize = true;
                    spaceView.setVisibility(View.GONE);
                    SwitchLogger.d("Mtw", "onFullScroll: GONE");
                }
            }
            
            @Override
            public void onRecover() {
                if (isChangingSize) {
                    isChangingSize = false;
                    return;
                }
                if (spaceView.getVisibility() != View.VISIBLE) {
                    isChangingSize = true;
                    spaceView.setVisibility(View.VISIBLE);
                }
                
            }
            
        });
		titleTextView.setText(topicTitle);
		// Caps the description at 140 characters and shows how many remain; 132 typed characters
		// display "8".
		descEditText.addTextChangedListener(new MaxInputTextWatcher(descEditText, 140, new MaxInputTextWatcher.Callback() {            
            @Override
            public void onTextChanged(String s, int maxInputLength) {
                leftNumTextView.setText(String.valueOf(maxInputLength - s.length()));
            }
            
            @Override
            public void onMaxInputReached(int maxInputLength) {
            }
        }));
		// Create mode stops here. The code below reads topicEntity, which onCreate has already
		// checked is non-null in edit mode.
		if (!isEdit) {
		    return;
		}
		descEditText.setText(topicEntity.getContent());
		Editable etext = descEditText.getText();
		// Places the cursor after the pre-filled text, or at 0 when the text is null.
		descEditText.setSelection(etext == null ? 0 : etext.length());
		// Only displays the existing remote cover. topicImgFile stays null, so no new image is
		// uploaded unless the user picks one.
		BitmapLoader.execute(topicEntity.getTopicImg(), iconImageView, "type_round_16");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			backClick();
			break;
		case R.id.head_right:
			finishClick();
			break;
		case R.id.circle_edit_desc:
		    showInputSoft();
		    break;
		case R.id.circle_edit_icon:
			iconClick();
			break;
		default:
		    break;
		}
	}
	
    public void showInputSoft() {
        if (softInputBusiness == null) {
            return;
        }
        // Focus is requested first so the keyboard attaches to the description box.
        descEditText.requestFocus();
        softInputBusiness.showEditSoftInput(descEditText);
    }
	
    public void hideInputSoft() {
        if (softInputBusiness == null) {
            return;
        }
        softInputBusiness.hideSoftInput(descEditText);
    }
	
	/**
	 * Asks for confirmation only when there is input to lose: a new cover or a non-empty
	 * description. In edit mode the pre-filled description is enough to trigger the dialog. The
	 * dialog's onCancel callback quits; onOk only returns true and leaves the screen open.
	 */
	private void backClick() {
        if (topicImgFile != null || !TextUtils.isEmpty(descEditText.getText())) {
            hideInputSoft();
            GmqAlertDialog dialog = new GmqAlertDialog(this, "是否退出圈子信息编辑页？", "取消", "退出", new GmqAlertDialog.Callback() {
                @Override
                public void onCancel() {
                    quit();
                }
                
                @Override
                public boolean onOk() {
                    return true;
                }
            });
            dialog.show();
        } else {
            quit();
        }
	}
	
    private void quit() {
        hideInputSoft();
        finish();
    }
	
	/**
	 * Checks run in order and the first failure shows a tip and stops. A cover is required in
	 * create mode only, then at least 5 description characters (4 characters stop here), then a
	 * network connection.
	 */
	private void finishClick() {
        hideInputSoft();
        if (!isEdit && topicImgFile == null) {
            Tip.show(this, "请上传圈子封面");
            return;
        } 
        
        topicContent = descEditText.getText().toString();
        if (topicContent == null || topicContent.length() < 5) {
            Tip.show(this, "圈子公告至少输入5个字哦");
            return;
        }
        if (!NetUtil.isConnected(this)) {
            Tip.show(this, "网络不给力，请检查您的网络");
            return;
        }
        // With a new cover, submit receives the upload's image info JSON. Otherwise it receives
        // "", which TopicEditModel fails to parse, so no image parameter is sent.
        if (topicImgFile != null) {
            uploadImg();
        } else {
            submit("");
        }
	}
	
	/**
	 * On failure the dialog closes and a tip shows the error code. The screen stays open and the
	 * user can press submit again.
	 */
	private void uploadImg() {
    	final ProgressDialogWithTips dialog = new ProgressDialogWithTips(this, "开始上传圈子封面");
    	dialog.show();
    	
    	TopicEditModel.uploadImage(this, topicImgFile, new TopicEditModel.UploadImgCallback() {
            
            @Override
            public void onSucc(String imgInfoJson) {
                dialog.dismiss();
                submit(imgInfoJson);
            }
            
            @Override
            public void onProgress(int progress) {
                // A progress value of 42 shows as "(42%)" after the label; %% prints a literal
                // percent sign.
                dialog.setTipStr(String.format("开始上传圈子封面(%d%%)", progress));
                dialog.setProgress(progress);
            }
            
            @Override
            public void onFail(int errorCode) {
                dialog.dismiss();
                Tip.show(TopicEditActivity.this, "图片上传失败，请重试 code=" + errorCode);
            }
        });
    }
	
	/**
	 * The id stays empty in create mode; TopicEditModel sends it only when isEdit is true.
	 */
	private void submit(final String imgInfoJson) {
		GmqLoadingDialog.create(this, "建圈申请提交中");
		String id = "";
		if (topicEntity != null) {
		    id = topicEntity.getId();
		}
		TopicEditModel.submit(getApplicationContext(), imgInfoJson, topicTitle, topicContent, id, isEdit, new TopicEditModel.EditTopicCallback() {
            
            @Override
            public void onSucc(int coin, String topicQRCodeImgUrl, TopicItemEntity topicItemEntity) {
                GmqLoadingDialog.cancel();
                submitSuccess(coin, topicQRCodeImgUrl, topicItemEntity);
            }
            
            @Override
            public void onFail(int code) {
                GmqLoadingDialog.cancel();
                // A negative code gets a fixed failure tip; any other code is passed to
                // GmqTip.showWithRet to pick its own message.
                if (code < 0) {
                    GmqTip.show(TopicEditActivity.this, R.string.fail_tip_create2);
                } else {
                    GmqTip.showWithRet(TopicEditActivity.this, code);
                }
            }
        });
	}
	
	private void iconClick() {
	    hideInputSoft();
        // The photo wall answers through onActivityResult below.
        PhotoWallHelper.openPhotowallExcludeGif(this, 1);
	}
	
	  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 4097 carries the photo wall pick. Exactly one path starts a 640x640 crop
        // into tempSelectFile; any other count is ignored.
        if (requestCode == 4097) {
            ArrayList<String> paths = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
            if (paths.size() == 1) {
                tempSelectFile = PhotoWallHelper.openCrop(this, paths.get(0), 640, 640);
            } 
        }
        // 4099 carries the crop result. A cancelled crop keeps the previous cover and leaves
        // tempSelectFile untouched.
        if (requestCode == 4099 && resultCode == RESULT_OK && tempSelectFile != null) {
            BitmapLoader.executeLocal(tempSelectFile.getAbsolutePath(), iconImageView, "type_round_16");
            topicImgFile = tempSelectFile;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * In create mode this stores the QR image URL under the current uid and topic id, marks the
	 * topic as shareable and opens the verifying tip screen. Both modes then return the topic
	 * under "topic" with RESULT_OK and close. Any exception, such as a null topic in create mode,
	 * shows a network tip instead, and the screen stays open.
	 */
	private void submitSuccess(int coin, String topicQRCodeImgUrl, final TopicItemEntity topicItemEntity) {
	    try {
	        if (isEdit) {
	            Tip.show(this, "修改圈子成功");
	        }
	        if (!isEdit) {
	            ReportClient.report(this, "circlel_create_succ");
	            
	            SharedPerferencesUtils.initPerferencesUtils(getApplicationContext()).saveTopicShareQRImgUrl(MineInfoModel.instance().getUid(), topicItemEntity.getId(), topicQRCodeImgUrl);
	            TopicShareModel.setHasShare(getApplicationContext(), topicItemEntity.getId(), 1);
	            TopicVerifyingTipActivity.start(this);
	        }
	        reportMta();
	        ActivityUtil.hideInputPanel(TopicEditActivity.this);
	        Intent result = new Intent();
	        result.putExtra("topic", topicItemEntity);
	        setResult(RESULT_OK, result);
	        quit();
	    } catch (Exception e) {
	        e.printStackTrace();
	        Tip.show(this, "网络不给力，请重试");
	    }
    }
	
    /**
     * Counted for creations only; "from" tells a launch from threads apart from other launches.
     */
    private void reportMta() {
        if (isEdit) {
            return;
        }
        
        Properties properties = new Properties();
        properties.put("from", isFromThreads ? "newpost" : "homepage");
        MtaNewCfg.count(this, "v180_post_huati", properties);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching or dragging the scroll view hides the keyboard; the events still reach the
        // scroll view.
        switch (event.getAction()) {
        // Returning false leaves the event unconsumed, so scrolling still works.
        case MotionEvent.ACTION_DOWN: 
        case MotionEvent.ACTION_MOVE:
            hideInputSoft(); 
            return false;
        default: 
        }
        return false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cover path is saved here; the description and other view state are saved by the
        // superclass.
        if (topicImgFile != null) {
            outState.putString("SAVE_STATE_IMG_FILE_PATH", topicImgFile.getAbsolutePath());
        }
    }
}

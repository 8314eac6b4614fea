/*
 * Edits and submits a video post: it takes a VideoPostEntity from its launch Intent, shows the
 * video's cover image, and lets the user pick a required topic, toggle location, @-mention friends
 * (blocked while anonymous) and type up to 5000 characters with an emoji panel. The topic picker,
 * friend picker and cover editor are started for result, and onActivityResult writes their answers
 * into _postEntity and the fields that checkAndSubmit later reads. checkAndSubmit checks length
 * and topic, builds a ThreadsEntity and hands it to ThreadsIndexLogic once the login and network
 * checks pass. A temporary slice directory is cleared both when the page is created and when it is
 * destroyed.
 */
package com.obrabex.apps.guimiquan.threads.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.threads.text.ThreadsIndexLogic;
import com.obrabex.apps.guimiquan.threads.topic.AddThreadsCommand;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.video.VideoPostEntity;
import com.obrabex.apps.guimiquan.video.VideoPreviewEditActivity;
import com.obrabex.apps.guimiquan.video.VideoStorageUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoPublishActivity extends BaseActivity{
	private View _contentView;
	//title
	private ImageButton _submitImgBtn;
	//location
	private TextView _locationTxt;
	/**
	 * True while the user wants a location attached; a located _vLocation is only sent when this
	 * is also true.
	 */
	private boolean _isLocationSelected = false;
	/**
	 * Cached result of the last successful locate, reused when location is switched back on.
	 */
	private VLocation _vLocation;
	//topic
	private TextView _topicTxt, _topicTipsTxt;
	//input
	private SmileEditText _inputText;
	private ImageView _faceStateImg;
	private ImageView _atFriendImg;
	private TextView _atFriendNumTxt;
	private CheckBox _anonymousChb;
	//内容最大可输入长度提示
	private TextView _inputLimitTxt;
	//post video
	private ImageView _videoPreImg;
	// @好友
	private ArrayList<String> _atFriendList;
	
	/**
	 * Shared post state: onActivityResult writes the topic and preview path into it, and exit
	 * paths clear it.
	 */
	private VideoPostEntity _postEntity;
	/**
	 * Set when the entity already carried a topic on arrival; reportPost then reports
	 * "circle_pick" as "no".
	 */
	private boolean _isComeWithTopic = false;
	
	//login
	private LoginBusiness _loginBusiness;
	
	//inputmethod
	private SoftInputBusiness _softInputBusiness;
	private FrameLayout _panelLayout, _faceLayout;
	private ViewPager _faceViewPager;
	
	/**
	 * Set by startFromCommit; it makes back/exit ask for confirmation and return result code 512
	 * instead of finishing silently.
	 */
	private boolean _isFromCommit;
	
	private ClickListener _clickListener = new ClickListener();
	
	public static void startForResult(Activity activity, VideoPostEntity postEntity, int requestCode){
		Intent intent = new Intent(activity, VideoPublishActivity.class);
		intent.putExtra("video_post_entity", postEntity);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void startFromCommit(Activity activity, VideoPostEntity postEntity, int requestCode){
	    Intent intent = new Intent(activity, VideoPublishActivity.class);
	    intent.putExtra("video_post_entity", postEntity);
	    intent.putExtra("is_from_commit", true);
	    activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		_contentView = LayoutInflater.from(this).inflate(R.layout.video_publish_activity, null);
		setContentView(_contentView);
		
		// Bad or missing launch data ends the page at once with RESULT_OK, before any view is
		// looked up.
		if (!initDataFromIntent()) {
			setResult(Activity.RESULT_OK);
			finish();
			GmqTip.show(this, "出错了");
		} else {
		    _loginBusiness = new LoginBusiness(this);
		    // Clears leftover slices before editing starts; onDestroy repeats this on the way out.
		    VideoStorageUtil.clearSliceDir(this);
	        initView();
	        
	        ReportClient.report(this, "article_video_edit");
		}
	}
	
	@Override
	protected void onPause(){
	    super.onPause();
	    hideAllInputMethod();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        switch (keyCode) {
        // Back is always consumed here, so leaving goes through exitAndClear and never straight
        // through super.
        case KeyEvent.KEYCODE_BACK:
            exitAndClear();
            handled = true;
            break;
        }
        
        if (handled) {
            return handled;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        //选择Topic
		if(requestCode == PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE && resultCode == RESULT_OK) {
			String topicTitle = data.getStringExtra("topic_title");
			String topicId = data.getStringExtra("topic_id");
			// A pick missing either the id or the title is ignored, leaving the previous topic and
			// submit icon as they were.
			if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(topicTitle)) {
				return;
			}
			// Switches the submit icon from its disabled look to enabled, now that a topic exists.
			_submitImgBtn.setImageResource(R.drawable.titlebar_submit_img);
			_postEntity.setTopicInfo(topicId, topicTitle);
			setTopicInfo(topicTitle);
		}
		// @好友
		else if(requestCode == PostConstant.AT_FREINDS_REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bundleResult = data.getExtras();
				if (bundleResult != null) {
					ArrayList<String> friendList = bundleResult.getStringArrayList("at_friends_list");
					if (friendList != null) {
						showFriendList(friendList);
					}
				}
			}
		}
		else {
			//edit preview
			if(requestCode == 1 && resultCode == RESULT_OK){
			    //预览完成后的文件更新
		        String filePath = data.getStringExtra("file_path");
		        if(!TextUtils.isEmpty(filePath)){
		            _postEntity.setPreviewPath(filePath);
		            setVideoPreviewFile(filePath);
		        }
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    private boolean initDataFromIntent(){
		_isFromCommit = getIntent().getBooleanExtra("is_from_commit", false);
		_postEntity = (VideoPostEntity) getIntent().getSerializableExtra("video_post_entity");
	    // A post whose video did not succeed is refused, so onCreate finishes with an error tip.
	    if (_postEntity == null || !_postEntity.isVideoSucc()) {
            return false;
        }
	    
	    // Both id and title must be non-empty to count as arriving with a topic.
	    if (!TextUtils.isEmpty(_postEntity.getTopicId()) && !TextUtils.isEmpty(_postEntity.getTopicString())) {
            _isComeWithTopic = true;
        }
	    
	    return true;
	}
    
    /**
     * initInputView must run after the others only in that it looks up _inputText itself (via
     * initInputMethod) before attaching the length watcher.
     */
    private void initView(){
        initTitleView();
        initVideoPreview();
        initTopicView();
        initLocationView();
        initInputView();
	}
    
    private void initTitleView(){
        findViewById(R.id.back_layout).setOnClickListener(_clickListener);
        findViewById(R.id.back_txt).setOnClickListener(_clickListener);
        
        _submitImgBtn = (ImageButton) findViewById(R.id.title_post_btn);
        _submitImgBtn.setOnClickListener(_clickListener);
        // The button stays clickable while it looks disabled; checkAndSubmit then sends the user
        // to topic selection.
        if(TextUtils.isEmpty(_postEntity.getTopicString())){
            _submitImgBtn.setImageResource(R.drawable.titlebar_submit_img_disable);
        }
    }
    
    private void initVideoPreview(){
        _videoPreImg = (ImageView) findViewById(R.id.video_post_preivew_img);
        setVideoPreviewFile(_postEntity.getPreviewpath());
        _videoPreImg.setOnClickListener(_clickListener);
    }
    
    private void setVideoPreviewFile(String fileUri){
        File file = new File(fileUri);
        // A missing cover file only shows a tip; the image view keeps whatever it showed before.
        if(!file.exists()){
            GmqTip.show(this, "选择视频封面失败");
        }else{
            Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
            _videoPreImg.setImageBitmap(bitmap);
        }
    }
    
    private void initLocationView(){
    	_locationTxt = (TextView) findViewById(R.id.location_txt);
    	_locationTxt.setOnClickListener(_clickListener);
    	
    	setLocation();
	}
    
    private void setLocation(){
    	if (_vLocation != null) {
			// A cached location is shown right away with no new locate request.
			_isLocationSelected = true;
			_locationTxt.setText(_vLocation.getCity() + _vLocation.getDistrit());
		} else {
			// The flag is set before the locate finishes, so a later failure still leaves location
			// selected with _vLocation null, and checkAndSubmit then sends no location.
			_isLocationSelected = true;
    		_locationTxt.setText(R.string.score_location);
    		
    		LocationManager.getInstance().locate(new LocationManager.CallBack() {
				
				@Override
				public void onSucc(VLocation location) {
					if (!location.isSucc()) {
						locatedFail();
					} else {
						_vLocation = location;
						// The label is updated only if the user has not switched location off
						// meanwhile and the page is still alive.
						if (_isLocationSelected && !isFinishing() && !isFinished()) {
							_locationTxt.setText(_vLocation.getCity() + _vLocation.getDistrit());
						}
					}
				}
				
				@Override
				public void onFail() {
					locatedFail();
				}
				
			});
		}
    }
    
    private void locatedFail() {
    	if (!isFinishing() || !isFinished()) {
    		_locationTxt.setText(getString(R.string.score_location_fail));
		}
    }
    
    private void initTopicView(){
    	_topicTxt = (TextView) findViewById(R.id.topic_txt);
    	_topicTipsTxt = (TextView) findViewById(R.id.topic_tips_txt);
    	findViewById(R.id.topic_layout).setOnClickListener(_clickListener);
    	
    	setTopicInfo(_postEntity.getTopicString());
    }
    
    private void setTopicInfo(String topicTitle){
    	if (TextUtils.isEmpty(topicTitle)) {
    		// With no topic, the label prompts for one and the tip text marks it as required.
    		_topicTxt.setText(R.string.post_select_topic_prompt);
    		_topicTipsTxt.setText("(必选)");
		}else{
			_topicTxt.setText(topicTitle);	
			int color = getResources().getColor(R.color.color_8);
			// Colours the whole title, from index 0 to its length.
			GmqUtil.setTextColor(_topicTxt, color, 0, topicTitle.length());
			_topicTipsTxt.setText("");
		}
    }
    
    private void initInputView(){
    	initInputMethod();
    	
    	_faceStateImg = (ImageView) findViewById(R.id.face_state_img);
    	_atFriendImg = (ImageView) findViewById(R.id.at_friend_img);
    	_atFriendNumTxt = (TextView) findViewById(R.id.at_friend_num_text);
    	_anonymousChb = (CheckBox) findViewById(R.id.anonymous_chb);
    	_inputLimitTxt = (TextView) findViewById(R.id.content_cansend_num_txt);
    	// The counter starts at the full allowance; the watcher below lowers it as the user types.
    	int maxLen = 5000;
    	_inputLimitTxt.setText(maxLen+"");
    	
    	_faceStateImg.setOnClickListener(_clickListener);
    	_atFriendImg.setOnClickListener(_clickListener);
    	_anonymousChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Turning anonymous on with friends already mentioned asks first; cancelling
					// unchecks the box again, which runs this listener once more with false.
					if(null!=_atFriendList&&_atFriendList.size()>0){
						clearAtFriend();
					}
				}
				// The @ button is disabled as soon as the box is checked, before the confirm
				// dialog is answered.
				if (isChecked) {
					_atFriendImg.setEnabled(false);
				}else {
					_atFriendImg.setEnabled(true);
				}
			}
		});
    	
    	_inputText.addTextChangedListener(new EditTextWatcher(5000, new EditTextWatcher.Callback(){

			@Override
			public void onMaxLength(String subString, int cansendLength) {
				// Replaces the text with the cut-down string and moves the cursor to its end, so
				// typing past 5000 characters never keeps the extra text.
				_inputText.showText(subString);
				_inputText.setSelection(subString.length());
				Tip.show(VideoPublishActivity.this, getString(R.string.post_text_too_long));
				_inputLimitTxt.setText(cansendLength+"");
			}

			@Override
			public void onInput(String content, int cansendLength) {
				_inputLimitTxt.setText(cansendLength+"");
			}
    		
    	}));
    }
    
    private void clearAtFriend(){
        new GmqAlertDialog(this, "匿名发表将取消@好友", "确定", "取消", new GmqAlertDialog.Callback(){

			@Override
			public boolean onOk() {
				// Passing null clears the list and resets the count badge and icon.
				showFriendList(null);
				return false;
			}

			@Override
			public void onCancel() {
				_anonymousChb.setChecked(false);
			}
        	
        }).show();
    }
    
    private void showFriendList(ArrayList<String> friendList) {
		_atFriendList = friendList;
		// Null and empty lists are treated the same: the badge is hidden and the unselected icon
		// shown.
		if (null != _atFriendList && _atFriendList.size() > 0) {
			_atFriendNumTxt.setVisibility(View.VISIBLE);
			_atFriendNumTxt.setText(_atFriendList.size() + "");
			_atFriendImg.setImageResource(R.drawable.at_friend_selected_img);
		}else {
			_atFriendNumTxt.setVisibility(View.GONE);
			_atFriendImg.setImageResource(R.drawable.at_friend_unselected_img);
		}
	}

    private void initInputMethod() {
		_softInputBusiness = new SoftInputBusiness(this);
		_panelLayout = (FrameLayout) findViewById(R.id.input_panel_layout);
		_faceLayout = (FrameLayout) findViewById(R.id.input_face_layout);
		_faceViewPager = (ViewPager) findViewById(R.id.input_face_viewpager);
		_inputText = (SmileEditText) findViewById(R.id.input_et);
		_inputText.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text box closes the emoji panel and brings the keyboard back;
				// returning false lets the box still handle the touch itself.
				_panelLayout.setVisibility(View.GONE);
				_faceLayout.setVisibility(View.GONE);
				_softInputBusiness.showEditSoftInput(_inputText);
				return false;
			}
		});

		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.face_view_pages_dot_layout);
		FaceGridView faceGridView = new FaceGridView(this, _inputText,
				dotLayout, _faceViewPager);
		faceGridView.setLineNum(4);
		int max_text_length = 5000;
		faceGridView.setMax_text_length(max_text_length);
		faceGridView.initFace();

		if (_contentView instanceof DetectKeyboardLayout) {
			((DetectKeyboardLayout) _contentView)
					.setCallback(new DetectKeyboardLayout.Callback() {

						@Override
						public void onKeyboardShow(int keyboardHeight) {
							// If any child of the panel is showing (such as the emoji grid), the
							// panel is left as it is so the keyboard cannot resize or hide it.
							for (int i = 0; i < _panelLayout.getChildCount(); i++) {
								if (_panelLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
									return;
								}
							}

							// Sizing the panel to the keyboard height reserves the same space, so
							// switching from keyboard to emoji grid does not make the layout jump.
							_panelLayout.getLayoutParams().height = keyboardHeight;
							_panelLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onKeyboardHide() {
							for (int i = 0; i < _panelLayout.getChildCount(); i++) {
								if (_panelLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
									return;
								}
							}
							_panelLayout.setVisibility(View.GONE);
						}

					});
		}
	}
    
    private void onLocationSelected(){
    	// Acts as a toggle: a selected location is dropped and the prompt text shown; otherwise
    	// setLocation reuses the cached location or locates again.
    	if (_isLocationSelected) {
			_isLocationSelected = false;
			_locationTxt.setText("点击添加地理位置");
		} else {
			setLocation();
		}
    }
    
    private void checkAndSubmit(){
    	MtaNewCfg.count(this, "v330_postedit_sendclick", "video");
    	hideAllInputMethod();
    	String postMsg = _inputText.getText().toString().trim();
		// Checked on the trimmed text, so surrounding spaces do not count toward the 5000 limit.
		if (postMsg.length() > 5000) {
			Tip.show(this, R.string.post_text_too_long);
			return;
		}
		// A missing topic does not fail the submit; it opens topic selection, and the user must
		// press submit again afterwards.
		if (TextUtils.isEmpty(_postEntity.getTopicId()) || TextUtils.isEmpty(_postEntity.getTopicString())) {
			selecteTopic();
			return;
		}
		
		VLocation location = null;
		if (_isLocationSelected && _vLocation != null) {
			location = _vLocation;
		}
		List<String> atFriendList = null;
		// Mentions are dropped when posting anonymously, even if a list is still held.
		if (!_anonymousChb.isChecked()) {
			if (_atFriendList != null && _atFriendList.size() > 0) {
				atFriendList = _atFriendList;
			}
		}
		
		ThreadsEntity threadsEntity = new ThreadsEntity(_postEntity, _postEntity.getTopicId(), _postEntity.getTopicString(),
				_anonymousChb.isChecked(), location, atFriendList,
				postMsg, _postEntity.getFrom());
		
		// The entity is already built here, but nothing is sent unless the user is logged in and
		// the network is connected.
		if (!_loginBusiness.isLogon()) {
			Tip.show(this, R.string.isploading);
			return;
		}
		
		if(!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.net_not_available);
			return;
		}
		
		ThreadsIndexLogic.getInstance().submitThreads(this, threadsEntity, null);
		
		reportPost();
    }
    
    private void reportPost() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "video");
		if (_isComeWithTopic) {
			params.put("circle_pick", "no");
		} else {
			params.put("circle_pick", "yes");
		}
		ReportClient.report(this, "article_submit", params);
	}
    
    private void selecteTopic(){
    	hideAllInputMethod();
    	Intent intent = new Intent(this,ThreadsTopicSearchActivity.class);
		// The current text is passed along as "content_key"; the AddThreadsCommand decides what
		// happens when a topic is picked on the search page.
		String content = _inputText.getText().toString();
		intent.putExtra("content_key", content);
		intent.putExtra("command_key", new AddThreadsCommand());
		startActivityForResult(intent, PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE);
    }
    
    private void changeInputState(){
    	// Toggles between the emoji grid and the keyboard: an open grid is closed and the keyboard
    	// shown, otherwise the grid is opened.
    	if (_faceLayout.getVisibility() == View.VISIBLE) {
			_faceLayout.setVisibility(View.GONE);
			_softInputBusiness.showEditSoftInput(_inputText);
		} else {
			showFaceLayout();
		}
    }
    
    private void showFaceLayout(){
    	_panelLayout.setVisibility(View.VISIBLE);
		_faceLayout.setVisibility(View.VISIBLE);
		_softInputBusiness.hideSoftInput(this);
		showAndResizePanelIfNeed();
    }
    
    private void showAndResizePanelIfNeed() {
		Handler handler = new Handler();
		// Runs 600 ms later, after the keyboard has had time to close, to size the panel and make
		// sure it is visible.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				resizePanelLayoutIfNeed();
				_panelLayout.setVisibility(View.VISIBLE);
			}
		}, 600);
	}

    private void resizePanelLayoutIfNeed() {
		int faceLayoutMinHeight = getResources().getDimensionPixelSize(R.dimen.input_face_layout_min_hight);
		// Layout heights of WRAP_CONTENT (-2) or MATCH_PARENT (-1) are negative, so they are also
		// replaced by the minimum height from resources.
		if (_panelLayout.getLayoutParams().height < faceLayoutMinHeight) {
			_panelLayout.getLayoutParams().height = faceLayoutMinHeight;
			_panelLayout.requestLayout();
			_panelLayout.invalidate();
		}
	}
    
    private void hideAllInputMethod(){
    	// View hiding is skipped when the panel views have not been looked up yet.
    	if(null!=_faceLayout){
			_panelLayout.setVisibility(View.GONE);
			_faceLayout.setVisibility(View.GONE);
		}
    	_softInputBusiness.hideSoftInput(this);
    }
    
    private void goAtFriend(){
		if (_anonymousChb.isChecked()) {
			GmqTip.show(this, "匿名无法@好友");
		}else {
			Intent intent = new Intent(this, MineAtFriendsIndexActivity.class);
			// An existing list is passed in so the friend picker can open with those friends
			// already chosen.
			if (null != _atFriendList && _atFriendList.size()>0) {
				Bundle extras = new Bundle();
				extras.putStringArrayList("at_friends_list", _atFriendList);
				intent.putExtras(extras);
			}
			startActivityForResult(intent, PostConstant.AT_FREINDS_REQUEST_CODE);
		}
	}
    
    private void selectedPreview(){
        Intent intent = new Intent(this, VideoPreviewEditActivity.class);
        intent.putExtra("video_file", _postEntity.getVideoPaht());
        intent.putExtra("video_time", _postEntity.getRecordTime());
        startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onDestroy(){
        Handler handler = new Handler();
        // Posting defers the slice cleanup until after the current message has been handled,
        // rather than running it during destroy.
        handler.post(new Runnable(){

            @Override
            public void run() {
                VideoStorageUtil.clearSliceDir(VideoPublishActivity.this);
            }
            
        });
        super.onDestroy();
    }
    
    private void exitAndClear(){
        hideAllInputMethod();
        // Pages opened with startFromCommit confirm before leaving; other pages clear the entity
        // and finish with no result set.
        if(_isFromCommit){
            showExitTipsDialog();
        }else{
            _postEntity.clear();
            finish();
        }
    }
    
    private void showExitTipsDialog(){
        new GmqAlertDialog(this, getString(R.string.exit_edit_tips), getString(R.string.confirm_exit), getString(R.string.continue_edit), new GmqAlertDialog.Callback(){

            @Override
            public boolean onOk() {
                _postEntity.clear();
                // The caller receives result code 512 from this confirmed exit, not RESULT_OK.
                setResult(512);
                finish();
                return false;
            }

            @Override
            public void onCancel() {
                
            }
            
        }).show();
    }
    
    private class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    exitAndClear();
                break;
                // The back text only closes the keyboard and emoji panel; only the back layout
                // leaves the page.
                case R.id.back_txt:
                    hideAllInputMethod();
                break;
                case R.id.location_txt:
                    onLocationSelected();
                break;
                case R.id.topic_layout:
                    selecteTopic();
                break;
                case R.id.video_post_preivew_img:
                    selectedPreview();
                break;
                case R.id.title_post_btn:
                    checkAndSubmit();
                break;
                case R.id.face_state_img:
                    changeInputState();
                break;
                case R.id.at_friend_img:
                    goAtFriend();
                break;
            }
            
        }
        
    }

}

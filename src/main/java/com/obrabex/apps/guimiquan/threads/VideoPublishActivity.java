/*
 * Gathers a caption, topic, location, @-friend list and anonymity choice for a recorded video,
 * then hands them to ThreadsIndexLogic as a ThreadsEntity. The static start method packs the video
 * paths, size, rotation flag, topic and origin into intent extras, and onCreate reads them back
 * before the init methods wire up the views. Topic picking and friend picking run in other screens
 * and come back through onActivityResult under request codes 1006 and 1005. Fields such as
 * _isLocationSelected, _vLocation, _atFriendList and the topic id and title are state shared by
 * those callbacks and read by checkAndSubmit. Leaving through back asks for confirmation and then
 * deletes the video and cover files.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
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
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.threads.topic.AddThreadsCommand;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPublishActivity extends BaseActivity {

    /**
     * These width, height and rotation keys are private, so from outside these extras can only be
     * set through start.
     */
    private static final String INTENT_INT_VIDEO_WIDTH = "video_width";
    private static final String INTENT_INT_VIDEO_HEIGHT = "video_height";
    private static final String INTENT_BOOLEAN_VIDEO_ROTATION = "video_rotation";
    
    /**
     * Public keys for the video and cover file paths; exiteAndClear deletes the files these paths
     * name once the user confirms discarding.
     */
    public static final String INTENT_VIDEO_PATH = "video_path";
    public static final String INTENT_VIDEO_PREVIEW_PATH = "video_preview_path";
    
    private SmileEditText _inputText;
    private boolean _isRotation;
    private String _videoPreview;
    private String _videoFile;
    private int _videoWidth;
    private int _videoHeight;
    private ImageView _videoPreImg;
    private TextView _locationTxt;
    private TextView _topicTxt;
    private TextView _topicTipsTxt;
    private ImageView _faceStateImg;
    private TextView _inputLimitTxt;
    private FrameLayout _faceLayout;
    private ViewPager _faceViewPager;
    private SoftInputBusiness _softInputBusiness;
    private LoginBusiness _loginBusiness;
    
    /**
     * Whether the location goes into the post; onLocationSelected toggles it, setLocation sets it
     * true, and the asynchronous locate callback reads it before touching the label.
     */
    private boolean _isLocationSelected = false;
    /**
     * Last successful location result, kept so that turning location back on can show it without
     * locating again.
     */
    private VLocation _vLocation;
    
    private ImageView _atFriendImg;
    private TextView _atFriendNumTxt;
    /**
     * Friend ids returned by the friend picker; null or empty means none, and checkAndSubmit only
     * passes them on when anonymity is off.
     */
    private ArrayList<String> _atFriendList;
    
    private CheckBox _anonymousChb;
    
    private String _topicTitle;
    private String _topicId;
    /**
     * Origin of the post, read from "post_from_key" with a default of 1; only the value 2 makes
     * initDataFromIntent keep the topic passed to start.
     */
    private int _from = 0;
    
    /**
     * Caption length limit shared by the text watcher, the face grid and the submit check; the
     * counter label starts at this value.
     */
    private static final int MAX_INPUT = 140;
    
    private ClickListener _clickListener = new ClickListener();

    /**
     * The topic id and title are always put into the intent, but initDataFromIntent only reads
     * them back when from is 2.
     */
    public static void start(Activity activity, String videoFile, String videoPreviewFile,
            boolean isRotated, int videoWidth, int videoHeight, String topicId, String topicTitle, int from) {
        Intent intent = new Intent(activity, VideoPublishActivity.class);
        intent.putExtra(INTENT_VIDEO_PATH, videoFile);
        intent.putExtra(INTENT_VIDEO_PREVIEW_PATH, videoPreviewFile);
        intent.putExtra(INTENT_BOOLEAN_VIDEO_ROTATION, isRotated);
        intent.putExtra(INTENT_INT_VIDEO_HEIGHT, videoHeight);
        intent.putExtra(INTENT_INT_VIDEO_WIDTH, videoWidth);
        intent.putExtra("threads_topic_id_key", topicId);
        intent.putExtra("threads_topic_title_key", topicTitle);
        intent.putExtra("post_from_key", from);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threads_video_publish);
        
        // Used only by checkAndSubmit, to refuse submitting when no user is logged in.
        _loginBusiness = new LoginBusiness(this);
        
        // Intent data must be read before initView, because initVideoPreview and initTopicView
        // render the cover path and topic read here.
        initDataFromIntent();
        initView();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Hides the face panel and soft keyboard whenever the screen leaves the foreground.
        hideAllInputMethod();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back is consumed and sent to the same discard confirmation as the back button, so the
        // key alone never closes the screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exiteAndClear();
            ret = true;
        }else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // 1006 is the topic search started by selecteTopic; the returned id and title replace the
        // current topic.
        if(requestCode == 1006 && resultCode == RESULT_OK) {
            String topicTitle = data.getStringExtra("topic_title");
            String topicId = data.getStringExtra("topic_id");
            setTopicInfo(topicId, topicTitle);
        }else if(requestCode == 1005 && resultCode == RESULT_OK) {
            if(data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    ArrayList<String> newFriendList = extras.getStringArrayList("at_friends_list");
                    if(newFriendList != null) {
                        showFriendList(newFriendList);
                    }
                }
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void exiteAndClear() {
        hideAllInputMethod();
        
        // Confirming deletes the recorded video and its cover file before finishing; cancelling
        // leaves the files and the screen as they are.
        new GmqAlertDialog(this, "是否放弃发帖？", "确定", "取消" , new GmqAlertDialog.Callback(){

            @Override
            public boolean onOk() {
                File videoFile = new File(_videoFile);
                if(videoFile.exists()) {
                    videoFile.delete();
                }
                
                File videoPreFile = new File(_videoPreview);
                if(videoPreFile.exists()) {
                    videoPreFile.delete();
                }
                VideoPublishActivity.this.finish();
                return false;
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    private void initDataFromIntent() {
        // With the default of 1 the topic fields stay null and the topic row shows its default
        // prompt; with 2 the topic chosen before recording is kept.
        _from = getIntent().getIntExtra("post_from_key", 1);
        if(_from == 2) {
            _topicTitle = getIntent().getStringExtra("threads_topic_title_key");
            _topicId = getIntent().getStringExtra("threads_topic_id_key");
        }
        
        _videoFile = getIntent().getStringExtra(INTENT_VIDEO_PATH);
        _videoPreview = getIntent().getStringExtra(INTENT_VIDEO_PREVIEW_PATH);
        // Width and height fall back to 0 and rotation to false when the extras are missing.
        _videoHeight = getIntent().getIntExtra(INTENT_INT_VIDEO_HEIGHT, 0);
        _videoWidth = getIntent().getIntExtra(INTENT_INT_VIDEO_WIDTH, 0);
        _isRotation = getIntent().getBooleanExtra(INTENT_BOOLEAN_VIDEO_ROTATION, false);
    }
    
    /**
     * initInputView runs initInputMethod, which creates _softInputBusiness and _inputText;
     * hideAllInputMethod and checkAndSubmit rely on both.
     */
    private void initView() {
        initTitleView();
        initVideoPreview();
        initTopicView();
        initLocationView();
        initInputView();
    }
    
    private void initTitleView() {
        findViewById(R.id.video_publish_imb_back).setOnClickListener(_clickListener);
        findViewById(R.id.video_publish_btn_submit).setOnClickListener(_clickListener);
        // Tapping the title only closes the face panel and keyboard.
        findViewById(R.id.video_publish_title).setOnClickListener(_clickListener);
    }

    private void initVideoPreview() {
        _videoPreImg = (ImageView)findViewById(R.id.video_publish_img_preview);
        setVideoPreviewFile(_videoPreview);
    }

    /**
     * When the cover file is missing a tip is shown and the preview stays empty; otherwise the
     * file is decoded through BitmapUtil.getSuitableBitmap.
     */
    private void setVideoPreviewFile(String fileUri) {
        File file = new File(fileUri);
        if(!file.exists()) {
            GmqTip.show(this, "选择视频封面失败");
        }else {
            Bitmap bitmap = BitmapUtil.getSuitableBitmap(file);
            _videoPreImg.setImageBitmap(bitmap);
        }
    }

    private void initLocationView() {
        _locationTxt = (TextView)findViewById(R.id.video_publish_txt_location);
        _locationTxt.setOnClickListener(_clickListener);
        setLocation();
    }
    
    /**
     * With a cached location the label shows city plus district at once; without one it shows the
     * post_location_ing_text string and starts an asynchronous locate. Both branches mark the
     * location as selected.
     */
    private void setLocation() {
        if(_vLocation != null) {
            _isLocationSelected = true;
            _locationTxt.setText(_vLocation.getCity() + _vLocation.getDistrit());
        }else {
            _isLocationSelected = true;
            _locationTxt.setText(R.string.post_location_ing_text);
            LocationManager.getInstance().locate(new LocationManager.CallBack(){

                @Override
                public void onSucc(VLocation vLocation) {
                    // A result that reports failure is handled the same way as onFail.
                    if(!vLocation.isSucc()) {
                        locatedFail();
                        return;
                    }
                    // The result is cached even when the label is left alone, so a later toggle
                    // back on can show it straight away.
                    _vLocation = vLocation;
                    
                    // The label is left unchanged if the user turned location off during locating
                    // or the activity is closing.
                    if(!_isLocationSelected 
                            || isFinishing() 
                            || isFinished()) 
                    {
                        return;
                    }
                    _locationTxt.setText(_vLocation.getCity()
                            + _vLocation.getDistrit());
                }

                @Override
                public void onFail() {
                    locatedFail();
                }
                
            });
        }
    }
    
    private void locatedFail() {
        if(isFinishing() 
                && isFinished())
        {
            return;
        }
        _locationTxt.setText(getString(R.string.post_location_uncheck));
    }
    
    private void initTopicView() {
        _topicTxt = (TextView)findViewById(R.id.video_publish_txt_topic);
        _topicTipsTxt = (TextView)findViewById(R.id.video_publish_txt_topic_tips);
        findViewById(R.id.video_public_layout_topic).setOnClickListener(_clickListener);
        
        setTopicInfo(_topicId, _topicTitle);
    }
    
    /**
     * An empty title counts as no topic: the default prompt and a hint are shown. Otherwise the
     * whole title, from 0 to its length, is coloured with R.color.primary and the hint is cleared.
     * checkAndSubmit needs both id and title to be non-empty.
     */
    private void setTopicInfo(String topicId, String topicTitle) {
        _topicId = topicId;
        _topicTitle = topicTitle;
        if(TextUtils.isEmpty(_topicTitle)) {
            _topicTxt.setText(R.string.threads_topic_default_tips);
            _topicTipsTxt.setText("(必选)");
        }else {
            _topicTxt.setText(topicTitle);
            int color = getResources().getColor(R.color.primary);
            GmqUtil.setTextColor(_topicTxt, color, 0, topicTitle.length());
            _topicTipsTxt.setText("");
        }
        
    }

    private void initInputView() {
        initInputMethod();
        _faceStateImg = (ImageView)findViewById(R.id.video_publish_img_face);
        
        _atFriendImg = (ImageView)findViewById(R.id.video_publish_img_at_friends);
        _atFriendNumTxt = (TextView)findViewById(R.id.video_publish_txt_at_friends_num);
        
        _anonymousChb = (CheckBox)findViewById(R.id.video_publish_chb_anonymous);
        _inputLimitTxt = (TextView)findViewById(R.id.video_publish_text_limit);
        // The counter starts at MAX_INPUT and is then rewritten with whatever number the watcher
        // reports.
        _inputLimitTxt.setText("" + MAX_INPUT);
        
        _faceStateImg.setOnClickListener(_clickListener);
        _atFriendImg.setOnClickListener(_clickListener);
        _anonymousChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) 
            {
                // Turning anonymity on while friends are selected asks before dropping them. The @
                // button is disabled as soon as the box is checked; cancelling that dialog
                // unchecks the box, which fires this listener again and re-enables the button.
                if(isChecked 
                        && _atFriendList != null 
                        && _atFriendList.size() > 0) 
                {
                    clearAtFriend();
                }
                
                if(isChecked) {
                    _atFriendImg.setEnabled(false);
                }else {
                    _atFriendImg.setEnabled(true);
                }
                
            }
            
        });
        
        // When the watcher reports the limit, the content it returns is written back, the cursor
        // moves to its end, a tip is shown and the counter shows the reported number.
        _inputText.addTextChangedListener(new EditTextWatcher(MAX_INPUT, new EditTextWatcher.Callback(){

            @Override
            public void onInput(String content, int number) {
                _inputLimitTxt.setText(""+number);
            }

            @Override
            public void onMaxLength(String maxContent, int maxNumber) {
                _inputText.showText(maxContent);
                _inputText.setSelection(maxContent.length());
                Tip.show(VideoPublishActivity.this, getString(R.string.post_surpass_limit));
                _inputLimitTxt.setText(""+maxNumber);
            }
            
        }));
    }
    
    /**
     * Confirming clears the selection through showFriendList(null); cancelling unchecks anonymity
     * so the friends stay selected.
     */
    private void clearAtFriend() {
        new GmqAlertDialog(this, "匿名发表将取消@好友", "确定", "取消", new GmqAlertDialog.Callback(){

            @Override
            public boolean onOk() {
                showFriendList(null);
                return false;
            }

            @Override
            public void onCancel() {
                _anonymousChb.setChecked(false);
            }
            
        }).show();
    }
    
    /**
     * Stores the list and shows its size as a badge on the @ icon, so three ids show "3". A null
     * or empty list hides the badge and restores the unselected icon.
     */
    private void showFriendList(ArrayList<String> friendList) {
        _atFriendList = friendList;
        if(_atFriendList != null && _atFriendList.size() > 0) {
            _atFriendNumTxt.setVisibility(View.VISIBLE);
            _atFriendNumTxt.setText(""+_atFriendList.size());
            _atFriendImg.setImageResource(R.drawable.btn_at_friends_selected);
        }else {
            _atFriendNumTxt.setVisibility(View.GONE);
            _atFriendImg.setImageResource(R.drawable.btn_at_friends_selector);
        }
    }
    
    private void initInputMethod() {
        _softInputBusiness = new SoftInputBusiness(this);
        
        _faceLayout = (FrameLayout)findViewById(R.id.video_publish_layout_face);
        _faceViewPager = (ViewPager)findViewById(R.id.face_viewpager);
        _inputText = (SmileEditText)findViewById(R.id.video_publish_content);
        // Touching the input closes the face panel and opens the keyboard; returning false lets
        // the edit text still handle the touch, for example to place the cursor.
        _inputText.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _faceLayout.setVisibility(View.GONE);
                _softInputBusiness.showEditSoftInput(_inputText);
                return false;
            }
            
        }); 
        LinearLayout dotLayout = (LinearLayout)findViewById(R.id.layout_picture_pager_dot);
        // The face grid inserts faces into _inputText, four rows per page, and gets the same
        // MAX_INPUT limit as the text watcher.
        FaceGridView faceGridView = new FaceGridView(this, _inputText, dotLayout, _faceViewPager);
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(MAX_INPUT);
        faceGridView.initFace();
    }
    
    /**
     * Works as a toggle. When the location is selected it is turned off and a prompt is shown, but
     * _vLocation stays cached; when it is off, setLocation turns it back on and uses the cache if
     * present.
     */
    private void onLocationSelected() {
        if(_isLocationSelected) {
            _isLocationSelected = false;
            _locationTxt.setText("点击添加地理位置");
            return;
        }
        setLocation();
    }
    
    public void exit() {
        finish();
    }
    
    /**
     * Checks run in order: input is hidden, a trimmed caption longer than MAX_INPUT stops here,
     * and a missing topic opens the topic dialog instead of submitting. Location is attached only
     * when selected and already located, friends only when not anonymous and non-empty.
     */
    private void checkAndSubmit() {
        MtaNewCfg.count(this, "v330_postedit_sendclick", "video");
        hideAllInputMethod();
        String content = _inputText.getText().toString().trim();
        if(content.length() > MAX_INPUT) {
            Tip.show(this, R.string.post_surpass_limit);
            return;
        }
        
        if(TextUtils.isEmpty(_topicTitle) || TextUtils.isEmpty(_topicId)) {
            this.showThreadsTopicDialog();
            return;
        }
        
        VLocation vLocation = null;
        List<String> atFriendsIdList = null;
        if(_isLocationSelected && _vLocation != null) {
            vLocation = _vLocation;
        }
        
        if(!_anonymousChb.isChecked() && _atFriendList != null && _atFriendList.size() > 0) {
            atFriendsIdList = _atFriendList;
        }
        
        ThreadsEntity entity = new ThreadsEntity(_videoFile , _videoPreview, _isRotation, _topicId, _topicTitle
                , _anonymousChb.isChecked(), vLocation, atFriendsIdList, content, _from);
        
        // Login and network failures only show a tip; the screen and everything entered stay in
        // place.
        if(!_loginBusiness.isLogon()) {
            Tip.show(this, R.string.post_no_login);
        }else if(!NetUtil.isConnected(this)) {
            Tip.show(this, R.string.connect_failed);
        }else {
            ThreadsIndexLogic.getInstance().submitThreads(this, entity, null);
        }
    }
    
    /**
     * The dialog's topic choice leads to the same topic search as tapping the topic row.
     */
    private void showThreadsTopicDialog() {
        ThreadsTopicSubmitDialog dialog = new ThreadsTopicSubmitDialog(this, new ThreadsTopicSubmitDialog.ThreadsTopicDialogCallback(){

            @Override
            public void onSelectTopic() {
                selecteTopic();
            }
            
        });
        
        dialog.show();
    }
    
    /**
     * The current caption and a new AddThreadsCommand go to the search screen; its result comes
     * back in onActivityResult under code 1006.
     */
    private void selecteTopic() {
        hideAllInputMethod();
        Intent intent = new Intent(this, ThreadsTopicSearchActivity.class);
        String content = _inputText.getText().toString();
        intent.putExtra("content_key", content);
        intent.putExtra("command_key", new AddThreadsCommand());
        startActivityForResult(intent, 1006);
    }

    /**
     * Switches between the face panel and the keyboard so that only one of them is open at a time.
     */
    private void changeInputState() {
        if(_faceLayout.getVisibility() == View.VISIBLE) {
            _faceLayout.setVisibility(View.GONE);
            _softInputBusiness.showEditSoftInput(_inputText);
        }else {
            showFaceLayout();
        }
    }
    
    private void showFaceLayout() {
        _faceLayout.setVisibility(View.VISIBLE);
        _softInputBusiness.hideSoftInput(this);
    }
    
    /**
     * Closes both the face panel and the keyboard; called before dialogs, other screens and
     * submitting, and on pause.
     */
    private void hideAllInputMethod() {
        if(_faceLayout != null) {
            _faceLayout.setVisibility(View.GONE);
        }
        _softInputBusiness.hideSoftInput(this);
    }

    /**
     * While anonymous only a tip is shown. Otherwise the current selection is passed along so the
     * picker can start from it, and the result returns under code 1005.
     */
    private void goAtFriend() {
        if(_anonymousChb.isChecked()) {
            GmqTip.show(this, "匿名无法@好友");
        }else {
            Intent intent = new Intent(this, MineAtFriendsIndexActivity.class);
            if(_atFriendList != null && _atFriendList.size() > 0){
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("at_friends_list", _atFriendList);
                intent.putExtras(bundle);
            }

            startActivityForResult(intent, 1005);
        }
    }
    
    /**
     * One listener routes the clicks of every registered view by id; clicks from any other id are
     * ignored.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.video_publish_imb_back: {
                    exiteAndClear();
                    break;
                }
                case R.id.video_publish_btn_submit: {
                    checkAndSubmit();
                    break;
                }
                case R.id.video_publish_txt_location: {
                    onLocationSelected();
                    break;
                }
                case R.id.video_public_layout_topic: {
                    selecteTopic();
                    break;
                }
                case R.id.video_publish_img_face: {
                    changeInputState();
                    break;
                }
                case R.id.video_publish_img_at_friends: {
                    goAtFriend();
                    break;
                }
                case R.id.video_publish_title: {
                    hideAllInputMethod();
                    break;
                }
                default : {
                    break;
                }
            }
        }
        
    }
    
}

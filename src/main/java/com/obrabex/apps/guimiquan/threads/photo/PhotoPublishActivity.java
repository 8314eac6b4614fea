/*
 * Runs the screen for composing a photo post. onCreate reads the launch extras, builds the views
 * and opens the photo picker at once. Picked photos, chosen topics, @friend lists and edited
 * photos come back through onActivityResult, which updates the shared fields
 * (_topicId/_topicTitle, _atFriendList, _vLocation/_isLocationSelected) and the photo container.
 * checkAndSubmit checks those fields, builds a ThreadsEntity and hands it to ThreadsIndexLogic.
 * _panelLayout is shared by the soft keyboard and the face panel, and the photo header is shifted
 * up whenever either takes space.
 */
package com.obrabex.apps.guimiquan.threads.photo;

import android.app.Activity;
import android.content.Intent;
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
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.photooperate.PhotoOperateActivity;
import com.obrabex.apps.guimiquan.photooperate.house.PhotoLabelEntity;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.threads.text.ThreadsIndexLogic;
import com.obrabex.apps.guimiquan.threads.topic.AddThreadsCommand;
import com.obrabex.apps.guimiquan.threads.topic.ThreadsTopicSearchActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoPublishActivity extends BaseActivity implements PhotoContainerView.OnItemClickListener {
    /**
     * Request code for PhotoOperateActivity. onActivityResult handles it only when the result is
     * RESULT_OK.
     */
    private static int REQUEST_CODE_PHOTO_OPERATE = 1;

    private View _contentView;

    private ImageButton _submitImgBtn;

    private String _topicId;
    private String _topicTitle;

    private VLocation _vLocation; // 选中的地理位置
    /**
     * Whether a location will be attached. onLocationSelected toggles it, and submit attaches one
     * only when this is true and _vLocation is non-null.
     */
    private boolean _isLocationSelected;
    /**
     * True only for the picker opened from onCreate: an empty first pick finishes the screen, and
     * a non-empty one opens the editor for the first photo. onAddPhotoClick clears it.
     */
    private boolean _isFirstOpenPhotoWall;
    /**
     * Set in initData when launched without a full topic. It is read only by reportPost, so
     * choosing a topic later does not change it.
     */
    private boolean _isNeedTopicPick = false;
    /**
     * Passed unchanged to ThreadsEntity.setFrom. It is 0 when the launch intent has no
     * "intent_from".
     */
    private int _from;

    private LinearLayout _photoHeadLayout;
    private PhotoContainerView _photoContainerView;
    private TextView _topicTipsTxt;
    private TextView _topicTxt;
    private TextView _locationTxt;
    private ImageView _atFriendImg;
    private TextView _atFriendNumTxt;
    private CheckBox _anonymousChb;
    private ImageView _faceStateImg;
    private TextView _inputLimitTxt;
    /**
     * Null or the friends returned by MineAtFriendsIndexActivity. It is sent only when the
     * anonymous box is unchecked.
     */
    private ArrayList<String> _atFriendList;

    /**
     * Holds the face layout and reserves space below the input. Its height is set to the keyboard
     * height when the keyboard appears.
     */
    private FrameLayout _panelLayout;
    private FrameLayout _faceLayout; // 表情菜单
    private ViewPager _faceViewPager;
    private SmileEditText _inputText;
    private SoftInputBusiness _softInputBusiness;

    private LoginBusiness _loginBusiness;
    
    /**
     * Read from the intent and attached to every new photo item. It may be null.
     */
    private PhotoLabelEntity _photoLabelEntity;

    private ClickListener _clickListener = new ClickListener();

    /**
     * Launches with a preset topic, so checkAndSubmit skips the topic picker as long as both
     * strings are non-empty.
     */
    public static void start(Activity activity, String topicId, String topicTitle, int from) {
        Intent intent = new Intent(activity, PhotoPublishActivity.class);
        intent.putExtra("intent_topic_id", topicId);
        intent.putExtra("intent_topic_title", topicTitle);
        intent.putExtra("intent_from", from);
        activity.startActivity(intent);
    }
    
    /**
     * Launches with no extras, so initData leaves the topic empty, sets _from to 0 and marks a
     * topic pick as needed.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoPublishActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * The label extra is added only when non-null, so initData reads null otherwise. No topic is
     * passed, so a topic must be picked before submitting.
     */
    public static void start(Activity activity, PhotoLabelEntity photoLabelEntity, int from) {
        Intent intent = new Intent(activity, PhotoPublishActivity.class);
        if (null != photoLabelEntity) {
            intent.putExtra("intent_label_entity", photoLabelEntity);
        }
        intent.putExtra("intent_from", from);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _contentView = LayoutInflater.from(PhotoPublishActivity.this).inflate(R.layout.photo_publish, null);
        this.setContentView(_contentView);

        initData();
        initView();

        openPhotoWall();
    }

    private void openPhotoWall() {
        // The flag is set before launching so that onActivityResultPhotoWall treats this result as
        // the first pick.
        _isFirstOpenPhotoWall = true;
        // 从相册选择图片，不含GIF
        PhotoWallHelper.openPhotowallExcludeGif(this, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE
                    && resultCode == RESULT_OK) {
            onActivityResultSelectTopic(data);
        } else if (requestCode == PostConstant.AT_FREINDS_REQUEST_CODE
                    && resultCode == RESULT_OK) {
            onActivityResultAtFriends(data);
        } else if (requestCode == 4097) {
            onActivityResultPhotoWall(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PHOTO_OPERATE
                  && resultCode == RESULT_OK) {
            onActivityResultPhotoOperate(data);
        }
    }
    
    private void onActivityResultSelectTopic(Intent data) {
        // A result is accepted only when both topic id and title are non-empty. Otherwise the
        // previous topic stays and the submit icon is not switched.
        if(null != data) {
            final String topicTitle = data.getStringExtra("topic_title");
            final String topicId = data.getStringExtra("topic_id");
            if (TextUtils.isEmpty(topicId) || TextUtils.isEmpty(topicTitle)) {
                return;
            }
            _topicId = topicId;
            _topicTitle = topicTitle;
            _submitImgBtn.setImageResource(R.drawable.ic_threads_submit_with_topic);
            setTopicInfo(_topicTitle);
        }
    }
    
    private void onActivityResultAtFriends(Intent data) {
        // Every level is null-checked. An empty list still reaches showFriendList, which then
        // hides the count badge.
        if (null != data) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                ArrayList<String> atFriendList = bundle
                            .getStringArrayList("at_friends_list");
                if (null != atFriendList) {
                    showFriendList(atFriendList);
                }
            }
        }
    }
    
    private void onActivityResultPhotoWall(int requestCode, int resultCode, Intent data) {
        // The returned list is used directly, and unreadable paths are removed from it in place
        // below.
        ArrayList<String> selectedPathList = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
        // If the first picker comes back empty, the screen closes instead of showing an empty
        // post.
        if (_isFirstOpenPhotoWall && selectedPathList.isEmpty()) {
            _isFirstOpenPhotoWall = false;
            finish();
            return;
        }
        // Unreadable paths are dropped before entities are built, so the container and the
        // submitted list only see readable files.
        filterPhotoPath(selectedPathList);
        final List<PhotoContainerItemEntity> itemEntityList = generatePhotoItemEntity(selectedPathList);
        _photoContainerView.renderView(itemEntityList);
        // Example: a first pick of 3 readable photos renders 3 items, then after 500 ms the editor
        // opens for item 0. The flag stays true here; only onAddPhotoClick or an empty first pick
        // clears it.
        if (_isFirstOpenPhotoWall && (itemEntityList.size() > 0)) {
            // The Runnable keeps the final itemEntityList and runs on this thread's looper after
            // the delay.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    startPhotoOperateActivity(itemEntityList.get(0));
                }
            }, 500);
        }
    }
    
    private void onActivityResultPhotoOperate(Intent data) {
        if (null == data) {
            return;
        }
        
        // The edited item comes back serialized and is passed to the container to re-render that
        // photo.
        PhotoContainerItemEntity itemEntity = (PhotoContainerItemEntity)data.getSerializableExtra(
                    "photo_item_entity");
        _photoContainerView.renderItemView(itemEntity);
    }

    private void filterPhotoPath(ArrayList<String> selectedPathList) {
        // Iterates backwards so remove(i) never shifts an element not yet visited. Example: [a, b,
        // c] with b unreadable: i=2 keeps c, i=1 removes b giving [a, c], i=0 keeps a.
        for(int i = selectedPathList.size() - 1; i >= 0; i--) {
            String selectedPath = selectedPathList.get(i);
            File file = new File(selectedPath);
            // A path survives only if it names an existing, readable regular file.
            if (null == file || false == file.isFile() ||
                    false == file.exists() || false == file.canRead()) {
                selectedPathList.remove(i);
            }
        }
    }
    
    /**
     * Builds one entity per path, in the same order.
     */
    private List<PhotoContainerItemEntity> generatePhotoItemEntity(List<String> selectedPathList) {
        List<PhotoContainerItemEntity> itemEntityList = new ArrayList<PhotoContainerItemEntity>();
        for (String path : selectedPathList) {
            itemEntityList.add(createPhotoContainerItemEntity(path));
        }
        return itemEntityList;
    }
    
    private PhotoContainerItemEntity createPhotoContainerItemEntity(String photoPath) {
        // Every item gets the same label entity reference, or null when none was passed.
        PhotoContainerItemEntity itemEntity = new PhotoContainerItemEntity(photoPath);
        itemEntity.setPhotoLabelEntity(_photoLabelEntity);
        return itemEntity;
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideAllInputMethod();
    }

    private void initData() {
        // Missing extras give null strings and a _from of 0.
        Intent intent = getIntent();
        _topicId = intent.getStringExtra("intent_topic_id");
        _topicTitle = intent.getStringExtra("intent_topic_title");
        _from = intent.getIntExtra("intent_from", 0);
        
        _photoLabelEntity = (PhotoLabelEntity)intent.getSerializableExtra("intent_label_entity");

        // A missing id or a missing title each count as needing a topic pick.
        if (TextUtils.isEmpty(_topicId) || TextUtils.isEmpty(_topicTitle)) {
            _isNeedTopicPick = true;
        }

        _loginBusiness = new LoginBusiness(this);
    }

    /**
     * The container is built before the input views, because the keyboard callbacks and
     * hideAllInputMethod resize _photoHeadLayout.
     */
    private void initView() {
        initTitleView();
        initPhotoContainer();
        initTopicView();
        initLocationView();
        initInputView();
    }

    private void initInputView() {
        // Must come first: it looks up _inputText and creates _softInputBusiness, which the
        // watcher and listeners below use.
        initInputMethod();
        _faceStateImg = (ImageView) findViewById(R.id.face_state_img);
        _atFriendImg = (ImageView) findViewById(R.id.at_im);
        _atFriendNumTxt = (TextView) findViewById(R.id.at_num_txt);
        _anonymousChb = (CheckBox) findViewById(R.id.anonymous_chb);
        _inputLimitTxt = (TextView) findViewById(R.id.input_limit);
        // Shows the full allowance. The same 5000 limit is used by the watcher, FaceGridView and
        // checkAndSubmit.
        _inputLimitTxt.setText("5000");
        _faceStateImg.setOnClickListener(_clickListener);
        _atFriendImg.setOnClickListener(_clickListener);
        
        // Checking anonymous while friends are selected asks to drop them. The icon turns disabled
        // right away; if the dialog is cancelled, unchecking the box fires this listener again and
        // restores the normal icon.
        _anonymousChb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (null != _atFriendList && _atFriendList.size() > 0) {
                        clearAtFriend();
                    }
                }
                if (isChecked) {
                    _atFriendImg.setImageResource(R.drawable.ic_action_at_friend_disable);
                } else {
                    _atFriendImg.setImageResource(R.drawable.ic_action_at_friend);
                }
            }
        });
        
        // The watcher reports the remaining count on each change. At the limit it supplies a
        // cut-down string, which is written back with the cursor at its end.
        _inputText.addTextChangedListener(new EditTextWatcher(5000, new EditTextWatcher.Callback() {

            @Override
            public void onMaxLength(String showString, int remainNum) {
                _inputText.showText(showString);
                _inputText.setSelection(showString.length());
                Tip.show(PhotoPublishActivity.this, getString(R.string.thread_submit_over_max_length));
                _inputLimitTxt.setText("" + remainNum);
            }

            @Override
            public void onInput(String showText, int remainNum) {
                _inputLimitTxt.setText("" + remainNum);
            }
        }));
    }
    
    /**
     * onOk empties the friend list through showFriendList(null). onCancel unchecks the box, which
     * undoes the anonymous choice.
     */
    private void clearAtFriend() {
        new GmqAlertDialog(PhotoPublishActivity.this, "匿名发表将取消@好友", "确定", "取消",
                    new com.obrabex.apps.guimiquan.dialog.GmqAlertDialog.Callback() {
            public boolean onOk() {
                showFriendList(null);
                return false;
            }

            public void onCancel() {
                _anonymousChb.setChecked(false);
            }
        }).show();
    }
    
    /**
     * Stores the list reference and picks one of three icon states: selected with a count badge,
     * disabled while anonymous, or normal.
     */
    private void showFriendList(ArrayList<String> atFriendList) {
        _atFriendList = atFriendList;
        if (null == _atFriendList || 0 == _atFriendList.size()) {
            _atFriendNumTxt.setVisibility(View.GONE);
            if (_anonymousChb.isChecked()) {
                _atFriendImg.setImageResource(R.drawable.ic_action_at_friend_disable);
            } else {
                _atFriendImg.setImageResource(R.drawable.ic_action_at_friend);
            }
        } else {
            _atFriendNumTxt.setVisibility(View.VISIBLE);
            _atFriendNumTxt.setText(_atFriendList.size() + "");
            _atFriendImg.setImageResource(R.drawable.ic_action_at_friend_select);
        }
    }
    
    private void initInputMethod() {
        _softInputBusiness = new SoftInputBusiness(PhotoPublishActivity.this);

        _panelLayout = (FrameLayout) findViewById(R.id.layout_panel);
        _faceLayout = (FrameLayout) findViewById(R.id.layout_face);
        _faceViewPager = (ViewPager) findViewById(R.id.face_vp);

        _inputText = (SmileEditText) findViewById(R.id.edit_input);
        // Touching the input hides the face panel and its container so the keyboard can take that
        // space. Returning false lets the EditText still handle the touch for focus and cursor
        // placement.
        _inputText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _panelLayout.setVisibility(View.GONE);
                _faceLayout.setVisibility(View.GONE);
                return false;
            }
        });

        LinearLayout pageElementLayout = (LinearLayout) findViewById(R.id.page_element);
        // The face grid inserts into _inputText and uses the same 5000 limit as the text watcher.
        FaceGridView faceGridView = new FaceGridView(PhotoPublishActivity.this, _inputText, pageElementLayout, _faceViewPager);
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(5000);
        faceGridView.initFace();

        // Keyboard show and hide callbacks are wired only when the inflated root is a
        // DetectKeyboardLayout.
        if (_contentView instanceof DetectKeyboardLayout) {
            ((DetectKeyboardLayout) _contentView).setCallback(new com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout.Callback() {

                @Override
                public void onKeyboardShow(int h) {
                    // If a panel child such as the face layout is visible, the panel is left
                    // alone. Otherwise it takes the keyboard height h, so a later switch to faces
                    // fills the same space.
                    for(int i = 0; i < _panelLayout.getChildCount(); i++) {
                        if (_panelLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                            return;
                        }
                    }
                    _panelLayout.getLayoutParams().height = h;
                    _panelLayout.setVisibility(View.VISIBLE);
                    moveUpPhotoContainer();
                }

                @Override
                public void onKeyboardHide() {
                    // The panel hides and the header comes back only when no child is visible.
                    // This way, switching from keyboard to faces keeps the layout in place.
                    for(int i = 0; i < _panelLayout.getChildCount(); i++) {
                        if (_panelLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                            return;
                        }
                    }
                    _panelLayout.setVisibility(View.GONE);
                    moveDownPhotoContainer();
                }
            });
        }
    }

    private void initLocationView() {
        _locationTxt = (TextView) findViewById(R.id.location_txt);
        _locationTxt.setOnClickListener(_clickListener);

        setLocation();
    }
    
    /**
     * Both branches mark the location as selected. A cached _vLocation is shown at once; otherwise
     * a placeholder is shown while a fix is requested.
     */
    private void setLocation() {
        if (null != _vLocation) {
            _isLocationSelected = true;
            _locationTxt.setText(_vLocation.getCity() + _vLocation.getDistrit());
        } else {
            _isLocationSelected = true;
            _locationTxt.setText(R.string.location_located);
            // On success the fix is always cached in _vLocation, but the text is only updated
            // while the location is still selected and the activity is alive. A later toggle on
            // then reuses the cache without another lookup.
            LocationManager.getInstance().locate(new LocationManager.CallBack() {

                public void onSucc(VLocation loc) {
                    if (false == loc.isSucc()) {
                        locatedFail();
                    } else {
                        _vLocation = loc;
                        if (false == _isLocationSelected
                                    || isFinishing() || isFinished()) {
                            return;
                        }
                        _locationTxt.setText(_vLocation.getCity() + _vLocation.getDistrit());
                    }
                }

                public void onFail() {
                    locatedFail();
                }
            });
        }
    }
    
    /**
     * After a failure _vLocation stays null, so checkAndSubmit attaches no location even though
     * _isLocationSelected is still true.
     */
    private void locatedFail() {
        if (isFinishing() && isFinished()) {
            return;
        }
        _locationTxt.setText(getString(R.string.location_locate_failed));
    }

    private void initTopicView() {
        _topicTxt = (TextView) findViewById(R.id.topic_txt);
        _topicTipsTxt = (TextView) findViewById(R.id.topic_tips_txt);
        View topicLayout = findViewById(R.id.topic_layout);
        topicLayout.setOnClickListener(_clickListener);
        setTopicInfo(_topicTitle);
    }
    
    /**
     * A non-empty title is shown coloured orange over its whole length [0, length). Otherwise a
     * placeholder appears with a "(required)" marker.
     */
    private void setTopicInfo(String topicTitle) {
        if(false == TextUtils.isEmpty(topicTitle)) {
            _topicTxt.setText(topicTitle);
            int from = getResources().getColor(R.color.text_orange);
            GmqUtil.setTextColor(_topicTxt, from, 0, topicTitle.length());
            _topicTipsTxt.setText("");
        }
        else {
            _topicTxt.setText(R.string.selecte_topic_title);
            _topicTipsTxt.setText("(必选)");
        }
    }
    
    /**
     * The container's root view is added into the head layout, and this activity receives its
     * photo and add-photo clicks.
     */
    private void initPhotoContainer() {
        _photoHeadLayout = (LinearLayout) findViewById(R.id.head_layout);
        _photoContainerView = new PhotoContainerView(this, _photoHeadLayout);
        _photoHeadLayout.addView(_photoContainerView.getView());
        _photoContainerView.setOnItemClickListener(this);
    }

    /**
     * Without a title the plain submit icon is set. Picking a topic later swaps in the with-topic
     * icon.
     */
    private void initTitleView() {
        View backImgBtn = findViewById(R.id.back_btn);
        backImgBtn.setOnClickListener(_clickListener);
        View blankLayout = findViewById(R.id.blank_layout);
        blankLayout.setOnClickListener(_clickListener);
        _submitImgBtn = (ImageButton) findViewById(R.id.submit_btn);
        _submitImgBtn.setOnClickListener(_clickListener);
        
        if(TextUtils.isEmpty(_topicTitle)) {
            _submitImgBtn.setImageResource(R.drawable.ic_threads_submit);
        }
    }

    /**
     * Passes the current text and an AddThreadsCommand. The chosen topic returns under
     * THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE.
     */
    private void selecteTopic() {
        hideAllInputMethod();
        Intent intent = new Intent(PhotoPublishActivity.this, ThreadsTopicSearchActivity.class);
        String content = _inputText.getText().toString();
        intent.putExtra("content_key", content);
        intent.putExtra("command_key", new AddThreadsCommand());
        startActivityForResult(intent, PostConstant.THREADS_INDEX_TO_SELECT_TOPIC_REQUEST_CODE);
    }

    /**
     * Checks run in order: photos, length, then topic. A missing topic opens the picker instead of
     * showing an error, so submit must be tapped again afterwards. Network and login are checked
     * only after the entity is built.
     */
    private void checkAndSubmit() {
        hideAllInputMethod();
        
        final List<PhotoContainerItemEntity> itemList = _photoContainerView.getItemList();
        if (null == itemList || itemList.size() < 1) {
            Tip.show(PhotoPublishActivity.this, "还木有加图片哦~");
            return;
        }
        
        String postMsg = _inputText.getText().toString().trim();
        // The trimmed text is measured. The watcher normally keeps input within the limit already.
        if (postMsg.length() > 5000) {
            Tip.show(this, R.string.thread_submit_over_max_length);
            return;
        }
        
        if (TextUtils.isEmpty(_topicId) || TextUtils.isEmpty(_topicTitle)) {
            selecteTopic();
            return;
        }

        VLocation vLocation = null;
        List<String> atFriendList = null;
        
        // A location is attached only when toggled on and a fix exists.
        if (_isLocationSelected && null != _vLocation) {
            vLocation = _vLocation;
        }
        
        // Friends are sent only when not anonymous and the list is non-empty; otherwise null.
        if (false == _anonymousChb.isChecked() 
                    && null != _atFriendList && 0 < _atFriendList.size()) {
            atFriendList = _atFriendList;
        }

        ThreadsEntity entity = new ThreadsEntity();
        entity.setAnoymous(_anonymousChb.isChecked() ? "1" : "0");
        entity.setPostContent(postMsg);
        addPicturePathToEntity(itemList, entity);
        entity.setTopicId(_topicId);
        entity.setTopicTitle(_topicTitle);
        entity.setAtFriendsList(atFriendList);

        // Null city or district become empty strings, so the address is their concatenation.
        // Latitude and longitude become strings by concatenation.
        boolean isTransferAddr = ((null != vLocation) ? true : false);
        entity.setTransferAddr(isTransferAddr);
        if (isTransferAddr) {
            String city = (null == vLocation.getCity()) ? "" : vLocation.getCity();
            String district = (null == vLocation.getDistrit()) ? "" : vLocation.getDistrit();
            String address = city + district;
            entity.setAddress(address);
            entity.setCity(city);
            entity.setLat(vLocation.getLat() + "");
            entity.setLng(vLocation.getLon() + "");
        }

        entity.setThreadsType(4);

        // Timestamp of the submit, in milliseconds since the epoch.
        entity.setTime(System.currentTimeMillis());
        entity.setStatus(1);

        entity.setFrom(_from);

        if (!NetUtil.isConnected(PhotoPublishActivity.this)) {
            Tip.show(this, R.string.network_error);
            return;
        }
        if (!_loginBusiness.isLogon()) {
            Tip.show(this, R.string.thread_submit_need_logon);
            return;
        }

        // The report is sent only after submitThreads is called, so the earlier failed checks send
        // no report.
        ThreadsIndexLogic.getInstance().submitThreads(this, entity, null);

        reportPost();
    }
    
    /**
     * Builds two lists with matching indexes: entry i of each belongs to photo i. Example: an
     * edited photo contributes its processed path, and an unedited one, whose processed path is
     * empty, contributes its original path.
     */
    private void addPicturePathToEntity(List<PhotoContainerItemEntity> itemList, ThreadsEntity entity) {
        List<String> filePathList = new ArrayList<String>();
        List<List<String>> stickerIdList = new ArrayList<List<String>>();
        for (PhotoContainerItemEntity itemEntity : itemList) {
            String processedPhotoPath = itemEntity.getProcessedPhotoPath();
            if (TextUtils.isEmpty(processedPhotoPath)) {
                processedPhotoPath = itemEntity.getOriginalPhotoPath();
            }
            filePathList.add(processedPhotoPath);
            stickerIdList.add(itemEntity.getStickerIdList());
        }
        entity.setFilePathList(filePathList);
        entity.setStickerIdList(stickerIdList);
    }
    
    /**
     * circle_pick is "yes" whenever the screen was launched without a full topic, even if one was
     * chosen later.
     */
    private void reportPost() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("type", "picture");
        
        if (_isNeedTopicPick){
            paramsMap.put("circle_pick", "yes");
        } else {
            paramsMap.put("circle_pick", "no");
        }
        
        ReportClient.report(PhotoPublishActivity.this, "article_submit", paramsMap);
    }

    /**
     * Restores the header, hides the face panel and its container, then closes the soft keyboard.
     */
    private void hideAllInputMethod() {
        moveDownPhotoContainer();
        if (null != _faceLayout) {
            _panelLayout.setVisibility(View.GONE);
            _faceLayout.setVisibility(View.GONE);
        }
        _softInputBusiness.hideSoftInput(this);
    }

    /**
     * Anonymous posts cannot tag friends. Otherwise the current selection is passed along so the
     * picker receives it.
     */
    private void goAtFriend() {
        if (_anonymousChb.isChecked()) {
            GmqTip.show(this, "匿名无法@好友");
        } else {
            Intent intent = new Intent(this, MineAtFriendsIndexActivity.class);
            if (null != _atFriendList && _atFriendList.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("at_friends_list", _atFriendList);
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, PostConstant.AT_FREINDS_REQUEST_CODE);
        }
    }

    /**
     * Toggles between the face panel and the keyboard. Switching to the keyboard hides only the
     * face layout, so the panel keeps its space.
     */
    private void changeInputState() {
        if (_faceLayout.getVisibility() == View.VISIBLE) {
            _faceLayout.setVisibility(View.GONE);
            _softInputBusiness.showEditSoftInput(_inputText);
        } else {
            showFaceLayout();
        }
    }

    /**
     * The panel and face layout are made visible before the keyboard is hidden, so onKeyboardHide
     * sees a visible child and keeps the panel.
     */
    private void showFaceLayout() {
        _panelLayout.setVisibility(View.VISIBLE);
        _faceLayout.setVisibility(View.VISIBLE);

        _softInputBusiness.hideSoftInput(this);

        showAndResizePanelIfNeed();
    }
    
    /**
     * The header moves up at once. After 600 ms the panel is given its minimum height and made
     * visible.
     */
    private void showAndResizePanelIfNeed() {
        moveUpPhotoContainer();
        
        // 延迟等待高度
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resizePanelLayoutIfNeed();
                _panelLayout.setVisibility(View.VISIBLE);
            }
        }, 600);
    }
    
    /**
     * Shifts the header up by its measured height less 100 px, leaving a 100 px strip. Example: a
     * 400 px header gets topMargin -300.
     */
    private void moveUpPhotoContainer() {
        // 上移图片并隐藏
        int headHeight = _photoHeadLayout.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = 
                (LinearLayout.LayoutParams) _photoHeadLayout.getLayoutParams();
        layoutParams.topMargin = -headHeight + 100;
        _photoHeadLayout.setLayoutParams(layoutParams);
    }
    
    /**
     * Margin 0 puts the header back in its normal place.
     */
    private void moveDownPhotoContainer() {
        // 下移图片并显示
        LinearLayout.LayoutParams layoutParams = 
                (LinearLayout.LayoutParams) _photoHeadLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        _photoHeadLayout.setLayoutParams(layoutParams);
    }

    /**
     * Grows the panel to at least the dimen height and never shrinks it. Example: a keyboard
     * height smaller than the dimen is raised to it.
     */
    private void resizePanelLayoutIfNeed() {
        int minHeight = getResources().getDimensionPixelSize(R.dimen.thread_publish_face_layout_height);
        if (_panelLayout.getLayoutParams().height < minHeight) {
            _panelLayout.getLayoutParams().height = minHeight;
            _panelLayout.requestLayout();
            _panelLayout.invalidate();
        }
    }

    /**
     * One listener is shared by all clickable views and dispatches by view id.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back_btn:
                exit();
                break;
            case R.id.blank_layout:
                hideAllInputMethod();
                break;
            case R.id.submit_btn:
                checkAndSubmit();
                break;
            case R.id.face_state_img:
                changeInputState();
                break;
            case R.id.at_im:
                goAtFriend();
                break;
            case R.id.location_txt:
                onLocationSelected();
                break;
            case R.id.topic_layout:
                selecteTopic();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Asks for confirmation first. Confirming deletes the processed photo copies and finishes;
     * cancelling keeps the screen.
     */
    private void exit() {
        hideAllInputMethod();
        
        new GmqAlertDialog(PhotoPublishActivity.this, "蜜~要放弃发帖么？", "放弃发帖", "取消",
                    new com.obrabex.apps.guimiquan.dialog.GmqAlertDialog.Callback() {
            public boolean onOk() {
                clearPicCache();
                finish();
                return false;
            }

            public void onCancel() {
            }
        }).show();
    }
    
    /**
     * Deletes only each item's processed path; the original photos are left untouched.
     */
    private void clearPicCache() {
        if (null == _photoContainerView) {
            return;
        }
        List<PhotoContainerItemEntity> itemList = _photoContainerView.getItemList();
        if (null == itemList || 0 == itemList.size()) {
            return;
        }
        for (PhotoContainerItemEntity itemEntity : itemList) {
            if (null != itemEntity) {
                GmqUtil.delFile(itemEntity.getProcessedPhotoPath());
            }
        }
    }
    
    /**
     * A selected location is dropped and the prompt shown. Otherwise setLocation shows the cached
     * fix or starts a new lookup.
     */
    private void onLocationSelected() {
        if (_isLocationSelected) {
            _isLocationSelected = false;
            _locationTxt.setText("点击添加地理位置");
        } else {
            setLocation();
        }
    }
    
    @Override
    public void onPhotoClick(PhotoContainerItemEntity itemEntity) {
        startPhotoOperateActivity(itemEntity);
    }
    
    /**
     * The edited item returns under REQUEST_CODE_PHOTO_OPERATE and is re-rendered in
     * onActivityResultPhotoOperate.
     */
    private void startPhotoOperateActivity(PhotoContainerItemEntity itemEntity) {
        PhotoOperateActivity.start(this, REQUEST_CODE_PHOTO_OPERATE, itemEntity);
    }
    
    @Override
    public void onAddPhotoClick(int maxNum) {
        _isFirstOpenPhotoWall = false;
        PhotoWallHelper.openPhotowall(this, maxNum);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

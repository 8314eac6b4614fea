/*
 * Runs the screen for composing a post. It reads launch extras from the host activity's intent and
 * waits briefly for a video-posting qualification. It then lets the user add text, photos picked
 * through the photo wall, a two-sided vote card or one recorded video, plus @-mentions, anonymity
 * and a location. Option buttons switch the face, picture and video panels inside a keyboard/panel
 * switch layout, and setupOptionButtonDisplay recomputes which buttons are lit or grayed after
 * each change, so photos or a vote exclude video and the reverse. The host calls onSend, onFinish,
 * onPreSwitch and dispatchActivityResult through IPublishEdit. Sending compresses pictures on a
 * worker thread, then submits the filled ThreadsEntity through ThreadsIndexLogic on the main
 * thread.
 */
package com.obrabex.apps.guimiquan.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.appEnterRequester.ArticlePermissionRequester;
import com.obrabex.apps.guimiquan.common.appEnterRequester.VideoPermissionRequester;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.mine.friend.MineAtFriendsIndexActivity;
import com.obrabex.apps.guimiquan.photooperate.PhotoOperateActivity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.PostConstant;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.ThreadsEntity;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerItemEntity;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerView;
import com.obrabex.apps.guimiquan.threads.text.ThreadsIndexLogic;
import com.obrabex.apps.guimiquan.topic.post.QualificationEntity;
import com.obrabex.apps.guimiquan.topic.post.SendPostLimitation;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.video.VideoPostEntity;
import com.obrabex.apps.guimiquan.video.VideoPreviewEditActivity;
import com.obrabex.apps.guimiquan.video.VideoRecordActivity;
import com.obrabex.apps.guimiquan.video.VideoStorageUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishPostEditFragment extends BaseFragment implements PublishEditActivity.IPublishEdit{
    /**
     * Root view inflated in onCreateView; initView finds every child through it, so it must be set
     * before onActivityCreated runs.
     */
    private View view; 

    /**
     * Host callback run when the user switches to article mode; it is null-checked before each
     * use.
     */
    private SwitchExecuteListener switchExecuteListener;

    /**
     * Launch parameters from the "extrasEntity" intent extra, read in initData. Later code calls
     * getFrom, getTopicEntity and getDefaultImg on it without null checks, so the extra must be
     * present.
     */
    private PublishExtrasEntity extrasEntity;
    /**
     * Created on the first send that passes validation and reused by later sends.
     */
    private ThreadsEntity postEntity;
    /**
     * Set true after a successful submit or on exit; onFinish then returns false and lets the host
     * finish without the discard dialog.
     */
    private boolean isAbleToFinished = false; 

    private ScrollView inputScrollView;
    private SmileEditText inputEditText;
    private EditText approveEditText;
    private EditText opposeEditText;

    private OptionBarButton atBtn;
    private CheckBox anonymousCheckBox;
    private OptionBarButton optionFaceCheckBox;
    private OptionBarButton optionPicCheckBox;
    private OptionBarButton optionVoteCheckBox;
    private OptionBarButton optionVideoCheckBox;

    /**
     * True after a tap on one of the vote fields, false after a tap on the main input; while true
     * the face button is grayed, so emoticons go only into the main text.
     */
    private boolean isTextOnly;

    private TextView optionPicNumTxt;

    private RelativeLayout picContainerLayout;
    private TextView picTipsTxt;
    private PhotoContainerView  photoContainerView;

    private RelativeLayout voteCardLayout;
    private ImageView voteDeleteImageView;

    private RelativeLayout videoLayout;
    private ImageView videoCoverImageView;
    private TextView videoCoverTipsTxt;
    private ImageView videoCoverDeleteImageView;

    private KPSwitchPanelFrameLayout panelLayout;
    private RelativeLayout faceLayout;
    private ViewPager faceViewPager;
    private LinearLayout dotLayout;

    private RelativeLayout picLayout;

    /**
     * Set in onResume from VideoPostEntityKeeper and cleared by onDeleteVideo. While non-null it
     * grays the picture and vote buttons and makes getPostType return 5.
     */
    private VideoPostEntity videoEntity;

    
    private TextView locationTxt;
    /**
     * Whether the user wants a location attached. setLocation sets it true even while locating is
     * pending, so onSend also requires vLocation to be non-null.
     */
    private boolean isLocationSelected;
    /**
     * Last successful fix from LocationManager, cached so that turning the location back on reuses
     * it without locating again.
     */
    private VLocation vLocation;
    
    private LoginBusiness loginBusiness;
    /**
     * Mentions chosen in the friend picker; null or empty means none.
     */
    private ArrayList<String> atFriendList;
    /**
     * Filled asynchronously by the SendPostLimitation callback in getLevelQualification and read
     * once by isShowVideoButton during setupView.
     */
    private QualificationEntity qualificationEntity = new QualificationEntity();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.publish_post_edit_fragment, container, false);
    	return view;
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: initData reads the extras and the qualification that setupView uses, and
		// showDefaultPanel simulates a click on a button whose listener is wired in setupView.
		initData();
        initView();
        setupView();
        showDefaultPanel();
	}
	
	private void showDefaultPanel() {
		// Both cases open the picture panel through onPicClick. With an empty photo list this also
		// opens the photo wall; if the default image passed filterPhotoPath, the list already
		// holds it and only the panel shows.
		if (extrasEntity.getFrom() == 3) {
			// 直接唤起相册选择图片
			optionPicCheckBox.performClick();
		} else if (!TextUtils.isEmpty(extrasEntity.getDefaultImg())) {
			optionPicCheckBox.performClick();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					KPSwitchConflictUtil.showKeyboard(panelLayout, inputEditText);
				}}, 500);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume re-reads the keeper, so returning from the recording flow installs the new
		// video and its cover. Null leaves the current state untouched.
		VideoPostEntity videoPostEntity = VideoPostEntityKeeper.get(getActivity());
		if (null == videoPostEntity) {
			return;
		}
		
		videoEntity = videoPostEntity;
		setupVideoCover(videoEntity.getPreviewpath());
		videoCoverTipsTxt.setVisibility(View.VISIBLE);
		videoCoverDeleteImageView.setVisibility(View.VISIBLE);
		// onDeleteVideo reverses these steps: add icon, hidden tip and delete button, transparent
		// background.
		videoCoverImageView.setBackgroundColor(Color.BLACK);
		setupOptionButtonDisplay();
	}
	
	/**
	 * Decodes the cover with BitmapUtil.getSuitableBitmap and shows it; a missing file only shows
	 * a tip and keeps the previous image.
	 */
	private void setupVideoCover(String path) {
		File tmpFile = new File(path);
		if(!tmpFile.exists()) {
			GmqTip.show(getActivity(), "选择视频封面失败");
			return;
		}
		Bitmap videoCover = BitmapUtil.getSuitableBitmap(tmpFile);
		videoCoverImageView.setImageBitmap(videoCover);
        
	}
    
    private void initData() {
        loginBusiness = LoginBusiness.getInstance();
        
		extrasEntity = (PublishExtrasEntity) getActivity().getIntent().getSerializableExtra("extrasEntity");
		getLevelQualification();
	}
	
    /**
     * 获取发布视频的权限,最多等待800毫秒
     */
    private void getLevelQualification() {
    	// Computed once and OR'ed into both callback outcomes, so a white-listed user qualifies
    	// even when the level check fails.
    	boolean isInWhiteList = isInVideoWhiteList(getActivity());
    	
        long startTime = System.currentTimeMillis();
        SendPostLimitation.GetLevelLimitationCallback callback = new SendPostLimitation.GetLevelLimitationCallback() {
            @Override
            public void onSucc(boolean isQulified, int levelLimit) {
            	qualificationEntity.setVideoLevelLimit(levelLimit);
            	qualificationEntity.setIsQulifiedToPostVideo(isQulified || isInWhiteList);
            	qualificationEntity.setIsFinishGetVideoPost(true);
            }

            @Override
            public void onFail(boolean isQulified) {
            	qualificationEntity.setIsQulifiedToPostVideo(isQulified || isInWhiteList);
            	qualificationEntity.setIsFinishGetVideoPost(true);
            }
        };
        SendPostLimitation.isQualified(getActivity(), callback, null);
        // Spins on the calling thread until the video check is marked finished, the group
        // qualification flag is set, or 800 ms pass. A result arriving later still updates
        // qualificationEntity, but setupView reads it only once, so the video button's visibility
        // stays as decided then.
        while (!qualificationEntity.isFinishGetVideoPost() && !qualificationEntity.isFinishGetCreateGroupQualification()
                && (System.currentTimeMillis() - startTime) < 800) {
        }
	}
	
	private boolean isInVideoWhiteList(Context context) {
		VideoPermissionRequester request = new VideoPermissionRequester(context);
		return request.isInWhiteList();
	}
	
	private void initView() {
		panelLayout = (KPSwitchPanelFrameLayout) view.findViewById(R.id.publish_panel);
    	faceLayout = (RelativeLayout) view.findViewById(R.id.publish_layout_face);
    	picLayout = (RelativeLayout) view.findViewById(R.id.publish_layout_pic);
    	videoLayout = (RelativeLayout) view.findViewById(R.id.publish_layout_video);
    	
    	optionPicNumTxt = (TextView) view.findViewById(R.id.option_pic_num_txt);
    	atBtn = (OptionBarButton) view.findViewById(R.id.option_at_btn);
    	anonymousCheckBox = (CheckBox) view.findViewById(R.id.option_anonymous_btn);
		optionFaceCheckBox = (OptionBarButton)view.findViewById(R.id.option_face);
		optionPicCheckBox = (OptionBarButton)view.findViewById(R.id.option_pic);
		optionVoteCheckBox = (OptionBarButton)view.findViewById(R.id.option_vote);
		optionVideoCheckBox = (OptionBarButton)view.findViewById(R.id.option_video);
		
		inputScrollView = (ScrollView) view.findViewById(R.id.publish_input_scrollview);
		inputEditText = (SmileEditText)view.findViewById(R.id.publish_input_edit);
		approveEditText = (EditText) view.findViewById(R.id.papprove_edittext);
		opposeEditText = (EditText)view.findViewById(R.id.oppose_edittext);
		
		picContainerLayout = (RelativeLayout)view.findViewById(R.id.picContainerLayout);
		picTipsTxt = (TextView)view.findViewById(R.id.paddpic_tips);
		
		voteCardLayout = (RelativeLayout) view.findViewById(R.id.vote_item_layout);
		voteDeleteImageView = (ImageView) view.findViewById(R.id.vote_delete_btn);
		
		faceViewPager = (ViewPager)view.findViewById(R.id.face_viewpage);
		dotLayout = (LinearLayout)view.findViewById(R.id.dot_layout);
		
		// The id video_layout belongs to the cover image; clickListener routes it to
		// onVideoCoverClick.
		videoCoverImageView = (ImageView) view.findViewById(R.id.video_layout);
		videoCoverDeleteImageView = (ImageView) view.findViewById(R.id.video_delete_btn);
		videoCoverTipsTxt = (TextView) view.findViewById(R.id.video_tip_txt);
		locationTxt = (TextView) view.findViewById(R.id.post_location_info_txt);
	}
	
	private void setupView() {
		// Attaches the panel to the soft keyboard so the two swap in place;
		// keyboardShowingListener has no body.
		KeyboardUtil.attach(getActivity(), panelLayout, keyboardShowingListener);
		// Each of the three inputs gets its own gesture-based listener; a single tap hides the
		// option panels and records in isTextOnly which field was tapped.
		inputEditText.setOnTouchListener(new InputTouchListener(inputEditText));
		inputEditText.addTextChangedListener(textWatcher);
		
		approveEditText.setOnTouchListener(new InputTouchListener(approveEditText));
		opposeEditText.setOnTouchListener(new InputTouchListener(opposeEditText));

		atBtn.setOnClickListener(clickListener);
		anonymousCheckBox.setOnClickListener(clickListener);
		anonymousCheckBox.setOnCheckedChangeListener(anonymousCheckListener);
        optionFaceCheckBox.setOnClickListener(clickListener);
        optionPicCheckBox.setOnClickListener(clickListener);
        optionVoteCheckBox.setOnClickListener(clickListener);
        optionVideoCheckBox.setOnClickListener(clickListener);
        // Decided once from qualificationEntity and the API level; nothing later changes it.
        optionVideoCheckBox.setVisibility(isShowVideoButton() ? View.VISIBLE : View.GONE);
        voteDeleteImageView.setOnClickListener(clickListener);
        
        FaceGridView faceGridView = new FaceGridView(getActivity(), inputEditText, dotLayout, faceViewPager);
        faceGridView.setLineNum(4);
        // 5000 matches the text watcher limit and the upper bound checked in onSend.
        faceGridView.setMax_text_length(5000);
        faceGridView.initFace();
        
        photoContainerView = new PhotoContainerView(getActivity(), picContainerLayout);
		picContainerLayout.addView(photoContainerView.getView());
		photoContainerView.setOnItemClickListener(photoItemOnClickListener);
		photoContainerView.setOnDeletePicListener(deletePicListener);
		// A default image from the extras seeds the container only if filterPhotoPath keeps it as
		// a readable file.
		ArrayList<String> photoPathList = new ArrayList<String>();
		if (!TextUtils.isEmpty(extrasEntity.getDefaultImg())) {
    		photoPathList.add(extrasEntity.getDefaultImg());
    	}
		filterPhotoPath(photoPathList);
		setupPicInfoDisplay(generatePhotoItemEntity(photoPathList));
        videoCoverImageView.setOnClickListener(clickListener);
        videoCoverDeleteImageView.setOnClickListener(clickListener);
        
        locationTxt.setOnClickListener(clickListener);
        // Location is selected by default: setLocation marks it and starts locating at start-up.
        setLocation();
        // All panels start hidden; showDefaultPanel then decides which one to show.
        goneAllPanelLayout();
	}
	
	private boolean isShowVideoButton() {
		return qualificationEntity.isQulifiedToPostVideo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Turning anonymity on within an hour (60 * 60 * 1000 = 3,600,000 ms) of the stored
	 * anonymous-post time unchecks the box with a tip. That uncheck re-enters this listener with
	 * false and does nothing. Otherwise, if friends are mentioned, the user must confirm dropping
	 * them.
	 */
	private CompoundButton.OnCheckedChangeListener anonymousCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				long userPostAnonymousTime = SharedPerferencesUtils.initPerferencesUtils(getActivity()).getPostThreadsAnoymousTime();
				if (System.currentTimeMillis() - userPostAnonymousTime <= 60 * 60 * 1000) {
					anonymousCheckBox.setChecked(false);
					Tip.show(getActivity(), "匿名发帖频率过快，休息一下~");
					return;
				}
			}
			if (isChecked && null != atFriendList && atFriendList.size() > 0) {
				clearAtFriend();
			}
		}
	};
	
	/**
	 * OK clears the mentions through showFriendList(null); cancel unchecks anonymity, so anonymity
	 * and mentions are not both kept.
	 */
	private void clearAtFriend() {
		new GmqAlertDialog(getActivity(), "匿名发表将取消@好友", "确定", "取消", new GmqAlertDialog.Callback() {
			
			@Override
			public boolean onOk() {
				showFriendList(null);
				return false;
			}
			
			@Override
			public void onCancel() {
				anonymousCheckBox.setChecked(false);
			}
		}).show();
	}

	/**
	 * Recomputes every option button from the current UI. A button is lit when its panel is
	 * visible or its content exists. Pictures and vote are gray while a video exists, video is
	 * gray while photos or a vote card exist, and face is gray while isTextOnly. getPostType reads
	 * the vote button's lit state, which here follows the vote card's visibility.
	 */
	private void setupOptionButtonDisplay() {
    	optionFaceCheckBox.setLight(faceLayout.getVisibility() == View.VISIBLE);
    	optionPicCheckBox.setLight(picLayout.getVisibility() == View.VISIBLE || photoContainerView.getItemList().size() > 0);
    	optionVoteCheckBox.setLight(voteCardLayout.getVisibility() == View.VISIBLE || voteCardLayout.getVisibility() == View.VISIBLE);
    	optionVideoCheckBox.setLight(videoLayout.getVisibility() == View.VISIBLE || videoEntity != null);
        
    	optionFaceCheckBox.setGray(isTextOnly);
    	optionPicCheckBox.setGray(videoEntity != null);
    	optionVoteCheckBox.setGray(videoEntity != null);
    	optionVideoCheckBox.setGray((photoContainerView.getItemList().size() > 0) || (voteCardLayout.getVisibility() == View.VISIBLE));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Photo-wall results go to PhotoWallHelper whatever the result code; photo-operate (1) and
		// cover-preview (2) results count only on RESULT_OK.
		if (requestCode == 4097) {
			onActivityResultPhotoWall(requestCode, resultCode, data);
			return;
		} 
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			onActivityResultPhotoOperate(data);
			return;
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			onActivityResultSelectedPreview(data);
			return;
		}
		// Returning from the friend picker reopens the keyboard even when cancelled, unless a
		// panel is showing.
		if (requestCode == PostConstant.AT_FREINDS_REQUEST_CODE) {
			showKeyboardIfNeed();
			if (resultCode == Activity.RESULT_OK) {
				onActivityResultAtFriends(data);
			}
			return;
		}
	}
	
	private void showKeyboardIfNeed() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked after the 500 ms delay, so a panel opened in the meantime keeps the
				// keyboard down.
				if (!panelLayout.isVisible()) {
					KPSwitchConflictUtil.showKeyboard(panelLayout, inputEditText);

				}
			}
		}, 500); 
	}
	
	private void onActivityResultAtFriends(Intent data) {
		if (data == null) {
			return;
		}
		Bundle extras = data.getExtras();
		if (extras == null) {
			return;
		}
		// A missing list keeps the current mentions; an empty list clears them through
		// showFriendList.
		ArrayList<String> list = extras.getStringArrayList("at_friends_list");
		
		if (null == list) {
			return;
		}
		showFriendList(list);
	}
	/**
	 * Stores the list, null allowed, and lights the @ button only when it has entries.
	 */
	private void showFriendList(ArrayList<String> list) {
		atFriendList = list;
		if (null != atFriendList && atFriendList.size() > 0) {
			atBtn.setLight(true);
		} else {
			atBtn.setLight(false);
		}
	}

	/**
	 * Reached only on RESULT_OK for request 2, which onVideoCoverClick starts only when
	 * videoEntity is non-null.
	 */
	private void onActivityResultSelectedPreview(Intent data) {
		String filePath = data.getStringExtra("file_path");
		if (!TextUtils.isEmpty(filePath)) {
			videoEntity.setPreviewPath(filePath);
			setupVideoCover(filePath);
		}
	}

	private void onActivityResultPhotoOperate(Intent data) {
		if (data == null) {
			return;
		}
		// The edited item comes back serialized in "photo_item_entity" and is handed to the
		// container to redraw.
		PhotoContainerItemEntity tmpEntity = (PhotoContainerItemEntity) data.getSerializableExtra("photo_item_entity");
		photoContainerView.renderItemView(tmpEntity);
	}

	/**
	 * Picked paths are filtered for readable files, turned into items and rendered; the option
	 * buttons are then refreshed.
	 */
	private void onActivityResultPhotoWall(int requestCode, int resultCode, Intent data) {
		ArrayList<String> photoPathList = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
		filterPhotoPath(photoPathList);
		setupPicInfoDisplay(generatePhotoItemEntity(photoPathList));
		setupOptionButtonDisplay();
	}
	
	/**
	 * The badge and tip follow the container's item count after rendering, not the size of the
	 * list passed in; for example, 3 rendered items show "3".
	 */
	private void setupPicInfoDisplay(List<PhotoContainerItemEntity> photoItemEntityList) {
		photoContainerView.renderView(photoItemEntityList);
		int itemSize = photoContainerView.getItemList().size();
		if (itemSize > 0) {
			optionPicNumTxt.setVisibility(View.VISIBLE);
			picTipsTxt.setVisibility(View.VISIBLE);
			optionPicNumTxt.setText(String.valueOf(itemSize));
		} else {
			optionPicNumTxt.setVisibility(View.GONE);
			picTipsTxt.setVisibility(View.GONE);
		}
	}
	
	private List<PhotoContainerItemEntity> generatePhotoItemEntity(List<String> photoPathList) {
		List<PhotoContainerItemEntity> photoItemEntityList = new ArrayList<PhotoContainerItemEntity>();
		for (String photoPath : photoPathList) {
			PhotoContainerItemEntity tmpPhotoItemEntity = createPhotoContainerItemEntity(photoPath);
			photoItemEntityList.add(tmpPhotoItemEntity);
		}
		return photoItemEntityList;
	}
	
	/**
	 * Every new item gets the sticker entity from the launch extras, when one is set.
	 */
	private PhotoContainerItemEntity createPhotoContainerItemEntity(String photoPath) {
		PhotoContainerItemEntity tmpPhotoItemEntity = new PhotoContainerItemEntity(photoPath);
		if (extrasEntity.getPhotoStickerEntity() != null) {
			tmpPhotoItemEntity.setPhotoStickerEntity(extrasEntity.getPhotoStickerEntity());
		}
		return tmpPhotoItemEntity;
	}
	
	/**
	 * Mutates the list in place and walks it backwards, so removing index i does not shift indexes
	 * still to be visited. It drops empty paths and anything that is not an existing, readable
	 * regular file. Example: [a, "", b] with b missing becomes [a].
	 */
	private void filterPhotoPath(ArrayList<String> photoPathList) {
		if (photoPathList.isEmpty()) {
			return ;
		}
		for (int i = photoPathList.size() - 1; i >= 0; --i) {
			String tmpFilePath = photoPathList.get(i);
			if (TextUtils.isEmpty(tmpFilePath)) {
				photoPathList.remove(i);
				continue;
			}
			File tmpFile = new File(tmpFilePath);
			// 把不可读的文件也过滤掉
			if (null == tmpFile
					|| !tmpFile.isFile()
					|| !tmpFile.exists()
					|| !tmpFile.canRead()) {
				photoPathList.remove(i);
				continue;
			}
		}
	}
    
    private void goneAllPanelLayout() {
		faceLayout.setVisibility(View.GONE);
		picLayout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
	}
    
    /**
     * Restores the full-height input, hides the vote card and clears both sides. Because the vote
     * button then unlights, getPostType no longer returns 3.
     */
    private void onVoteDeleteClick() {
    	inputEditText.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        voteCardLayout.setVisibility(View.VISIBLE);
        voteCardLayout.setVisibility(View.GONE);
        approveEditText.setText("");
        opposeEditText.setText("");
        setupOptionButtonDisplay();
	}

	/**
	 * Gray means photos or a vote card exist. Otherwise shows only the video panel and, with no
	 * video yet, starts recording.
	 */
	private void onVideoClick() {
        if (optionVideoCheckBox.isGray()) {
			Tip.show(getActivity(), R.string.video_tip_3);
			return ;
		}
		KPSwitchConflictUtil.showPanel(panelLayout);
		faceLayout.setVisibility(View.GONE);
		picLayout.setVisibility(View.GONE);
		videoLayout.setVisibility(View.VISIBLE);
		setupOptionButtonDisplay();
		gotoVideoRecordIfNeed();
    }

	private void gotoVideoRecordIfNeed() {
		if (videoEntity != null) {
			return;
		}
		gotoVideoRecord();
	}
	
    /**
     * Shrinks the input to wrap its content so the vote card fits below it, and moves the cursor
     * to the end. After 500 ms the scroll view scrolls by the gap between its last child's bottom
     * and the visible bottom; e.g. bottom 1200, scrollY 300, height 800 scrolls by 100.
     */
    private void onVoteClick() {
    	if (optionVoteCheckBox.isGray()) {
			Tip.show(getActivity(), R.string.vote_tip_4);
			return ;
		}
    	KPSwitchConflictUtil.showKeyboard(panelLayout, inputEditText);
    	inputEditText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    	inputEditText.setSelection(inputEditText.getText().length());
        voteCardLayout.setVisibility(View.VISIBLE);
        inputEditText.requestLayout();
        setupOptionButtonDisplay();
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				 inputScrollView.scrollBy(0, inputScrollView.getChildAt(inputScrollView.getChildCount() - 1).getBottom() - 
						 (inputScrollView.getScrollY() + inputScrollView.getHeight()));
			}
		}, 500);
	}
    
    /**
     * Gray while a video exists. The photo wall opens only when no photo is present; otherwise the
     * panel shows the current photos.
     */
    private void onPicClick() {
    	if (optionPicCheckBox.isGray()) {
    		Tip.show(getActivity(), R.string.video_tip_2);
			return ;
		}
    	KPSwitchConflictUtil.showPanel(panelLayout);
    	faceLayout.setVisibility(View.GONE);
    	picLayout.setVisibility(View.VISIBLE);
    	videoLayout.setVisibility(View.GONE);
    	setupOptionButtonDisplay();
    	gotoPicWallIfNeed();
    }

	private void gotoPicWallIfNeed() {
		if (photoContainerView.getItemList().isEmpty()) {
    		// 9 is the count passed to the photo wall on the first pick; later additions use the
    		// count given by the container.
    		PhotoWallHelper.openPhotowall(getActivity(), 9);
    	}
	}

    /**
     * Ignored without a tip while gray, that is after a vote field was tapped last.
     */
    private void onFaceClick() {
    	if (optionFaceCheckBox.isGray()) {
    		return ;
    	}
    	KPSwitchConflictUtil.showPanel(panelLayout);
    	faceLayout.setVisibility(View.VISIBLE);
    	picLayout.setVisibility(View.GONE);
    	videoLayout.setVisibility(View.GONE);
    	setupOptionButtonDisplay();
    }
    
    /**
     * With no video a tap starts recording; with a video it opens the preview editor under request
     * code 2, whose result replaces the cover path.
     */
    private void onVideoCoverClick() {
    	if(null == videoEntity) {
    		gotoVideoRecord();
    		return ;
    	}
    	Intent intent = new Intent(getActivity(), VideoPreviewEditActivity.class);
		intent.putExtra("video_file", videoEntity.getVideoPaht());
		intent.putExtra("video_time", videoEntity.getRecordTime());
		startActivityForResult(intent, 2);
    }
    
    /**
     * 跳转视频录制界面
     */
	private void gotoVideoRecord() {
		if (!FileUtil.isSDCardReady()) {
    		Tip.show(getActivity(), "容量不足");
    		return ;
    	}
    	if (NetUtil.getNetworkType(getActivity()) == 1) {
    		VideoRecordActivity.start(getActivity(), extrasEntity.getTopicEntity().getId(), 
    				extrasEntity.getTopicEntity().getTitle(), extrasEntity.getFrom());
    		return ;
    	}
    	GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), 
    			"您当前网络环境较慢，确认发布？", "是", "否", new GmqAlertDialog.Callback() {
    		
			@Override
			public boolean onOk() {
				VideoRecordActivity.start(getActivity(), extrasEntity.getTopicEntity().getId(), 
	    				extrasEntity.getTopicEntity().getTitle(), extrasEntity.getFrom());
				return true;
			}
			
			@Override
			public void onCancel() {
				
			}
		});
    	dialog.show();
	}
    
    /**
     * Blocked while anonymous. An existing list is passed in so the picker opens with it, and the
     * result returns under AT_FREINDS_REQUEST_CODE.
     */
    private void onAtClick() {
    	if (anonymousCheckBox.isChecked()) {
    		GmqTip.show(getActivity(), "取消匿名可@好友");
			return;
		}
    	Intent intent = new Intent(getActivity(), MineAtFriendsIndexActivity.class);
    	if (null != atFriendList && atFriendList.size() > 0) {
    		Bundle bundle = new Bundle();
        	bundle.putStringArrayList("at_friends_list", atFriendList);
			intent.putExtras(bundle);
		}
        startActivityForResult(intent, PostConstant.AT_FREINDS_REQUEST_CODE);
	}
    
    /**
     * Drops the video and restores the empty cover, which ungrays pictures and vote.
     */
    private void onDeleteVideo() {
    	videoEntity = null;
        videoCoverImageView.setImageResource(R.drawable.icon_post_add);
        videoCoverTipsTxt.setVisibility(View.GONE);
        videoCoverDeleteImageView.setVisibility(View.GONE);
        videoCoverImageView.setBackgroundColor(Color.TRANSPARENT);
        setupOptionButtonDisplay();
    }
    
    /**
     * Toggles the location: deselecting resets the text but keeps vLocation, and reselecting goes
     * through setLocation.
     */
    private void onLocationClick() {
		if (isLocationSelected) {
			isLocationSelected = false;
			locationTxt.setText("点击添加地理位置");
		} else {
			setLocation();
		}
	}
    
	/**
	 * With a cached fix, shows city plus district at once. Otherwise it marks the location
	 * selected, shows the locating text and requests a fix. The callback stores a successful fix
	 * even when the screen is finishing, and updates the text only if the user has not deselected
	 * in the meantime.
	 */
	private void setLocation() {
		if (null != vLocation) {
			isLocationSelected = true;
			locationTxt.setText(vLocation.getCity() + vLocation.getDistrit());
		} else {
			isLocationSelected = true;
			locationTxt.setText(R.string.locating);
			LocationManager.getInstance().locate(new LocationManager.CallBack() {
				
				@Override
				public void onSucc(VLocation vLocation) {
					if (!vLocation.isSucc()) {
        				locatedFail();
        				return;
        			}
        			PublishPostEditFragment.this.vLocation = vLocation;
        			
        			if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
        			
        			if (isLocationSelected) {
        				locationTxt.setText(PublishPostEditFragment.this.vLocation.getCity() + PublishPostEditFragment.this.vLocation.getDistrit());
        			}
				}
				
				@Override
				public void onFail() {
					locatedFail();
				}
			});
		}
	}
    
	/**
	 * The callback can arrive after the activity is gone. isLocationSelected stays true, but
	 * onSend ignores it while vLocation is null.
	 */
	private void locatedFail() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		
		locationTxt.setText(getString(R.string.locate_fail));
	}
	
    /**
     * Checks in order: login, connectivity, trimmed text length from 5 to 5000 inclusive, and for
     * type 3 both vote sides non-empty. For example "  abcd " trims to 4 characters and is
     * rejected.
     */
    @Override
    public void onSend() {
    	if (!loginBusiness.isLogon()) {
    		Tip.show(getActivity(), R.string.tip_not_login);
    		return;
        }
    	
    	if (!NetUtil.isConnected(getActivity())) {
            Tip.show(getActivity(), R.string.service_error);
            return;
        }
    	
    	String postContent = inputEditText.getText().toString().trim();

    	if (postContent.length() < 5) {
            Tip.show(getActivity(), R.string.post_thread_too_short);
            return;
        }
        
        if (postContent.length() > 5000) {
            Tip.show(getActivity(), R.string.post_max_tip);
            return;
        }
        
        String approveContent = approveEditText.getText().toString().trim();
        String opposeContent = opposeEditText.getText().toString().trim();
        
        if (getPostType() == 3
                && (approveContent.length() <=0 || opposeContent.length() <= 0)) {
            GmqTip.show(getActivity(), R.string.add_vote_tip_0);
            return;
        }
        
        VLocation selectedLocation = null;
        // 只传已经定位成功的数据
		if (isLocationSelected && vLocation != null) {
			selectedLocation = vLocation;
		}
    	
    	// The same entity is reused on repeated sends. Fields that are only set conditionally,
    	// such as the address, keep values from an earlier attempt.
    	if (postEntity == null) {
			postEntity = new ThreadsEntity();
		}
    	
        // Anonymity is sent as the string "1" or "0".
        String isAnoymous = anonymousCheckBox.isChecked() ? "1" : "0";
        
        postEntity.setAnoymous(isAnoymous);
    	postEntity.setPostContent(postContent);
        postEntity.setApproveTips(approveContent);
        postEntity.setOpproveTips(opposeContent);
        postEntity.setVideoPostEntity(videoEntity);
        postEntity.setTopicId(extrasEntity.getTopicEntity().getId());
    	postEntity.setTopicTitle(extrasEntity.getTopicEntity().getTitle());
    	
    	// Mentions are sent only when not anonymous; otherwise null is set explicitly so a reused
    	// entity drops earlier mentions.
    	if (!anonymousCheckBox.isChecked() && null != atFriendList && atFriendList.size() > 0) {
    		postEntity.setAtFriendsList(atFriendList);
		} else {
			postEntity.setAtFriendsList(null);
		}
    	
    	boolean isHasLoc = selectedLocation != null;
        postEntity.setTransferAddr(isHasLoc);
        if (isHasLoc) {
        	// Null city or district become empty strings, so the address never contains "null".
        	String city = selectedLocation.getCity() == null ? "" : selectedLocation.getCity();
        	String distrit = selectedLocation.getDistrit() == null ? "" : selectedLocation.getDistrit();
            postEntity.setAddress(city + distrit);
            postEntity.setCity(city);
            postEntity.setLat(selectedLocation.getLat() + "");
            postEntity.setLng(selectedLocation.getLon() + "");
        }
        
        postEntity.setThreadsType(getPostType());
        postEntity.setTime(System.currentTimeMillis());
        postEntity.setStatus(1);
        postEntity.setFrom(extrasEntity.getFrom());
        
        // The container's own items; the worker thread sets processed paths on them and the
        // handler reads them afterwards.
        final List<PhotoContainerItemEntity> picList = photoContainerView.getItemList();
        
        // Built on the main thread, so handleMessage runs there after the worker signals. It
        // closes the loading dialog, reports photo effects, fills the paths and submits; only a
        // successful commit sets isAbleToFinished.
        Handler mainThreadHandler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		GmqLoadingDialog.cancel();
        		reportPhotoOperate(picList);
        		addPicturePathToEntity(picList, postEntity);
        		
    			ThreadsIndexLogic.getInstance().submitThreads(getActivity(), postEntity, new ThreadsIndexLogic.CommitCallback() {
    		        @Override
    				public void onCommitSucc() {
    					isAbleToFinished = true;
    				}

    				@Override
    				public void onCommitFail() {
    				}

    		    });
    			
    			reportPost();
        	}
        };
        
        GmqLoadingDialog.create(getActivity(), "正在处理图片...");
		// Compression runs off the main thread; each item without a processed path is compressed
		// or copied into the LocalPicMgr cache directory.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String cacheDir = LocalPicMgr.instance().initDir(getActivity());
				int size = picList.size();
				for (int i = 0; i < size; i++) {
					PhotoContainerItemEntity tmpEntity = picList.get(i);
					compressPictureIfNeed(tmpEntity, cacheDir);
				}
				mainThreadHandler.sendEmptyMessage(0);
			}
		}).start();
    }
    
    /**
     * Each effect kind is reported at most once per send, however many photos use it; the loop
     * stops once all three are found.
     */
    private void reportPhotoOperate(List<PhotoContainerItemEntity> photoItemList) {
    	if (photoItemList == null || photoItemList.size() <= 0) {
			return;
		}
    	boolean isHasApplySticker = false;
    	boolean isHasApplyFilter = false;
    	boolean isHasApplyFrame = false;
    	
    	for (int i = 0; i < photoItemList.size(); i++) {
    		PhotoContainerItemEntity tmpEntity = photoItemList.get(i);
    		if (tmpEntity.getStickerList() != null && tmpEntity.getStickerList().size() > 0) {
    			isHasApplySticker = true;
    		}
    		if (tmpEntity.getFilterListEntity() != null) {
    			isHasApplyFilter = true;
    		}
    		if (tmpEntity.getFrameListEntity() != null) {
    			isHasApplyFrame = true;
    		}
    		// 都有应用了,不需要再遍历
    		if (isHasApplySticker && isHasApplyFilter && isHasApplyFrame) {
				break;
			}
    	}
    	
    	if (isHasApplySticker) {
    		ReportClient.report(getActivity(), "sticker_apply");
    	}
    	
    	if (isHasApplyFilter) {
    		ReportClient.report(getActivity(), "filter_apply");
    	}
    	
    	if (isHasApplyFrame) {
    		ReportClient.report(getActivity(), "frame_apply");
    	}
    }
    
    /**
     * Builds two parallel lists, one entry per photo in container order: the processed path,
     * falling back to the original when none was produced, and that photo's sticker ids.
     */
    private void addPicturePathToEntity(List<PhotoContainerItemEntity> photoItemList, ThreadsEntity entity) {
		List<String> photoPathList = new ArrayList<String>();
		List<List<String>> stickerIdList = new ArrayList<List<String>>();
		for (PhotoContainerItemEntity tmpEntity : photoItemList) {
			String processedPhotoPath = tmpEntity.getProcessedPhotoPath();
			if (TextUtils.isEmpty(processedPhotoPath)) {
				processedPhotoPath = tmpEntity.getOriginalPhotoPath();
			}
			photoPathList.add(processedPhotoPath);
			stickerIdList.add(tmpEntity.getStickerIdList());
		}
		entity.setFilePathList(photoPathList);
		entity.setStickerIdList(stickerIdList);
	}
    
    /**
     * Items that already have a processed path are skipped, so a repeated send does not process
     * them again. A case-insensitive ".gif" extension selects a plain copy; anything else is
     * recompressed.
     */
    private void compressPictureIfNeed(PhotoContainerItemEntity entity, String cacheDir) {
		if (!TextUtils.isEmpty(entity.getProcessedPhotoPath())) {
			return ;
		}
		String originalPath = entity.getOriginalPhotoPath();
		if (originalPath.toLowerCase().endsWith(".gif")) {
			processGif(entity, cacheDir, originalPath);
		} else {
			processNormalPic(entity, cacheDir, originalPath);
		}
    }

	private void processNormalPic(PhotoContainerItemEntity entity, String cacheDir, String originalPath) {
		String path = cacheDir + "/" + System.currentTimeMillis() + ".jpg";
		// The processed path is set only on success; otherwise addPicturePathToEntity falls back
		// to the original path.
		boolean success = BitmapHelper.compressBitmapBeforeUpload(getActivity(), originalPath, path);
		if (success) {
			entity.setProcessedPhotoPath(path);
		}
	}

	/**
	 * Copies the GIF unchanged under its own name into the cache directory, replacing a file of
	 * that name. When the source already is that path nothing is copied, and the original path is
	 * used.
	 */
	private void processGif(PhotoContainerItemEntity entity, String cacheDir, String originalPath) {
		File originalFile = new File(originalPath);
		String path = cacheDir + "/" + originalFile.getName();
		File file = new File(path);
		boolean success = false;
		if ((file.exists() && !originalPath.equals(path))
				|| (!file.exists())) {// 不存在
			// 存在先删除
			if (file.exists()) {
				file.delete();
			}
			// 然后才复制图片
			success = GmqUtil.copyFile(originalFile, path);
		}
		if (success) {
			entity.setProcessedPhotoPath(path);
		}
	}
    
    /**
     * 2 for text only, 4 with photos, 3 when the vote button is lit, 5 with a video; later checks
     * override earlier ones. Example: photos plus a vote card give 4, then 3.
     */
    private int getPostType() {
    	int type = photoContainerView.getItemList().isEmpty() ? 2 : 4;
    	if (optionVoteCheckBox.isLight()) {
			type = 3;
		}
    	if (videoEntity != null) {
    		type = 5;
    	} 
		return type;
    }
    
    /**
     * From value 2 sends circle_pick "no", any other sends "yes". A video post reports once and
     * returns. Otherwise a post with photos reports "picture" and then also "vote" or "text" with
     * the same map.
     */
    private void reportPost() {
		HashMap<String, String> param = new HashMap<String, String>();
		if (extrasEntity.getFrom() == 2) {
			param.put("circle_pick", "no");
		} else {
			param.put("circle_pick", "yes");
		}
		
		if (postEntity.getThreadsType() == 5) {
			param.put("type", "video");
			ReportClient.report(getActivity(), "article_submit", param);
			return;
		}
		
		if (!photoContainerView.getItemList().isEmpty()) {
			param.put("type", "picture");
			ReportClient.report(getActivity(), "article_submit", param);
		}
		
		if (postEntity.getThreadsType() == 3) {
			param.put("type", "vote");
			ReportClient.report(getActivity(), "article_submit", param);
		} else {
			param.put("type", "text");
			ReportClient.report(getActivity(), "article_submit", param);
		}
	}

	/**
	 * Clears the kept video entity and recorded slices when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		VideoPostEntityKeeper.clean(getActivity());
		VideoStorageUtil.clearSliceDir(getActivity());
		super.onDestroy();
	}
	
	/**
	 * One listener for all clickable views, dispatched by view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.option_at_btn: onAtClick();
				break;
			case R.id.option_face: onFaceClick();
				break;
			case R.id.option_pic: onPicClick();
				break;
			case R.id.option_vote: onVoteClick();
				break;
			case R.id.vote_delete_btn: onVoteDeleteClick();
				break;
			case R.id.option_video: onVideoClick();
				break;
			case R.id.video_layout: onVideoCoverClick();
				break;
			case R.id.video_delete_btn: onDeleteVideo();
				break;
			case R.id.post_location_info_txt: onLocationClick();
				break;
			}
		}
	}; 
	
	private KeyboardUtil.OnKeyboardShowingListener keyboardShowingListener = new KeyboardUtil.OnKeyboardShowingListener() {
		@Override
		public void onKeyboardShowing(boolean isShowing) {
			
		}
	};
	
	/**
	 * GIFs cannot open the editor. Other photos open PhotoOperateActivity under request code 1,
	 * whose result returns to onActivityResultPhotoOperate.
	 */
	private PhotoContainerView.OnItemClickListener photoItemOnClickListener = new PhotoContainerView.OnItemClickListener() {
		@Override
		public void onPhotoClick(PhotoContainerItemEntity entity) {
			if (entity.getOriginalPhotoPath().toLowerCase().endsWith(".gif")) {
				GmqTip.show(getActivity(), "GIF图不支持美化");
			} else {
				PhotoOperateActivity.start(getActivity(), 1, entity);
			}
		}
		
		@Override
		public void onAddPhotoClick(final int maxCount) {
			PhotoWallHelper.openPhotowall(getActivity(), maxCount);
		}
	};
	
	/**
	 * After a delete, refreshes the badge, tip and button state from the container's item list.
	 */
	private PhotoContainerView.OnDeletePicListener deletePicListener = new PhotoContainerView.OnDeletePicListener() {
		@Override
		public void onDelete() {
			setupPicInfoDisplay(new ArrayList<PhotoContainerItemEntity>());
			setupOptionButtonDisplay();
		}
	};

	/**
	 * At 5000 characters the callback puts back the text the watcher supplies, moves the cursor to
	 * its end and shows the limit tip.
	 */
	private EditTextWatcher textWatcher = new EditTextWatcher(5000, new EditTextWatcher.Callback() {
		
		@Override
		public void onMaxLength(String txt, int maxLength) {
			inputEditText.showText(txt);
			inputEditText.setSelection(txt.length());
			GmqTip.show(getActivity(), getString(R.string.post_max_tip));
		}
		
		@Override
		public void onInput(String txt, int length) {
			
		}
	});
	
	/**
	 * Returns false so the host finishes after a submit or exit. Otherwise it returns true: it
	 * exits at once when nothing was entered, or shows the discard dialog.
	 */
	@Override
	public boolean onFinish() {
		if (isAbleToFinished) {
			return false;
		}
		if (!showExitDialogIfNeed()) {
			exit();
			PhotoStickerBitmapStorage.clearMemoryCache();
			clearPicCache();
		}
        return true;
	}

	/**
	 * Switching to article mode is blocked with a tip when ArticlePermissionRequester refuses. It
	 * happens at once with an empty editor; otherwise only after confirmation, which also clears
	 * sticker memory and processed pictures.
	 */
	@Override
	public void onPreSwitch() {
		ArticlePermissionRequester request = new ArticlePermissionRequester(getActivity());
		if (!request.isCanPost()) {
			Tip.show(getActivity(), request.getTip());
			return;
		}
		if (TextUtils.isEmpty(inputEditText.getText())
				&& TextUtils.isEmpty(approveEditText.getText())
				&& TextUtils.isEmpty(opposeEditText.getText())
				&& photoContainerView.getItemList().size() == 0
				&& videoEntity == null) {
			if (switchExecuteListener != null) {
				switchExecuteListener.onSwitchExecute();
			}
			return;
		}
		GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "切换为写文章模式，当前编辑内容将丢失，是否切换？", "确认切换", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				if (switchExecuteListener != null) {
					switchExecuteListener.onSwitchExecute();
				}
				PhotoStickerBitmapStorage.clearMemoryCache();
				clearPicCache();
				return false;
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}
	
	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same emptiness test as onPreSwitch. Returns true when the dialog is shown, leaving the exit
	 * to its OK button.
	 */
	private boolean showExitDialogIfNeed() {
		if (TextUtils.isEmpty(inputEditText.getText())
				&& TextUtils.isEmpty(approveEditText.getText())
				&& TextUtils.isEmpty(opposeEditText.getText())
				&& photoContainerView.getItemList().size() == 0
				&& videoEntity == null) {
			return false;
		}
		GmqAlertDialog dialog = new GmqAlertDialog(getActivity(), "蜜~要放弃发帖么？", "放弃发帖", "取消", new GmqAlertDialog.Callback() {
			@Override
			public boolean onOk() {
				exit();
				PhotoStickerBitmapStorage.clearMemoryCache();
				clearPicCache();
				return false;
			}
			@Override
			public void onCancel() {
			}
		});
		dialog.show();
		return true;
	}
	
	/**
	 * shutDown sets isAbleToFinished before finishing, so a later onFinish lets the host through;
	 * the panel and keyboard are then hidden.
	 */
	private void exit() {
		shutDown();
		KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
	}
	
	private void shutDown() {
		isAbleToFinished = true;
		getActivity().finish();
	}
	
	/**
	 * Deletes only the processed copies; original photos are not touched.
	 */
	private void clearPicCache() {
		if (photoContainerView == null) {
			return;
		}
		List<PhotoContainerItemEntity> list = photoContainerView.getItemList();
		if (list == null || list.size() == 0) {
			return;
		}
		for (PhotoContainerItemEntity tmpEntity : list) {
			if (tmpEntity != null) {
				GmqUtil.delFile(tmpEntity.getProcessedPhotoPath());
			}
		}
	}
	
	/**
	 * Feeds every touch to a gesture detector and returns its result.
	 */
	private class InputTouchListener implements View.OnTouchListener {

		private GestureDetector gestureDetector;
		
		public InputTouchListener(View view) {
			gestureDetector = new GestureDetector(getActivity(), new InputSingleTapListener(view));
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
		
	}
	
	private class InputSingleTapListener extends GestureDetector.SimpleOnGestureListener {
		
		private View view;

		private InputSingleTapListener(View view) {
			this.view = view;
		}
		
		/**
		 * A tap on the main input clears isTextOnly and a tap on a vote field sets it; either tap
		 * hides all panels and refreshes the buttons.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				switch (view.getId()) {
					case R.id.publish_input_edit:
						isTextOnly = false;
						goneAllPanelLayout();
						setupOptionButtonDisplay();
						break;
					case R.id.papprove_edittext:
						isTextOnly = true;
						goneAllPanelLayout();
						setupOptionButtonDisplay();
						break;
					case R.id.oppose_edittext:
						isTextOnly = true;
						goneAllPanelLayout();
						setupOptionButtonDisplay();
						break;
					default:
						break;
				}
			}
			return super.onSingleTapUp(event);
		}
	}

	public void setSwitchExecuteListener(SwitchExecuteListener switchExecuteListener) {
		this.switchExecuteListener = switchExecuteListener;
	}

	/**
	 * Implemented by the host to switch to article mode.
	 */
	public interface SwitchExecuteListener {
		void onSwitchExecute();
	}
}

/*
 * Builds and drives the post-writing screen: the constructor inflates one of two layouts by thread
 * type, looks up every widget once, wires the listeners and installs a text-length watcher. A
 * shared bottom panel is switched between the soft keyboard, an emoticon gallery and a
 * selected-pictures grid; the face button, edit-text taps, a content touch listener and keyboard
 * callbacks each show or hide it. Keyboard callbacks leave the panel alone while any of its
 * children is visible, so the gallery and picture grid hold the panel open on their own. The
 * owning screen reads content and widgets back through the protected accessors and pushes counts,
 * topics and location into the view.
 */
package com.obrabex.apps.guimiquan.threads.text;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileEditText;

public class ThreadsIndexView {

    /**
     * Root of the inflated layout; every widget field below is found inside it by the constructor.
     */
    private View view = null;
    
    private SoftInputBusiness softInputBusiness = null;

    private ImageButton postSubmitBtn = null;
    
    private SmileEditText smileEditText = null;

    private TextView postlimitNumText = null;
    
    private CheckBox locationCheck = null;
    private TextView locationText = null;
    
    private RelativeLayout threadsTopicLayout = null;

    private TextView threadsTopicText = null;

    private TextView threadsTopicRightTips = null;

    private CheckBox faceCheckBox = null;
    private ImageView faceCheck = null;
    
    private CheckBox anonmyCheckBox = null;

    private ImageView localPicImgBtn = null;

    private TextView picLimitNumText = null;

    private ImageView atFriendsText = null;

    private TextView atFrindsLimitNum = null;

    private RelativeLayout showSelectedPicLayout = null;

    private GridView picGridView = null;

    private TextView picAddTipsText = null;

    private FrameLayout faceLayout = null;

    private LinearLayout dotLayout = null;

    private ViewPager faceViewPager = null;

    private FrameLayout panelLayout = null;
    
    private RelativeLayout voteLayout = null;
    
    private RelativeLayout addPhotoLayout = null;
    
    private LinearLayout pictureLayout = null;
    
    private ImageView pictureImg = null;

    private TextView normalLayout = null;
    
    /**
     * Assigned only when the thread type is 4, so it stays null on other layouts and every use
     * checks for null first.
     */
    private ThreadsIndexScrollview pictureScrollView = null;

    /**
     * Also assigned only for type 4; showStickerGather and hideStickerGather do nothing while it
     * is null.
     */
    private TextView pictureLabel = null;
    
    /**
     * Character cap handed to both the emoticon grid and the text watcher, so it must be set
     * before initFace and smileEditTextAddWatch read it.
     */
    private int maxInput = 5000;
    
    private Activity activity = null; 
    
    private ThreadsIndexView() {}
    /**
     * A threadsType of 4 selects the picture layout, close icon and picture scroll view; 3 only
     * changes the title and hint in setTitleHint; any other value gets the board title.
     */
    public ThreadsIndexView(final Activity activity,final int threadsType) {
    	this.activity = activity;
    	softInputBusiness = new SoftInputBusiness(activity);
    	LayoutInflater layoutMayFaceInflater = LayoutInflater.from(activity);
        int layoutId = R.layout.threads_box3;
        // For example, type 4 inflates threads_box3_picture and type 3 inflates threads_box3.
        if(threadsType == 4){
    		layoutId = R.layout.threads_box3_picture;
    	}
        // Inflated without a parent; the caller attaches the result returned by getView to the
        // screen.
        view = layoutMayFaceInflater.inflate(layoutId, null);
        ImageButton backBtn = (ImageButton) view.findViewById(R.id.posts_back_img_btn);
    	if(threadsType == 4){
            pictureScrollView = (ThreadsIndexScrollview) view.findViewById(R.id.picture_scrollview);
            pictureLabel = (TextView) view.findViewById(R.id.sticker_gather);

            backBtn.setImageResource(R.drawable.guimishuo_post_picture_close_bg);
    	}else{
    		backBtn.setImageResource(R.drawable.top_bar_back_img_btn_bg);
    	}
    	postSubmitBtn = (ImageButton) view.findViewById(R.id.posts_submit_img_btn);
    	
    	smileEditText = (SmileEditText) view.findViewById(R.id.edit_text);
    	postlimitNumText = (TextView) view.findViewById(R.id.input_limit_num);
    	
    	locationCheck = (CheckBox) view.findViewById(R.id.location_check);
    	locationText = (TextView) view.findViewById(R.id.location_text);
    	
    	threadsTopicLayout = (RelativeLayout) view.findViewById(R.id.threads_topic_layout);
    	threadsTopicText = (TextView) view.findViewById(R.id.threads_topic_text);
    	threadsTopicRightTips = (TextView) view.findViewById(R.id.threads_topic_rights_tips);
    	
        faceCheckBox = (CheckBox) view.findViewById(R.id.expression_check);
        faceCheck = (ImageView) view.findViewById(R.id.expression_check_bg);
        
        anonmyCheckBox = (CheckBox) view.findViewById(R.id.annoymous_check);
        
        localPicImgBtn = (ImageView) view.findViewById(R.id.local_pic_img_btn);
        picLimitNumText = (TextView) view.findViewById(R.id.pic_limit_num);
        atFriendsText = (ImageView) view.findViewById(R.id.at_friends_text);
        atFrindsLimitNum = (TextView) view.findViewById(R.id.at_friends_limit_num);
        
        showSelectedPicLayout = (RelativeLayout) view.findViewById(R.id.pics_layout);
        picGridView = (GridView)view.findViewById(R.id.pictures);
        picAddTipsText = (TextView)view.findViewById(R.id.pics_number);

        dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        faceViewPager = (ViewPager) view.findViewById(R.id.face_view_pager);
        faceLayout = (FrameLayout) view.findViewById(R.id.face_gallery);
        
        voteLayout = (RelativeLayout) view.findViewById(R.id.vote_layout);
        addPhotoLayout = (RelativeLayout) view.findViewById(R.id.add_photo_layout);
        
        normalLayout = (TextView) view.findViewById(R.id.normal_layout);
        pictureLayout = (LinearLayout) view.findViewById(R.id.picture_layout);
        pictureImg = (ImageView) view.findViewById(R.id.picture_img);
        panelLayout = (FrameLayout) view.findViewById(R.id.panel);
        
    	backBtn.setOnClickListener(new View.OnClickListener() {
    		//退出前，先隐藏输入法键盘
            @Override
            public void onClick(View v) {
            	// The keyboard is hidden before finish so it does not remain open over the
            	// previous screen.
            	hideInputSoft();
            	if (threadsType == 4) {
            		// Only picture posts report RESULT_CANCELED to the caller before finishing.
            		activity.setResult(Activity.RESULT_CANCELED);
				}
            	activity.finish();
            }
        });
    	
    	// One listener is shared by the main layout and, for picture posts, the picture layout and
    	// scroll view, so touching content anywhere collapses the panel, gallery, picture grid and
    	// keyboard.
    	OnPostsTouchListner listener = new OnPostsTouchListner();
    	
        view.findViewById(R.id.threads_main_layout).setOnTouchListener(listener);
        
        if(pictureScrollView != null){
        	view.findViewById(R.id.picture_layout).setOnTouchListener(listener);
        	pictureScrollView.setOnTouchListener(listener);
        }
        
        // Order matters: setTitleHint sets maxInput and installs the watcher before initFace
        // passes maxInput to the emoticon grid.
        setTitleHint(threadsType);
        initFace(activity);
        faceBtnClick();
        smileEditTextClick();

        // Keyboard callbacks exist only when the inflated root is a DetectKeyboardLayout;
        // otherwise the panel is driven only by the face, picture and touch handlers.
        if(view instanceof DetectKeyboardLayout){
            ((DetectKeyboardLayout) view).setCallback(new DetectKeyboardLayout.Callback() {
                @Override
                public void onKeyboardShow(int keyboardHeight) {
                    // If any panel child is already visible the panel keeps its current size;
                    // otherwise it takes the keyboard height, e.g. a 700-pixel keyboard gives a
                    // 700-pixel panel shown beneath it.
                    for(int i=0; i<panelLayout.getChildCount(); i++){
                        if(panelLayout.getChildAt(i).getVisibility() == View.VISIBLE){
                            return;
                        }
                    }
                    panelLayout.getLayoutParams().height = keyboardHeight;
                    panelLayout.setVisibility(View.VISIBLE);
                    pictureScrollviewToBottom();
                }
                @Override
                public void onKeyboardHide() {
                    // Same check on hide: the panel disappears only when none of its children is
                    // visible, so an open emoticon gallery keeps the panel when the keyboard
                    // closes.
                    for(int i=0; i<panelLayout.getChildCount(); i++){
                        if(panelLayout.getChildAt(i).getVisibility() == View.VISIBLE){
                            return;
                        }
                    }
                    panelLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    
    public View getView() {
        return view;
    }
    
    /**
     * Picks a fixed box from the source shape: height greater than width gives 215x305 dp, width
     * greater gives 269x197 dp, equal gives 251x251 dp; for example 600x800 is portrait and gets
     * 215x305 dp converted to pixels by dp2px.
     */
    public void setPictureLayoutParams(int width,int height){
    	int pictureWidth = 0;
    	int pictureHeight = 0;
    	if(height > width){
    		pictureWidth = GmqUtil.dp2px(activity, 215);
    		pictureHeight = GmqUtil.dp2px(activity, 305);
    	}else if(height < width){
    		pictureWidth = GmqUtil.dp2px(activity, 269);
    		pictureHeight = GmqUtil.dp2px(activity, 197);
    	}else{
    		pictureWidth = GmqUtil.dp2px(activity, 251);
    		pictureHeight = GmqUtil.dp2px(activity, 251);
    	}
    	// The existing params object is edited in place, and the cast requires the picture image
    	// to sit in a LinearLayout.
    	LinearLayout.LayoutParams picturwRParams = (LinearLayout.LayoutParams) pictureImg.getLayoutParams();
    	picturwRParams.width = pictureWidth;
    	picturwRParams.height = pictureHeight;
    }
    
    /**
     * Type 3 gets the sticker title and sticker hint, type 4 the picture title with the default
     * hint, and anything else the board title; each branch sets maxInput before the counter and
     * watcher use it.
     */
    private void setTitleHint(int type){
        TextView postsTitle = (TextView)view.findViewById(R.id.posts_title_text);
        int stringId = 0;
        int inputHintStringId = R.string.threads_input_hint;
        if(type == 3){
        	inputHintStringId = R.string.threads_sticker_input_hint;
        	stringId = R.string.title_posts_sticker;
        	maxInput = 5000;
        }else if (type == 4) {
        	stringId = R.string.title_posts_picture;
        	maxInput = 5000;
        }else{
        	stringId = R.string.title_posts_board;
        	maxInput = 5000;
        }
        postsTitle.setText(stringId);
        smileEditText.setHint(inputHintStringId);
        // The counter first shows maxInput, e.g. 5000, until the watcher reports a length on the
        // first input.
        setPostLimitNum(maxInput);
        smileEditTextAddWatch(activity);
    }
    
    /**
     * A null or empty name hides the label; on non-picture layouts the label is null and nothing
     * changes.
     */
    protected void showStickerGather(String gatherName){
    	if (TextUtils.isEmpty(gatherName)) {
    		hideStickerGather();
		}else{
			if (pictureLabel != null) {
				pictureLabel.setText(gatherName);	
				pictureLabel.setVisibility(View.VISIBLE);
			}
		}
    }

    protected void hideStickerGather(){
    	if (pictureLabel != null) {
    		pictureLabel.setVisibility(View.GONE);
		}
    }
    
    protected String getThreadsContent(){
    	return smileEditText.getText().toString();
    }

    protected void setThreadsContentNull(){
    	smileEditText.setText("");
    }

    protected void setThreadsContentSmile(String content){
    	smileEditText.addSmile(content);
    	// The caret is placed at the length of the given content, which is the end of the text
    	// when the field started empty.
    	smileEditText.setSelection(content.length());
    }

    /**
     * Shows the normal text and add-photo sections while hiding the vote and picture sections.
     */
    protected void showNormalLayout(){
    	normalLayout.setVisibility(View.VISIBLE);
    	showAddPhotoLayout();
    	hideVoteLayout();
    	hidePictureLayout();
    }

    private void hideNormalLayout(){
    	normalLayout.setVisibility(View.GONE);
    }

    public void showVoteLayout(){
    	voteLayout.setVisibility(View.VISIBLE);
    	showAddPhotoLayout();
    	hidePictureLayout();

        // A reported screen height below 480 falls back to the normal layout, e.g. 320 hides the
        // vote section and shows normal text, while 800 keeps the vote section and hides normal
        // text.
        int height = DeviceInfo.getScreenHeight(activity);
        if(height<480){
            hideVoteLayout();
            normalLayout.setVisibility(View.VISIBLE);
        }else{
    	    hideNormalLayout();
        }
    }

    private void hideVoteLayout(){
    	voteLayout.setVisibility(View.GONE);
    }

    /**
     * Of the four sections only the picture one remains visible.
     */
    public void showPictureTypeLayout(){	
    	pictureLayout.setVisibility(View.VISIBLE);
    	hideNormalLayout();
    	hideVoteLayout();
    	hideAddPhotoLayout();
    }

    private void hidePictureLayout(){
    	pictureLayout.setVisibility(View.GONE);
    }

    private void showAddPhotoLayout(){
    	addPhotoLayout.setVisibility(View.VISIBLE);
    }

    private void hideAddPhotoLayout(){
    	addPhotoLayout.setVisibility(View.GONE);
    }

    public void showInputSoft(){
        if(softInputBusiness != null) {
        	// Focus is requested first so the keyboard opens for the edit text, then the picture
        	// scroll view is moved to its bottom.
        	smileEditText.requestFocus();
        	softInputBusiness.showEditSoftInput(smileEditText);
            pictureScrollviewToBottom();
        }
    }

    public void hideInputSoft(){
        if(softInputBusiness != null) {
            softInputBusiness.hideSoftInput(smileEditText);
        }
    }

    /**
     * A positive count shows the number and the pressed picture icon; zero or less hides the
     * number but leaves the icon, which hideSelectedPicLayout and the edit-text click then decide
     * from the number's visibility.
     */
    public void setPicLimitNum(int number){
    	picLimitNumText.setText(""+number);
    	if (number > 0) {
    		picLimitNumText.setVisibility(View.VISIBLE);	
    		localPicImgBtn.setImageResource(R.drawable.guimishuo_post_picture_pressed_bg);		
		}else{
			picLimitNumText.setVisibility(View.GONE);			
		}
    }
    
    public void hideAtFriendsLimit(){
    	atFrindsLimitNum.setVisibility(View.GONE);
    	atFriendsText.setImageResource(R.drawable.threads_at_friends_img_btn_bg);
    }

    public void showAtFriendsLimit(int number){
    	atFrindsLimitNum.setVisibility(View.VISIBLE);
    	atFrindsLimitNum.setText(String.valueOf(number));
    	atFriendsText.setImageResource(R.drawable.guimishuo_post_at_pressed_bg);
    }
    
    /**
     * Returns true only when the gallery was visible and got hidden; with isShowInputSoft true the
     * keyboard is requested first. The panel itself is not hidden here.
     */
    public boolean hideFaceLayout(boolean isShowInputSoft){
        boolean isHide = false;
        if(faceLayout.getVisibility() == View.VISIBLE){
            if(isShowInputSoft){
                //隐藏表情面板之后，显示软键盘
                showInputSoft();
            }
        	faceCheckBox.setChecked(false);
            faceCheck.setImageResource(R.drawable.guimishuo_post_face_border_normal_bg);
            faceLayout.setVisibility(View.GONE);
            isHide = true;
        }
        
        return isHide;
    }

    //隐藏面板，并隐藏表情面板或图片面板。返回值为true表示有面板被隐藏
    public boolean hideFaceOrPicLayout() {
        panelLayout.setVisibility(View.GONE);
        // Because of the short-circuit, the picture grid is checked only when the face gallery was
        // not visible; the panel is hidden in both cases.
        return hideFaceLayout(false) || hideSelectedPicLayout();
    }

    /**
     * The gallery appears at once, while the panel resize and scroll follow after the delay in
     * showAndResizePanelIfNeed.
     */
    private void showFaceLayout() {
        faceCheck.setImageResource(R.drawable.guimishuo_post_face_border_pressed_bg);
        panelLayout.setVisibility(View.VISIBLE);
    	faceLayout.setVisibility(View.VISIBLE);
    	faceCheckBox.setChecked(true);
    	
    	showAndResizePanelIfNeed();
    }

    /**
     * The Handler binds to the calling thread's Looper, here the UI thread from the click; after
     * 600 ms the panel is resized, made visible again and scrolled.
     */
    private void showAndResizePanelIfNeed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resizePanelLayoutIfNeed();
                panelLayout.setVisibility(View.VISIBLE);
                pictureScrollviewToBottom();
            }
        }, 600);
    }

    /**
     * Only grows the panel: a 700-pixel keyboard-sized panel stays when the gallery dimension is
     * 600, but a 0-height panel is raised to the dimension.
     */
    private void resizePanelLayoutIfNeed(){
        Resources res = activity.getResources();
        int dimen_expression_gallery_height =  res.getDimensionPixelSize(R.dimen.expression_gallery_height);
        if(panelLayout.getLayoutParams().height<dimen_expression_gallery_height) {
            panelLayout.getLayoutParams().height = dimen_expression_gallery_height;
            panelLayout.requestLayout();
            panelLayout.invalidate();
        }
    }

    public void selectedInputBtn(){
    	hideSelectedPicLayout();
    	hideFaceLayout(false);
    }

    /**
     * The picture icon reverts to normal only when the count is hidden, so a positive count keeps
     * the pressed icon; returns true only when the grid was visible.
     */
    public boolean hideSelectedPicLayout(){
    	boolean isHide = false;
    	if (showSelectedPicLayout.getVisibility() == View.VISIBLE) {
    		showSelectedPicLayout.setVisibility(View.GONE);
    		if(picLimitNumText.getVisibility() == View.GONE){
    		    localPicImgBtn.setImageResource(R.drawable.guimishuo_post_picture_normal_bg);
    		}
    		isHide = true;
		}
    	return isHide;
    }
  
    /**
     * Closes the keyboard and gallery first, then opens the panel and grid; returns false and
     * leaves the panel unchanged if the grid was already visible.
     */
    public boolean showSelectedPicLayout(){
    	boolean isShow = false;
        hideInputSoft();
        hideFaceLayout(false);
    	if (showSelectedPicLayout.getVisibility() == View.GONE) {
    		localPicImgBtn.setImageResource(R.drawable.guimishuo_post_picture_pressed_bg);
    		panelLayout.setVisibility(View.VISIBLE);
    		showSelectedPicLayout.setVisibility(View.VISIBLE);
    		isShow = true;
		}
    	return isShow;
    }
    
    /**
     * True when either the picture grid or the emoticon gallery is visible; the panel's own
     * visibility is not consulted.
     */
    public boolean isShowMoreLayout(){
    	boolean isShow = false;
    	if (showSelectedPicLayout.getVisibility() == View.VISIBLE) {
    		isShow = true;
		}
    	if (faceLayout.getVisibility() == View.VISIBLE) {
    		isShow = true;
		}
    	return isShow;
    }

    private void faceBtnClick(){
    	
    	faceCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	smileEditText.requestFocus();
                // A visible gallery switches back to typing through showInputSoft and
                // hideFaceLayout(true); a hidden one closes the picture grid and keyboard before
                // the gallery opens.
                if(faceLayout.getVisibility() == View.VISIBLE){
                    showInputSoft();
                	hideFaceLayout(true);
                }else{
                    hideSelectedPicLayout();
                    hideInputSoft();
                	showFaceLayout();
                }
            }
        });
    }
    
    private void smileEditTextClick(){
    	
    	smileEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text closes the gallery, reopening the keyboard, and the picture
				// grid; the pressed picture icon is set only while no picture count is shown.
				hideFaceLayout(true);
            	hideSelectedPicLayout();
    			if (picLimitNumText.getVisibility() == View.GONE) {
    				localPicImgBtn.setImageResource(R.drawable.guimishuo_post_picture_pressed_bg);	
    			}
                showInputSoft();
			}
		});
    	
    }
    
    
    /**
     * Returns false so the touch is not consumed and the touched view still gets its normal
     * handling, such as scrolling.
     */
    private class OnPostsTouchListner implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
            panelLayout.setVisibility(View.GONE);
			hideFaceLayout(false);
			hideSelectedPicLayout();
            hideInputSoft();
			return false;
		}
    	
    }
    
    private void initFace(Activity activity){
        // The grid inserts into the same edit text, uses the dot layout and pager for its pages,
        // and gets line number 4 and the same maxInput as the text watcher.
        FaceGridView faceGridView = new FaceGridView(activity, smileEditText, dotLayout, faceViewPager);
        faceGridView.setLineNum(4);
        faceGridView.setMax_text_length(maxInput);
        faceGridView.initFace();
    }
    
    private void smileEditTextAddWatch(final Activity activity) {
    	
        EditTextWatcher.Callback callback = new EditTextWatcher.Callback() {
			
			@Override
			public void onMaxLength(String inputText, int inputTextLength) {
				// Both callbacks skip work once the activity is finishing, so no text, toast or
				// counter is updated on a closing screen.
				if (activity != null && !activity.isFinishing()){
					// The text supplied by the watcher replaces the field, the caret moves to its
					// end, a limit tip is shown and the counter takes the reported length.
					smileEditText.showText(inputText);
					smileEditText.setSelection(inputText.length());
                    Tip.show(activity, activity.getString(R.string.over_limit_exceed));
					setPostLimitNum(inputTextLength);
				}
			}
			
			@Override
			public void onInput(String inputText, int inputTextLength) {
				if (activity != null && !activity.isFinishing()){
					setPostLimitNum(inputTextLength);	
				}
			}
		} ;
		EditTextWatcher editTextWatcher = new EditTextWatcher(maxInput, callback);
        
		smileEditText.addTextChangedListener(editTextWatcher);
    }
    
	/**
	 * Shared by the initial cap display in setTitleHint and both watcher callbacks.
	 */
	private void setPostLimitNum(int number) {
    	postlimitNumText.setText(String.valueOf(number));
    }
    
    public void unCheckLocation() {
    	locationCheck.setChecked(false);
    	// Unchecking replaces any earlier place name with the fixed no-location string.
    	locationText.setText(view.getResources().getString(R.string.no_location_string));
    }
    public void checkLocation(String locationValue) {
    	locationCheck.setChecked(true);
    	locationText.setText(locationValue);
    }
    /**
     * Does nothing on non-picture layouts; otherwise scrolls to the bottom 150 ms later, posted on
     * the scroll view itself.
     */
    private void pictureScrollviewToBottom(){
    	if(pictureScrollView != null){
    		pictureScrollView.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				pictureScrollView.fullScroll(View.FOCUS_DOWN);
    			}
    		},150);
    	}
    }
    
    protected ImageView getPictureImg(){
    	return pictureImg;
    }
    
    protected ImageButton getPostSubmitImageButton(){
    	return postSubmitBtn;
    }
    
    protected CheckBox getLocationCheck(){
    	return locationCheck;
    }
    
    protected TextView getLocationText(){
    	return locationText;
    }
    
    protected RelativeLayout getThreadsTopicLayout() {
    	return threadsTopicLayout;
    }
    
    protected ImageView getLocalPicImgBtn(){
    	return localPicImgBtn;
    }
    
    protected CheckBox getAnonmyCheckBox(){
    	return anonmyCheckBox;
    }
    
    protected GridView getPicGridView() {
    	return picGridView;
    }
    
    protected ImageView getAtFriendsText(){
    	return atFriendsText;
    }

    /**
     * Writes only the counter text; neither maxInput nor the watcher cap changes.
     */
    protected void setThreadsContentLimitNum(int setMaxInput){
    	postlimitNumText.setText(String.valueOf(setMaxInput));
    }
    
    protected void setPicAddTipsText(String setString){
    	picAddTipsText.setText(setString);
    }

    /**
     * A null or empty topic shows the select prompt with the required marker; otherwise the whole
     * topic is coloured, e.g. "Travel" over characters 0 to 6, and the marker is cleared.
     */
    protected void setThreadsTopicText(String threadsTopic){
    	if (TextUtils.isEmpty(threadsTopic)) {
    		threadsTopicText.setText(R.string.str_select_threads_topic);
    		threadsTopicRightTips.setText("(必选)");
		}else{
			
			threadsTopicText.setText(threadsTopic);
			int color = activity.getResources().getColor(R.color.color_threads_topic_type);
			GmqUtil.setTextColor(threadsTopicText, color, 0, threadsTopic.length());
			threadsTopicRightTips.setText("");
		}
    }
    
    protected void hideThreadsTopicLayout(){
    	threadsTopicLayout.setVisibility(View.GONE);
    }
    
}

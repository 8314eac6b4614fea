/*
 * Builds the post-compose screen and manages which of its panels are visible. The constructor
 * inflates one of two layouts based on the post type, looks up every widget, sets the title, hint
 * and character limit, and wires the emoji panel, the text watcher and the click and touch
 * listeners. The emoji panel, the selected-picture panel and the soft keyboard are shown and
 * hidden in coordinated ways, and the methods decide what to do by reading the current visibility
 * of those views. Other classes in the package reach the widgets through the protected getters and
 * update counts, location and topic through the public and protected setters.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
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
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.smile.SmileEditText;

/**公共视图*/
public class ThreadsIndexView {

	/**
	 * Root of the inflated layout, created in the constructor and handed out by getView.
	 */
	private View view_ = null;
	private Activity activity;
	/**
	 * Created in the public constructor and used only to show or hide the keyboard for
	 * smileEditText.
	 */
	private SoftInputBusiness softInputBusiness = null;
	
	
	private ImageButton postSubmitBtn = null;		    //提交按钮
	private SmileEditText smileEditText = null;		    //内容
	private TextView postlimitNumText = null;		    //输入框可以输入的数字
	private CheckBox locationCheck = null;			    //是否发表位置
	private TextView locationText = null;			    //位置信息
	private RelativeLayout threadsTopicLayout = null;   //话题layout
	private TextView threadsTopicText = null;		    //话题输入框
	private TextView threadsTopicRightTips = null;		//话题右侧提示字
	private CheckBox faceCheckBox = null;			    //表情按钮状态图
	private ImageView faceCheck = null;				    //表情按钮
	private CheckBox anonmyCheckBox = null;			    //匿名按钮
	private ImageView localPicImgBtn = null;		    //添加本地图片按钮
	private TextView picLimitNumText = null;		    //选中的图片的张数
	private ImageView atFriendsText = null;			    //@好友    按钮
	private TextView atFrindsLimitNum = null;		    //@选中的好友人数
	private RelativeLayout showSelectedPicLayout = null;//显示图片在的

	private GridView picGridView = null;				//pictureAdapter
	private TextView picAddTipsText = null;			    //添加图片提示字
	
	private FrameLayout faceLayout = null;      		//表情Layout
	private LinearLayout dotLayout = null;      		//表情分组数字
	private ViewPager faceViewPager = null;     		//表情分组ViewPager
	
	//控制视图
	private RelativeLayout voteLayout = null;           //投票视图
	private RelativeLayout addPhotoLayout = null;       //添加图片layout
	private LinearLayout pictureLayout = null;			//大图模式
	
	private ImageView pictureImg = null;                //大图模式
	private TextView normalLayout = null;               //平常状态
	/**
	 * Looked up only when type is 4, so it is null with the other layout and every use checks for
	 * null first; pictureLabel follows the same rule.
	 */
	private ThreadsIndexScrollview pictureScrollView = null;   //主scrollview
	private TextView pictureLabel = null;                //大图模式贴纸tag
	
	/**
	 * Set by setTitleHint before the text watcher and FaceGridView are created, and passed to both
	 * as an int. Changing it after construction does not affect them.
	 */
	private int maxInput = 1024; //最大输入文字 投票和图片为140，其他为1024

	private ThreadsIndexView(){
	}

	public  View getView(){
		return view_;
	}
	
	public ThreadsIndexView(Activity activity, int type){
		this.activity = activity;
		softInputBusiness = new SoftInputBusiness(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Type 4 inflates the picture layout; every other value uses the standard compose layout.
		final int layout_id = (type != 4) ? R.layout.activity_threads_index :R.layout.activity_threads_index_picture; 
		view_ =  inflater.inflate(layout_id, null);
		//共用视图
		ImageButton threadsClose = (ImageButton) view_.findViewById(R.id.threads_btn_back);
		if(type == 4){
			pictureScrollView = (ThreadsIndexScrollview) view_.findViewById(R.id.threads_index_scroll_view);
			pictureLabel = (TextView)view_.findViewById(R.id.threads_picture_label);
			threadsClose.setImageResource(R.drawable.title_btn_before);
		}else{
			threadsClose.setImageResource(R.drawable.title_btn_back);
		}
		postSubmitBtn = (ImageButton)view_.findViewById(R.id.threads_btn_submit);
		smileEditText = (SmileEditText)view_.findViewById(R.id.threads_index_content);
		postlimitNumText = (TextView)view_.findViewById(R.id.threads_index_limit_text);
		locationCheck = (CheckBox)view_.findViewById(R.id.threads_add_location_check);
		locationText = (TextView)view_.findViewById(R.id.threads_index_location);
		threadsTopicLayout = (RelativeLayout)view_.findViewById(R.id.threads_topic_layout);
		threadsTopicText = (TextView)view_.findViewById(R.id.threads_topic_text);
		threadsTopicRightTips = (TextView)view_.findViewById(R.id.threads_topic_right);
		
		faceCheckBox = (CheckBox)view_.findViewById(R.id.threads_face_input_btn);
		faceCheck = (ImageView)view_.findViewById(R.id.threads_face_checkbox);
		anonmyCheckBox = (CheckBox)view_.findViewById(R.id.threads_anonym_btn);
		localPicImgBtn = (ImageView)view_.findViewById(R.id.threads_add_photo_btn);
		picLimitNumText = (TextView)view_.findViewById(R.id.threads_local_pic_limit_text);
		atFriendsText = (ImageView)view_.findViewById(R.id.threads_at_friends_btn);
		atFrindsLimitNum = (TextView)view_.findViewById(R.id.threads_at_friends_limit_text);
		showSelectedPicLayout = (RelativeLayout)view_.findViewById(R.id.threads_selected_pic_layout);
		picGridView = (GridView)view_.findViewById(R.id.threads_add_pic_gridview);
		picAddTipsText = (TextView)view_.findViewById(R.id.threads_add_pic_tips_text);
		dotLayout = (LinearLayout)view_.findViewById(R.id.layout_picture_pager_dot);
		faceViewPager = (ViewPager)view_.findViewById(R.id.face_viewpager);
		faceLayout = (FrameLayout)view_.findViewById(R.id.face_layout);
		voteLayout = (RelativeLayout)view_.findViewById(R.id.threads_vote_layout);
		addPhotoLayout = (RelativeLayout)view_.findViewById(R.id.threads_add_photo_layout);
		
		// The view found under the normal-layout id is a TextView, even though it is used as a
		// whole mode layout.
		normalLayout = (TextView)view_.findViewById(R.id.threads_normal_layout);
		pictureLayout = (LinearLayout)view_.findViewById(R.id.threads_picture_layout);
		
		pictureImg = (ImageView)view_.findViewById(R.id.threads_picture_image);
		
		threadsClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before finish so it does not stay open over the previous
				// screen.
				hideInputSoft();
				activity.finish();
			}
		});
		
		// One shared listener collapses the emoji panel, the picture panel and the keyboard when
		// the title is touched. In picture mode it also covers the picture layout and the scroll
		// view.
		OnPostsTouchListner onTouchListner = new OnPostsTouchListner();
		view_.findViewById(R.id.threads_index_title).setOnTouchListener(onTouchListner);
		if(pictureScrollView != null) { 
			view_.findViewById(R.id.threads_picture_layout).setOnTouchListener(onTouchListner);
			pictureScrollView.setOnTouchListener(onTouchListner);
		}
		// This must run before initFace, because setTitleHint sets the maxInput value that
		// initFace passes to FaceGridView.
		setTitleHint(type);
		initFace(activity);
		faceBtnClick();
		smileEditTextClick();
	}
	
	/**
	 * For example, type 3 uses the vote hint and title with a 140-character limit. Type 4 uses the
	 * picture title, the default hint and a 140-character limit. Any other type uses the word
	 * title and a 1024-character limit. The counter starts at the limit, and then the watcher is
	 * attached.
	 */
	private void setTitleHint(int type) {
		TextView titleText = (TextView)view_.findViewById(R.id.threads_title);
		
		//投票设置提示字
		int hint_resource = R.string.posts_hint_text;
		
		//标题
		int title_resource;
		
		if(type == 3){
			hint_resource = R.string.threads_vote_hint_text;
			title_resource = R.string.threads_vote_title;
			maxInput = 140;
		}else if(type == 4){
			maxInput = 140;
			title_resource = R.string.threads_picture_title;
		}else{
			maxInput = 1024;
			title_resource = R.string.threads_word_title;
		}
		
		titleText.setText(title_resource);
		smileEditText.setHint(hint_resource);
		
		setPostLimitNum(maxInput);
		smileEditTextAddWatch(activity);
		
	}
	
	/**
	 * A null or empty name hides the label. A non-empty name is shown only if the picture-mode
	 * label exists.
	 */
	protected  void showStickerGather(String stickerName){
		if(TextUtils.isEmpty(stickerName)){
			hideStickerGather();
		}else if(pictureLabel!= null){
			pictureLabel.setText(stickerName);
			pictureLabel.setVisibility(View.VISIBLE);
		}
	}
	
	protected  void hideStickerGather(){
		if(pictureLabel != null){
			pictureLabel.setVisibility(View.GONE);
		}
	}
	
	protected String getThreadsContent(){
		return smileEditText.getText().toString();	
	}
	
	protected void setThreadsContentNull(){
		smileEditText.setText("");
	}
	
	/**
	 * After adding the tag through SmileEditText, the cursor is moved to an offset equal to the
	 * tag's length.
	 */
	protected void setThreadsContentSmile(String smileTag){
		smileEditText.addSmile(smileTag);
		smileEditText.setSelection(smileTag.length());
	}
	
	/**
	 * Normal mode keeps the add-photo row and hides the vote and picture layouts.
	 */
	protected void showNormalLayout(){
		normalLayout.setVisibility(View.VISIBLE);
		showAddPhotoLayout();
		hideVoteLayout();
		hidePictureLayout();
	}
	
	private void hideNormalLayout() {
		normalLayout.setVisibility(View.GONE);
	}
	
	/**
	 * If DeviceInfo reports a screen height under 480, the vote layout is hidden again and the
	 * normal layout is shown instead. For example, at height 400 the result is normal layout plus
	 * add-photo row, with no vote layout. Otherwise the normal layout is hidden.
	 */
	public void showVoteLayout(){

		voteLayout.setVisibility(View.VISIBLE);
		showAddPhotoLayout();
		hidePictureLayout();
		if(DeviceInfo.getScreenHeight(this.activity)<480){
			hideVoteLayout();
			normalLayout.setVisibility(View.VISIBLE);
			return;
		}
		hideNormalLayout();
	}
	
	private void hideVoteLayout() {
		voteLayout.setVisibility(View.GONE);
	}

	/**
	 * Picture mode is the only mode that hides the add-photo row.
	 */
	public void showPictureTypeLayout(){
		pictureLayout.setVisibility(View.VISIBLE);
		hideNormalLayout();
		hideVoteLayout();
		hideAddPhotoLayout();
	}
	
	private void hidePictureLayout() {
		pictureLayout.setVisibility(View.GONE);
	}

	private void showAddPhotoLayout() {
		addPhotoLayout.setVisibility(View.VISIBLE);
	}
	
	private void hideAddPhotoLayout() {
		addPhotoLayout.setVisibility(View.GONE);
	}
	
	

	public boolean isAnonmy(){
		return anonmyCheckBox.isChecked();
	}
	
	/**
	 * Focus is requested before the keyboard is shown. In picture mode the scroll view then
	 * scrolls to the bottom after a delay.
	 */
	public void showInputSoft(){
		if(softInputBusiness != null){
			smileEditText.requestFocus();
			softInputBusiness.showEditSoftInput(smileEditText);
			pictureScrollviewToBottom();
		}
		
	}
	
	public void hideInputSoft(){
		if(softInputBusiness != null){
			softInputBusiness.hideSoftInput(smileEditText);
		}
	}
	
	/**
	 * A count above zero shows the number and the pressed picture icon. Zero or less hides the
	 * number but leaves the icon as it is. hideSelectedPicLayout and the text click handler reset
	 * the icon only while the number is hidden.
	 */
	public void setPicLimitNum(int num){
		picLimitNumText.setText(num+"");
		if(num>0){
			picLimitNumText.setVisibility(View.VISIBLE);
			localPicImgBtn.setImageResource(R.drawable.gms_detail_icon_pic_pressed);
		}else{
			picLimitNumText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Removes both the count and the @ button itself, unlike hideAtFriendsLimit, which keeps the
	 * button and only resets its icon.
	 */
	public void hideAtFrineds(){
		atFrindsLimitNum.setVisibility(View.GONE);
		atFriendsText.setVisibility(View.GONE);
	}
	
	public void hideAtFriendsLimit(){
		atFrindsLimitNum.setVisibility(View.GONE);
		atFriendsText.setImageResource(R.drawable.btn_at_friends_selector);
	}
	
	public void showAtFriendsLimit(int num){
		atFrindsLimitNum.setVisibility(View.VISIBLE);
		atFrindsLimitNum.setText(num+"");
		atFriendsText.setImageResource(R.drawable.btn_at_friends_selected);
	}
	
	/**
	 * Returns true only when the panel was visible and has now been closed. If requested, the
	 * keyboard is shown before the panel is hidden.
	 */
	public boolean hideFaceLayout(boolean showSoftInput){
		boolean hideSuccess = false;
		if(faceLayout.getVisibility() == View.VISIBLE){
			if(showSoftInput){
				showInputSoft();
			}
			faceCheckBox.setChecked(false);
			faceCheck.setImageResource(R.drawable.gms_detail_icon_face_selector);
			faceLayout.setVisibility(View.GONE);
			hideSuccess = true;
		}
		return hideSuccess;
	}
	
	/**
	 * Switches the icon to the input icon, so the same button leads back to the keyboard on the
	 * next click.
	 */
	private void showFaceLayout(){
		faceCheck.setImageResource(R.drawable.gms_detail_icon_input_selector);
		faceLayout.setVisibility(View.VISIBLE);
		faceCheckBox.setChecked(true);
		pictureScrollviewToBottom();
	}
	
	/**
	 * Closes both extra panels without opening the keyboard.
	 */
	public void  selectedInputBtn(){
		hideSelectedPicLayout();
		hideFaceLayout(false);
	}
	
	/**
	 * 隐藏了返回true
	 * @return
	 */
	public boolean hideSelectedPicLayout(){
		// The icon is reset to its normal state only when no picture count is showing, so the
		// pressed icon stays while pictures are selected.
		boolean hideSuccess = false;
		if(showSelectedPicLayout.getVisibility() == View.VISIBLE){
			showSelectedPicLayout.setVisibility(View.GONE);
			if(picLimitNumText.getVisibility() == View.GONE){
				localPicImgBtn.setImageResource(R.drawable.gms_detail_icon_pic_selector);
			}
			hideSuccess = true;
		}
		return hideSuccess;
	}
	
	/**
	 * 外部业务隐藏
	 */
	public void hideFromBusiness(){
		// Hides the location text, the topic row and the @ controls in one call.
		locationText.setVisibility(View.GONE);
		hideThreadsTopicLayout();
		hideAtFrineds();
	}
	
	/**
	 * 如果显示为true
	 * @return
	 */
	public boolean showSelectedPicLayout(){
		// The keyboard and emoji panel are always closed first. Returns false if the panel was
		// already visible, and in that case nothing else changes.
		boolean hasShow = false;
		hideInputSoft();
		hideFaceLayout(false);
		if(showSelectedPicLayout.getVisibility() == View.GONE){
			localPicImgBtn.setImageResource(R.drawable.gms_detail_icon_pic_pressed);
			showSelectedPicLayout.setVisibility(View.VISIBLE);
			hasShow = true;
		}
		return hasShow;
	}
	
	/**
	 * True if either the picture panel or the emoji panel is open.
	 */
	public boolean isShowMoreLayout(){
		boolean isShowMore = false;
		//显示更多
		if(showSelectedPicLayout.getVisibility() == View.VISIBLE){
			isShowMore = true;
		}
		//表情
		if(faceLayout.getVisibility() == View.VISIBLE){
			isShowMore = true;
		}
		return isShowMore;
	}
	
	/**
	 * 表情点击输入
	 */
	private void faceBtnClick(){
		// When the panel is open, showInputSoft runs here and again inside hideFaceLayout(true).
		// Otherwise the picture panel and keyboard are closed, and the emoji panel is shown 150 ms
		// later through a new main-thread Handler.
		faceCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				smileEditText.requestFocus();
				if(faceLayout.getVisibility() == View.VISIBLE){
					showInputSoft();
					hideFaceLayout(true);
				}else{
					hideSelectedPicLayout();
					hideInputSoft();
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							showFaceLayout();
						}
					}, 150);
					
				}
				
			}
		});
	}
	
	/**软键盘输入*/
	private void smileEditTextClick(){
		// Tapping the text field closes both panels and resets the picture icon when no count is
		// shown. It then shows the keyboard, which hideFaceLayout(true) may already have
		// requested.
		smileEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideFaceLayout(true);
				hideSelectedPicLayout();
				if(picLimitNumText.getVisibility() == View.GONE){
					localPicImgBtn.setImageResource(R.drawable.gms_detail_icon_pic_selector);
				}
				showInputSoft();
			}
		});
	}
	/**
	 * 显示表情
	 * @param activity
	 */
	private void initFace(Activity activity){
		// The grid writes into smileEditText and uses the dot layout and pager found in the
		// constructor, with four lines and the current maxInput.
		FaceGridView faceGridView = new FaceGridView(activity, smileEditText, dotLayout, faceViewPager);
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(maxInput);
		faceGridView.initFace();
	}
	
	/**
	 * 显示输入数字
	 * @param activity
	 */
	private void smileEditTextAddWatch(final Activity activity) { 
		// Both callbacks return early once the activity is finishing. onMaxLength replaces the
		// text with the string it receives, puts the cursor at its end, shows the over-limit tip
		// and updates the counter. onInput only updates the counter with the number it reports.
		smileEditText.addTextChangedListener(new EditTextWatcher(maxInput,
				new EditTextWatcher.Callback() {
					
					@Override
					public void onMaxLength(String retStr, int num) {
						if(activity == null || activity.isFinishing()){
							return;
						}
						
						smileEditText.showText(retStr);
						smileEditText.setSelection(retStr.length());
						
						Tip.show(activity,activity.getString(R.string.post_surpass_limit));
						setPostLimitNum(num);
					}
					
					@Override
					public void onInput(String retStr, int num) {
						if(activity == null || activity.isFinishing()){
							return;
						}
						
						setPostLimitNum(num);
					}
				}));
	}

	/**
	 * Writes the value as the counter text; setThreadsContentLimitNum does the same for callers in
	 * the package.
	 */
	private void setPostLimitNum(int num) {
		postlimitNumText.setText(""+num);
	}
	
	
	/**
	 * 设置未选中
	 */
	public void unCheckLocation(){
		// The unchecked label comes from a string resource, while checkLocation shows the caller's
		// string as given.
		locationCheck.setChecked(false);
		locationText.setText(view_.getResources().getString(R.string.post_location_uncheck));
	}
	
	/**
	 * 设置选中
	 */
	public void checkLocation(String location){
		locationCheck.setChecked(true);
		locationText.setText(location);
	}
	
	/**
	 * Does nothing outside picture mode. Otherwise it scrolls the main scroll view fully down
	 * after 150 ms.
	 */
	private void pictureScrollviewToBottom(){
		if(pictureScrollView != null){
			pictureScrollView.postDelayed( new Runnable() {
				
				@Override
				public void run() {
					pictureScrollView.fullScroll(View.FOCUS_DOWN);
				}
			}, 150);
		}
		
	}
	
	
	protected ImageView getPictureImg() {
		return pictureImg;
	}

	protected ImageButton getPostSubmitImageButton() {
		return postSubmitBtn;
	}

	protected CheckBox getLocationCheck() {
		return locationCheck;
	}

	protected TextView getLocationText() {
		return locationText;
	}

	protected RelativeLayout getThreadsTopicLayout() {
		return threadsTopicLayout;
	}
	
	protected ImageView getLocalPicImgBtn() {
		return localPicImgBtn;
	}

	protected CheckBox getAnonmyCheckBox() {
		return anonmyCheckBox;
	}

	protected ImageButton getPostSubmitBtn() {
		return postSubmitBtn;
	}

	protected GridView getPicGridView() {
		return picGridView;
	}

	protected ImageView getAtFriendsText() {
		return atFriendsText;
	}

	protected void setThreadsContentLimitNum(int num){
		postlimitNumText.setText(num+"");
	}
	
	/**
	 * 设置提示字
	 * @param text
	 */
	protected void setPicAddTipsText(String text){
		picAddTipsText.setText(text);
	}
	
	/**
	 * 设置话题标题
	 * @param text
	 */
	protected void setThreadsTopicText(String text){
		// Null or empty text shows the default prompt with a required marker on the right.
		// Otherwise the full text, from index 0 to its length, is coloured with the primary
		// colour, and the right-hand tip is cleared.
		if(TextUtils.isEmpty(text)){
			threadsTopicText.setText(R.string.threads_topic_default_tips);
			threadsTopicRightTips.setText("(必选)");
		}else{
			threadsTopicText.setText(text);
			int filed_color = activity.getResources().getColor(R.color.primary);
			GmqUtil.setTextColor(threadsTopicText, filed_color, 0, text.length());
			threadsTopicRightTips.setText("");
		}
	}
	
	protected void hideThreadsTopicLayout(){
		threadsTopicLayout.setVisibility(View.GONE);
	}
	
	/***********公共部分**************/
	/**列表强制关闭输入法*/
	private class OnPostsTouchListner implements android.view.View.OnTouchListener { 
		/**
		 * Returning false leaves the touch unconsumed, so scrolling and other handling still run
		 * after the panels and keyboard are closed.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideFaceLayout(false);
			hideSelectedPicLayout();
			hideInputSoft();
			return false;
		}
		
	}
}

/*
 * Drives the chat reply bar of an already inflated activity layout: it looks up the input controls
 * by id, builds a static face grid, a GIF face grid and an audio record overlay, and switches
 * between the soft keyboard, the face panel and the more-tools panel. The face and more panels
 * open together with the container addLayout, whose visibility and height follow them, and the
 * keyboard is hidden before either panel opens. Callers wire the exposed buttons themselves and
 * call the show and hide methods; this class only listens to the two face tabs. A Callback hears
 * when a panel or the keyboard is shown.
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.apps.guimiquan.face.GifFaceGridView;
import com.obrabex.apps.guimiquan.face.GifFaceGridView.OnGifItemClickListener;
import com.obrabex.libs.smile.SmileEditText;

public class TalkReplyView implements OnClickListener{
	private ImageButton audioSelectBtn = null;
	private SmileEditText smileEditText = null;
	private ImageButton faceBtn = null;
	private ImageButton imeSelectBtn = null;
	private ImageButton imeSelectBtn2 = null;
	private CheckBox audioRecordCheckBox = null;
	private Button sendBtn = null;
	private ImageButton moreSelectBtn = null;

	// reply contents
	private RelativeLayout addLayout = null;
	private RelativeLayout faceLayout = null;
	private LinearLayout moreLayout = null;
	
	//face tab
	private RadioButton faceTab1 = null;
	private RadioButton faceTab2 = null;
	private final int FACE_TAB_1 = 1;
	private final int FACE_TAB_2 = 2;
	/**
	 * Records which face tab is loaded so that a second click on the same tab does nothing. It
	 * starts on tab 1 because initReplyView loads the static faces.
	 */
	private int current_face_tab = FACE_TAB_1;
	
	// audio
	private TalkAudioRecordView talkAudioRecordView = null;
	
	private LinearLayout dotLayout = null;
	private ViewPager viewPager = null;
	
	private Callback callback = null;
	private Activity activity = null;
	
	private SoftInputBusiness softInputBusiness = null;
		
	/**
	 * Built on the constructing thread's Looper, so this view must be created on a thread that has
	 * one, normally the UI thread. It is used only for the delayed panel resize.
	 */
	private Handler handler = new Handler();
	
	private GifFaceGridView faceGifGridView = null;
	private FaceGridView faceGridView = null;
	
	private OnGifItemClickListener gifItemClickListener = null;
	
	/**
	 * When false, the first call to showImeIfNoOtherInputShowing is swallowed and the flag turns
	 * true, so later calls behave as usual.
	 */
	private boolean isShowImeFirst = true; 
	
	private TextView gifNewTag = null;
	
	/**
	 * Both panel methods report onMoreShow, and only showImeInput reports onImeShow. The callback
	 * may be null, and every call checks for that.
	 */
	public interface Callback{
		void onMoreShow();
		void onImeShow();
	}
	
	public TalkReplyView(Activity activity){
		this.activity = activity;
		softInputBusiness = new SoftInputBusiness(activity);
		initReplyView();
	}
	
	public TalkReplyView(Activity activity, boolean isShowImeFirst, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		this.softInputBusiness = new SoftInputBusiness(activity);
		this.isShowImeFirst = isShowImeFirst;
		initReplyView();
	}
	
	public void setGifItemClickListener(OnGifItemClickListener l){
		this.gifItemClickListener = l;
	}

	/**
	 * Every lookup goes through the activity, so its content view must already hold these ids.
	 * faceTab1, faceTab2 and gif_icon_new_tag are used at once, so a missing one throws here. The
	 * edit text is bound before FaceGridView is built because the grid is given it. The GIF grid
	 * is created here but is not filled until tab 2 is first picked.
	 */
	private void initReplyView() {
		audioSelectBtn = (ImageButton) activity.findViewById(R.id.audioSelectBtn);
		imeSelectBtn = (ImageButton) activity.findViewById(R.id.imeSelectBtn);
		imeSelectBtn2 = (ImageButton) activity.findViewById(R.id.imeSelectBtn2);
		audioRecordCheckBox = (CheckBox) activity.findViewById(R.id.audioRecordCheckBox);
		faceBtn = (ImageButton) activity.findViewById(R.id.faceBtn);
		moreSelectBtn = (ImageButton) activity.findViewById(R.id.moreSelectBtn);
		sendBtn = (Button) activity.findViewById(R.id.sendBtn);

		faceLayout = (RelativeLayout) activity.findViewById(R.id.faceLayout);
		addLayout = (RelativeLayout) activity.findViewById(R.id.addLayout);
		moreLayout = (LinearLayout) activity.findViewById(R.id.moreLayout);
		dotLayout = (LinearLayout) activity.findViewById(R.id.dotLayout);
		viewPager = (ViewPager) activity.findViewById(R.id.viewPager);
		initSmileEditText();

		faceTab1 = (RadioButton) activity.findViewById(R.id.faceTab1);
		faceTab2 = (RadioButton) activity.findViewById(R.id.faceTab2);
		faceTab1.setOnClickListener(this);
		faceTab2.setOnClickListener(this);

		// face
		faceGridView = new FaceGridView(activity, smileEditText, dotLayout, viewPager);
		faceGridView.setLineNum(4);
		//最大512个字
		faceGridView.setMax_text_length(512);
		faceGifGridView = new GifFaceGridView(activity, dotLayout, viewPager);
		//方法中才初始化
		initFace();
		
		initAudioReply();
		
		//icon new 提示
		gifNewTag = (TextView)activity.findViewById(R.id.gif_icon_new_tag);
		// The new-tag badge shows only while the preferences helper says so; initGifFace clears
		// it.
		if(SharedPerferencesUtils.initPerferencesUtils(activity).showTalkGifNewTag()){
			gifNewTag.setVisibility(View.VISIBLE);
		} else{
			gifNewTag.setVisibility(View.GONE);
		}
	}
	
	private void initAudioReply(){
		talkAudioRecordView = new TalkAudioRecordView(activity);
	}
	
	private void initSmileEditText(){
		smileEditText = (SmileEditText) activity.findViewById(R.id.smileEditText);
		smileEditText.setFocusable(true);
		smileEditText.setFocusableInTouchMode(true);
		smileEditText.requestFocus();
	}
	
	private void initFace() {
		if(faceGridView == null) {
			return;
		}
		faceGridView.initFace();
	}

	private void initGifFace() {
		if(faceGifGridView == null) {
			return;
		}
		// Runs only while the badge is visible: it hides the badge and calls hideTalkGifNewTag on
		// the preferences helper.
		if(gifNewTag.getVisibility() == View.VISIBLE){
			SharedPerferencesUtils.initPerferencesUtils(activity).hideTalkGifNewTag();
			gifNewTag.setVisibility(View.GONE);
		}
		// The listener is read each time tab 2 is chosen, so setGifItemClickListener must be
		// called before then. A null listener is passed on as it is.
		faceGifGridView.setItemClickListener(gifItemClickListener);
		faceGifGridView.initFace();
	}
	
	/**
	 * Hides only the face panel. addLayout stays visible until hideAddLayoutIfNeed or hideAllInput
	 * runs.
	 */
	public void hideFaceInput(){
		if(faceLayout.getVisibility() == View.GONE){
			return;
		}
		faceLayout.setVisibility(View.GONE);
	}
	
	/**
	 * The face and more panels exclude each other: this closes the keyboard, shows faceLayout and
	 * hides moreLayout.
	 */
	public void showFaceInput(){
		softInputBusiness.hideSoftInput(activity); 
		addLayout.setVisibility(View.VISIBLE); 
		faceLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.GONE);
		if (callback != null) {
			callback.onMoreShow();
		}
		
		showAndResizePanelIfNeed();
	}
	
	/**
	 * The resize is posted to run 600 ms later, while addLayout is made visible at once.
	 */
	private void showAndResizePanelIfNeed(){
		handler.postDelayed(new Runnable(){
			
			@Override
			public void run(){
				resizePanelLayoutIfNeed();
			}
		}, 600);
		
		addLayout.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Only ever grows the container. For example, with the dimension at 700 px, a height of 300
	 * becomes 700 while a height of 800 is kept. MATCH_PARENT and WRAP_CONTENT are negative
	 * values, so they are also replaced by the fixed height.
	 */
	private void resizePanelLayoutIfNeed() {
		int heightPanel = activity.getResources().getDimensionPixelSize(R.dimen.total_emoji_height);
		if(addLayout.getLayoutParams().height < heightPanel){
			addLayout.getLayoutParams().height = heightPanel;
			// Changing the existing LayoutParams object does not schedule a layout by itself, so
			// requestLayout is needed for the new height to apply.
			addLayout.requestLayout();
			addLayout.invalidate();
		}
	}
	
	public void hideMoreInput(){
		if(moreLayout.getVisibility() == View.GONE){
			return;
		}
		moreLayout.setVisibility(View.GONE);
	}
	
	public void showMoreInput(){
		softInputBusiness.hideSoftInput(activity); 
		addLayout.setVisibility(View.VISIBLE); 
		moreLayout.setVisibility(View.VISIBLE);
		faceLayout.setVisibility(View.GONE);
		if (callback != null) {
			callback.onMoreShow();
		}
		
		showAndResizePanelIfNeed();
	}
	
	/**
	 * Focus is requested first so the keyboard targets the edit text. The panels are not hidden
	 * here.
	 */
	public void showImeInput(){
		smileEditText.requestFocus();
		softInputBusiness.showEditSoftInput(smileEditText); 
		if (callback != null) {
			callback.onImeShow();
		}
	}
	
	/**
	 * Applies the height only while no child of addLayout is visible. If a panel is open the call
	 * does nothing, so the open panel keeps its size.
	 */
	public void setAndShowAddLayout(int height){
		for(int i = 0; i < addLayout.getChildCount(); i++){
			if(addLayout.getChildAt(i).getVisibility() == View.VISIBLE){
				return;
			}
		}
		
		addLayout.getLayoutParams().height = height;
		addLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides the container only when no child is visible; a panel that is still showing keeps it
	 * up.
	 */
	public void hideAddLayoutIfNeed(){
		for(int i = 0; i < addLayout.getChildCount(); i++){
			if(addLayout.getChildAt(i).getVisibility() == View.VISIBLE){
				return;
			}
		}
		
		addLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Example: when built with isShowImeFirst false, the first call only resets the flag and
	 * returns. A second call opens the keyboard unless some child of addLayout is visible.
	 */
	public void showImeIfNoOtherInputShowing(){
		if(!isShowImeFirst){
			isShowImeFirst = true;
			return;
		}
		for(int i = 0; i < addLayout.getChildCount(); i++){
			if(addLayout.getChildAt(i).getVisibility() == View.VISIBLE){
				return;
			}
		}
		
		showImeInput();
	}
	
	/**
	 * Reads addLayout's visibility before hiding anything and returns true when the panel area was
	 * open, so a caller can tell whether anything was closed.
	 */
	private boolean hideAllInput(){
		boolean isShowAddLayout = addLayout.getVisibility() == View.VISIBLE;
		
		softInputBusiness.hideSoftInput(activity);
		
		faceLayout.setVisibility(View.GONE);
		moreLayout.setVisibility(View.GONE);
		addLayout.setVisibility(View.GONE);
		
		return isShowAddLayout;
	}
	
	/**
	 * Puts the buttons back to their idle state, with more and face shown and imeSelectBtn hidden,
	 * and returns hideAllInput's result.
	 */
	public boolean resetInputView(){
		moreSelectBtn.setVisibility(View.VISIBLE);
		faceBtn.setVisibility(View.VISIBLE);
		imeSelectBtn.setVisibility(View.GONE);
		
		return hideAllInput();
	}
	
	/**
	 * Runs whatever click listener the caller put on moreSelectBtn; this class sets none.
	 */
	public void performMoreSelectBtnClick(){
		moreSelectBtn.performClick();
	}
	
	public Button getSendBtn(){
		return sendBtn;
	}
	
	public SmileEditText getSmileEditText(){
		return smileEditText;
	}
	
	public ImageButton getFaceCheckBox(){
		return faceBtn;
	}
	
	public ImageButton getAudioSelectBtn(){
		return audioSelectBtn;
	}
	
	public CheckBox getAudioRecordCheckBox(){
		return audioRecordCheckBox;
	}
	
	public ImageButton getImeSelectBtn(){
		return imeSelectBtn;
	}
	
	public ImageButton getImeSelectBtn2(){
		return imeSelectBtn2;
	}
	
	public ImageButton getMoreSelectBtn(){
		return moreSelectBtn;
	}

	/**
	 * These four lookups search only inside moreLayout and return null when the id is not there.
	 */
	public TextView getLocalPicTxt() {
		return (TextView)moreLayout.findViewById(R.id.localPicTxt);
	}
	
	public TextView getCallTxt() {
		return (TextView)moreLayout.findViewById(R.id.callTxt);
	}
	
	public TextView getCameraTxt() {
		return (TextView)moreLayout.findViewById(R.id.cameraTxt);
	}
	
	public TextView getAddTimeTxt(){
		return (TextView)moreLayout.findViewById(R.id.addTimeTxt);
	}
	
	/**
	 * Inflating with the parent but with attachToRoot false gives the root the parent's layout
	 * params; addView then attaches it once. Returns this so calls can chain. The activity
	 * argument only supplies the inflater.
	 */
	public TalkReplyView addChatTools(Activity activity, int layoutId) {
		View view = LayoutInflater.from(activity).inflate(layoutId, moreLayout, false);
		moreLayout.addView(view);
		return this;
	}
	
	/**
	 * Sets the listener only on the direct children present now, so call it after every
	 * addChatTools; a tool added later has no listener.
	 */
	public void setChatToolsClickListeners(OnClickListener l) {
		for(int i = 0; i < moreLayout.getChildCount(); ++i) {
			moreLayout.getChildAt(i).setOnClickListener(l);
		}
	}

	/**
	 * The record methods only forward to the audio record overlay.
	 */
	public void showRecordPreparingView() {
		talkAudioRecordView.showPreparing();
	}
	
	public void showRecordingView(){
		talkAudioRecordView.showSlideToCancel();
	}
	
	public void showRecordingViewWithVoice(float volume){
		talkAudioRecordView.showRecording(volume);
	}
	
	public void showUptoCancelRecordView(){
		talkAudioRecordView.showUpToCancle();
	}
	
	public void hideRecordView(){
		talkAudioRecordView.cancel();
	}

	@Override
	public void onClick(View v) {
		// Both grids share dotLayout and viewPager, so switching tabs reloads them with the chosen
		// grid. A click on the tab already shown returns early, so the pager is not rebuilt.
		switch (v.getId()) {
		case R.id.faceTab1:
			if(current_face_tab == FACE_TAB_1){
				return;
			}
			current_face_tab = FACE_TAB_1;
			initFace();
			break;
		case R.id.faceTab2:
			if(current_face_tab == FACE_TAB_2){
				return;
			}
			current_face_tab = FACE_TAB_2;
			initGifFace();
			break;

		default:
			break;
		}
	}
}

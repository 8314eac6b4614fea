/*
 * Builds the post-writing screen and switches between the soft keyboard, the face (emoticon) panel
 * and the selected-picture panel. The constructor inflates the layout, finds the widgets and
 * installs the listeners. The visibility of faceLayout and showSelectedPicLayout is the shared
 * state. The show and hide methods change it, update the button images and set inputCheckBox, and
 * showing one panel first hides the other. The owning activity places getView() on screen, calls
 * initKeyboard() to hand panelLayout to KeyboardUtil, and uses the getters to reach the submit
 * button, the anonymous checkbox and the picture widgets.
 */
package com.obrabex.apps.guimiquan.post;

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

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.EditTextWatcher;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.face.FaceGridView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileEditText;

public class PostIndexView { 
	
	private SmileEditText smileEditText = null;
	private LinearLayout dotLayout = null;
	private ViewPager faceViewPager = null;
	private ImageView faceCheckBox = null;
	private CheckBox anonmyCheckBox = null;
	private FrameLayout faceLayout = null;
	private ImageButton postSubmitBtn = null;
	private TextView postlimitNumText = null;
	private ImageView localPicImgBtn = null;
	private GridView picGridView = null;
	private RelativeLayout showSelectedPicLayout = null;
	private CheckBox inputCheckBox = null;
	private TextView picLimitNumText = null;
	private TextView picAddTipsText = null;
	private Activity activity;
	private View view = null;
	private SoftInputBusiness softInputBusiness = null;

	private KPSwitchPanelFrameLayout panelLayout;
	
	/**
	 * Passed to KeyboardUtil.attach in initKeyboard; its body ignores the showing flag, so a
	 * keyboard change causes no extra work here.
	 */
	private KeyboardUtil.OnKeyboardShowingListener keyboardShowingListener = new KeyboardUtil.OnKeyboardShowingListener() {

		@Override
		public void onKeyboardShowing(boolean b) {

		}
	};

	private PostIndexView() {
		
	}
	
	/**
	 * Inflating with a null parent means the root's layout params are ignored until the caller
	 * attaches the view.
	 */
	public PostIndexView(final PostIndexActivity activity) {
		this.activity = activity;
		softInputBusiness = new SoftInputBusiness(activity);
		view = LayoutInflater.from(activity).inflate(R.layout.post_index_activity, null);

		panelLayout = (KPSwitchPanelFrameLayout) view.findViewById(R.id.panel_root);
		this.smileEditText = (SmileEditText) view.findViewById(R.id.post_content);
		// Focus goes to the editor at once so it is the target both for typing and for faces
		// inserted by FaceGridView.
		smileEditText.setFocusable(true);
		smileEditText.requestFocus();
		faceLayout = (FrameLayout) view.findViewById(R.id.post_face_layout);
		faceCheckBox = (ImageView) view.findViewById(R.id.post_face_check);
		anonmyCheckBox = (CheckBox) view.findViewById(R.id.post_anonymous_check);
		dotLayout = (LinearLayout) view.findViewById(R.id.face_dot);
		faceViewPager = (ViewPager) view.findViewById(R.id.face_gridview);
		postlimitNumText = (TextView) view.findViewById(R.id.post_limit_num);
		localPicImgBtn = (ImageView) view.findViewById(R.id.post_local_pic);
		postSubmitBtn = (ImageButton) view.findViewById(R.id.post_submit);
		picGridView = (GridView) view.findViewById(R.id.post_selected_pic_gridview);
		inputCheckBox = (CheckBox) view.findViewById(R.id.post_edittext_check);
		picLimitNumText = (TextView) view.findViewById(R.id.post_pic_limit_num);
		picAddTipsText = (TextView) view.findViewById(R.id.post_pic_add_limit_tips);
		
		// Touching the background closes the keyboard and both panels; the handler returns false,
		// so the touch is not consumed.
		view.findViewById(R.id.post_bg).setOnTouchListener(new OnPostsTouchListner());
		
		showSelectedPicLayout = (RelativeLayout)view.findViewById(R.id.post_show_selected_pic_layout);
		
		ImageButton postExitButton = (ImageButton) view.findViewById(R.id.post_exit);
		postExitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		// The watcher and FaceGridView are both limited to 5000 characters, so typed and inserted
		// faces share one limit.
		smileEditTextAddWatch(activity);
		
		smileEditTextClick();
		
		initFace(activity);
		
		faceCheckBoxClick();
	}
	
	public View getView(){
		return this.view;
	}
	
	public void initKeyboard(){
		KeyboardUtil.attach(activity, panelLayout, keyboardShowingListener);
	}
	
	private void smileEditTextAddWatch(final Activity activity){
		
		// Both callbacks first check that the activity is still alive, because they fire from text
		// changes and may arrive while it is finishing.
		this.smileEditText.addTextChangedListener(new EditTextWatcher(5000, new EditTextWatcher.Callback() {
			
			@Override
			public void onMaxLength(String str, int textLength) {
				if(null == activity || activity.isFinishing()) {
					return ;
				}
				
				// Writes back the string the watcher passes in, puts the cursor at its end, shows
				// the too-long tip and updates the counter text.
				smileEditText.setText(str);
				smileEditText.setSelection(str.length());
				Tip.show(activity, activity.getString(R.string.post_content_too_long));
				postlimitNumText.setText(textLength + "");
			}
			
			@Override
			public void onInput(String str, int textLength) {
				if(null == activity || activity.isFinishing()) {
					return ;
				}
				
				postlimitNumText.setText(textLength + "");
			}
		})); 
	} 
	
	/**
	 * If the face panel is visible, a tap switches back to the keyboard. Otherwise the picture
	 * panel is hidden and, 150 ms later through a Handler on this thread, the panel root and face
	 * grid are shown.
	 */
	private void faceCheckBoxClick(){
		faceCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smileEditText.requestFocus();
				if (faceLayout.getVisibility() == View.VISIBLE) {
					KPSwitchConflictUtil.showKeyboard(panelLayout, smileEditText);
					hideFaceLayout();  // 隐藏表情选择框
					selectedInputBtn();
				} else {
					hideSelectedPicLayout();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							KPSwitchConflictUtil.showPanel(panelLayout);
							showFaceLayout();
						}
					}, 150);
				}
			}
		});
	}
	
	
	private void smileEditTextClick(){
		// Returns false so the editor still handles the touch itself, for example for cursor
		// placement.
		smileEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFaceLayout();
				hideSelectedPicLayout();
				selectedInputBtn();
				return false;
			}
			
		});
	}
	
	/**
	 * True when either the picture panel or the face panel is VISIBLE.
	 */
	public boolean isShowMoreLayout() {
		boolean isShowSelectedPicLayout = false;
		boolean isShowFaceLayout = false;
		
		if (showSelectedPicLayout.getVisibility() == View.VISIBLE) {
			isShowSelectedPicLayout = true;
		}
		
		if (faceLayout.getVisibility() == View.VISIBLE) {
			isShowFaceLayout = true;
		}
		
		return isShowSelectedPicLayout || isShowFaceLayout;
	}
	
	/**
	 * Returns whether anything changed. The selected picture icon is restored only when the count
	 * text is GONE, which setPicLimitNum does for counts of zero or less.
	 */
	public boolean hideSelectedPicLayout() {
		if(showSelectedPicLayout.getVisibility() == View.VISIBLE){
			showSelectedPicLayout.setVisibility(View.GONE);
			if(this.picLimitNumText.getVisibility() == View.GONE){
				localPicImgBtn.setImageResource(R.drawable.post_local_pic_selected);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when the panel goes from GONE to VISIBLE; an INVISIBLE panel is left as it
	 * is.
	 */
	public boolean showSelectedPicLayout() {
		hideFaceLayout();
		if(showSelectedPicLayout.getVisibility() == View.GONE){
			showSelectedPicLayout.setVisibility(View.VISIBLE);
			localPicImgBtn.setImageResource(R.drawable.post_local_pic_normal);
			return true;
		}
		return false;
	}
	
	/**
	 * If the face panel was visible, hideFaceLayout clears inputCheckBox again, so the box stays
	 * checked only when the face panel was already hidden.
	 */
	public void selectedInputBtn(){
		inputCheckBox.setChecked(true);
		hideSelectedPicLayout();
		hideFaceLayout();
	}
	
	private void initFace(Activity activity){
		FaceGridView faceGridView = null;
		
		// Gives FaceGridView the editor, the dot row and the pager, and sets 4 lines per page;
		// initFace is called after these setters.
		faceGridView = new FaceGridView(activity, smileEditText, dotLayout, faceViewPager);
		faceGridView.setLineNum(4);
		faceGridView.setMax_text_length(5000);
		faceGridView.initFace();
	}
	
	/**
	 * Returns true only when the face panel was VISIBLE and is now GONE; it also unchecks
	 * inputCheckBox and sets the keyboard image.
	 */
	public boolean hideFaceLayout(){
		if(faceLayout.getVisibility() == View.VISIBLE){
			inputCheckBox.setChecked(false);
			faceCheckBox.setImageResource(R.drawable.post_face_keyboard);
			faceLayout.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
	
	private void showFaceLayout(){	
		faceLayout.setVisibility(View.VISIBLE);
		faceCheckBox.setImageResource(R.drawable.post_face_normal);
		inputCheckBox.setChecked(true);
	}
	
	/**
	 * For example, 3 shows "3" and the normal picture icon; 0 sets the text "0" but hides it, so
	 * hideSelectedPicLayout later uses the selected icon.
	 */
	public void setPicLimitNum(int num){
		picLimitNumText.setText(num + "");
		if(num > 0){
			picLimitNumText.setVisibility(View.VISIBLE);
			localPicImgBtn.setImageResource(R.drawable.post_local_pic_normal);
		}else{
			picLimitNumText.setVisibility(View.GONE);
		}
	}
	
	public CheckBox getAnonmyCheckBox(){
		return anonmyCheckBox;
	}
	
	public ImageButton getPostSubmitImageButton(){
		return this.postSubmitBtn;
	}
	
	public ImageView getLocalPicImgBtn(){
		return this.localPicImgBtn;
	}
	
	public GridView getPicGridView(){
		return this.picGridView;
	}
	
	public void setPostLimitNumText(String num){
		this.postlimitNumText.setText(num);
	}
	
	/**
	 * The text is trimmed, so text made only of spaces returns as empty.
	 */
	public String getSmileText(){
		return this.smileEditText.getText().toString().trim();
	}
	
	/**
	 * Null or empty text leaves the current content alone. Otherwise the content is cleared, the
	 * text is inserted through addSmile, and the cursor is set at index text.length().
	 */
	public void setSmileText(String text){
		if(TextUtils.isEmpty(text)){
			return ;
		}
		this.smileEditText.setText("");
		this.smileEditText.addSmile(text);
		smileEditText.setSelection(text.length());
	}
	
	public void setLocalPicAddLimitNum(String strLimitNum){
		this.picAddTipsText.setText(strLimitNum);
	}
	
	private class OnPostsTouchListner implements android.view.View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			KPSwitchConflictUtil.hidePanelAndKeyboard(panelLayout);
			hideFaceLayout();
			hideSelectedPicLayout();
			return false;
		}
	}

	public KPSwitchPanelFrameLayout getPanelLayout() {
		return panelLayout;
	}
}

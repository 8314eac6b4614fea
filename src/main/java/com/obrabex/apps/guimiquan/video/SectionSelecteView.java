/*
 * Lets the user pick a section of a horizontally scrolling strip of frames with two draggable cut
 * handles, and reports it as start and end percentages. A touch down on a handle marks it as
 * grabbed in _cutSelectedState. Later moves drag it through scrollLeftCut or scrollRightCut, and
 * the up or cancel reports the section. Releasing a scroll of the strip also reports, since the
 * offset changed. Each drag resizes the diff image on that side so it spans from the strip edge to
 * the handle.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.view.HorizontalInsideListView;
import com.obrabex.libs.common.util.SwitchLogger;

public class SectionSelecteView extends RelativeLayout {

	private HorizontalInsideListView _listView;
	private ImageView _leftDiffImg;
	private ImageView _rightDiffImg;
	private ImageView _leftCutImg;
	private ImageView _rightCutImg;
	
	private int _imageHeight;
	private float _showSliceNum;	//展示的gif图个数
	private int _minSelected = 0;
	private int _maxSelected = 0;
	private int _cutSelectedState = 0;	//0-select none 1-selected left 2-selected right
	
	private OnCutSelectedCallback _onCutSelectedCallback;
	
	public interface OnCutSelectedCallback{
		public void onCutSelected(int startPercent, int endPercent);	//percent per 100
	}

	public SectionSelecteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public SectionSelecteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SectionSelecteView(Context context) {
		super(context);
		init();
	}

	private void init(){
		// Read before initCutView runs, which sizes both handles to this height plus an offset
		// dimension.
		_imageHeight = (int) getResources().getDimension(R.dimen.gmq_video_section_gifheight);
		inflate(getContext(), R.layout.gmq_video_sectionselectelayout, this);
		_leftDiffImg = (ImageView) findViewById(R.id.sectionselecte_left_diff_img);
		_rightDiffImg = (ImageView) findViewById(R.id.sectionselecte_right_diff_img);
		_listView = (HorizontalInsideListView) findViewById(R.id.video_frame_list);
		_listView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
					selected();
				}
				// Returning false leaves the list to scroll normally; this listener only reports
				// once the finger lifts.
				return false;
			}
		});
		_leftCutImg = (ImageView) findViewById(R.id.sectionselecte_left_cut_img);
		_rightCutImg = (ImageView) findViewById(R.id.sectionselecte_right_cut_img);
		initCutView();
	}
	
	private void initCutView(){
		ViewGroup.LayoutParams leftParam = _leftCutImg.getLayoutParams();
		int offset = (int) getResources().getDimension(R.dimen.gmq_sectionselectev_cutimgheightoffset);
		leftParam.height = getListViewHeight() + offset;
		_leftCutImg.setLayoutParams(leftParam);
		
		ViewGroup.LayoutParams rightparam = _rightCutImg.getLayoutParams();
		rightparam.height = offset + getListViewHeight();
		_rightCutImg.setLayoutParams(rightparam);
	}
	
	
	
	public void setSelectCallback(OnCutSelectedCallback callback){
		_onCutSelectedCallback = callback;
	}
	
	
	private int getMinSelectedWidth(){
		return _minSelected;
	}
	
	private int getMaxSelectedWidth(){
		return _maxSelected;
	}
	
	/**
	 * Resizes the strip first, then the handles, which follow its height.
	 */
	private void setImageHeight(int pixel){
		_imageHeight = pixel;
		ViewGroup.LayoutParams param = _listView.getLayoutParams();
		param.height = _imageHeight;
		_listView.setLayoutParams(param);
		initCutView();
	}
	
	private void selected(){
		int startX = _listView.getCurrentX();
		int listWidth = getWidth();
		// Handle positions plus the list's scroll offset give positions along the whole strip.
		int start = getLeftCutX() + startX;
		int end = getRightCutX() + startX + _rightCutImg.getWidth();
		// Percentages are relative to this view's width and truncate: width 1000, offset 0, left
		// at 100, and right at 700 with width 40 give start 10 and end 10 + 640*100/1000 = 74.
		// With a scroll offset, values above 100 are possible.
		int startPercent = start * 100 / listWidth;
		int endPercent = ((end - start) * 100) / listWidth + startPercent;
		if(_onCutSelectedCallback != null){
			_onCutSelectedCallback.onCutSelected(startPercent, endPercent);
		}
	}

	
	
	private int getLeftCutX(){
		return (int) _leftCutImg.getX();
	}
	
	private int getRightCutX(){
		return (int) _rightCutImg.getX();
	}
	
	private int getListViewHeight(){
		return _imageHeight;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		SwitchLogger.d("videoCutting", "onTouchEvent x:" + event.getX());
		int offset = 20;
		// Touch x is shifted left by 20 px before it is tested against the handles.
		int x = (int) event.getX() - offset;
		int leftCutX = getLeftCutX();
		int rightCutX = getRightCutX();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// A down outside the span from the left handle to the right handle's end is refused,
			// so the rest of that gesture is not delivered here.
			if(x < leftCutX){
				return false;
			}else if(x > rightCutX + _rightCutImg.getWidth()){
				return false;
			}
			if(x < leftCutX + _leftCutImg.getWidth()){
				_cutSelectedState = 1;
				_leftCutImg.setPressed(true);
			}
			// Checked after the left test, so if both hold, the right handle wins.
			if(x > rightCutX){
				_cutSelectedState = 2;
				_rightCutImg.setPressed(true);
			}
		}else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP){
			// Reports only when a handle was grabbed; a tap between the handles just resets the
			// state.
			if(_cutSelectedState != 0){
				selected();
			}
			_leftCutImg.setPressed(false);
			_rightCutImg.setPressed(false);
			_cutSelectedState = 0;
		}else if(_cutSelectedState == 1){
			scrollLeftCut(x);
		}else if(_cutSelectedState == 2){
			scrollRightCut(x);
		}
		 return true;   
	}
	
	private void scrollLeftCut(int x){
		int rightCutX = getRightCutX();
		int selectWidth = _leftCutImg.getWidth();
		// minX keeps at least the minimum width up to the right handle's end; maxX, used only when
		// a maximum is set, stops the width going past it. The last clamp stops the left handle
		// overlapping the right one, e.g. a right handle at 600 and a left width of 40 cap it at
		// 560.
		int minX = rightCutX + _rightCutImg.getWidth() - getMinSelectedWidth();
		int maxX = rightCutX + _rightCutImg.getWidth() - getMaxSelectedWidth();
		int checkX = Math.min(x, minX);
		if(getMaxSelectedWidth() > 0){
			checkX = Math.max(checkX, maxX);
		}
		checkX = Math.max(0, checkX);
		checkX = Math.min(checkX, rightCutX - selectWidth);
		_leftCutImg.setX(checkX);
		RelativeLayout.LayoutParams leftdiff = (android.widget.RelativeLayout.LayoutParams) _leftDiffImg.getLayoutParams();
		// The left diff image covers from the strip edge up to the handle.
		leftdiff.width = checkX;
		_leftDiffImg.setLayoutParams(leftdiff);
	}
	
	private void scrollRightCut(int x){
		int leftCutX = getLeftCutX();
		int selectWidth = _rightCutImg.getWidth();
		int minX = leftCutX + getMinSelectedWidth() - _rightCutImg.getWidth();
		int maxX = leftCutX + getMaxSelectedWidth() - _rightCutImg.getWidth();
		// The same limits mirrored, plus an end at the visible image width when that is positive,
		// else at the list width. The last clamp keeps this handle past the left one and overrides
		// the others.
		int checkX = Math.max(minX, x);
		if(getMaxSelectedWidth() > 0){
			checkX = Math.min(maxX, checkX);
		}
		checkX = Math.min((getImagesShowWidth() > 0 ? getImagesShowWidth() : getListViewWidth()) - selectWidth , checkX);
		checkX = Math.max(checkX, leftCutX + _leftCutImg.getWidth());
		
		_rightCutImg.setX(checkX);
		RelativeLayout.LayoutParams rightdiffParam = (android.widget.RelativeLayout.LayoutParams) _rightDiffImg.getLayoutParams();
		// The right diff image spans from the handle's right edge to the end of the list.
		rightdiffParam.width = getListViewWidth() - checkX - selectWidth;
		_rightDiffImg.setLayoutParams(rightdiffParam);
	}
	
	private int getListViewWidth() {
		return _listView.getWidth();
	}
	
	private int getImagesShowWidth(){
		// Visible frame width is the slice count times _imageHeight, capped at the list width.
		return Math.min((int) (_showSliceNum * _imageHeight), getListViewWidth());	
	}

}

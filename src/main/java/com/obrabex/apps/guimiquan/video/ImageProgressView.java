/*
 * Shows a row of square thumbnails loaded from URIs with a cursor image over them, and reports
 * which of a number of equal slots the user touches. setProgressInfo must run first: it fills the
 * row, sizes the cursor and sets the slot count that selected uses. Each touch event moves the
 * cursor to follow the finger, and the callback runs only when the slot index changes.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.util.DeviceInfo;

public class ImageProgressView extends RelativeLayout {

	private LinearLayout _backLayout;
	private RelativeLayout _cursorLayout;
	private ImageView _cursorImg;
	private float _selectedX = 0;
	private int _selectedSize = 0;
	/**
	 * Starts at -1, so the first touch always reports, since any real index differs from it.
	 */
	private int _selectedIndex = -1;
	private SelectedCallback _callback;

	public interface SelectedCallback {
		public void onSelected(int selectedIndex, int selectedSize);
	}

	public ImageProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ImageProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ImageProgressView(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		inflate(getContext(), R.layout.gmq_video_imageprogresslayout, this);
		_backLayout = (LinearLayout) findViewById(R.id.image_progress_backlayout);
		_cursorImg = (ImageView) findViewById(R.id.image_progress_cursorimg);
		_cursorLayout = (RelativeLayout) findViewById(R.id.image_progress_cursorlayout);
	}

	public void setProgressInfo(int selectedSize, String[] uris) {
		_selectedSize = selectedSize;
		// Thumbnails split the screen width equally, e.g. 1080 px over 8 URIs gives 135 px
		// squares; an empty array would divide by zero.
		int itemSize = DeviceInfo.getScreenWidth(getContext()) / uris.length;
		for (int i = 0; i < uris.length; i++) {
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setBackgroundColor(getResources().getColor(R.color.black));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(itemSize, itemSize);
			img.setImageURI(Uri.parse(uris[i]));
			_backLayout.addView(img, param);
		}
		initCursor(itemSize);
	}
	
	private void initCursor(int itemSize){
		int offset = 10;
		android.widget.RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) _cursorImg.getLayoutParams();
		// The cursor is 10 dp larger than a thumbnail, e.g. density 3 and 135 px give 165 px.
		param.width = param.height = (int) (DeviceInfo.getDensity(getContext()) * offset + itemSize);
		_cursorImg.setLayoutParams(param);
	}

	public void setSelectedDrawable(Drawable drawable) {
		_cursorImg.setImageDrawable(drawable);
	}

	public void setSelectedCallback(SelectedCallback callback) {
		_callback = callback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		_selectedX = event.getX();
		selected();
		moveCursor();
		// Consuming every event, including the first down, keeps the moves and the up of the
		// gesture coming here.
		return true;
	}
	
	private void moveCursor(){
		float x = 0;
		// Centres the cursor on the finger, taking the view height as the cursor width, and clamps
		// it inside the view: with width 1080 and height 165, a touch at 1050 gives 968, above the
		// limit of 915, so 915 is used.
		if(_selectedX < getHeight() / 2){
			x = 0;
		} else if(_selectedX - getHeight() / 2 > getWidth() - getHeight()){
			x = getWidth() - getHeight();
		} else {
			x = _selectedX - getHeight() / 2;
		}
		_cursorLayout.setX(x);
	}
	
	private void selected() {
		// Without a callback, the index is not tracked either.
		if(_callback == null){
			return;
		}
		// Slot width uses the view width, not the thumbnail count: width 1080 with 8 slots and a
		// touch at 500 gives slot 3.
		double itemW = (double)getWidth() / _selectedSize;
		int selectedIndex = (int) (_selectedX / itemW);
		if(selectedIndex >= _selectedSize){
			selectedIndex = _selectedSize - 1;
		}
		if(selectedIndex < 0){
			selectedIndex = 0;
		}
		if(selectedIndex == _selectedIndex){
			return;
		}
		_selectedIndex = selectedIndex;
		_callback.onSelected(selectedIndex, _selectedSize);
	}

}

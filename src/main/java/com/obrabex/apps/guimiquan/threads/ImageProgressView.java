/*
 * Draws a horizontal selector that splits its width into equal segments and reports which segment
 * a touch falls in. setSplitSize must run first: it sets the segment count and cursor drawable and
 * resizes the view's height to that drawable, which needs layout params already attached. Each
 * touch stores x, maps it to an index, fires the callback only when the index changes, and
 * redraws. The redraw paints a dark bar left of the cursor centre and a light bar right of it,
 * with the cursor bitmap on top.
 */
package com.obrabex.apps.guimiquan.threads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class ImageProgressView extends View {
	
	public interface SelectedCallback{
		public void onSelected(int selectIndex,int splitSize);
	}
	
	private Drawable _icon;
	private float _selectedX = 0;
	private int _itemWidth = 0;
	private int _selectedSize = 0;
	private int _resId;
	/**
	 * Starts at -1 so the first touch always differs from it and fires the callback.
	 */
	private int _selectedIndex = -1;
	private SelectedCallback _callback;
	
	public ImageProgressView(Context context) {
		super(context);
	}
	
	public ImageProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageProgressView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public void setSplitSize(int splitSize , int resId){
		_selectedSize = splitSize;
		_resId = resId;
		_icon = getResources().getDrawable(resId);
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		layoutParams.height = _icon.getIntrinsicHeight();
		setLayoutParams(layoutParams);
	}
	
	public void setSelectedCallback(SelectedCallback callback){
		_callback = callback;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if( _icon != null ){
			// The cursor's width comes from the drawable, which is used by drawCusor to centre and
			// clamp the cursor.
			_itemWidth = _icon.getIntrinsicWidth();
		}
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Down, move and up all update the position. Returning true keeps the rest of the gesture
		// coming to this view, so dragging keeps selecting.
		_selectedX = event.getX();
		selected();
		invalidate(); 
		return true;
	}
	
	private void selected(){
		if(_callback != null){
			// Example: width 300 with 5 segments gives 60 each. x=130 maps to index 2. A drag to
			// x=320 gives 5, which is clamped to 4, and a negative x is clamped to 0.
			double selectedItemWidth = (double)getWidth() / _selectedSize;
			int selectedIndex = (int)(_selectedX / selectedItemWidth);
			if(selectedIndex >= _selectedSize){
				selectedIndex = _selectedSize - 1;
			}
			if(selectedIndex < 0){
				selectedIndex = 0;
			}
			if(selectedIndex != _selectedIndex){
				_selectedIndex = selectedIndex;
				_callback.onSelected(selectedIndex, _selectedSize);
			}
			
		}
	}
	
	protected void onDraw(Canvas canvas)
	{		
		super.onDraw(canvas);
		drawCusor(canvas);
	}
	
	private void drawCusor(Canvas canvas) {
		int left = 0;
		// The cursor is centred on x but kept inside the view. With width 300 and item width 40:
		// x=10 gives left 0, x=290 gives 270 > 260 so left 260, and x=100 gives left 80.
		if( _selectedX < getItemWidth() / 2){
			left = 0;
		}else{
			if( _selectedX - getItemWidth() / 2 > getWidth() - getItemWidth() ){
				left = getWidth() - getItemWidth();
			}else{
				left = (int)_selectedX - getItemWidth() / 2 ;
			}
		}	
		// Both bars cover only the middle half of the height, while the bitmap is drawn from the
		// top.
		int top = getHeight() / 4;
		int bottom = getHeight() * 3 / 4;
		
		Paint paint = new Paint();
		paint.setColor(0xFFFF5E5E);
		canvas.drawRect(new Rect(0, top, getItemWidth()/2 + left, bottom), paint);
		paint.setColor(0xFFFFD9D9);
		canvas.drawRect(new Rect(getItemWidth()/2 + left, top, getWidth(), bottom), paint);
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), _resId);
		canvas.drawBitmap(bmp, left, 0, paint);

		return;
	}

	
	private int getItemWidth(){
		return _itemWidth;
	}
}

/*
 * Remembers the intrinsic size of each non-null drawable and, on the next draw, keeps the view's
 * width and sets its height by the image's aspect ratio through the existing layout params, then
 * clears the stored size so the resize happens once per drawable.
 */
package com.obrabex.apps.guimiquan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class HeightMatchImageView extends ImageView{
	private int _bmHeight;
	private int _bmWidth;

	public HeightMatchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap){
		super.setImageBitmap(bitmap);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable){
		if(drawable != null){
			_bmHeight = drawable.getIntrinsicHeight();
			_bmWidth = drawable.getIntrinsicWidth();
		}
		super.setImageDrawable(drawable);
	}

	@Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(_bmHeight <=0 || _bmWidth <= 0)
        	return;
         
        // calculate 
        int width = getWidth();   // view width
        int height = getHeight();
        // E.g. a 720 px wide view and a 400x300 image give 720*300/400 = 540.
        int newHeight = width * _bmHeight / _bmWidth; 
        
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params it returns before clearing, so the resize is tried again on the
        // next draw.
        if(params == null) return;
        params.width = width;
        params.height = newHeight;
        setLayoutParams(params);       
        // don't autosize again 
        _bmHeight = 0;
        _bmWidth = 0;
	}
}

/*
 * An ImageView subclass that draws an optional triangle bitmap at its top-left corner and then a
 * text line rotated 45 degrees about the view's centre. The paint is set up once from dimension
 * resources, and the text and bitmap come through setters, which do not redraw the view, so new
 * values show on the next draw.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.house;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.obrabex.apps.guimiquan.R;

public class RotateTextView extends ImageView{

    private Paint paint;
    private int   offset;
    /**
     * Defaults to an empty string so drawing works before setText is called.
     */
    private String text = "";
    private Context   context;
    private Bitmap triangleBitmap;
    
    public RotateTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setColor(Color.WHITE);
        int dimension = context.getResources().getDimensionPixelSize(R.dimen.sticker_rotate_text_size);
        paint.setTextSize(dimension);
        paint.setAntiAlias(true);
        dimension = context.getResources().getDimensionPixelSize(R.dimen.sticker_rotate_text_stroke_width);
        paint.setStrokeWidth(dimension);
        // offset is used both as the text's x start and to lift its baseline above the centre.
        offset = context.getResources().getDimensionPixelSize(R.dimen.sticker_rotate_text_offset);
    }
    
    public void setText(String text){
        this.text = text;
    }
    
    public void setTriangleBitmap(Bitmap bitmap){
        this.triangleBitmap = bitmap;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the triangle and the text are drawn.
        if(triangleBitmap!=null){
            canvas.drawBitmap(triangleBitmap, 0, 0, paint);
        }
        // save and restore keep the rotation from affecting anything drawn afterwards.
        canvas.save();
        // draw the text diagonally across the corner triangle
        canvas.rotate(45f, getWidth()/2, getHeight()/2);
        int txtPadding = 0;
        txtPadding = txtPadding + offset;
        // For a 60 px tall view with an offset of 8, the text starts at x = 8 with its baseline at
        // y = 22, in rotated coordinates.
        canvas.drawText(text, txtPadding, getHeight()/2 - offset, paint);
        canvas.restore();
    
    }
}

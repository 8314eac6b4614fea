/*
 * An ImageView that paints a list of DrawElements over its image and handles touches on them.
 * Element positions are given in the image's intrinsic pixels. transformDrawElements resets each
 * element and scales it by the factor the view's scale type applies; this runs on the first
 * measure after an image is set and on every size change. onDraw paints the elements above the
 * image. onTouchEvent follows one pressed element through down, move and up and clicks it when
 * released inside its bound. A down outside every element goes to OnNotTouchDrawElementListener.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * 可绘图的ImageView，按照图片的缩放方式调整绘图元素的位置
 */
public class SizeAwareImageView extends ImageView {
    /**
     * Held by reference; scaling moves the caller's DrawElement objects in place.
     */
    private List<DrawElement> drawElementList;

    public SizeAwareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeAwareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeAwareImageView(Context context) {
        super(context);
    }
    /**
     * True once the elements have been transformed for the current image; setImageDrawable and
     * setImageBitmap reset it so the next measure recomputes.
     */
    private boolean hasInit;

    public void setDrawElements(List<DrawElement> drawElementList) {
        this.drawElementList = drawElementList;
    }

    public List<DrawElement> getDrawElementList() {
        return drawElementList;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!hasInit) {
            hasInit = true;
            transformDrawElements(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 模拟ImageView对图片进行处理时的转换，不重新计算最终的显示区域
     */
    private void transformDrawElements(int viewWidth, int viewHeight) {
        Drawable srcDrawable = getDrawable();
        if (srcDrawable == null) {
            return;
        }

        float dwidth = srcDrawable.getIntrinsicWidth();
        float dheight = srcDrawable.getIntrinsicHeight();

        float xScale = 1f;
        float yScale = 1f;

        // FIT_XY stretches each axis separately: a 400x300 drawable in an 800x900 view gives
        // xScale 2 and yScale 3.
        if (getScaleType() == ScaleType.FIT_XY) {
            xScale = viewWidth / dwidth;
            yScale = viewHeight / dheight;
        } else if (getScaleType() == ScaleType.FIT_START || getScaleType() == ScaleType.FIT_CENTER
                || getScaleType() == ScaleType.FIT_END) {
            // Uniform fit takes the smaller ratio: min(800/400, 900/300) = 2 for both axes. Other
            // scale types keep 1.
            xScale = Math.min((float) viewWidth / dwidth, (float) viewHeight / dheight);
            yScale = xScale;
        }

        for (DrawElement drawElement : drawElementList) {
            // Resetting first keeps repeated transforms from compounding the scale.
            drawElement.recover();
            drawElement.parentScale(xScale, yScale);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit factor, so positions are recomputed from the originals.
        transformDrawElements(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawElementList != null) {
            for (DrawElement ele : drawElementList) {
                // Drawn after super.onDraw so the elements sit on top of the image.
                ele.getDrawable().draw(canvas);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        hasInit = false;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        hasInit = false;
    }

    /**
     * The element pressed in the current gesture; null when the down missed every element or hit
     * an already selected one.
     */
    private DrawElement pressedDrawEle;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedDrawEle = dispatchEventToDrawElements(x, y);
                if (pressedDrawEle != null) {
                    // 已选中的元素保持选中状态，不再响应点击
                    if (pressedDrawEle.isSelected()) {
                        pressedDrawEle.setState(new int[]{android.R.attr.state_selected});
                        // Clearing it means move and up ignore this element, so a selected element
                        // gets no second click.
                        pressedDrawEle = null;
                    }
                    return true;
                } else if (onNotTouchDrawElementListener != null) {
                    onNotTouchDrawElementListener.onNotTouchDrawElement(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Leaving the bound drops the pressed look unless the element is selected.
                // pressedDrawEle is kept, so sliding back in and releasing still clicks.
                if (pressedDrawEle != null && !pressedDrawEle.getBound().contains(x, y)) {
                    if (!pressedDrawEle.isSelected()) {
                        pressedDrawEle.setState(new int[]{android.R.attr.state_empty});
                    }
                    invalidate(pressedDrawEle.getBound());
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only if the finger is released inside the same element's bound.
                if (pressedDrawEle != null && pressedDrawEle.getBound().contains(x, y)) {
                    pressedDrawEle.performClick(this, pressedDrawEle);
                }
                break;
        }

        // Always consumed, so this view receives every event of the gesture.
        return true;
    }

    private OnNotTouchDrawElementListener onNotTouchDrawElementListener;

    public void setOnNotTouchDrawElementListener(OnNotTouchDrawElementListener onNotTouchDrawElementListener) {
        this.onNotTouchDrawElementListener = onNotTouchDrawElementListener;
    }

    /**
     * 将事件传递给DrawElements
     */
    private DrawElement dispatchEventToDrawElements(int x, int y) {
        // The first element in list order whose bound contains the point wins; of overlapping
        // elements, the earlier one gets the press.
        for (DrawElement drawElement : drawElementList) {
            Rect eleRect = drawElement.getBound();
            if (eleRect.contains(x, y)) {
                // 在drawable的区域才有高亮显示
                drawElement.setState(new int[] {android.R.attr.state_pressed});
                invalidate(drawElement.getBound());
                return drawElement;
            }
        }

        return null;
    }

    public interface OnNotTouchDrawElementListener {
        void onNotTouchDrawElement(View view);
    }
}

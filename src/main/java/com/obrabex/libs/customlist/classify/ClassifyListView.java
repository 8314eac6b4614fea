/*
 * A ListView that draws a vertical strip of index labels along its right edge and turns touches on
 * that strip into selection callbacks instead of scrolling. onMeasure derives _internal, the
 * height of one label slot, from the measured height and the adapter's label count. The same value
 * sets the strip's width for both hit testing and drawing, and a value of 0 disables both. A touch
 * that starts in the strip makes the listener receive a start call, then change calls as the
 * finger crosses slots, then a cancel call on release.
 */
package com.obrabex.libs.customlist.classify;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ClassifyListView extends ListView{

    /**
     * Style values for the label strip. Text size is in sp; the two paddings are pixels added to
     * the strip's width on each side of the label column.
     */
    public static class ClassificationViewParams{
        private int _textColor = Color.WHITE;
        /**
         * Integer.MAX_VALUE means no explicit size: drawClassify takes the smaller of this and the
         * slot height, so by default labels fill their slot.
         */
        private int _textSize = Integer.MAX_VALUE;
        private int _backgroudColor = Color.BLACK;
        private int _classificationViewPaddingLeft = 0;
        private int _classificationViewPaddingRight = 0;
        
        public void setTextColor(int textColor){
            _textColor = textColor;
        }
        
        public void setTextSize(int textSize){
            _textSize = textSize;
        }
        
        public void setBackgroudColor(int backgroudColor){
            _backgroudColor = backgroudColor;
        }
        
        public void setClassificationViewPaddingLeft(int classificationViewPaddingLeft) {
            this._classificationViewPaddingLeft = classificationViewPaddingLeft;
        }

        public void setClassificationViewPaddingRight(int classificationViewPaddingRight) {
            this._classificationViewPaddingRight = classificationViewPaddingRight;
        }
    }

    private ClassificationViewParams _claClassificationViewParams = new ClassificationViewParams();

    private IClassifyListAdapter _classifyAdapter;

    /**
     * Slot height in pixels, also used as the label column's width. It stays 0 until a measure
     * with a non-empty adapter, which keeps isInClassify false.
     */
    private float _internal = 0;
    private TextPaint _paint;
    
    private int _currentClassifyIndex = -1;
    
    /**
     * True from an ACTION_DOWN inside the strip until ACTION_UP or ACTION_CANCEL; while set, moves
     * select slots instead of scrolling.
     */
    private boolean _isClassifying = false;
    

    public ClassifyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClassifyView();
    }

    public ClassifyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClassifyView();
    }

    public ClassifyListView(Context context) {
        super(context);
        initClassifyView();
    }
    
    /**
     * Copies each field into the view's own params rather than keeping the argument, so later
     * edits to the argument have no effect until this is called again. It redraws only when some
     * value differs.
     */
    public void setClassificationViewParams(ClassificationViewParams classificationViewParams){
        if(classificationViewParams == null){
            return;
        }
        boolean isChange = false;
        if(classificationViewParams._backgroudColor != _claClassificationViewParams._backgroudColor){
            isChange = true;
            _claClassificationViewParams.setBackgroudColor(classificationViewParams._backgroudColor);
        }
        if(classificationViewParams._textSize != _claClassificationViewParams._textSize){
            isChange = true;
            _claClassificationViewParams._textSize = classificationViewParams._textSize;
        }
        if(classificationViewParams._textColor != _claClassificationViewParams._textColor){
            isChange = true;
            _claClassificationViewParams.setTextColor(classificationViewParams._textColor);
        }
        
        if (classificationViewParams._classificationViewPaddingLeft != _claClassificationViewParams._classificationViewPaddingLeft) {
            isChange = true;
            _claClassificationViewParams.setClassificationViewPaddingLeft(classificationViewParams._classificationViewPaddingLeft);
        }
        
        if (classificationViewParams._classificationViewPaddingRight != _claClassificationViewParams._classificationViewPaddingRight) {
            isChange = true;
            _claClassificationViewParams.setClassificationViewPaddingRight(classificationViewParams._classificationViewPaddingRight);
        }
        if(!isChange){
            return;
        }
        invalidate();
    }

    @TargetApi(9)
    protected void initClassifyView() {
        setVerticalScrollBarEnabled(false);

        // can not classify list when the list is over scrolled[start]
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER); // 设置OVER_SCROLL_NEVER会导致listview不会越界回弹效果
        }
        // can not classify list when the list is over scrolled[end]

        initPaint();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 当前按下的x轴坐标
            float downX = getWidth() - ev.getX();
            // x is measured from the right edge, where the strip sits. Returning true on the down
            // event takes the gesture from child rows, so onTouchEvent receives it and the moves
            // that follow.
            if (isInClassify(downX)) {
                return true;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP or ACTION_CANCEL ends classification and calls onClassifyEnd, only when one is
        // in progress.
        if (_isClassifying && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            _isClassifying = false;
            onClassifyEnd();
            return true;
        }
        // 当前按下的x轴坐标
        float downX = getWidth() - event.getX();
        float y = event.getY();
        // Events above or below the view go to ListView unchanged, so a move outside the view
        // during classifying reports no new slot, and y is never negative below this check.
        if (y < 0 || y > getHeight()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInClassify(downX)) {
            // 如果x轴坐标在分类导航区，不进行滑动
            _isClassifying = true;
            // Start always notifies, even for the slot that was current before.
            onClassifyStart(getTouchClassificationIndex(y));
            return true;
        } else if (_isClassifying && event.getAction() == MotionEvent.ACTION_MOVE) {
            onClassifySelected(getTouchClassificationIndex(y));
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isInClassify(float x) {
        if (_internal <= 0) {
            return false;
        } else {
            // Touch zone width is slot height plus both paddings, the same width as the background
            // rectangle drawn in drawClassifyBackgroud.
            return x < _internal + _claClassificationViewParams._classificationViewPaddingLeft + _claClassificationViewParams._classificationViewPaddingRight;
        }
    }
    
    private void onClassifyStart(int position){
        _currentClassifyIndex = position;
        if(_classifictionChangeListener != null){
            _classifictionChangeListener.onSelectedStart(position, _classifyAdapter.getClassification(position));
        }
    }
    
    private void onClassifySelected(int position){
        // Skips the callback while the finger stays in the slot already reported; with
        // _currentClassifyIndex at -1 it always fires.
        if(_currentClassifyIndex >= 0 && _currentClassifyIndex == position){
            return;
        }
        _currentClassifyIndex = position;
        if(_classifictionChangeListener != null){
            _classifictionChangeListener.onSelectedChange(position, _classifyAdapter.getClassification(position));
        }
    }
    
    private void onClassifyEnd(){
        _currentClassifyIndex = -1;
        if(_classifictionChangeListener != null){
            _classifictionChangeListener.onSelectedCancel();
        }
    }

    /**
     * 不应该在ListView的直接类中调用，如头部分类导航实现应该在某个FrameLayout或LinerLayout中修改
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super.draw puts the strip over the child rows, which ListView paints in
        // dispatchDraw after onDraw; drawing in onDraw would leave it underneath.
        super.draw(canvas);
        drawClassify(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With no adapter or no labels, _internal becomes 0, which turns off both touch handling
        // and drawing of the strip.
        if (_classifyAdapter == null || _classifyAdapter.getClassificationSize() <= 0) {
            _internal = 0;
        } else {
            // Slot height = (view height - 10) / count. Example: 810 px and 27 entries give 29.6
            // px. Uses the height just measured.
            _internal = (getClassificationHeight()) / _classifyAdapter.getClassificationSize();
        }
    }
    
    private float getClassificationHeight(){
        // Reserves 10 px in total; drawClassify places the first baseline 5 px lower, leaving a
        // margin above and below the labels.
        return getMeasuredHeight() - 10;
    }

    private int getTouchClassificationIndex(float y) {
        // With _internal 29.6 and 27 labels, y 300 gives index 10, and y 805 gives 27, which is
        // clamped to 26.
        int index = (int) (y / _internal);
        if (index >= _classifyAdapter.getClassificationSize()) {
            index = _classifyAdapter.getClassificationSize() - 1;
        }
        return index;
    }

    private void initPaint() {
        if (_paint != null) {
            return;
        }
        _paint = new TextPaint();
        _paint.setColor(Color.BLACK);
        // Center alignment lets drawClassify pass the middle of the label column as the x
        // coordinate.
        _paint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawClassify(Canvas canvas) {
        if (_classifyAdapter == null || _classifyAdapter.getClassificationSize() <= 0) {
            return;
        }
        drawClassifyBackgroud(canvas);

        float classificatinTextSize = translateTextSize(_claClassificationViewParams._textSize);
        // Uses the smaller of the configured sp size in pixels and the slot height, so a label is
        // never taller than its slot.
        float textSize = _internal > classificatinTextSize ? classificatinTextSize : _internal;
        _paint.setTextSize(textSize);
        // Set again after drawClassifyBackgroud, which leaves the shared paint in the background
        // color.
        _paint.setColor(_claClassificationViewParams._textColor);

        canvas.save();
        // Middle of the label column: half a slot in from the right edge, moved left by the right
        // padding.
        float startW = getMeasuredWidth() - _internal / 2-_claClassificationViewParams._classificationViewPaddingRight;
        // The first baseline sits at the bottom of its slot, below the 5 px top margin; with
        // _internal 29.6 the baselines fall at 34.6, 64.2, 93.8 and so on.
        float startH = 5 + _internal;

        for (int i = 0; i < _classifyAdapter.getClassificationSize(); i++) {
            canvas.drawText(_classifyAdapter.getClassification(i), startW, startH, _paint);

            startH += _internal;
        }
        canvas.restore();

    }

    private void drawClassifyBackgroud(Canvas canvas) {
        _paint.setColor(_claClassificationViewParams._backgroudColor);
        canvas.save();
        // The left edge matches isInClassify's zone, and the rectangle spans the whole view
        // height, not only the labels.
        canvas.drawRect(this.getWidth() - _internal-_claClassificationViewParams._classificationViewPaddingLeft-_claClassificationViewParams._classificationViewPaddingRight, 0, this.getWidth(),
                this.getHeight(), _paint);
        canvas.restore();
    }

    @Deprecated
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A plain ListAdapter is refused so that _classifyAdapter is always set alongside the list
        // adapter; the typed overload reaches ListView's method through super and skips this
        // override.
        throw new UnsupportedOperationException("please use ContactListAdapter");
    }

    /**
     * 选择adapter用法和相关注意点参考ListView的，区别是必须实现IClassifyListAdapter的分类导航的方法
     */
    public void setAdapter(IClassifyListAdapter adapter) {
        // _internal is not recomputed here; the new label count takes effect on the next measure
        // pass.
        _classifyAdapter = adapter;
        super.setAdapter(adapter);
    }
    
    
    /**
     * 点击分类导航时，指示器回调
     */
    public interface OnClassificationChangeListener{
        public void onSelectedStart(int selectedIndex, String selected);
        
        public void onSelectedChange(int selectedIndex, String selected);
        
        public void onSelectedCancel();
    }
    
    private OnClassificationChangeListener _classifictionChangeListener;

    public void setOnClassificationChangeListener(OnClassificationChangeListener classifictionChangeListener) {
        this._classifictionChangeListener = classifictionChangeListener;
    }

    private float translateTextSize(int textSize) {
        Context context = this.getContext();
        // Converts the sp size to pixels with the view's display metrics, or with the system's
        // metrics when there is no context.
        Resources r = context == null ? Resources.getSystem() : context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, r.getDisplayMetrics());
    }

}

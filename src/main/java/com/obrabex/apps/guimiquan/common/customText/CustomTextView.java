/*
 * Shows AbsCustomText content in a TextView and can pass it through a smile renderer that all
 * instances share. Touches go to ClickMovementMethod so clickable spans respond, while the view
 * keeps its own click and long-click handling. setText(AbsCustomText) builds the spannable, the
 * setText override keeps it in _originSpannable, and onTouchEvent hands that spannable to the
 * movement method. Line limits are also tracked in _maxLines, so the smile render length can be
 * bounded below API 16.
 */
package com.obrabex.apps.guimiquan.common.customText;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.customText.render.ClickMovementMethod;
import com.obrabex.apps.guimiquan.common.customText.render.SmileTextRender;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

public class CustomTextView extends TextView {

    /**
     * When true, setText(AbsCustomText) runs the smile render after building the text, so change
     * it before that call.
     */
    private boolean _isSmileDefault = true;
    
    /**
     * Static, so it is built on the first smile render and then reused by every view.
     */
    private static SmileTextRender _smileTextRender;
    
    private ClickMovementMethod _movementMethod;
    
    /**
     * True when the view's own onTouchEvent handled the last event of the current gesture; it is
     * reset on ACTION_DOWN.
     */
    private boolean _isLastActionViewControl = false;
    
    /**
     * Set by performLongClick; together with the flag above it keeps span clicks from firing after
     * a handled long press.
     */
    private boolean _isLongClickAction = false;
    
    /**
     * The last Spannable passed to setText; onTouchEvent feeds it to the movement method to find
     * the touched spans.
     */
    private Spannable _originSpannable;
    
    /**
     * Mirrors setMaxLines for platforms below API 16, where TextView has no getMaxLines.
     */
    private int _maxLines = Integer.MAX_VALUE;
    
    public CustomTextView(Context context) {
        super(context);
        initEllipsizeIfNeed();
        initMoveMent();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEllipsizeIfNeed();
        initMoveMent();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEllipsizeIfNeed();
        initMoveMent();
    }
    
    /**
     * The movement method is not installed with setMovementMethod; onTouchEvent calls it directly.
     * The focusable flag is read before fetching it and written back afterwards.
     */
    private void initMoveMent(){
        boolean isFouse = this.isFocusable();
        _movementMethod = ClickMovementMethod.getInstance();
        this.setFocusable(isFouse);
    }

    /**
     * Below API 11, ellipsizing is cleared at construction and later setEllipsize calls are
     * ignored.
     */
    private void initEllipsizeIfNeed(){
        if(DeviceInfo.getVersionSDK() < 11){
            super.setEllipsize(null);
        }
    }
    
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        if(DeviceInfo.getVersionSDK() < 11){
            return;
        }

        super.setEllipsize(where);
    }

    public void setSmileDeult(boolean isSmileDefault){
        _isSmileDefault = isSmileDefault;
    }
    
    @Override
    public boolean performLongClick() {
        _isLongClickAction = super.performLongClick();
        return _isLongClickAction;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isClickable = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _isLastActionViewControl = false;
            _isLongClickAction = false;
        } 
        // Spans get the event unless this gesture already produced a long click that the view
        // handled; with no spannable set, only the view handles touches.
        if (!(_isLastActionViewControl && _isLongClickAction) && _originSpannable != null) {
            isClickable = _movementMethod.onTouchEvent(this, _originSpannable, event);
        }
        // The view always sees DOWN, even when a span took it, so press state and long-press
        // detection start; later events reach it only when no span consumed them.
        if(!(isClickable) || event.getAction() == MotionEvent.ACTION_DOWN){
            boolean isControl = super.onTouchEvent(event);
            _isLastActionViewControl = isControl;
        }
        // True when either the view or a span consumed the event.
        return (_isLastActionViewControl | isClickable);
      }
    
    @Override
    public void setText(CharSequence text, BufferType type) {
        // SpannableStringBuilder is Spannable, so text coming from setText(AbsCustomText) is
        // always kept here.
        if (text instanceof Spannable) {
            _originSpannable = (Spannable) text;
        }
        super.setText(text, type);
    }

    /**
     * Null is ignored. The built text replaces the current text, and the view is made
     * non-focusable after each render.
     */
    public void setText(AbsCustomText customText){
        
        if(customText == null){
            return;
        }
        
        log("render start");
        SpannableStringBuilder spannableStringBuilder = customText.getCustomText(this.getContext());
        if(_isSmileDefault){
            spannableStringBuilder = renderSmile(null, spannableStringBuilder);
        }
        this.setText(spannableStringBuilder);
        this.setFocusable(false);
        log("render end with :" + spannableStringBuilder.toString());
    }
    
    /**
     * sourceText reaches the renderer as null. With a line limit, the render length is lines times
     * width in pixels, e.g. 3 lines at width 600 gives 1800.
     */
    private SpannableStringBuilder renderSmile(String sourceText, SpannableStringBuilder spannableStringBuilder){
        initSmileRender();
        int maxLineNum = this.getMaxLineNum();
        // A negative value or Integer.MAX_VALUE means there is no line limit, so the unbounded
        // render overload is used.
        if(maxLineNum < 0 || maxLineNum >= Integer.MAX_VALUE){
            return _smileTextRender.render(this.getContext(), sourceText, spannableStringBuilder);
        } else {
            // 优化文本渲染显示用
            int renderLength = maxLineNum * this.getWidth();
            return _smileTextRender.render(this.getContext(), sourceText, spannableStringBuilder, renderLength);
        }
    }
    
    @Override
    public void setMaxLines(int maxLines){
        _maxLines = maxLines;
        super.setMaxLines(maxLines);
    }
    
    /**
     * From API 16 the value comes from TextView itself; below that it comes from the copy kept by
     * setMaxLines.
     */
    private int getMaxLineNum(){
        int maxLineNum = 0;
        if(DeviceInfo.getVersionSDK() < 16){
            maxLineNum = _maxLines;
            return maxLineNum;
        }
        
        return super.getMaxLines();
    }
    
    private synchronized void initSmileRender(){
        if(_smileTextRender != null){
            return;
        }
        _smileTextRender = new SmileTextRender(this.getContext(), R.raw.smile, "drawable", this.getContext().getPackageName());
    }
    
    private void log(String msg){
        SwitchLogger.d(CustomTextView.class.getSimpleName(), msg);
    }
}

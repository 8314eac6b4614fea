/*
 * Custom View that paints one calendar day cell. It can show a filled circle behind the day
 * number, small marker icons above and below it, and an outline when the day is selected, with the
 * number drawn last so it sits on top. All state comes from renderView. That method copies
 * resources out of a shared PeriodCalendarItemVar and maps the day's integer type to a text color,
 * a circle color and a highlight flag. It then reads the marker flags from PeriodDetailData,
 * updates both paints and requests a redraw. Until the first renderView every flag is false, so
 * onDraw only draws the empty day text.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import com.obrabex.apps.guimiquan.R;

/**
 * 简单日历中的item，显示日期和标记
 *
 */
public class PeriodCalendarItemView extends View {
    private float _textBaseLineOffset;
    private Paint _textPaint;
    private Paint _circlePaint;
    
    /**
     * Starts as 0, a fully transparent color, until renderView supplies a real one.
     */
    private int _circleColor    = 0;
    private float _circleRadius;
    
    private float _bitmapMargin;
    
    private String _dayText     = "";
    private int _dayTextColor   = 0;
    
    private boolean _isPeriod           = false;
    private boolean _isPrediction       = false;
    private boolean _isOvulate          = false;
    private boolean _isEasyPregnant     = false;
    
    private boolean _isToday            = false;
    private boolean _isPeriodStart      = false;
    private boolean _isPeriodEnd        = false;
    private boolean _isHasSymptom       = false;
    private boolean _isMakeLove         = false;
    
    private boolean _isDaySelected      = false;
    
    private Bitmap _todayBitmap;
    private Bitmap _periodStartBitmap;
    private Bitmap _periodEndBitmap;
    private Bitmap _symptomBitmap;
    private Bitmap _loveBitmap;
    
    private Paint _daySelectedPaint;
    private Rect _daySelectedRect;

    public PeriodCalendarItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        
        init();
    }
    
    public PeriodCalendarItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeriodCalendarItemView(Context context) {
        this(context, null);
    }
    
    private void init(){
        _textPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        _textPaint.setTextSize(getResources().getDimension(R.dimen.period_calendar_day_text_size));
        _textPaint.setTextAlign(Paint.Align.CENTER);
        // renderView overwrites this color on every call.
        _textPaint.setColor(Color.GREEN);
        // Computes the offset that centers glyphs vertically, because ascent is negative. With
        // ascent -20 and descent 6 the offset is -7, so the baseline lands at height/2 + 7.
        _textBaseLineOffset = (_textPaint.ascent() + _textPaint.descent()) / 2;
        
        _circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _circlePaint.setColor(_circleColor);
    }
    
    /**
     * Only delegates to View. The cell's size comes from the layout params that
     * PeriodDetailAdapter sets: full width and a fixed height from a dimen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Size is read on every draw, so the layout stays correct after the cell is resized.
        int height  = getHeight();
        int width   = getWidth();
        
        // All four category circles use the same paint, whose color renderView chose. For the
        // types renderView lists, at most one of these flags is true.
        if(_isPeriod){
            // Integer division picks the center. A width of 45 gives x = 22.
            canvas.drawCircle(width/2, height/2, _circleRadius, _circlePaint);
        }
        
        if(_isPrediction){
            canvas.drawCircle(width/2, height/2, _circleRadius, _circlePaint);
        }
        
        if(_isOvulate){
            canvas.drawCircle(width/2, height/2, _circleRadius, _circlePaint);
        }
        
        if(_isEasyPregnant){
            canvas.drawCircle(width/2, height/2, _circleRadius, _circlePaint);
        }
        
        if(_isToday){    
            // The today icon is centered horizontally, with its top edge one margin below the top
            // of the cell.
            canvas.drawBitmap(_todayBitmap, width/2 - _todayBitmap.getWidth()/2, _bitmapMargin, _textPaint);
        }
        
        if(_isPeriodStart){
            // Start and end icons are bottom-anchored at height minus icon height minus margin, in
            // the same centered slot. If both flags are set, the end icon is painted over the
            // start icon.
            canvas.drawBitmap(_periodStartBitmap, width/2 - _periodStartBitmap.getWidth()/2, height - _periodStartBitmap.getHeight() - _bitmapMargin, _textPaint);
        }
        
        if(_isPeriodEnd){
            canvas.drawBitmap(_periodEndBitmap, width/2 - _periodEndBitmap.getWidth()/2, height - _periodEndBitmap.getHeight() - _bitmapMargin, _textPaint);
        }
        
        if(_isHasSymptom){
            // Places the symptom icon left of the centered slot, using the start icon's width and
            // the end icon's height even when those icons are not shown. With width 100, start
            // width 20, margin 4 and symptom width 16, x = 50 - 10 - 4 - 16 = 20, so its right
            // edge at 36 leaves a 4 px gap before 40.
            canvas.drawBitmap(_symptomBitmap, width/2 - _periodStartBitmap.getWidth()/2 - _bitmapMargin - _symptomBitmap.getWidth(), height - _periodEndBitmap.getHeight() - _bitmapMargin, _textPaint);
        }
        
        if(_isMakeLove){
            // Mirrors the symptom icon on the right side. With the same numbers, x = 50 + 10 + 4 =
            // 64.
            canvas.drawBitmap(_loveBitmap, width/2 + _periodStartBitmap.getWidth()/2 + _bitmapMargin, height - _loveBitmap.getHeight() - _bitmapMargin, _textPaint);
        }
        
        if(_isDaySelected){
            // The Rect is shared with every other cell, so it must be reset to this cell's bounds
            // right before each use.
            _daySelectedRect.set(0, 0, width, height);
            canvas.drawRect(_daySelectedRect, _daySelectedPaint);
        }
        
        // Because the paint uses Align.CENTER, x is the text's center. The day text is drawn last
        // so it stays above the circle and the icons.
        canvas.drawText(_dayText, width/2,  height/2 - _textBaseLineOffset, _textPaint);
    }
    
    /**
     * Must run each time the cell is bound to a day, because recycled views keep whatever state
     * the previous day left behind. The method must set the paints before calling invalidate,
     * since onDraw reads colors only from the paints.
     */
    public void renderView(PeriodDetailData data, PeriodCalendarItemVar itemStyle){
        _todayBitmap        = itemStyle.getBitmap()[0];
        _periodStartBitmap  = itemStyle.getBitmap()[1];
        _periodEndBitmap    = itemStyle.getBitmap()[2];
        _symptomBitmap      = itemStyle.getBitmap()[3];
        _loveBitmap         = itemStyle.getBitmap()[4];
        
        _bitmapMargin       = itemStyle.getBitmapMargin();
        
        _circleColor        = itemStyle.getCircleColor();
        _circleRadius       = itemStyle.getCircleRadius();
        
        _daySelectedPaint   = itemStyle.getDaySelectedPaint();
        _daySelectedRect    = itemStyle.getDaySelectedRect();
        
        data.isUsed();
        _dayText            = String.valueOf(data.getDay());
        // Types -3, -2 and -1 change only the text color and draw no circle. Types 4, 1, 3 and 2
        // each pair white text with their own circle color and set a single highlight flag.
        switch(data.getType()){
            case -3: 
                _dayTextColor           = itemStyle.getFillingDayTextColor();
                _isPeriod               = false;
                _isPrediction           = false;
                _isOvulate              = false;
                _isEasyPregnant         = false;
                break;
            
            case -2:
                _dayTextColor           = itemStyle.getDefaultTextColor();
                _isPeriod               = false;
                _isPrediction           = false;
                _isOvulate              = false;
                _isEasyPregnant         = false;
                break;
            
            case -1:
                _dayTextColor           = itemStyle.getSaftTextColor();
                _isPeriod               = false;
                _isPrediction           = false;
                _isOvulate              = false;
                _isEasyPregnant         = false;
                break;
            
            case 4:
                _dayTextColor           = itemStyle.getPeriodTextColor();
                _circleColor            = itemStyle.getPeriodBgColor();
                _isPeriod               = true;
                _isPrediction           = false;
                _isOvulate              = false;
                _isEasyPregnant         = false;
                break;
            
            case 1:
                _dayTextColor           = itemStyle.getPredictionTextColor();
                _circleColor            = itemStyle.getPredictionBgColor();
                _isPeriod               = false;
                _isPrediction           = true;
                _isOvulate              = false;
                _isEasyPregnant         = false;
                break;
            
            case 3:
                _dayTextColor           = itemStyle.getOvulateTextColor();
                _circleColor            = itemStyle.getOvulateBgColor();
                _isPeriod               = false;
                _isPrediction           = false;
                _isOvulate              = true;
                _isEasyPregnant         = false;
                break;
            
            case 2:
                _dayTextColor           = itemStyle.getEasyPregnantTextColor();
                _circleColor            = itemStyle.getEasyPregnantBgColor();
                _isPeriod               = false;
                _isPrediction           = false;
                _isOvulate              = false;
                _isEasyPregnant         = true;
                break;
            
            default:
                break;
        }
        
        // Marker flags are reassigned on every call, so a reused view never keeps icons or a
        // selection frame from an earlier day.
        _isToday            = data.isToday();
        _isPeriodStart      = data.isPeriodStart();
        _isPeriodEnd        = data.isPeriodEnd();
        // The symptom icon follows isHasRecord.
        _isHasSymptom       = data.isHasRecord();
        _isDaySelected      = data.isSelected();
        _isMakeLove         = data.isMakeLove();
        
        _circlePaint.setColor(_circleColor);
        _textPaint.setColor(_dayTextColor);
        
        // Schedules onDraw with the new state, because changing fields alone does not repaint the
        // view.
        invalidate();
    }
}

/*
 * Loads once, from the Context's resources, every drawing resource that calendar day cells share:
 * five marker bitmaps, a circle radius and base color, an icon margin, text and background colors
 * for each day category, and a stroke paint with a Rect for the selection outline. Nothing in this
 * class changes these values after construction, and the getters return the same objects every
 * time. PeriodDetailAdapter builds one instance and passes it to every
 * PeriodCalendarItemView.renderView call. That view copies the values into its own fields and also
 * overwrites the shared Rect while drawing.
 */
package com.obrabex.apps.guimiquan.period.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import com.obrabex.apps.guimiquan.R;

/**
 * Calendar item的样式抽象（背景色、小图标等）
 *
 */
public class PeriodCalendarItemVar {
    private Context _context;
    /**
     * Holds the marker icons by index: 0 today, 1 period start, 2 period end, 3 symptom and 4
     * love. PeriodCalendarItemView.renderView reads these exact indices, so any reordering here
     * must also be made there.
     */
    private Bitmap[] _bitmap    = new Bitmap[5];
    
    /**
     * The base circle color is white. renderView replaces it with a category background color
     * whenever it actually draws a circle.
     */
    private int _circleColor;
    private float _circleRadius;
    
    private float _bitmapMargin;
    
    private int _defaultTextColor;
    private int _fillingDayTextColor;
    private int _saftTextColor;
    private int _periodBgColor;
    private int _periodTextColor;
    private int _ovulateBgColor;
    private int _ovulateTextColor;
    private int _predictionBgColor;
    private int _predictionTextColor;
    private int _easyPregnantBgColor;
    private int _easyPregnantTextColor;
    
    private Paint _daySelectedPaint;
    private Rect _daySelectedRect;
    
    public PeriodCalendarItemVar(Context context) {
        _context    = context;
        
        Bitmap todayBitmap          = BitmapFactory.decodeResource(_context.getResources(), R.drawable.period_calendar_today);
        Bitmap periodStartBitmap    = BitmapFactory.decodeResource(_context.getResources(), R.drawable.period_calendar_start);
        Bitmap periodEndBitmap      = BitmapFactory.decodeResource(_context.getResources(), R.drawable.period_calendar_end);
        Bitmap symptomBitmap        = BitmapFactory.decodeResource(_context.getResources(), R.drawable.period_calendar_symptom);
        Bitmap loveBitmap           = BitmapFactory.decodeResource(_context.getResources(), R.drawable.period_calendar_love);
        
        _bitmap[0]                  = todayBitmap;
        _bitmap[1]                  = periodStartBitmap;
        _bitmap[2]                  = periodEndBitmap;
        _bitmap[3]                  = symptomBitmap;
        _bitmap[4]                  = loveBitmap;
        
        _circleColor                = Color.WHITE;
        // getDimension returns the dimen already converted to pixels, so the view can use it
        // directly as a radius in canvas coordinates.
        _circleRadius               = _context.getResources().getDimension(R.dimen.period_calendar_circle_radius);
        
        _bitmapMargin               = _context.getResources().getDimension(R.dimen.period_calendar_bitmap_margin);
        
        _defaultTextColor           = _context.getResources().getColor(R.color.period_calendar_default_text);
        _fillingDayTextColor        = _context.getResources().getColor(R.color.period_calendar_filling_text);
        _saftTextColor              = _context.getResources().getColor(R.color.period_calendar_safe_text);
        
        _periodBgColor              = _context.getResources().getColor(R.color.period_calendar_period_bg);
        // Each highlighted category pairs a resource background color with white text, because its
        // day number is drawn over the filled circle.
        _periodTextColor            = Color.WHITE;
        
        _ovulateBgColor             = _context.getResources().getColor(R.color.period_calendar_ovulate_bg);
        _ovulateTextColor           = Color.WHITE;
        
        _predictionBgColor          = _context.getResources().getColor(R.color.period_calendar_prediction_bg);
        _predictionTextColor        = Color.WHITE;
        
        _easyPregnantBgColor        = _context.getResources().getColor(R.color.period_calendar_easy_pregnant_bg);
        _easyPregnantTextColor      = Color.WHITE;
        
        // Builds an anti-aliased, outline-only paint, so the selected cell gets a frame of the
        // resource stroke width and its content stays visible.
        _daySelectedPaint           = new Paint(Paint.ANTI_ALIAS_FLAG);
        _daySelectedPaint.setStrokeWidth(_context.getResources().getDimension(R.dimen.period_calendar_selected_stroke));
        _daySelectedPaint.setStyle(Paint.Style.STROKE);
        _daySelectedPaint.setColor(_context.getResources().getColor(R.color.period_tips_color));
        
        // One Rect is shared by every cell that uses this style. Each view resets it to its own
        // bounds in onDraw just before drawing, so it holds meaningful bounds only during that
        // call.
        _daySelectedRect            = new Rect();
    }
    
    /**
     * Returns the internal array itself. A caller that writes into it changes the icons for every
     * cell using this style.
     */
    public Bitmap[] getBitmap(){
        return _bitmap;
    }
    
    public int getCircleColor(){
        return _circleColor;
    }
    
    public int getDefaultTextColor(){
        return _defaultTextColor;
    }
    
    public int getFillingDayTextColor(){
        return _fillingDayTextColor;
    }
    
    public int getSaftTextColor(){
        return _saftTextColor;
    }
    
    public int getPeriodBgColor(){
        return _periodBgColor;
    }
    
    public int getPeriodTextColor(){
        return _periodTextColor;
    }
    
    public int getPredictionBgColor(){
        return _predictionBgColor;
    }
    
    public int getPredictionTextColor(){
        return _predictionTextColor;
    }
    
    public int getOvulateBgColor(){
        return _ovulateBgColor;
    }
    
    public int getOvulateTextColor(){
        return _ovulateTextColor;
    }
    
    public int getEasyPregnantBgColor(){
        return _easyPregnantBgColor;
    }
    
    public int getEasyPregnantTextColor(){
        return _easyPregnantTextColor;
    }
    
    public Paint getDaySelectedPaint(){
        return _daySelectedPaint;
    }
    
    public Rect getDaySelectedRect(){
        return _daySelectedRect;
    }
    
    public float getCircleRadius(){
        return _circleRadius;
    }
    
    public float getBitmapMargin(){
        return _bitmapMargin;
    }
}

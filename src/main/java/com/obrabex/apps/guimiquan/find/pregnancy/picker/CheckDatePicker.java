/*
 * Bottom popup that lets the user pick a day plus an hour and minute for a numbered check, and
 * returns the combined timestamp through OnDateSelectedListener. A date wheel lists each day from
 * minDate to maxDate. Hour and minute wheels sit on either side of a fixed colon wheel, and each
 * maps its index straight to the value. Callers must call setDateRange before show: that call
 * gives the date wheel its adapter and sets minDate, and both the starting wheel index and the
 * confirmed result are counted from minDate. Showing dims the activity window through PickerAnim,
 * and every dismiss brightens it again.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.util.Calendar;

public class CheckDatePicker extends PopupWindow{
    private View view;
    private ColorChangeButton cancelBtn;
    private ColorChangeButton confirmBtn;
    private TextView titleTxt;
    private WheelView dateWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView colonWheel;
    /**
     * May stay null; confirming then only closes the popup.
     */
    private OnDateSelectedListener onDateSelectedListener;
    private Activity activity;
    private long minDate;
    private long maxDate;
    /**
     * Check number from the last show call, passed back unchanged in onDateSelected.
     */
    private int whichTimes;
    
    public interface OnDateSelectedListener {
        void onDateSelected(int whichTimes, long date);
    }

    public CheckDatePicker(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews(activity);
        initPopupWindow(activity);
    }
    
    private void initViews(Activity activity) {
        OnViewClickListener onClickListener = new OnViewClickListener();
        view = LayoutInflater.from(activity).inflate(R.layout.pregnancy_check_date_picker, null);
        // The root view fills the whole screen, so a tap that reaches it rather than the panel
        // closes the picker, the same as cancel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelBtn = (ColorChangeButton)view.findViewById(R.id.pregnancy_check_date_picker_cancel_btn_id);
        confirmBtn = (ColorChangeButton)view.findViewById(R.id.pregnancy_check_date_picker_confirm_btn_id);
        titleTxt = (TextView)view.findViewById(R.id.pregnancy_check_date_picker_title_txt_id);
        dateWheel = (WheelView)view.findViewById(R.id.pregnancy_check_date_picker_date_wheel_view_id);
        hourWheel = (WheelView)view.findViewById(R.id.pregnancy_check_date_picker_hour_wheel_view_id);
        colonWheel = (WheelView)view.findViewById(R.id.pregnancy_check_date_picker_colon_wheel_view_id);
        minuteWheel = (WheelView)view.findViewById(R.id.pregnancy_check_date_picker_minute_wheel_view_id);
        
        cancelBtn.setOnClickListener(onClickListener);
        confirmBtn.setOnClickListener(onClickListener);
        
        initWheels();
    }
    
    private void initWheels() {
        dateWheel.setCyclic(false);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
        
        // Both adapters start at 0, so a wheel index is the hour or minute itself: index 14 shows
        // "  14" and confirms hour 14.
        hourWheel.setAdapter(new HourWheelAdapter(0, 23));
        minuteWheel.setAdapter(new MinuteWheelAdapter(0, 59));
        colonWheel.setAdapter(new WheelColonAdapter());
        
        // This runs from the constructor, before setDateRange, so minDate is still 0 here; show
        // later resets both wheels from its own date.
        hourWheel.setCurrentItem(PregnancyTimeUtil.getHour(minDate));
        minuteWheel.setCurrentItem(PregnancyTimeUtil.getMinute(minDate));
    }
    
    private void initPopupWindow(Activity activity) {
        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.picker_window_anim_style);
        this.setContentView(view);
    }
    
    public void setDateRange(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
        
        // The adapter is rebuilt on each call, so a new range replaces the whole item list, and
        // the wheel index stays a day offset from the new minDate.
        dateWheel.setAdapter(new MonthDayWeekPickerAdapter(this.minDate, this.maxDate));    
    }
    
    public void show(int whichTimes, long currDate) {
        this.whichTimes = whichTimes;
        
        titleTxt.setText(String.format("第%d次产检", whichTimes));
        
        // The index is the day offset from minDate, the same offset onConfirmClick turns back into
        // a date, so currDate should fall between minDate and maxDate.
        dateWheel.setCurrentItem(PregnancyTimeUtil.getDaysBetween(minDate, currDate));
        hourWheel.setCurrentItem(PregnancyTimeUtil.getHour(currDate));
        minuteWheel.setCurrentItem(PregnancyTimeUtil.getMinute(currDate));
        
        update();
        super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PickerAnim.darken(activity);
    }
    
    private void onConfirmClick() {
        if (null != onDateSelectedListener) {
            // This is the day the wheel points at, counted from minDate, and its hour and minute
            // fields are then overwritten. For example, index 2, hour 9 and minute 30 give the
            // second day after minDate at 09:30.
            long date = PregnancyTimeUtil.calcDate(minDate, dateWheel.getCurrentItem());
            
            int hour = hourWheel.getCurrentItem();
            int minute = minuteWheel.getCurrentItem();
            
            long dateTime = PregnancyTimeUtil.changeDateTime(date, Calendar.HOUR_OF_DAY, hour);
            dateTime = PregnancyTimeUtil.changeDateTime(dateTime, Calendar.MINUTE, minute);
            
            onDateSelectedListener.onDateSelected(this.whichTimes, dateTime);
        }
        // Closes even when no listener is set, which also restores window brightness.
        dismiss();
    }
    
    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // Undimming here covers the cancel button, the confirm path and taps on the root view
        // alike.
        PickerAnim.lighten(activity);
    }

    private class OnViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pregnancy_check_date_picker_cancel_btn_id:
                dismiss();
                break;
            case R.id.pregnancy_check_date_picker_confirm_btn_id:
                onConfirmClick();
                break;
            default:
                break;
            }
        }
    }
}

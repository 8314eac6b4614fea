/*
 * Bottom popup holding a WheelDate year/month/day picker that reports the chosen day as a Date
 * through OnDateSelectedListener. The constructor inflates the layout, binds the buttons, points
 * the wheels at today and configures the window. showDatePicker then moves the wheels to the given
 * date or to the current time, shows the popup at the bottom and dims the activity window. On
 * confirm, the wheel's text is parsed with the yyyy-MM-dd pattern into a Date, and dismiss
 * restores window brightness. The fades come from private animators with the same values as
 * PickerAnim.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.lib.wheel.WheelDate;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PregnancyDatePicker extends PopupWindow {
    private View _view;
    private ColorChangeButton _cancelBtn;
    private ColorChangeButton _confirmBtn;
    private TextView _titleTxt;
    private WheelDate _wheelDate;

    private OnDateSelectedListener _dateSelectedListener;    
    /**
     * One listener instance serves both buttons and dispatches on the view id.
     */
    private OnClickListener _onClickListener;
    
    private Activity _activity;
    
    public interface OnDateSelectedListener {
        void onDateSelected(Date d);
    }
    
    public PregnancyDatePicker(Activity activity) {
        super(activity);
        _activity = activity;
        
        init();
    }
    
    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        _dateSelectedListener = onDateSelectedListener;
    }
    
    public void setTitle(String title) {
        // This works any time after construction, because init has already looked up the title
        // view.
        _titleTxt.setText(title);
    }
    
    public void showDatePicker(Date date) {
        Calendar calendar = Calendar.getInstance();
        // A null date falls back to the current time.
        if (null == date) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January arrives here as 0, and setPicker receives
        // that value unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        
        _wheelDate.setPicker(year, month, day);
        
        update();
        super.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
        darken();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        lighten();
    }
    
    private void init() {
        // initWheelDate and initPopupWindow both use _view, which initView creates, so initView
        // must come first.
        initView();
        initWheelDate();
        initPopupWindow();
    }
    
    private void initPopupWindow() {
        setWidth(LayoutParams.MATCH_PARENT);
        // Unlike the other pickers, this window wraps its content height and takes focus.
        setHeight(LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable(_activity.getResources()));
        setOutsideTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.picker_window_anim_style);
        setContentView(_view);
    }
    
    private void initWheelDate() {
        View wheelDateView = _view.findViewById(R.id.pregnancy_wheel_date_id);
        _wheelDate = new WheelDate(wheelDateView);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Starts the wheels on today, so they hold a date even before showDatePicker runs.
        _wheelDate.setPicker(year, month, day);
    }
    
    private void initView() {
        _view = LayoutInflater.from(_activity).inflate(R.layout.pregnancy_date_picker, null);
        _cancelBtn = (ColorChangeButton)_view.findViewById(R.id.pregnancy_date_picker_cancel_btn_id);
        _confirmBtn = (ColorChangeButton)_view.findViewById(R.id.pregnancy_date_picker_confirm_btn_id);
        _titleTxt = (TextView)_view.findViewById(R.id.pregnancy_date_picker_title_txt_id);
        
        _onClickListener = new OnClickListener();
        _cancelBtn.setOnClickListener(_onClickListener);
        _confirmBtn.setOnClickListener(_onClickListener);
    }
    
    private void darken() {
        // Same 1.0 to 0.5 fade as PickerAnim.darken, bound to this picker's activity.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                Window window = _activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = alpha;
                window.setAttributes(params);
            }
        });
        alphaAnimator.start();
    }
    
    private void lighten() {
        // Same 0.5 to 1.0 fade as PickerAnim.lighten.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                Window window = _activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = alpha;
                window.setAttributes(params);
            }
        });
        alphaAnimator.start();
    }
    
    private void onConfirmClick() {
        // With no listener set, confirm does nothing.
        if (null != _dateSelectedListener) {
            try {
                // Locale.CHINA fixes the parse locale; the pattern has to match the text
                // WheelDate.getDate returns, with year, month and day separated by hyphens, or
                // parse fails.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                // The parsed Date is midnight at the start of that day in the default time zone.
                Date date = sdf.parse(_wheelDate.getDate());
                _dateSelectedListener.onDateSelected(date);
            } catch (ParseException e) {
                // A parse failure is only logged, and the listener is not called.
                e.printStackTrace();
            }
        }
    }
    
    private class OnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pregnancy_date_picker_cancel_btn_id:
                dismiss();
                break;
            case R.id.pregnancy_date_picker_confirm_btn_id:
                onConfirmClick();
                break;
            default:
                break;
            }
        }
    }
}

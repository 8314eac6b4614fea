/*
 * Shows a bottom popup with a WheelDate for picking a day and reports the choice through
 * OnDateSelectedListener. The caller sets the title, the listener and optionally the year range,
 * then calls showDatePicker with the starting date. Showing dims the activity through
 * PickerAnim.darken. Closing goes through the overridden dismiss, which calls PickerAnim.lighten.
 * On confirm, the wheel's text is parsed with the yyyy-MM-dd pattern into a Date at midnight in
 * the default time zone.
 */
package com.obrabex.apps.guimiquan.period.picker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.picker.PickerAnim;
import com.obrabex.apps.guimiquan.lib.wheel.WheelDate;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Popup with year, month and day wheels for the period settings; confirm closes it and reports
 * the picked day as a Date at the start of that day.
 */
public class DatePicker extends PopupWindow {
    private View _view;
    private TextView _titleTxt;
    private WheelDate _wheelDate;
    private OnDateSelectedListener _dateSelectedListener;
    /**
     * Passed to PickerAnim on show and on dismiss so the same activity is dimmed and restored.
     */
    private Activity _activity;

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public DatePicker(Activity activity) {
        super(activity);
        _activity = activity;
        // Inflated with no parent, because the popup holds the content rather than a view tree.
        _view = LayoutInflater.from(activity).inflate(R.layout.period_date_picker, null);
        _titleTxt = (TextView) _view.findViewById(R.id.period_date_picker_title_txt);
        ColorChangeButton cancelBtn = (ColorChangeButton) _view.findViewById(R.id.period_date_picker_cancel_btn);
        ColorChangeButton confirmBtn = (ColorChangeButton) _view.findViewById(R.id.period_date_picker_confirm_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        // WheelDate wraps the wheel container found in this layout and owns the year, month and
        // day wheels.
        _wheelDate = new WheelDate(_view.findViewById(R.id.period_date_picker_wheel));

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that outside touches can close the popup; without one,
        // older platform versions ignore them.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        setOutsideTouchable(true);
        // Focusable lets the popup take key events such as back.
        setFocusable(true);
        setContentView(_view);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        _dateSelectedListener = listener;
    }

    public void setTitle(String title) {
        _titleTxt.setText(title);
    }

    /** Takes effect on the next showDatePicker. */
    public void setYearRange(int startYear, int endYear) {
        _wheelDate.setStartYear(startYear);
        _wheelDate.setEndYear(endYear);
    }

    public void showDatePicker(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // WheelDate takes the 0-based Calendar month.
        _wheelDate.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        update();
        super.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
        PickerAnim.darken(_activity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every close made through dismiss(), so the dimming from showDatePicker is undone
        // whichever button closed it.
        PickerAnim.lighten(_activity);
    }

    private void onConfirmClick() {
        // Dismisses first, so the listener runs with the popup closed and the activity already
        // lightened.
        dismiss();
        if (null != _dateSelectedListener) {
            try {
                // The wheel text must match the yyyy-MM-dd pattern. The parsed Date is midnight of
                // that day in the default time zone, the same start-of-day form VDate builds.
                Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(_wheelDate.getDate());
                _dateSelectedListener.onDateSelected(date);
            } catch (ParseException e) {
                // Text that does not parse is only printed, and the listener is not called.
                e.printStackTrace();
            }
        }
    }
}

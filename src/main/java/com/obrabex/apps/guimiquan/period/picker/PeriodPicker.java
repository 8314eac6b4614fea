/*
 * Shows a bottom popup with two WheelViews, one for the period length and one for the cycle
 * length, and reports the chosen pair through OnPeriodSelectedListener. Each wheel uses a
 * PeriodPickerAdapter whose first item is the minimum, so values become positions by subtracting
 * MIN_DURATION or MIN_CIRCLE and come back by adding them. The caller sets the title and listener,
 * then calls showPeriodPicker with the current values. The activity is dimmed on show and restored
 * in the overridden dismiss.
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
import com.obrabex.apps.guimiquan.find.pregnancy.picker.PeriodPickerAdapter;
import com.obrabex.apps.guimiquan.find.pregnancy.picker.PickerAnim;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

/**
 * Popup with two day wheels: the period duration (2 to 15 days) and the cycle (15 to 100 days);
 * confirm closes it and reports both. Wheel index is the value minus the wheel's minimum.
 */
public class PeriodPicker extends PopupWindow {
    /**
     * First item of the duration wheel and the offset used in both directions of the index math.
     */
    private static final int MIN_DURATION = 2;
    /**
     * Same role for the cycle wheel; the upper bounds are written inline below and do not enter
     * the index math.
     */
    private static final int MIN_CIRCLE = 15;
    private View _view;
    private TextView _titleTxt;
    private WheelView _durationWheel;
    private WheelView _circleWheel;
    private OnPeriodSelectedListener _periodSelectedListener;
    private Activity _activity;

    public interface OnPeriodSelectedListener {
        void onPeriodSelected(int duration, int circle);
    }

    public PeriodPicker(Activity activity) {
        super(activity);
        _activity = activity;
        _view = LayoutInflater.from(activity).inflate(R.layout.period_picker, null);
        _titleTxt = (TextView) _view.findViewById(R.id.period_picker_title_txt);
        ColorChangeButton cancelBtn = (ColorChangeButton) _view.findViewById(R.id.period_picker_cancel_btn);
        ColorChangeButton confirmBtn = (ColorChangeButton) _view.findViewById(R.id.period_picker_confirm_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before reporting, so the listener sees a closed popup and a lightened
                // activity.
                dismiss();
                if (null != _periodSelectedListener) {
                    // E.g. duration index 3 and cycle index 13 report 5 and 28 days.
                    _periodSelectedListener.onPeriodSelected(_durationWheel.getCurrentItem() + MIN_DURATION,
                            _circleWheel.getCurrentItem() + MIN_CIRCLE);
                }
            }
        });
        _durationWheel = (WheelView) _view.findViewById(R.id.period_picker_duration_wl);
        // Changing MIN_DURATION moves both the adapter's first item and the index offset together,
        // since both read the same constant.
        _durationWheel.setAdapter(new PeriodPickerAdapter(MIN_DURATION, 15));
        _circleWheel = (WheelView) _view.findViewById(R.id.period_picker_circle_wl);
        // The cycle adapter starts at MIN_CIRCLE, the same constant used to turn positions back
        // into values.
        _circleWheel.setAdapter(new PeriodPickerAdapter(MIN_CIRCLE, 100));

        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // A background is set so that outside touches close the popup.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        setOutsideTouchable(true);
        setFocusable(true);
        setContentView(_view);
    }

    public void setOnPeriodSelectedListener(OnPeriodSelectedListener listener) {
        _periodSelectedListener = listener;
    }

    public void setTitle(String title) {
        _titleTxt.setText(title);
    }

    public void showPeriodPicker(int duration, int circle) {
        // Values below the minimum give negative positions, e.g. duration 1 gives -1, so callers
        // pass values within the wheel bounds.
        _durationWheel.setCurrentItem(duration - MIN_DURATION);
        _circleWheel.setCurrentItem(circle - MIN_CIRCLE);
        update();
        super.showAtLocation(_view, Gravity.BOTTOM, 0, 0);
        PickerAnim.darken(_activity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes the dimming from showPeriodPicker whichever button closed the popup.
        PickerAnim.lighten(_activity);
    }
}

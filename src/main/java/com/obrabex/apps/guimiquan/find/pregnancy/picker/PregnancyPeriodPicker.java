/*
 * Bottom popup with one cyclic wheel for choosing a day count from 15 to 100, reported through
 * OnDaySelectedListener. The wheel index is the day count minus 15: show turns its argument into
 * an index, and onConfirmClick adds 15 back, so that offset has to stay equal to the adapter's
 * lower bound. Showing dims the activity window through PickerAnim, and dismiss restores it.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.lib.wheel.WheelView;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;

public class PregnancyPeriodPicker extends PopupWindow {
    
    private View view;
    private ColorChangeButton cancelBtn;
    private ColorChangeButton confirmBtn;
    private WheelView wheelView;
    
    /**
     * May stay null; confirm then only closes the popup.
     */
    private OnDaySelectedListener onDaySelectedListener = null;
    private Activity activity;
    
    public interface OnDaySelectedListener {
        void onDaySelected(int day);
    }
    
    public PregnancyPeriodPicker(Activity activity) {
        super(activity);
        init(activity);
    }
    
    private void init(Activity activity) {
        this.activity = activity;
        
        initView(activity);
        initPopupWindow(activity);
    }
    
    private void initView(Activity activity) {
        OnViewClickListener onClickListener = new OnViewClickListener();
        view = LayoutInflater.from(activity).inflate(R.layout.pregnancy_period_picker, null);
        // The content fills the screen, so a tap that reaches the root view rather than the panel
        // closes the picker.
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelBtn = (ColorChangeButton)view.findViewById(R.id.pregnancy_period_picker_cancel_btn_id);
        confirmBtn = (ColorChangeButton)view.findViewById(R.id.pregnancy_period_picker_confirm_btn_id);
        wheelView = (WheelView)view.findViewById(R.id.pregnancy_period_picker_wheel_view_id);
        
        cancelBtn.setOnClickListener(onClickListener);
        confirmBtn.setOnClickListener(onClickListener);
        
        initWheelView();
    }
    
    private void initWheelView() {
        wheelView.setCyclic(true);
        // 86 items, from 15 to 100 inclusive; because the wheel is cyclic, scrolling past 100
        // wraps around to 15.
        wheelView.setAdapter(new PeriodPickerAdapter(15, 100));
    }
    
    private void initPopupWindow(Activity activity) {
        this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable(activity.getResources()));
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.picker_window_anim_style);
        this.setContentView(view);
    }
    
    public void setOnDaySelectedListener(OnDaySelectedListener onDaySelectedListener) {
        this.onDaySelectedListener = onDaySelectedListener;
    }
    
    private void onConfirmClick() {
        if (null != onDaySelectedListener) {
            // Index 13 reports 28 days; the 15 matches the adapter's minValue.
            onDaySelectedListener.onDaySelected(wheelView.getCurrentItem() + 15);
        }
        dismiss();
    }
    
    public void show(int currDay) {
        // show(28) selects index 13; a value below 15 or above 100 maps outside the 86 items.
        wheelView.setCurrentItem(currDay - 15);
        update();
        super.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        PickerAnim.darken(activity);
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
        // The cancel, confirm and root-tap paths all end here, so the dim added in show is
        // removed.
        PickerAnim.lighten(activity);
    }
    
    private class OnViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.pregnancy_period_picker_cancel_btn_id:
                // Goes through the overridden dismiss, so window brightness is restored.
                PregnancyPeriodPicker.this.dismiss();
                break;
            case R.id.pregnancy_period_picker_confirm_btn_id:
                onConfirmClick();
                break;
            default:
                break;
            }
        }
    }
}

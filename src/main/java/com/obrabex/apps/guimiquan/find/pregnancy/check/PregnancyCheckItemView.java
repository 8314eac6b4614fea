/*
 * Inflates and fills one row of the check list. It caches its three text views and three resource
 * colours at construction, so render only has to set text and colours. A check still ahead is
 * shown with its formatted date in the primary colour and a black title. A past check is shown as
 * ended, with all of its text gray.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.check;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;

public class PregnancyCheckItemView {
    private View view;
    
    private TextView titleTxt;
    private TextView pointTxt;
    private TextView dateTxt;

    private int colorPrimary;
    private int colorBlack;
    private int colorGray;
    
    public PregnancyCheckItemView(Activity activity, ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(R.layout.pregnancy_check_item_view, parent, false);
        colorPrimary = activity.getResources().getColor(R.color.primary);
        colorBlack = activity.getResources().getColor(R.color.common_black);
        colorGray = activity.getResources().getColor(R.color.darker_gray);
        initViews(view);
    }
    
    private void initViews(View view) {
        titleTxt = (TextView)view.findViewById(R.id.item_title_txt);
        pointTxt = (TextView)view.findViewById(R.id.item_content_txt);
        dateTxt = (TextView)view.findViewById(R.id.item_date_txt);
    }
    
    public void render(PregnancyCheckEntity checkInfo) {
        // The check number is formatted into the localized title label.
        titleTxt.setText(String.format("第%d次产检", checkInfo.getTimes()));
        pointTxt.setText(checkInfo.getCheckPoints());
        // The comparison is strict, so a date equal to the current millisecond counts as ended. An
        // entry whose date was never set, still zero, also renders as ended.
        if(System.currentTimeMillis() < checkInfo.getDate()) {
            dateTxt.setText(PregnancyTimeUtil.convertLongToDateMonthDayWeekHourMin(checkInfo.getDate()));
            dateTxt.setTextColor(colorPrimary);
            
            titleTxt.setTextColor(colorBlack);
            pointTxt.setTextColor(colorGray);
        }
        else {
            dateTxt.setText("已结束");
            dateTxt.setTextColor(colorGray);
            
            titleTxt.setTextColor(colorGray);
            pointTxt.setTextColor(colorGray);
        }
        
    }

    public View getView() {
        return view;
    }
}

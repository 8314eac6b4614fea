/*
 * Shows the prenatal check reminder list under an alarm toggle header, and lets the user move a
 * future check's date with a date picker. Entries come from PregnancyCheckModel.getList, and the
 * adapter receives that same list object. Dates changed through the model therefore appear after
 * notifyDataSetChanged. Tapping a row computes an allowed range from the neighbouring checks and
 * the due date, then opens the picker. A picked date is saved and submitted through the model.
 * Back, from the title button or the hardware key, closes an open picker first and otherwise
 * finishes.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyTimeUtil;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.apps.guimiquan.find.pregnancy.picker.CheckDatePicker;

import java.util.List;

public class PregnancyCheckActivity extends BaseActivity {

    private List<PregnancyCheckEntity> checkList;
    private ListView listView;
    private PregnancyCheckAdapter adapter;
    private CheckDatePicker datePicker;
    
    private PregnancyCheckModel checkModal;
    
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PregnancyCheckActivity.class);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregnancy_check_view);
        // initData must run before initView, because the header and the adapter read checkModal
        // and checkList.
        initData();
        initView();
    }

    private void initData() {
        checkModal = new PregnancyCheckModel(getApplicationContext());
        checkList = checkModal.getList();
    }
    
    private void initView() {
        findViewById(R.id.title_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        ((TextView)findViewById(R.id.title_txt)).setText("产检提醒");
        
        // The picker has to exist before initDatePicker attaches its listener and before a row
        // click calls setDateRange on it.
        datePicker = new CheckDatePicker(this);
        listView = (ListView)findViewById(R.id.listview);
        View header = initHeadView();
        initListView(header);
        
        initDatePicker();
    }
    
    private void initDatePicker() {
        datePicker.setOnDateSelectedListener(new CheckDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int times, long date) {
                // Passing the activity makes setDate clear the submitted flag and send the new
                // date to the server, as well as storing it locally.
                checkModal.setDate(PregnancyCheckActivity.this, times, date);
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    private View initHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.pregnancy_check_headview, listView, false);
        ToggleButton toggleBtn = (ToggleButton)headView.findViewById(R.id.toggle_btn);
        toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkModal.setAlarmSwitch(isChecked);
            }
        });
        // The listener is attached first, so restoring a stored true value calls
        // setAlarmSwitch(true) again, which writes the same value back.
        boolean isAlarmOn = checkModal.isAlarmSwitchOn();
        toggleBtn.setChecked(isAlarmOn);
        return headView;
    }
    private void initListView(View header) {
        listView.addHeaderView(header);
        adapter = new PregnancyCheckAdapter(this, checkList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Positions count the header row, so position 1 maps to list index 0. The header
                // itself gives -1 and is ignored.
                int index = arg2 - listView.getHeaderViewsCount();
                if(index < 0 || index >= checkList.size()) {
                    return;
                }
                itemClick(index);
            }
            
            private void itemClick(int index) {
                PregnancyCheckEntity checkInfo = checkList.get(index);
                // A check whose time has passed cannot be rescheduled.
                if(System.currentTimeMillis() > checkInfo.getDate()) {
                    return;
                }
                
                // The lower bound is the previous check's date, or now if that is later. The first
                // check starts from 0, so it always ends up at now.
                long afterTime = 0;
                if(index > 0) {
                    afterTime = checkList.get(index - 1).getDate();
                }
                if(System.currentTimeMillis() > afterTime) {
                    afterTime = System.currentTimeMillis();
                }
                // The upper bound is the due date, lowered to the next check's date when that
                // comes earlier. The last check instead gets the due date plus one day.
                long beforeTime = PregnancyDueDateModel.getLocalPregnancyDueDate(getApplicationContext());
                if(index < checkList.size() - 1) {
                    long nextCheckTime = checkList.get(index+1).getDate();
                    if(beforeTime > nextCheckTime) {
                        beforeTime = nextCheckTime;
                    }
                }
                else {
                    beforeTime = PregnancyTimeUtil.calcDate(beforeTime, 1);
                }
                
                // Each bound moves one day inward. For the last check, due date plus one day minus
                // one day lets the date reach the due date itself.
                afterTime = PregnancyTimeUtil.calcDate(afterTime, 1);
                beforeTime = PregnancyTimeUtil.calcDate(beforeTime, -1);
                // When the neighbours are close, the range can invert. For example, previous check
                // on day 10 and next on day 11 give an after bound of day 11 and a before bound of
                // day 10. The before bound is then widened to day 41.
                if(afterTime > beforeTime) {
                    // 有可能适合设置时间变化的点，做以最大一个月的补偿
                    beforeTime = PregnancyTimeUtil.calcDate(afterTime, 30);
                }
                datePicker.setDateRange(afterTime, beforeTime);
                // The picker opens on the check's current date and carries its number, which comes
                // back in onDateSelected.
                datePicker.show(checkInfo.getTimes(), checkInfo.getDate());
            }
            
        });
        listView.setAdapter(adapter);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so an open picker closes instead of the screen being left.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void back() {
        if(datePicker.isShowing()) {
            datePicker.dismiss();
        }
        else {
            finish();
        }
    }
}

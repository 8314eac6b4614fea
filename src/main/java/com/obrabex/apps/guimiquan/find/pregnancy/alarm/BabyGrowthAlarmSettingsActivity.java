/*
 * Settings screen with a single toggle for the weekly baby-growth reminder. The toggle starts from
 * the saved preference for the current user and each tap writes the new state back;
 * BabyGrowthAlarmTriggerCondition reads the same preference when deciding whether to fire.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;

public class BabyGrowthAlarmSettingsActivity extends BaseActivity {
    /**
     * Plain start with no extras, since the screen reads its state from preferences rather than
     * the intent.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, BabyGrowthAlarmSettingsActivity.class);
        context.startActivity(intent);
    }

    private ToggleButton alarmSwitchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregnancy_alarm_setting);

        // init must follow setContentView, because findViewById looks up views in the layout set
        // there.
        init();
    }

    private void init() {
        TextView title = (TextView) findViewById(R.id.header_tv_title);
        title.setText("宝宝提醒");
        findViewById(R.id.header_ibtn_back).setOnClickListener(clickListener);
        alarmSwitchBtn = (ToggleButton) findViewById(R.id.alarm_setting_on_off_tb);
        alarmSwitchBtn.setChecked(isAlarmSwitchOn());
        alarmSwitchBtn.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both the back button and the toggle, told apart by view id; any other id
     * is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.alarm_setting_on_off_tb:
                    setAlarm();
                    break;
                case R.id.header_ibtn_back:
                    finish();
                    break;
            }
        }
    };

    private void setAlarm() {
        // The ToggleButton has already flipped when onClick runs, so isChecked() is the state just
        // chosen. A logged-out user passes a blank uid instead of calling getUid().
        String uid = PregnancyLoginBussiness.isLogon() ? PregnancyLoginBussiness.getUid() : "";
        SharedPerferencesUtils.initPerferencesUtils(this).setBabyGrowthAlarmSwitch(uid, alarmSwitchBtn.isChecked());
    }

    /**
     * Uses the same uid rule as setAlarm, so the toggle shows the value last saved under the same
     * login state.
     */
    private boolean isAlarmSwitchOn() {
        String uid = PregnancyLoginBussiness.isLogon() ? PregnancyLoginBussiness.getUid() : "";
        return SharedPerferencesUtils.initPerferencesUtils(this).isBabyGrowthAlarmSwitchOn(uid);
    }
}

/*
 * Builds and shows an overflow menu anchored to a view. The menu always holds the user-state
 * entry. It adds the push-settings entry only when the period model is initialized and the user
 * state is 0, 1 or 3. The index of the tapped item then opens the matching screen.
 */
package com.obrabex.apps.guimiquan.period.index;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.dialog.AbsDropDownDialog;
import com.obrabex.apps.guimiquan.dialog.OverFlowDialog;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.push.PeriodPushSettingsActivity;
import com.obrabex.apps.guimiquan.period.setting.UserStateSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class PeriodIndexMoreDialog {
    private Activity        activity;

    PeriodIndexMoreDialog(Activity activity){
        this.activity       = activity;
    }

    public void show(View anchor){
        List<OverFlowDialog.OverFlowItem> itemList     = new ArrayList<OverFlowDialog.OverFlowItem>();

        itemList.add(new OverFlowDialog.OverFlowItem(R.drawable.period_index_more_user_state, "选择个人状态"));

        PeriodModel model   = PeriodModel.getInstance();
        // init has to run before getUserState, because the singleton creates its state model only
        // inside init.
        model.init(activity);
        int userState = model.getUserState();
        //push settings only for user states 0, 1 and 3
        if(model.isInitialize() && (userState == 0
                || userState == 1 || userState == 3)){

            itemList.add(new OverFlowDialog.OverFlowItem(R.drawable.period_index_more_push_setting, "提醒管理"));
        }

        OverFlowDialog dialog   = new OverFlowDialog(activity, anchor, itemList, new AbsDropDownDialog.Callback(){
            @Override
            public void onClick(int index){
                // Index 1 maps to the second item, which exists only when the push-settings entry
                // was added above.
                switch (index){
                    case 0:
                        goPeriodSetting();
                        break;

                    case 1:
                        PeriodPushSettingsActivity.start(activity);
                        break;
                }
            }
        });

        dialog.show();
    }

    private void goPeriodSetting(){
        Intent it   = new Intent(activity, UserStateSettingActivity.class);
        // Request code 2 lets the activity's onActivityResult tell this result apart from other
        // returning activities.
        activity.startActivityForResult(it, 2);
    }
}

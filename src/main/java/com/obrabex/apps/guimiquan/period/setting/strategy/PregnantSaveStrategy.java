/*
 * Saves the Pregnant state. A positive expected birth date is converted with DateUtil.getVDate and
 * passed to PeriodModel.setExpectedBirth, and the user state switches only when that call returns
 * true.
 */
package com.obrabex.apps.guimiquan.period.setting.strategy;

import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.setting.UserStateEntity;

public class PregnantSaveStrategy {

    public void onSaveUserData(final UserStateEntity userStateEntity) {
        savePregnantState(userStateEntity);
    }

    private void savePregnantState(final UserStateEntity userStateEntity) {
        // Unlike the other strategies, this one has no first-save or update split; every call
        // takes this path, and a value of 0 or below saves nothing.
        if(userStateEntity.getExpectedBirthDate() <= 0){
            return;
        }

        VDate vExpectedBirth = DateUtil.getVDate(userStateEntity.getExpectedBirthDate());
        if (PeriodModel.getInstance().setExpectedBirth(vExpectedBirth)) {
            PeriodModel.getInstance().setUserState(userStateEntity.getUserState());
        }
    }
}

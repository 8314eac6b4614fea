/*
 * Saves the user-state form for the period-recording state into the PeriodModel singleton.
 * onSaveUserData asks PeriodModel whether the period state is already initialized. If not, the
 * last period date, duration and cycle go to initPeriodState, and the user state is set only when
 * its callback reports success. Otherwise only cycle and duration are overwritten, and then the
 * user state is set.
 */
package com.obrabex.apps.guimiquan.period.setting.strategy;

import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.setting.UserStateEntity;

public class PeriodSaveStrategy {

    public void onSaveUserData(final UserStateEntity userStateEntity){
        if(PeriodModel.getInstance().isInitializePeriod()){
            updateRecordPeriodState(userStateEntity);
        }else{
            saveRecordPeriodState(userStateEntity);
        }
    }

    private void saveRecordPeriodState(final UserStateEntity userStateEntity) {
        // All three fields must be positive; 0 or below ends the first save with nothing written.
        if (userStateEntity.getLastPeriodDate() <= 0
                || userStateEntity.getDurationDays() <= 0
                || userStateEntity.getCircleDays() <= 0) {
            return;
        }

        VDate vDate = DateUtil.getVDate(userStateEntity.getLastPeriodDate());

        PeriodModel.getInstance().initPeriodState(vDate, userStateEntity.getDurationDays(),
                userStateEntity.getCircleDays(), new PeriodModel.Callback() {

                    @Override
                    public void onSucc(VPeriod vPeriod) {
                        // A failed initialization leaves the user state unchanged.
                        PeriodModel.getInstance().setUserState(userStateEntity.getUserState());
                    }

                    @Override
                    public void onFail(int errType) {

                    }
                });
    }

    private void updateRecordPeriodState(final UserStateEntity userStateEntity) {
        // The last period date is not checked on update because this path does not write it, so
        // the existing start stays in the model.
        if (userStateEntity.getDurationDays() <= 0
                || userStateEntity.getCircleDays() <= 0) {
            return;
        }

        PeriodModel.getInstance().setCircle(userStateEntity.getCircleDays());
        PeriodModel.getInstance().setDuration(userStateEntity.getDurationDays());
        // On update the user state is set unconditionally, right after cycle and duration.
        PeriodModel.getInstance().setUserState(userStateEntity.getUserState());
    }
}

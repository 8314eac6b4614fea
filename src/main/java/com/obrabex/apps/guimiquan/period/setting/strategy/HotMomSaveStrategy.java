/*
 * Saves the user-state form for the HotMom state into the PeriodModel singleton. onSaveUserData
 * chooses a path by asking PeriodModel whether HotMom is already initialized. On the first save,
 * the last period date, baby birth date, duration and cycle go to initHotmomState, and the user
 * state is set only in its success callback. Later saves write the cycle, duration and birth date
 * straight to the model and then set the user state.
 */
package com.obrabex.apps.guimiquan.period.setting.strategy;

import com.obrabex.apps.guimiquan.period.model.DateUtil;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.period.model.VDate;
import com.obrabex.apps.guimiquan.period.model.VPeriod;
import com.obrabex.apps.guimiquan.period.setting.UserStateEntity;

public class HotMomSaveStrategy {

    /**
     * If a field check fails in either path, the method returns silently and leaves the model and
     * user state unchanged.
     */
    public void onSaveUserData(final UserStateEntity userStateEntity){
        if(PeriodModel.getInstance().isInitializeHotMom()){
            updateHotMomState(userStateEntity);
        }else{
            saveHotMomState(userStateEntity);
        }
    }

    private void saveHotMomState(final UserStateEntity userStateEntity) {
        // A value of 0 or below for any of the four fields stops the save before anything reaches
        // the model.
        if (userStateEntity.getDurationDays() <= 0
                || userStateEntity.getCircleDays() <= 0
                || userStateEntity.getLastPeriodDate() <= 0
                || userStateEntity.getBabyBirthDate() <= 0) {
            return;
        }

        VDate vBabyBirth = DateUtil.getVDate(userStateEntity.getBabyBirthDate());
        VDate vLastPeriod = DateUtil.getVDate(userStateEntity.getLastPeriodDate());

        PeriodModel.getInstance().initHotmomState(vLastPeriod, vBabyBirth, userStateEntity.getDurationDays(),
                userStateEntity.getCircleDays(), new PeriodModel.Callback() {

                    @Override
                    public void onSucc(VPeriod vPeriod) {
                        // The user state changes only after initialization succeeds; a failure
                        // leaves it at its old value.
                        PeriodModel.getInstance().setUserState(userStateEntity.getUserState());
                    }

                    @Override
                    public void onFail(int errType) {

                    }
                });
    }

    private void updateHotMomState(final UserStateEntity userStateEntity) {
        // The last period date is not checked here because this path never passes it to the model.
        if (userStateEntity.getDurationDays() <= 0
                || userStateEntity.getCircleDays() <= 0
                || userStateEntity.getBabyBirthDate() <= 0) {
            return;
        }

        VDate babyBirth = DateUtil.getVDate(userStateEntity.getBabyBirthDate());
        PeriodModel.getInstance().setCircle(userStateEntity.getCircleDays());
        PeriodModel.getInstance().setDuration(userStateEntity.getDurationDays());
        PeriodModel.getInstance().setBabyBirth(babyBirth);
        // The user state is set last, after the three setters, with no success result to check.
        PeriodModel.getInstance().setUserState(userStateEntity.getUserState());
    }
}

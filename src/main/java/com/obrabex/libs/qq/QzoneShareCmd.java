/*
 * Runs a Qzone share as a command whose inputs live in its own Fragment argument bundle. action
 * stores the app ID and Qzone entity, then calls the inherited action with the activity; onAction
 * reads them back and starts QQEntranceActivity for a result under request code 222; onResult maps
 * the code it gets to onSucc, onCancel or onError. It mirrors QQShareCmd except for the entity
 * type and the entrance starter.
 */
package com.obrabex.libs.qq;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;
import com.obrabex.libs.qq.shareQzone.IQzoneShareEntity;

public class QzoneShareCmd {

    public static abstract class ShareActivityCmd<T extends Activity> extends AbsActivityCmd<T> implements ShareCallback<T> {
        void action(T activity, String appId, IQzoneShareEntity entity) {
            // The bundle must be in place before the inherited action, since share reads it back
            // through getArguments().
            QzoneShareCmd.action(this, appId, entity);
            this.action(activity);
        }
        
        @Override
        protected void onAction() {
            QzoneShareCmd.share(this);
        }
        
        @Override
        protected void onResult(T target, int requestCode,
                int resultCode, Intent data) {
            QzoneShareCmd.resultShare(target, requestCode, resultCode, data, this);
        }
    }
    
    /**
     * Fragment-target variant only declares the outcome callbacks; no share wiring is attached.
     */
    public static abstract class ShareFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> implements ShareCallback<T> {
    }

    private static void action(Fragment target, String appId, IQzoneShareEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        bundle.putSerializable("entity", entity);
        
        target.setArguments(bundle);
    }
    
    private static void share(Fragment target) {
        String appId = target.getArguments().getString("app_id");
        IQzoneShareEntity entity = (IQzoneShareEntity) target.getArguments().getSerializable("entity");
        
        // 222 must match the value resultShare checks, or no outcome callback fires.
        QQEntranceActivity.startShareQzone(target, appId, entity, 222);
    }
    
    /**
     * Success, error and cancel hooks that concrete subclasses fill in; each handled result
     * triggers exactly one of them.
     */
    private interface ShareCallback<T> {
        void onSucc(T target);
        void onError(T target);
        void onCancel(T target);
    }
    
    /**
     * Only request code 222 is handled; RESULT_OK success, 1 and RESULT_CANCELED (the entrance
     * closed without a result) cancel, 2 error, other codes silently dropped.
     */
    private static <T> void resultShare(T target, int requestCode, int resultCode, Intent data, ShareCallback<T> callback) {
        if(requestCode != 222)
            return;
        
        if(Activity.RESULT_OK == resultCode) {
            callback.onSucc(target);
        } else if(1 == resultCode || Activity.RESULT_CANCELED == resultCode) {
            callback.onCancel(target);
        } else if (2 == resultCode) {
            callback.onError(target);
        }
    }
}

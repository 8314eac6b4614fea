/*
 * Runs a QQ share as a command that stores its own inputs in its Fragment argument bundle. action
 * saves the app ID and entity, then calls the inherited action with the activity; onAction reads
 * the inputs back and starts QQEntranceActivity for a result under request code 222; onResult
 * turns the returned code into the subclass's onSucc, onCancel or onError.
 */
package com.obrabex.libs.qq;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;
import com.obrabex.libs.qq.shareQQ.IQQShareEntity;

public class QQShareCmd {
    
    public static abstract class ShareActivityCmd<T extends Activity> extends AbsActivityCmd<T> implements ShareCallback<T> {
        void action(T activity, String appId, IQQShareEntity entity) {
            // Arguments must be set before the inherited action, because onAction's share reads
            // them back with getArguments().
            QQShareCmd.action(this, appId, entity);
            this.action(activity);
        }
        
        @Override
        protected void onAction() {
            QQShareCmd.share(this);
        }
        
        @Override
        protected void onResult(T target, int requestCode, int resultCode, Intent data) {
            QQShareCmd.resultShare(target, requestCode, resultCode, data, this);
        }
    }
    
    /**
     * Fragment-target variant declares the outcome callbacks but adds no share wiring.
     */
    public static abstract class ShareFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> implements ShareCallback<T> {
    }
    
    private static void action(Fragment target, String appId, IQQShareEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        bundle.putSerializable("entity", entity);
        
        target.setArguments(bundle);
    }
    
    private static void share(Fragment target) {
        String appId = target.getArguments().getString("app_id");
        IQQShareEntity entity = (IQQShareEntity) target.getArguments().getSerializable("entity");
        
        // 222 is the request code resultShare filters on, so both must change together.
        QQEntranceActivity.startShareQQ(target, appId, entity, 222);
    }
    
    /**
     * Outcome hooks that concrete subclasses implement; resultShare calls at most one per result.
     */
    private interface ShareCallback<T> {
        void onSucc(T target);
        void onError(T target);
        void onCancel(T target);
    }

    /**
     * Maps RESULT_OK to success, 1 and RESULT_CANCELED (the entrance closed without a result) to
     * cancel and 2 to error; other codes raise no callback.
     */
    private static <T> void resultShare(T target, int requestCode, int resultCode, Intent data, ShareCallback<T> callback) {
        // Results for any other request code belong to other callers and are left alone.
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

/*
 * Works like the login command. action stores the app id, entity and share-lite flag in fragment
 * arguments. onAction reads them and starts LibShareEntranceActivity for a result with request
 * code 333. onResult turns the result code into onSucc, onCancel or onError. The result codes and
 * error key must match what LibShareEntranceActivity sets.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;
import com.obrabex.libs.weixin.entity.AbsWeixinShareEntity;

public class WeixinShareCmd {

    public static abstract class ShareFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> implements ShareCallback<T> {

    }

    public static abstract class ShareActivityCmd<T extends Activity> extends AbsActivityCmd<T> implements ShareCallback<T> {

        /**
         * This method is package-private and is called by WeixinLibFacade's share methods. The
         * arguments must be in place before action(activity) triggers onAction.
         */
        void action(T activity, String appId, AbsWeixinShareEntity shareEntity, boolean isShareLite) {
            WeixinShareCmd.setShareArgument(this, appId, shareEntity, isShareLite);
            action(activity);
        }

        @Override
        protected void onAction() {
            WeixinShareCmd.startShare(this);
        }

        @Override
        protected void onResult(T activity, int requestCode, int resultCode, Intent intent) {
            WeixinShareCmd.resultShare(activity, requestCode, resultCode, intent, this);
        }
    }

    private interface ShareCallback<T> {
        void onSucc(T activity);
        void onCancel(T activity);
        void onError(T activity, int errorCode);
    }

    private static void setShareArgument(Fragment fragment, String appId, AbsWeixinShareEntity shareEntity, boolean isShareLite) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        // The entity is stored as Serializable and cast back in startShare.
        bundle.putSerializable("share_entity", shareEntity);
        bundle.putBoolean("share_lite", isShareLite);
        fragment.setArguments(bundle);
    }

    private static void startShare(Fragment fragment) {
        Bundle data = fragment.getArguments();
        LibShareEntranceActivity.start(fragment, data.getString("app_id"), (AbsWeixinShareEntity) data.getSerializable("share_entity"), data.getBoolean("share_lite"), REQUEST_SHARE);
    }

    private static <T> void resultShare(T activity, int requestCode, int resultCode, Intent data,
                                ShareCallback<T> shareCallback) {
        switch(requestCode) {
            case  REQUEST_SHARE:
                // Example: 100 gives onSucc and 102 gives onCancel. 101 gives onError with the
                // "error_code" extra, or 102 if that is absent. Anything else, such as 0, gives
                // onError with 102.
                if(resultCode == RESULT_SUCC_CODE) {
                    shareCallback.onSucc(activity);
                } else if(resultCode == RESULT_CANCEL_CODE) {
                    shareCallback.onCancel(activity);
                } else if(resultCode == RESULT_ERROR_CODE) {
                    int errorCode = data.getIntExtra(SHARE_ERROR_KEY, 102);
                    shareCallback.onError(activity, errorCode);
                } else {
                    shareCallback.onError(activity, 102);
                }
                break;

            default:
                break;
        }
    }

    /**
     * This differs from the login request code 22, so one activity can route both kinds of result.
     */
    private final static int REQUEST_SHARE = 333;
    private final static int RESULT_SUCC_CODE = 100;
    private final static int RESULT_ERROR_CODE = 101;
    private final static int RESULT_CANCEL_CODE = 102;

    private final static String SHARE_ERROR_KEY = "error_code";
}

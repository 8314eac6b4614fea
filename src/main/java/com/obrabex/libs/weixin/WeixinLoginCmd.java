/*
 * Drives a login through a command object whose callbacks the host activity implements. action
 * stores the app id, scope and state as arguments. The base class's action and onAction then
 * launch LibLoginEntranceActivity for a result. onResult decodes the returned code and token into
 * onSucc, onCancel or onError. The request code, result codes and keys here must match what
 * LibLoginEntranceActivity sets.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;

public class WeixinLoginCmd {

    public static abstract class LoginFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> implements LoginCallback<T> {
    }

    public static abstract class LoginActivityCmd<T extends Activity> extends AbsActivityCmd<T> implements LoginCallback<T> {

        /**
         * The arguments are set before action(activity) so that onAction, which reads them, finds
         * them in place.
         */
        void action(T activity, String appId, String scope, String stateId) {
            WeixinLoginCmd.setDataArgument(this, appId, scope, stateId);
            action(activity);
        }

        @Override
        protected void onAction() {
            WeixinLoginCmd.login(this);
        }

        @Override
        protected void onResult(T activity, int requestCode, int resultCode, Intent intent) {
            WeixinLoginCmd.result(activity, requestCode, resultCode, intent, this);
        }
    }

    private interface LoginCallback<T> {
        public void onSucc(T activity, String loginToken);
        public void onCancel(T activity);
        public void onError(T activity, int errorCode);
    }

    /**
     * These keys match the extras that LibLoginEntranceActivity reads, although that class keeps
     * its own private copies.
     */
    private static void setDataArgument(Fragment fragment, String appId, String scope, String stateId) {
        Bundle bundle = new Bundle();
        bundle.putString("app_id", appId);
        bundle.putString("scope", scope);
        bundle.putString("state", stateId);
        fragment.setArguments(bundle);
    }

    private static void login(Fragment fragment) {
        Bundle data = fragment.getArguments();
        LibLoginEntranceActivity.start(fragment, data.getString("app_id"), data.getString("scope"), data.getString("state"), REQUEST_LOGIN);
    }

    private static <T> void result(T activity, int requestCode, int resultCode, Intent data,
                                LoginCallback<T> loginCallback) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                // Example: resultCode 10 gives onSucc with the "login_token" extra. 11 gives
                // onError with "error_code", or 102 if that is absent. Any other code, such as 0
                // from a system cancel, gives onError with 102.
                if(resultCode == RESULT_SUCC_CODE) {
                    String result = data.getStringExtra(LOGIN_DATA_KEY);
                    loginCallback.onSucc(activity, result);
                } else if(resultCode == RESULT_CANCEL_CODE) {
                    loginCallback.onCancel(activity);
                } else if(resultCode == RESULT_ERROR_CODE) {
                    int errorCode = data.getIntExtra(LOGIN_ERROR_KEY, 102);
                    loginCallback.onError(activity, errorCode);
                } else {
                    loginCallback.onError(activity, 102);
                }
                break;

            // Results for other request codes are ignored.
            default:
                break;
        }
    }

    private final static int REQUEST_LOGIN = 22;

    private final static int RESULT_SUCC_CODE = 10;
    private final static int RESULT_ERROR_CODE = 11;
    private final static int RESULT_CANCEL_CODE = 12;

    private final static String LOGIN_DATA_KEY = "login_token";
    private final static String LOGIN_ERROR_KEY = "error_code";

}

/*
 * Connects the share flow to the invoke-delegation commands. The activity command stores the app
 * key, token and entity as fragment arguments on itself and then calls the inherited action. When
 * onAction runs, it reads those arguments back and starts LibShareEntranceActivity for result with
 * request code 2222. onResult passes results with that code to the command's onSucc, onCancel or
 * onError callbacks.
 */
package com.obrabex.libs.weibo;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.libs.common.invokeDelegation.AbsActivityCmd;
import com.obrabex.libs.common.invokeDelegation.AbsFragmentCmd;

public class WeiboShareCmd {
    private interface ShareCallback<T> {
        public void onSucc(T from);
        public void onError(T from);
        public void onCancel(T from);
    }
    
    public static abstract class ShareFragmentCmd<T extends Fragment> extends AbsFragmentCmd<T> implements ShareCallback<T> {}
    
    public static abstract class ShareActvityCmd<T extends Activity> extends AbsActivityCmd<T> implements ShareCallback<T> {
        void action(T activity, String appKey, WeiboShareEntity shareEntity) {
            // Shares without a login token; the stored token is null.
            action(activity, appKey, null, shareEntity);
        }
        
        void action(T activity, String appKey, String token, WeiboShareEntity shareEntity) {
            // The arguments must be set before action(activity), because startShare reads them
            // back from the same command.
            setFragmentArgument(this, appKey, token, shareEntity);
            action(activity);
        }
        
        protected void onAction(){
            startShare(this);
        }
        
        @Override
        protected void onResult(T from, int requestCode, int resultCode, Intent data) {
            result(from, requestCode, resultCode, data, this);
        }
    }
    
    private static void setFragmentArgument(Fragment fragment, String appKey, String token, WeiboShareEntity shareEntity) {
        Bundle args = new Bundle();
        args.putString("app_key", appKey);
        args.putString("login_token", token);
        args.putSerializable("share_entity", shareEntity);
        fragment.setArguments(args);
    }
    
    private static void startShare(Fragment fragment) {
        Bundle args = fragment.getArguments();
        String appKey = args.getString("app_key");
        String token = args.getString("login_token");
        WeiboShareEntity shareEntity = (WeiboShareEntity)args.getSerializable("share_entity");
        
        // The request code must match the 2222 that result checks, or no callback will fire.
        LibShareEntranceActivity.start(fragment, appKey, token, shareEntity, 2222);
    }
    
    private static<T> void result(T from, int requestCode, int resultCode, Intent data, ShareCallback<T> callback) {
        // Results for other request codes are ignored. A result code outside 100 to 102, such as
        // the default canceled result, calls no callback.
        if (2222 != requestCode) return;
        
        if (100 == resultCode) {
            callback.onSucc(from);
        }
        else if (102 == resultCode) {
            callback.onCancel(from);
        }
        else if (101 == resultCode) {
            callback.onError(from);
        }
    }
}

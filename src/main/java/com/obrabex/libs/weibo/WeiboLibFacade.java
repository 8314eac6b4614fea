/*
 * A small entry point that hands the activity, app key and share entity to the command's
 * token-less action.
 */
package com.obrabex.libs.weibo;

import android.app.Activity;

public class WeiboLibFacade {   
    public static<T extends Activity> void share(T activity, String appKey, WeiboShareEntity shareEntity, WeiboShareCmd.ShareActvityCmd<T> shareCmd ) {
        shareCmd.action(activity, appKey, shareEntity);
    }

}

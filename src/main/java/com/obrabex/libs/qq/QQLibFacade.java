/*
 * Static entry points for QQ: availability is delegated to an SDK call, and each share method
 * hands the activity, app ID and entity to the caller's command object, which carries out the
 * share and reports the outcome.
 */
package com.obrabex.libs.qq;

import android.app.Activity;
import android.content.Context;

import com.tencent.open.utils.i;
import com.obrabex.libs.qq.shareQQ.IQQShareEntity;
import com.obrabex.libs.qq.shareQzone.IQzoneShareEntity;

public class QQLibFacade {

    public static boolean isAvailable(Context context) {
        return i.a(context);
    }
    
    public static <T extends Activity> void shareToQQ(T activity, String appId, IQQShareEntity entity, QQShareCmd.ShareActivityCmd<T> actionCmd) {
        actionCmd.action(activity, appId, entity);
    }
    
    public static <T extends Activity> void shareToQzone(T activity, String appId, IQzoneShareEntity entity, QzoneShareCmd.ShareActivityCmd<T> actionCmd) {
        actionCmd.action(activity, appId, entity);
    }
}

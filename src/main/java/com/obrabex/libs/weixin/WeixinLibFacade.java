/*
 * Static entry points that check WeChat availability, open a mini program, and launch share or
 * login commands. The share and login methods only forward to the given command objects, which
 * store their arguments and start the entrance activities.
 */
package com.obrabex.libs.weixin;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obrabex.libs.weixin.entity.AbsWeixinShareEntity;
import com.obrabex.libs.weixin.entity.WeixinMinProgramEntity;

public class WeixinLibFacade {

    /**
     * Each check creates a fresh IWXAPI with the application context and registers the app id
     * before querying it.
     */
    public static boolean isAailable(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        return api.isWXAppInstalled();
    }

    public static boolean isShareLiteAvailable(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        // minimum WeChat API version required
        return api.getWXAppSupportAPI() >= 553779201;
    }

    /**
     * Builds the request from the entity and sends it directly, without starting an entrance
     * activity or registering the app id.
     */
    public static void startMinProgram(Context context, String appId, WeixinMinProgramEntity minProgramEntity) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.sendReq(minProgramEntity.getReq());
    }

    public static <T extends Activity> void shareWeixin(T activity, String appId, AbsWeixinShareEntity shareEntity, WeixinShareCmd.ShareActivityCmd<T> shareCmd) {
        shareCmd.action(activity, appId, shareEntity, false);
    }

    public static <T extends Activity> void shareLine(T activity, String appId, AbsWeixinShareEntity shareEntity, WeixinShareCmd.ShareActivityCmd<T> shareCmd) {
        // When the installed WeChat is below the required API level, the share is dropped with no
        // callback on the command.
        if(isShareLiteAvailable(activity, appId) == false) {
            return;
        }
        shareCmd.action(activity, appId, shareEntity, true);
    }

    public static <T extends Activity> void login(T activity, String appId, String scope, String stateId, WeixinLoginCmd.LoginActivityCmd<T> loginActivityCmd) {
        loginActivityCmd.action(activity, appId, scope, stateId);
    }

}

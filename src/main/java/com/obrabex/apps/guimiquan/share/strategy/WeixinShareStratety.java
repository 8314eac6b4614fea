/*
 * Share strategy for WEIXIN: each call creates a fresh WeixinShareLogic and forwards the activity,
 * content and listener to shareToWeixin without changing them.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.WeixinShareLogic;

public class WeixinShareStratety implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        WeixinShareLogic logic = new WeixinShareLogic();
        logic.shareToWeixin(activity,shareContent, listener);
    }
}

/*
 * Share strategy for CIRCLE: each call creates a fresh CircleShareLogic and forwards the activity,
 * content and listener to shareToCircle without changing them.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.CircleShareLogic;

public class CircleShareStratety implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        CircleShareLogic logic = new CircleShareLogic();
        logic.shareToCircle(activity,shareContent, listener);
    }
}

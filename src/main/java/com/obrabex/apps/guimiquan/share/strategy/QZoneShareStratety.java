/*
 * Share strategy for QZONE: each call creates a fresh QZoneShareLogic and passes it the activity,
 * content and listener unchanged, keeping no state between shares.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.QZoneShareLogic;

public class QZoneShareStratety implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        QZoneShareLogic logic = new QZoneShareLogic();
        logic.shareToQZone(activity,shareContent, listener);
    }
}

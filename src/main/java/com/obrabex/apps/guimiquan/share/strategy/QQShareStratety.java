/*
 * Share strategy for QQ: each call creates a fresh QQShareLogic and passes it the activity,
 * content and listener unchanged, keeping no state between shares.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.QQShareLogic;

public class QQShareStratety implements IShareStrategy{
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        QQShareLogic logic = new QQShareLogic();
        logic.shareToQQ(activity,shareContent, listener);
    }
}

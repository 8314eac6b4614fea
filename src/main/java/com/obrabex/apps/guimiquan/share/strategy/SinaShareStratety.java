/*
 * Share strategy for SINA: each call creates a fresh SinaShareLogic and passes it the activity,
 * content and listener unchanged, keeping no state between shares.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.logic.SinaShareLogic;

public class SinaShareStratety implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        SinaShareLogic logic = new SinaShareLogic();
        logic.shareToSina(activity,shareContent, listener);
    }
}

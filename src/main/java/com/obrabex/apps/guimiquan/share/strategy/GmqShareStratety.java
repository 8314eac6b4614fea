/*
 * Share strategy for GMQ: it accepts only GmqShareContent, casts it and passes it with the
 * activity and listener to a new GmqShareLogic.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.logic.GmqShareLogic;

public class GmqShareStratety implements IShareStrategy {
    @Override
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        // Content of any other type is ignored here, so no logic runs and the listener is not
        // called.
        if(shareContent instanceof GmqShareContent){
            GmqShareContent gmqShareContent = (GmqShareContent)shareContent;
            GmqShareLogic logic = new GmqShareLogic();
            logic.shareToGmq(activity,gmqShareContent, listener);
        }
    }
}

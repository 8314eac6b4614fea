/*
 * Common contract every platform strategy implements, so a caller can share content without
 * knowing which platform it targets.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import android.app.Activity;

import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;

public interface IShareStrategy {
    public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener);
}

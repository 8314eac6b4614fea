/*
 * Starts a QQ share through the Tencent platform library and turns its three outcomes into
 * SnsShareListener calls tagged with SharePlatform.QQ. shareToQQ stores the caller's listener in a
 * field, builds the share parameters from the content and hands a new ShareQQListener to the
 * platform. That inner listener reads the field only when the platform answers.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;

import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentShareToQqParam;

import org.json.JSONObject;

public class QQShareLogic {
    
    /**
     * ShareQQListener reads this only when a callback arrives, so a second shareToQQ on the same
     * instance replaces the listener that an earlier, still pending share will report to.
     */
    private ShareController.SnsShareListener _shareListener;
    
    public void shareToQQ(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        _shareListener = listener;
        PlatformTencent tenctent = (PlatformTencent) PlatformFacotry.createPlatform(activity, 
            1, 
            PlatformCfg.getTencentCfg()
        );
        TencentShareToQqParam param = new TencentShareToQqParam(
            shareContent.getTargetUrl(), 
            shareContent.getTitle(), 
            shareContent.getImgUrl()
        );
        // The summary is set on its own because the constructor takes only the target URL, the
        // title and the image URL.
        param.setSummary(shareContent.getContent());
        tenctent.shareToQq(activity, param, new QQShareLogic.ShareQQListener());
    }
    
    /**
     * Each callback is dropped when shareToQQ was given a null listener.
     */
    private class ShareQQListener implements IPlatformListener {

        @Override
        public void onComplete(JSONObject values) {
            if(_shareListener != null) {
                _shareListener.onShareSucc(SharePlatform.QQ);
            }
        }

        @Override
        public void onError() {
            if(_shareListener != null) {
                _shareListener.onShareFail(SharePlatform.QQ);
            }
        }

        @Override
        public void onCancel() {
            if(_shareListener != null) {
                _shareListener.onShareCancel(SharePlatform.QQ);
            }
        }
        
    }

}

/*
 * Shortens share content to fit WeChat, makes sure it has a small thumbnail, and sends it as a web
 * page share through WeixinLibFacade. shareToWeixin takes the thumbnail from the content's bitmap,
 * from its image URL through BitmapLoader, or from an app icon, and then calls startToShare. The
 * static ShareCmd reports the outcome through ShareController's static shareSucc and shareFail.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.platform.tencent.WxShareParam;
import com.obrabex.libs.weixin.WeixinLibFacade;
import com.obrabex.libs.weixin.WeixinShareCmd;
import com.obrabex.libs.weixin.entity.WeixinShareFactory;

public class WeixinShareLogic {
    
    public void shareToWeixin(final Activity activity, final BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        // Titles over 50 characters keep the first 50 plus "...", so a 60-character title becomes
        // 53 characters.
        if(shareContent.getTitle() != null && shareContent.getTitle().length() > 50) {
            shareContent.setTitle(shareContent.getTitle().substring(0, 50) + "...");
        }
        // Summaries over 150 characters are cut to 150, with no marker added.
        if(shareContent.getContent() != null && shareContent.getContent().length() > 150) {
            shareContent.setContent(shareContent.getContent().substring(0, 150));
        }
        if(shareContent.getImg() != null) {
            // An existing bitmap is scaled to fit within 120 by 120 before sharing.
            shareContent.setImg(BitmapUtil.compressBitmapByResolution(shareContent.getImg(), 120, 120));
            startToShare(activity, shareContent);
        } else if(shareContent.getImgUrl() != null) {
            // Loading is asynchronous, so startToShare runs later from this callback, not before
            // shareToWeixin returns.
            BitmapLoader.executeWithPrefix(shareContent.getImgUrl(), new BitmapLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A completed load with a null bitmap still shares, and the content's img
                    // stays as it was.
                    if(loadedImage != null) {
                        shareContent.setImg(BitmapUtil.compressBitmapByResolution(loadedImage, 120, 120));
                    }
                    startToShare(activity, shareContent);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failed load only shows a toast; nothing is shared.
                    Tip.show(activity, "分享失败，请重试！");
                }
                
            });
        } else {
            // fallback thumbnail when the content has no image
            shareContent.setImg(BitmapFactory.decodeResource(activity.getResources(), R.drawable.push_small_icon));
            startToShare(activity, shareContent);
        }
    }
    
    public void startToShare(Activity activity, BaseShareContent shareContent) {
        WxShareParam param = new WxShareParam(
            "YOUR_WEIXIN_APP_ID", 
            shareContent.getTitle(), 
            shareContent.getContent(), 
            shareContent.getTargetUrl(), 
            shareContent.getImg(), 
            false
        );
        // The thumbnail goes through getSuitableBitmapData before going into the web share,
        // together with the same title, text and target URL.
        WeixinLibFacade.shareWeixin(activity, "YOUR_WEIXIN_APP_ID", WeixinShareFactory.createWeb(
            shareContent.getTitle(), 
            shareContent.getContent(), 
            WeixinShareFactory.getSuitableBitmapData(shareContent.getImg()), 
            shareContent.getTargetUrl()
        ), new ShareCmd());
    }
    
    /**
     * Static, so it holds no reference to a WeixinShareLogic instance and reports only through
     * ShareController's static methods.
     */
    public static class ShareCmd extends WeixinShareCmd.ShareActivityCmd<Activity>{

        @Override
        public void onSucc(Activity activity) {
            ShareController.shareSucc(SharePlatform.WEIXIN);
            
        }

        @Override
        public void onError(Activity activity, int errCode) {
            ShareController.shareFail(SharePlatform.WEIXIN);
        }

        @Override
        public void onCancel(Activity activity) {
            // A cancel is reported as a failure, the same way as an error.
            ShareController.shareFail(SharePlatform.WEIXIN);
        }
        
    }

}

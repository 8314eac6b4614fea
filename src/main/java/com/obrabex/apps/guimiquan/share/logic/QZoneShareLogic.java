/*
 * Shares content to QZone through the Tencent platform library, first filling in a missing image
 * URL with a random image from the backend config. shareToQZone keeps the listener, then either
 * shares at once or calls getShareInfo, whose result comes back through a Handler and continues
 * into startToShare. startToShare adjusts the title and summary before sending the story.
 * ShareQZoneListener maps the outcome to SnsShareListener calls tagged SharePlatform.QZONE,
 * reading the listener field only when the platform answers.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentSendStoryParam;

import java.util.Random;

import org.json.JSONObject;

public class QZoneShareLogic {
    
    private ShareController.SnsShareListener _shareListener;
    
    public void shareToQZone(final Activity activity, final BaseShareContent shareContent, ShareController.SnsShareListener listener) {
        _shareListener = listener;
        // An image URL is fetched only when the content has none, null or empty; the content
        // object is changed in place, so the caller sees the URL that was filled in.
        if(TextUtils.isEmpty(shareContent.getImgUrl())) {
            getShareInfo(activity, new GetInfoCallback(){

                @Override
                public void getSucc(String imgUrl) {
                    shareContent.setImgUrl(imgUrl);
                    startToShare(activity, shareContent);
                }

                @Override
                public void getFail() {
                    // On failure the user sees a toast, and the stored listener gets no callback.
                    Tip.show(activity, "分享参数错误，请重试！");
                }
                
            });
            
        } else {
            startToShare(activity, shareContent);
        }
    }
    
    /**
     * Public, so it can be called directly when the content already has an image; it does not set
     * _shareListener, so results go to whatever listener the last shareToQZone stored.
     */
    public void startToShare(Activity activity, BaseShareContent shareContent) {
        PlatformTencent tenctent = (PlatformTencent) PlatformFacotry.createPlatform(activity, 
                1, 
                PlatformCfg.getTencentCfg()
            );
        // An empty title also replaces the summary with a single space, whatever the summary held
        // before.
        if(TextUtils.isEmpty(shareContent.getTitle())) {
            shareContent.setContent(" ");
        }
        // Summaries longer than 250 characters are cut to their first 250, so a 300-character text
        // keeps characters 0 to 249; the title is not cut.
        if(shareContent.getContent() != null && shareContent.getContent().length() > 250) {
            shareContent.setContent(shareContent.getContent().substring(0, 250));
        }
        TencentSendStoryParam param = new TencentSendStoryParam(
                shareContent.getTitle(), 
                shareContent.getImgUrl(), 
                shareContent.getTargetUrl()
            );
        param.setSummary(shareContent.getContent());
        // The title is also sent as the comment, and the target URL also goes in as the play URL.
        param.setComment(shareContent.getTitle());
        param.setPlayUrl(shareContent.getTargetUrl());
        tenctent.sendStory(activity, param, new QZoneShareLogic.ShareQZoneListener());
    }
    
    /**
     * Loads backend config entry 1 and picks one image URL at random. The Handler is created on
     * the calling thread, so that thread needs a Looper, and callBack always runs on it whatever
     * thread BackendCfgCenter answers on.
     */
    public static void getShareInfo(Context context, final GetInfoCallback callBack) {
        final Handler mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A what of 0 carries the chosen URL in obj; any other value means no URL, and the
                // failure path sends 1.
                if(msg.what==0) {
                    callBack.getSucc((String)msg.obj);
                } else {
                    callBack.getFail();
                }
            }
        };
        BackendCfgCenter.getInstance(context).get(1, new BackendCfgCenter.Callback(){
            @Override
            public void onSucc(int version, IBackendCfg cfg) {
                // The cast assumes the config delivered for entry 1 is a BackendCfgMix.
                BackendCfgMix mix = (BackendCfgMix)cfg;
                BackendCfgMix.Feed feed=mix.getFeed();
                Random rand=new Random();
                
                Message msg=mHandler.obtainMessage();
                msg.what=0;
                // nextInt needs a positive bound, so feed.imgs must hold at least one URL; with
                // three URLs the index is 0, 1 or 2, each equally likely.
                msg.obj=feed.imgs[rand.nextInt(feed.imgs.length)];
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int version) {
                mHandler.sendEmptyMessage(1);
            }
            
        });
    }
    
    public interface GetInfoCallback{
        void getSucc(String imgUrl);
        void getFail();
    }
    
    /**
     * Each callback is skipped when shareToQZone was given a null listener.
     */
    private class ShareQZoneListener implements IPlatformListener {
        @Override
        public void onComplete(JSONObject arg0) {
            if(_shareListener != null) {
                _shareListener.onShareSucc(SharePlatform.QZONE);
            }
        }

        @Override
        public void onError() {
            if(_shareListener != null) {
                _shareListener.onShareFail(SharePlatform.QZONE);
            }
        }

        @Override
        public void onCancel() {
            if(_shareListener != null) {
                _shareListener.onShareCancel(SharePlatform.QZONE);
            }
        }
        
    }

}

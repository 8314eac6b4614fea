/*
 * Builds a default share content from the backend's mix config, picking each text and the image at
 * random from the feed's arrays. getDefaultShareContent asks BackendCfgCenter for entry 1 and
 * fills a new ShareContent in the config callback. It then passes the result through a Handler, so
 * that GetInfoCallback runs on the thread that made the call; failure reaches getFail the same
 * way.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;

import java.util.Random;

public class ShareControllerLogic {
    
    public static void getDefaultShareContent(Activity activity, final boolean isShareToWeixin, final int shareType, final GetInfoCallback callBack) {
        // Tied to the calling thread's Looper, so that thread must have one, and both callbacks
        // run there.
        final Handler mHandler = new Handler() {   
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    callBack.getSucc((BaseShareContent) msg.obj);
                } else {
                    callBack.getFail();
                }
            }
        };

        BackendCfgCenter.getInstance(activity).get(1, new BackendCfgCenter.Callback() {
            @Override
            public void onSucc(int version, IBackendCfg cfg) {
                // The cast assumes entry 1 delivers a BackendCfgMix.
                BackendCfgMix mix = (BackendCfgMix) cfg;
                BackendCfgMix.Feed feed = mix.getFeed();

                BaseShareContent shareContent = new ShareContent();
                Random rand = new Random();
                // Only a WeChat share with share type 1 uses the wx_ title and description arrays;
                // any other combination, including WeChat with another type, uses title and desc.
                if(isShareToWeixin && shareType == 1) {
                    // Each field draws its own index, so the title, text and image may come from
                    // different positions; every array used must be non-empty or nextInt throws.
                    shareContent.setTitle(feed.wx_title[rand.nextInt(feed.wx_title.length)]);
                    shareContent.setContent(feed.wx_desc[rand.nextInt(feed.wx_desc.length)]);
                    shareContent.setImgUrl(feed.imgs[rand.nextInt(feed.imgs.length)]);
                    // The target URL is the same fixed download URL in both branches; only the
                    // texts and the image vary.
                    shareContent.setTargetUrl(feed.downloadUrl);
                } else {
                    shareContent.setTitle(feed.title[rand.nextInt(feed.title.length)]);
                    shareContent.setContent(feed.desc[rand.nextInt(feed.desc.length)]);
                    shareContent.setImgUrl(feed.imgs[rand.nextInt(feed.imgs.length)]);
                    shareContent.setTargetUrl(feed.downloadUrl);
                }
                
                Message msg = mHandler.obtainMessage();
                msg.what = 0;
                msg.obj = shareContent;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int version) {
                mHandler.sendEmptyMessage(1);
                
            }
        });
    }
    
    public interface GetInfoCallback{
        void getSucc(BaseShareContent shareContent);
        void getFail();
    }

}

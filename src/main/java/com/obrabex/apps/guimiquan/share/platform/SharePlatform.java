/*
 * Lists the places content can be shared to. Each constant keeps a display name fixed in its
 * constructor, and every constant except GENERIC overrides getPlatformResId to return its own
 * drawable id. getDefaultSharePlatform supplies the set used when no platforms are configured, and
 * the strategy factory tests against these constants to choose a strategy.
 */
package com.obrabex.apps.guimiquan.share.platform;

import com.obrabex.apps.guimiquan.R;

public enum SharePlatform {
    GENERIC("generic")    ,
    SINA("新浪"){
        @Override
        public int getPlatformResId(){
            return R.drawable.share_platform_sina;
        }
    },
    WEIXIN("微信好友"){
        @Override
        public int getPlatformResId(){
            return R.drawable.share_platform_weixin;
        }
    },
    CIRCLE("朋友圈"){
        @Override
        public int getPlatformResId(){
            return R.drawable.share_platform_circle;
        }
    },
    QZONE("QQ空间"){
        @Override
        public int getPlatformResId(){
            return R.drawable.share_platform_qzone;
        }
    },
    QQ("QQ好友"){
        @Override
        public int getPlatformResId(){
            return R.drawable.share_platform_qq;
        }
    },
    GMQ("蜜友"){
        @Override
        public int getPlatformResId(){
            return R.drawable.share_platform_gmq;
        }
    },
    ALBUM("下载到相册") {
        @Override
        public int getPlatformResId() {
            return R.drawable.share_platform_album;
        }
    },
    PHOTO_POST("闺蜜圈") {
        @Override
        public int getPlatformResId() {
            return R.drawable.share_platform_photo_post;
        }
    };
    /**
     * Builds a new array on each call, with five entries in this order. GENERIC, GMQ, ALBUM and
     * PHOTO_POST are left out and must be added explicitly.
     */
    static public SharePlatform[] getDefaultSharePlatform(){
        SharePlatform[] ret = {WEIXIN, CIRCLE,QQ, SINA,QZONE};
        return ret;
    }
    private SharePlatform(String platformName) {
        this.platformName = platformName;
    }

    private String platformName;

    public String getPlatformName() {
        return platformName;
    }

    /**
     * GENERIC is the only constant without an override, so it returns this base value of 0.
     */
    public int getPlatformResId(){
        return 0;
    }
}

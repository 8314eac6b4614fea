package com.obrabex.apps.guimiquan.share.platform;

/**
 * Each constant carries a display name; every constant except GENERIC overrides getPlatformResId
 * with its own resource id.
 */
public enum SharePlatform {
    GENERIC("generic")    ,
    SINA("新浪"){
        @Override
        public int getPlatformResId(){
            return 2131167148;
        }
    },
    WEIXIN("微信好友"){
        @Override
        public int getPlatformResId(){
            return 2131167155;
        }
    },
    CIRCLE("朋友圈"){
        @Override
        public int getPlatformResId(){
            return 2131167158;
        }
    },
    QZONE("QQ空间"){
        @Override
        public int getPlatformResId(){
            return 2131166861;
        }
    },
    QQ("QQ好友"){
        @Override
        public int getPlatformResId(){
            return 2131166857;
        }
    },
    GMQ("蜜友"){
        @Override
        public int getPlatformResId(){
            return 2131166903;
        }
    },
    ALBUM("下载到相册") {
        @Override
        public int getPlatformResId() {
            return 2131166907;
        }
    },
    PHOTO_POST("闺蜜圈") {
        @Override
        public int getPlatformResId() {
            return 2131166516;
        }
    };
    /**
     * A new array is built on each call, so callers may change the returned array freely.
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
     * GENERIC keeps this default of 0, so 0 means the constant has no resource.
     */
    public int getPlatformResId(){
        return 0;
    }
}

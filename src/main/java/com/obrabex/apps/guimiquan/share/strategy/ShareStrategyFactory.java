/*
 * Maps a SharePlatform to a newly created strategy object on every call, so no strategy instance
 * is shared between shares.
 */
package com.obrabex.apps.guimiquan.share.strategy;

import com.obrabex.apps.guimiquan.share.platform.SharePlatform;

public class ShareStrategyFactory {
    /**
     * The checks are plain equality tests tried in order. platform must be non-null, because the
     * first equals call is made on it.
     */
    public static IShareStrategy getShareStrategy(SharePlatform platform){
        if(platform.equals(SharePlatform.WEIXIN)){
            return new WeixinShareStratety();
        }
        if(platform.equals(SharePlatform.CIRCLE)){
            return new CircleShareStratety();
        }
        if(platform.equals(SharePlatform.QQ)){
            return new QQShareStratety();
        }
        if(platform.equals(SharePlatform.QZONE)){
            return new QZoneShareStratety();
        }
        if(platform.equals(SharePlatform.SINA)){
            return new SinaShareStratety();
        }
        if(platform.equals(SharePlatform.GMQ)){
            return new GmqShareStratety();
        }
        if(platform.equals(SharePlatform.ALBUM)){
            return new AlbumShareStratety();
        }

        if(platform.equals(SharePlatform.PHOTO_POST)){
            return  new PublishPhotoPostShareStrategy();
        }

        // GENERIC is the only constant without its own branch, so it falls through to the WEIXIN
        // strategy.
        return new WeixinShareStratety();
    }
}

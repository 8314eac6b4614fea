/*
 * Sets up and tears down the app's process-wide singletons. Startup runs in a fixed order. The
 * shared image loader is configured first, then the video disk cache, which needs no account. Last
 * come the per-account models, which are skipped entirely when no user is logged in. Teardown has
 * two levels: destroyGlobalInstance releases most of the models created at login, while
 * clearGlobalInstance does that and also resets the publish center, privacy and user models.
 * Neither teardown touches the image loader or the video disk cache.
 */
package com.obrabex.apps.guimiquan;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obrabex.apps.guimiquan.cfg.ReleaseConfig;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.bitmaploader.DisplayImageCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.util.ImageCacheUtil;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserLikeModel;
import com.obrabex.apps.guimiquan.commonitem.model.PostVoteModel;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailReplyLikeModel;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyLikeModel;
import com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup.MPTTopicGroupDeletedGroupModel;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.blackList.MBILModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSExtentModel;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacyModel;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.topic.detail.TopicHeatModel;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.apps.guimiquan.video.play.VideoDiskCache;
import com.obrabex.libs.accountSystem.Account;

import java.io.File;
import java.io.IOException;

public class InstanceManager {
    
    /**
     * Builds the image loader only once per process, because initImageLoader returns when the
     * loader is already initialised. Code that only needs to rebuild account state can call
     * initLoginInstance directly.
     */
    public static void initGlobalInstance(Context context) {
        initImageLoader(context);
        initUnloginInstance(context);
        initLoginInstance(context);
    }
    
    private static void initUnloginInstance(Context context) {
        VideoDiskCache.init();
    }
    
    /**
     * LoginBusiness must be initialised here first, because the logon check and the account both
     * come from it. Every model below gets context.getApplicationContext(), except
     * MineGroupModel.getInstance, which gets the passed context as is.
     */
    public static void initLoginInstance(Context context) {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        loginBusiness.init(context);
        // When not logged in, none of the per-account models below are created or re-initialised.
        if(!loginBusiness.isLogon()) {
            return;
        }
        Account loginInfo = loginBusiness.getAccount();
        
        // The credential order differs between calls. This one takes uid, pauth, auth, while
        // PostVoteModel, TopicHeatModel and the reply-like models take uid, auth, pauth, so keep
        // each call's order when editing.
        MineInfoModel.instance().init(
            context.getApplicationContext(), loginInfo.getUid(), loginInfo.getPauth(), loginInfo.getAuth());
        
        GmqTalkBusiness.instance().init(context.getApplicationContext(), loginInfo);
        
        // Only MineFriendModel and MBILModel are guarded by isInited. The other models are
        // initialised again every time this method runs, for example after a fresh login.
        if(!MineFriendModel.instance().isInited()) {
            MineFriendModel.instance().init(context.getApplicationContext(), loginInfo);
        }
        
        MineGroupModel.getInstance(context);
        LatestTalkModel.instance(context.getApplicationContext());
        
        if(!MBILModel.instance().isInited()) {
            MBILModel.instance().init(context.getApplicationContext(), loginInfo);
        }
        
        PostVoteModel.getInstance().init(
               context.getApplicationContext(), 
                loginInfo.getUid(), loginInfo.getAuth(), loginInfo.getPauth());
        TopicHeatModel.getInstance().init(context.getApplicationContext(), loginInfo.getUid(), loginInfo.getAuth(), loginInfo.getPauth());
        
        PublishCenter.getInstance().init(context.getApplicationContext(), loginInfo.getUid());
        PictureBrowserLikeModel.getInstance().init(context.getApplicationContext(), loginInfo.getUid());
        GmsDetailReplyLikeModel.getInstance().init(context.getApplicationContext(), loginInfo.getUid(), loginInfo.getAuth(), loginInfo.getPauth());
        HeartReplyLikeModel.getInstance().init(context.getApplicationContext(), loginInfo.getUid(), loginInfo.getAuth(), loginInfo.getPauth());
        MMSExtentModel.instance(context.getApplicationContext());
        
        TopicGroupMineModel.init(context.getApplicationContext(), loginInfo.getUid(), loginInfo.getAuth(), loginInfo.getPauth());
        
        // MPTTopicGroupDeletedGroupModel is only instantiated, on a new background thread. Nothing
        // waits for it, so it may not exist yet when this method returns.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                MPTTopicGroupDeletedGroupModel.getInstance();
                
            }
        }).start();
    }
    
    /**
     * Resets the login-time models except PublishCenter and MMSExtentModel. PublishCenter is
     * cleaned only through clearGlobalInstance.
     */
    public static void destroyGlobalInstance() {
        GmqTalkBusiness.instance().cleanUp();
        MBILModel.instance().cleanUp();
        MineFriendModel.instance().cleanUp();
        LatestTalkModel.cleanUp();
        MineInfoModel.instance().close();
        MineGroupModel.cleanUp();
        PostVoteModel.clean();
        TopicHeatModel.clean();
        PictureBrowserLikeModel.clean();
        GmsDetailReplyLikeModel.clean();
        HeartReplyLikeModel.clean();
        TopicGroupMineModel.cleanUp();
    }
    
    /**
     * Full reset: it runs destroyGlobalInstance first, then clears PublishCenter, PrivacyModel and
     * UserModel as well.
     */
    public static void clearGlobalInstance() {
        destroyGlobalInstance();
        PublishCenter.clean();
        PrivacyModel.destory();
        UserModel.destroy();
    }
    
    /**
     * Configures the library's single shared ImageLoader. A second call returns immediately.
     */
    private static void initImageLoader(Context context)
    {
        if(ImageLoader.getInstance().isInited()) {
            return;
        }
        
        
        // The memory cache budget is 13% of the maximum heap. With a 256 MB heap that is 256 ×
        // 0.13 ≈ 33 MB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * 0.13f);
        LruMemoryCache memoryCache = new LruMemoryCache(memoryCacheSize);
        
        File cacheDir = ImageCacheUtil.getImageCacheDir(
            context.getApplicationContext());
        File reserveCacheDir = ImageCacheUtil.getReserveImageCacheDir(
            context.getApplicationContext());
        
        // The preferred disk cache is an LRU cache in the primary directory with a reserve
        // directory, capped at 200 × 1024 × 1024 = 209,715,200 bytes and 3000 files, with files
        // named by hash code. If creating it throws IOException, the fallback is an unlimited
        // cache over the same directories and naming, so images are still cached but without a
        // size cap.
        DiskCache diskCache = null;
        try {
            diskCache = new LruDiskCache(cacheDir, reserveCacheDir, new HashCodeFileNameGenerator(), 
                    200 * 1024 * 1024, 3000);
        } catch (IOException e) {
            e.printStackTrace();
            diskCache = new UnlimitedDiskCache(cacheDir, reserveCacheDir, new HashCodeFileNameGenerator());
        }
        
        // The connect and read timeouts are both 10 × 1000 ms, which is 10 seconds.
        BaseImageDownloader imageDown = new BaseImageDownloader(
                context.getApplicationContext(), 10*1000, 10*1000);
        // Images displayed without options of their own use DisplayImageCfg's "type_rect" options.
        DisplayImageOptions defaultImageOption = DisplayImageCfg.getInstance().getDisplayImageOptions("type_rect");
        
        // Four download threads run at priority NORM_PRIORITY - 2 = 3 and take queued tasks first
        // in, first out.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                                                    .threadPoolSize(4)
                                                    .threadPriority(Thread.NORM_PRIORITY - 2)
                                                    .memoryCache(memoryCache)
                                                    .diskCache(diskCache)
                                                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                                                    .imageDownloader(imageDown)
                                                    .defaultDisplayImageOptions(defaultImageOption);
        // Library debug logging is turned on only when ReleaseConfig.LOG_OPEN is set.
        if(ReleaseConfig.LOG_OPEN) {
            builder.writeDebugLogs();   
        }

        ImageLoaderConfiguration config = builder.build();
        ImageLoader.getInstance().init(config);
    }
}

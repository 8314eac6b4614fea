/*
 * Handles user actions on the sticker detail screen: opening the sticker link, showing its full
 * text, sharing the gather page, and starting a post with the sticker. startPhotoPost checks, in
 * order: login, disabled status, user level, cached sticker image, ownership. A sticker not yet
 * owned is sent, by its get-way, either to a share prompt or to a join-activity prompt. Both
 * prompts end in getLabelPermission, which on success marks the entity owned, so the next
 * startPhotoPost goes straight to the publish editor. The shareController field is set only by
 * showShareDialog, and onKeyDown reads it to close that share board.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerObtainment;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailNoticeDialog;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * Holds the screen's activity for dialogs, counting and navigation; every callback checks that
 * activity before acting on a late result.
 */
public class  StickerGatherLogic {
    
    private final String LOG_TAG = "StickerGatherLogic";
    private StickerGatherActivity activity = null;
    /**
     * Stays null until showShareDialog runs, so onKeyDown returns false before any sticker share
     * has started.
     */
    private ShareController shareController = null;
    
    @SuppressWarnings("unused")
    private StickerGatherLogic() {};
    
    public StickerGatherLogic(StickerGatherActivity activity) {
        this.activity = activity;
    }
    
    protected void advertLinkClick(StickerGatherDetailEntity stickerEntity) {
        String stickerLink = stickerEntity.getStickerLink();
        LinkFactory.execute(activity, stickerLink);
    }
    
    protected void showContentDetailDialog(StickerGatherDetailEntity entity) {
        String stickerDetail = entity.getStickerDetail();
        new TopicDetailNoticeDialog(activity, stickerDetail).show();
    }
    
    /**
     * Uses the controller passed in by the caller, not the shareController field, so onKeyDown
     * cannot close this board.
     */
    protected void shareGather(StickerGatherDetailEntity entity, ShareController controller) {
        if (entity == null) {
            return;
        }
        
        ShareContent content=new ShareContent();
        content.setTitle( entity.getStickerDetail());
        
        
        String url=getShareTargetUrl(entity.getStickerShortId());
        
        content.setContent(url);
        content.setTargetUrl(url);
        String img=entity.getGatherImg();
        // The relative image name is joined to the CDN host with a single slash, e.g. "x.png"
        // becomes CDN + "/x.png"; with no image, no image URL is set.
        if(!TextUtils.isEmpty(img)){
            
            img=ServerCfg.CDN +"/"+ img;
            content.setImgUrl(img);
            
        }
        controller.setShareContent(content);
        controller.showShareBoard();
        
    }
    
    /**
     * Builds the public page link, e.g. shortId "abc" gives HOST + "/sticker/abc?uid=<current
     * uid>&app_version=<version name>"; the values are joined without URL encoding.
     */
    private String getShareTargetUrl(String shortId) {
        return ServerCfg.HOST + "/sticker/" + shortId + "?uid=" + LoginBusiness.getInstance().getAccount().getUid() 
                + "&app_version=" + GmqUtil.getVersionName(activity);
    }
    
    /**
     * Formats a duration as days, hours, minutes and seconds, skipping leading zero units but
     * keeping zeros after the first non-zero one. For example 90061000 ms gives "1天1小时1分1秒",
     * 3600000 ms gives "1小时0分0秒", 5000 ms gives "5秒", and anything under one second gives "".
     */
    public String leftTime(long milliseconds) {
        StringBuffer timeBuffer = new StringBuffer();
        
        int day = (int) (milliseconds / 24 / 60 / 60 / 1000);
        // The 24L keeps this product in long arithmetic; in int it would overflow from 25 days
        // onward and the subtraction would go wrong.
        milliseconds -= day * 24L * 60 * 60 * 1000;
        if (day != 0) {
            timeBuffer.append(day + "天");
        }
        
        int hour = (int) (milliseconds / 60 / 60 / 1000);
        if (day == 0 && hour == 0) {
            timeBuffer.append("");
        } else {
            timeBuffer.append(hour + "小时");
        }
        milliseconds -= hour * 60L * 60 * 1000;
        
        int minute = (int) (milliseconds / 60 / 1000);
        if (day == 0 && hour == 0 && minute == 0) {
            timeBuffer.append("");
        } else {
            timeBuffer.append(minute + "分");
        }
        milliseconds -= minute * 60L * 1000;
        
        int second = (int) (milliseconds / 1000);
        if (day == 0 && hour == 0 && minute == 0 && second == 0) {
            timeBuffer.append("");
        } else {
            timeBuffer.append(second + "秒");
        }

        return timeBuffer.toString();
    }
    
    public void startPhotoPost(final StickerGatherDetailEntity stickerEntity) {
        // The tap is counted before any check, so it is recorded even when the entity is null or
        // the post is refused.
        MtaNewCfg.count(activity, "v180_post_button", "tiezhi");
        if (stickerEntity == null) {
            return;
        }
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }
        // A disabled sticker still lets the user go on posting, only without the sticker (see
        // showSticker).
        if (stickerEntity.getStatus() == StickerGatherDetailEntity.STICKER_STATUS_DISABLE) {
            showSticker("贴纸已下架~不能使用了哦~，蜜还要继续发帖么？");
            return;
        }

        int userLevel = MineInfoModel.instance().getLevel();
        SwitchLogger.d(LOG_TAG, "StickerGatherLogic mineLevel="+userLevel);
        if ( userLevel < stickerEntity.getLevel()) {
            showSticker("蜜蜜的等级不够，发帖时候不能加上该贴纸噢~");
            return;
        }
        // Posting needs the sticker bitmap to be in the loader cache already; if it is missing, a
        // network tip is shown instead of opening the editor.
        if (BitmapLoader.getCahceImageBitmap(stickerEntity.getStickerImg()) == null) {
            Tip.show(activity, "网络不给力呀~等会儿再试试吧∩_∩");
            return;
        }
        if(!stickerEntity.isOwn()){
            
            if(stickerEntity.getGetway()==StickerGatherDetailEntity.STICKER_GET_WAY_SHARE){//分享
                showShareStickerDialog(stickerEntity);
            }else if(stickerEntity.getGetway()==StickerGatherDetailEntity.STICKER_GET_WAY_PART_IN_ACTIVITY){//参与活动
                // With no link there is no activity page to open, so the editor opens even though
                // the sticker is not owned.
                if(TextUtils.isEmpty(stickerEntity.getStickerLink())){
                    goToPhotoOperateActivity(stickerEntity);
                }else{
                    showPartInDialog(stickerEntity);
                }
                
                
            }
        }else{
            goToPhotoOperateActivity(stickerEntity);
        }
        
    }

    /**
     * Opens the publish editor with the default topic and this sticker already attached.
     */
    private void goToPhotoOperateActivity(final StickerGatherDetailEntity stickerEntity){
        PhotoStickerEntity pstickerEntity=new PhotoStickerEntity(stickerEntity.getStickerId(),stickerEntity.getStickerName(),stickerEntity.getStickerImg(),1);
        PublishExtrasEntity extras =new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(),pstickerEntity,1,null);
        PublishEditActivity.start(activity, extras);
    }
    /**
     * Reached only when the sticker link is non-empty. Confirming requests the sticker with type
     * 2, so the link opens once permission succeeds.
     */
    private void showPartInDialog(final StickerGatherDetailEntity stickerEntity){
        GmqAlertDialog dialog = new GmqAlertDialog(activity, 
                "蜜蜜要参加活动才能加上该贴纸噢~", "参加活动", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                MtaNewCfg.count(activity, "v320_joinclick","tiezhisame");
                // type 2: joining the activity, opens the sticker link once permission is granted
                getLabelPermission(2, stickerEntity);
                return false;
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
    /**
     * Confirming opens the share board. The sticker permission is requested when a platform is
     * picked, not after the share completes.
     */
    private void showShareStickerDialog(final StickerGatherDetailEntity stickerEntity){
        GmqAlertDialog dialog = new GmqAlertDialog(activity, 
                "蜜蜜要分享才能加上该贴纸噢~", "分享", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                MtaNewCfg.count(activity, "v320_shareclick","tiezhisame");
                showShareDialog(stickerEntity);
                return false;
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
    
    /**
     * Shows a warning. Confirming still opens the publish editor with the default topic but a null
     * sticker.
     */
    private void showSticker(final String warn) {
        GmqAlertDialog dialog = new GmqAlertDialog(activity, warn, "继续发帖", "取消", new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                PublishExtrasEntity extra =new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(), null, 1, null);
                PublishEditActivity.start(activity, extra);
                return false;
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
    
    /**
     * Back-key hook: returns true only when it has just closed an open sticker share board, so the
     * caller can treat the key as handled.
     */
    public boolean onKeyDown() {
        if (shareController == null) {
            return false;
        }
        if (shareController.isShareBoardShow()) {
            shareController.dismissShareBoard();
            return true;
        }
        return false;
    }
    
    /**
     * Builds share content from the sticker's about text and detail. It uses the background image,
     * or the sticker image when the background is empty.
     */
    private void showShareDialog(final StickerGatherDetailEntity stickerEntity) {
        ShareContent shareContent=new ShareContent();
        shareContent.setTitle(stickerEntity.getStickerAbout());
        shareContent.setContent( stickerEntity.getStickerDetail());
        String shareImgUrl = stickerEntity.getStickerBgImg();
        if (TextUtils.isEmpty(shareImgUrl)) {
            shareImgUrl = stickerEntity.getStickerImg();
        }
        // Absolute http or https URLs are kept as they are. Relative paths get one leading slash
        // and the CDN prefix, e.g. "a/b.png" becomes CDN + "/a/b.png".
        if (!shareImgUrl.startsWith("http://") && !shareImgUrl.startsWith("https://")) {
            if (!shareImgUrl.startsWith("/")) {
                shareImgUrl = "/" + shareImgUrl;
            }
            shareImgUrl = ServerCfg.CDN + shareImgUrl;
        }
        shareContent.setImgUrl(shareImgUrl);
        
        shareContent.setTargetUrl(getShareTargetUrl(stickerEntity.getStickerShortId()));
        
        // A new controller is created on each call and replaces the field, so onKeyDown always
        // refers to the latest board.
        shareController=new ShareController(activity,"");
        
        shareController.setShareContent(shareContent);
        shareController.setShareListener(new ShareListener() {
            @Override
            public void onShareSucc(SharePlatform platform) {

            }

            @Override
            public void onShareFail(SharePlatform platform) {
            }

            // Permission is requested as soon as a platform is chosen; the success, fail and
            // cancel results of the share are ignored.
            @Override
            public void onShareClick(SharePlatform platform) {
                if (activity == null || activity.isFinishing() || activity.isFinished()) {
                    return;
                }

                // type 1: sharing the sticker
                getLabelPermission(1, stickerEntity);
            }

            @Override
            public void onShareCancel(SharePlatform platform) {
            }
        });
        shareController.showShareBoard();
    }
    
    /**
     * Type 1 (share) only marks the sticker owned; type 2 (join activity) also opens the sticker
     * link. Ownership is set on this in-memory entity only. On failure nothing happens and the
     * entity stays unowned.
     */
    public void getLabelPermission(final int type, final StickerGatherDetailEntity stickerEntity) {
        PhotoStickerObtainment.requestStickerPermission(
                activity, stickerEntity.getStickerId(), new PhotoStickerObtainment.Callback() {
                    @Override
                    public void succ() {
                        if (activity == null || activity.isFinished() || activity.isFinishing()) {
                            return;
                        }
                        stickerEntity.setOwn(true);
                        if(type == 2){
                           advertLinkClick(stickerEntity);
                        }
                    }

                    @Override
                    public void fail(int errorCode) {
                        if (activity == null || activity.isFinished() || activity.isFinishing()) {
                            return;
                        }
                    }
            
        });
    }
    
}

/*
 * Shows a full-screen pager of pictures in a dialog, with a bottom bar (like, reply, page number)
 * and a long-press menu to save, send or share the current picture. The private constructor
 * inflates the layout, hands its views and the data list to a PictureBrowser that drives paging,
 * and sizes the window. Callers get an instance only through the nested Builder, whose build
 * methods toggle bars and attach listeners before create() returns that same dialog. Click events
 * come back from PictureBrowser through the inner listener classes and lead into downloadImg,
 * shareImage or a new activity. Cancel or dismiss marks the browser as closed.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.PictureBrowserLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowser;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserItemClickLinstener;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserItemViewEntity;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserLikeModel;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserMoreClickListener;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserStickerClickListener;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserViewEntity;
import com.obrabex.apps.guimiquan.dialog.BottomListDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPictureCommand;
import com.obrabex.apps.guimiquan.mine.friend.latestTalk.LatestTalkFriendActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.sticker.StickerGatherActivity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.apps.guimiquan.view.FlowLayout;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ImageViewerDialog extends Dialog {
    private final String TAG = ImageViewerDialog.class.getSimpleName();
    private Activity activity = null;
    private View view = null;
    private ViewPager viewPager = null;
    private FlowLayout stickerLayout = null;
    private ImageView replyImageView = null;
    private ImageView likeImageView = null;
    private TextView textVisibilityTxt = null;
    /**
     * Owns paging and per-page rendering; the item, more and sticker listeners set on this dialog
     * are all forwarded to it.
     */
    private PictureBrowser pagerLogic = null;
    private TextView currentText = null;
    private RelativeLayout bottomLayout = null;
    private BottomListDialog menuDialog = null;
    /**
     * Set only through the Builder; when true, the menu built in showBottomDialog leaves out its
     * second entry.
     */
    private boolean hideSendFriend;
    /**
     * When true, the long-press menu opens without a login check; the like and reply buttons still
     * require login.
     */
    private boolean notNeedLogin;
    /**
     * Kept so showOriginalPic can refuse to open a second viewer while one is still showing.
     */
    private GifOrLongPicViewDialog gifOrLongPicViewDialog = null;

    /**
     * Private so instances come only from Builder. initView must run first because the view entity
     * below captures the views it looks up; building the entity earlier would pass nulls.
     */
    private ImageViewerDialog(Activity activity, List<PictureBrowserDataEntity> dataList, int currentItem) {
        super(activity, R.style.BaseDialog);
        this.activity = activity;
        this.initView(activity);
        PictureBrowserViewEntity viewEntity =
                new PictureBrowserViewEntity(this.viewPager, this.currentText, this.stickerLayout, this.bottomLayout, this.replyImageView, this.likeImageView, this.textVisibilityTxt);
        PictureBrowserItemViewEntity itemEntity = new PictureBrowserItemViewEntity(R.layout.view_pager_default, R.id.guimishuo_item_scrollview, R.id.guimishuo_item_max_image, R.id.guimishuo_item_progress, R.id.guimishuo_item_progress_txt, R.id.guimi_gif_image_view, R.id.guimishuo_item_long_pic_layout, R.id.guimishuo_item_long_pic_img);
        this.pagerLogic = new PictureBrowser(activity, viewEntity, dataList, currentItem, itemEntity);
        // Taps on a page close this dialog; requests for the original picture open
        // GifOrLongPicViewDialog.
        this.pagerLogic.setItemClickLinstener(new ViewPagerItemClick());
        // The reply button stays hidden unless Builder.buildReply shows it again.
        this.replyImageView.setVisibility(View.GONE);

        this.pagerLogic.initpager();

        // Both cancel and dismiss set the closed flag, so it is set whichever way the dialog
        // closes: back press, outside touch or an explicit dismiss().
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pagerLogic.setDialogClosed(true);
            }

        });
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                pagerLogic.setDialogClosed(true);
            }
        });

        this.setContentView(this.view);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        Window window = this.getWindow();
        // Full-screen at creation, with a fully opaque dim (1.0) behind the window; show() later
        // changes the height to WRAP_CONTENT.
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.dimAmount = 1.0f;
        window.setAttributes(windowLayoutParams);
    }

    private void initView(Activity activity) {
        this.view = LayoutInflater.from(activity).inflate(R.layout.activity_content_jiujiuimages_detail, null);
        this.viewPager = (ViewPager)this.view.findViewById(R.id.viewPager);
        this.bottomLayout = (RelativeLayout)view.findViewById(R.id.bottom_layout);
        this.currentText = (TextView)this.view.findViewById(R.id.current_picture_position);
        this.replyImageView = (ImageView)this.view.findViewById(R.id.picture_reply);
        this.likeImageView = (ImageView)this.view.findViewById(R.id.picture_like);
        this.stickerLayout = (FlowLayout)this.view.findViewById(R.id.sticker_layout);
        this.textVisibilityTxt = (TextView)this.view.findViewById(R.id.text_visibility);
    }

    @Override
    public void show() {
        // Reports the view before the window appears, and stops any playing video through
        // VideoPlayCenter once it is up.
        ReportClient.report(activity, "pic_detail");
        super.show();
        VideoPlayCenter.stop();
        // Applied after super.show(), so the height becomes WRAP_CONTENT while the width stays
        // FILL_PARENT, replacing the layout set in the constructor.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Counts an event for view types 1, 2 and 3, with 2 and 3 using the same event name; any other
     * type is not counted.
     */
    private void reportMTA(int viewType) {
        switch (viewType) {
            case 1 :
                MtaNewCfg.count(activity, "v180_pic_play");
                break;
            case 2 :
                MtaNewCfg.count(activity, "v180_pic_origin");
                break;
            case 3 :
                MtaNewCfg.count(activity, "v180_pic_origin");
                break;

            default :
                break;
        }
    }

    public void setHideSendFriend(boolean hideSendFriend) {
        this.hideSendFriend = hideSendFriend;
    }

    public void setNotNeedLogin(boolean notNeedLogin) {
        this.notNeedLogin = notNeedLogin;
    }

    /**
     * Rebuilds the long-press menu on each call. The labels added here are matched by exact string
     * in BottomListDialogCallback.onClick, so a label changed in one place must change in the
     * other. With hideSendFriend set, the menu has two entries instead of three.
     */
    private void showBottomDialog(PictureBrowserDataEntity currentData,File cacheDetailFile,
            File cacheDefaultFile) {

        List<String> menuStrList = new ArrayList<String>();
        menuStrList.add("保存到手机");
        if (!this.hideSendFriend) {
            menuStrList.add("发送给蜜友");
        }
        menuStrList.add("分享");

        // Closes a menu still open from an earlier long press before the field is replaced, so the
        // old one is not left on screen with no reference to it.
        if (null != this.menuDialog && this.menuDialog.isShowing()) {
            this.menuDialog.dismiss();
        }
        this.menuDialog = new BottomListDialog(activity, menuStrList, new BottomListDialogCallback(currentData, cacheDetailFile, cacheDefaultFile));

        // The menu is shown only while this dialog is up; if the dialog has already closed, the
        // menu is created but only an error is logged.
        if (this.isShowing()) {
            this.menuDialog.show();
        } else {
            SwitchLogger.e(TAG, TAG + " current dialog is dismiss");
        }
    }

    /**
     * Carries the page data and cache files captured when the menu opened, so the chosen action
     * works on that picture even if the pager has moved on since.
     */
    private class BottomListDialogCallback implements BottomListDialog.Callback {
        private PictureBrowserDataEntity entity = null;
        private File detailFile = null;
        private File defaultFile = null;

        public BottomListDialogCallback(PictureBrowserDataEntity entity,
                File detailFile, File defaultFile) {
            super();
            this.entity = entity;
            this.detailFile = detailFile;
            this.defaultFile = defaultFile;
        }

        @Override
        public void onClick(String item) {
            ULog.d("item=" + item + ",hashCode=" + item.hashCode());
            if (item.equals("保存到手机")) {
                MtaNewCfg.count(activity, "v180_pic_more_down");
                // Saving takes its URL from the entity according to the image type; see
                // downloadImg.
                downloadImg(entity, detailFile);
            } else if (item.equals("发送给蜜友")) {
                MtaNewCfg.count(activity, "v180_pic_more_sent");
                String imgUrl = entity.getOriginalUrl();
                // A null or empty original URL stops here with a toast instead of opening the
                // friend list.
                if (imgUrl == null || imgUrl.length() <= 0) {
                    Tip.show(activity, R.string.text_fail_to_load_image);
                    return;
                }
                Intent intent = new Intent(activity, LatestTalkFriendActivity.class);
                // The friend picker receives a SendPictureCommand holding the original URL, the
                // only data passed to it.
                intent.putExtra("command", new SendPictureCommand(imgUrl));
                activity.startActivity(intent);
            } else if (item.equals("分享")) {
                MtaNewCfg.count(activity, "v180_pic_more_share");
                String shareUrl = entity.getDetailUrl();
                // Shares the detail URL; the default cache file is used only for the thumbnail.
                shareImage(shareUrl, defaultFile);
            }
        }

        /**
         * Closing the menu without a choice does nothing.
         */
        @Override
        public void onCancel() {
        }

    }

    private void downloadImg(PictureBrowserDataEntity currentData,File cacheFile) {

        // image type 0 downloads the detail image, any other type the original
        String downloadUrl = "";
        if (currentData.getImageType() == 0) {
            downloadUrl = currentData.getDetailUrl();
        } else {
            downloadUrl = currentData.getOriginalUrl();
        }
        SwitchLogger.d(TAG, TAG + " downloadImg type：" + currentData.getImageType()
                + "，downloadUrl：" + downloadUrl);
        // The result arrives through one of three callbacks, for a saved path, a missing storage
        // card or a failure, and each shows a toast.
        PictureBrowserLogic.initBrowserLogic().downloadImage(activity, downloadUrl, currentData.getImageType(), currentData.getPicAuthor(),new PictureBrowserLogic.Callback(){

            @Override
            public void success(String path) {
                SwitchLogger.d(TAG, "download img success file path is :"+path);
                GmqTip.show(activity, R.string.text_toast_save_image_success);
                // Scans the saved file so it can appear in the device's media library.
                PictureBrowserLogic.scanMediaFile(activity, path);
            }

            @Override
            public void inExistSD() {
                SwitchLogger.e(TAG, "sd not exist");
                GmqTip.show(activity, "手机上没有可用存储卡啦~");
            }

            @Override
            public void fail() {
                SwitchLogger.e(TAG, "download img fail");
                GmqTip.show(activity, R.string.text_toast_save_image_fail);
            }

        });
    }

    /**
     * Builds the share link by appending the URL-encoded detailUrl to SHARE_PHOTO_URL and
     * prefixing the server host; for detailUrl "a b/c" the encoded part is "a+b%2Fc". If encoding
     * throws, the raw URL is appended instead. A null or empty URL ends with a toast and no share
     * board.
     */
    private void shareImage(String detailUrl,File defaultFile) {
        if (TextUtils.isEmpty(detailUrl)) {
            Tip.show(activity, R.string.text_fail_to_load_image);
            return;
        }
        String targetLink = null;
        try {
            targetLink = H5URLConfig.SHARE_PHOTO_URL
                    + URLEncoder.encode(detailUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            targetLink = H5URLConfig.SHARE_PHOTO_URL
                    + detailUrl;
        }
        ShareContent content = new ShareContent();
        String contentStr = "我在闺蜜圈发现这张图挺有意思，分享给你们";
        String title = "一张有趣的图片";
        content.setContent(contentStr);
        content.setTitle(title);
        content.setTargetUrl(ServerCfg.HOST + targetLink);
        content.setImgUrl(detailUrl);
        SwitchLogger.d(TAG, TAG + " share defImg ："+defaultFile+",targetLink："+targetLink);
        // The thumbnail is optional: a null file or a bitmap that fails to load leaves the content
        // without an image, and the share still goes ahead with the image URL.
        if (defaultFile != null) {
            Bitmap bitmap = BitmapUtil.getSmallBitmap(defaultFile.getPath());
            SwitchLogger.d(TAG, TAG + " share bitmap ："+bitmap);
            if (bitmap != null) {
                content.setImg(bitmap);
            }
        }
        String umengKey = "v190_pictureShare";
        ShareController sc = new ShareController(activity, umengKey);
        sc.setShareContent(content);
        // The share board is anchored on this dialog's root view.
        sc.showShareBoard(view);
    }

    private class ViewPagerItemClick implements PictureBrowserItemClickLinstener {
        @Override
        public void onClick() {
            ImageViewerDialog.this.dismiss();
        }

        @Override
        public void showOriginalPic(Drawable drawable, String imgUrl, int viewType) {
            reportMTA(viewType);
            // A viewer that is still showing blocks another one, so repeated taps do not stack
            // dialogs.
            if (gifOrLongPicViewDialog != null && gifOrLongPicViewDialog.isShowing()) {
                return;
            }
            gifOrLongPicViewDialog = new GifOrLongPicViewDialog(activity, drawable, imgUrl, viewType);
            // The viewer is always created, but it is shown only if this dialog is still up;
            // otherwise only an error is logged.
            if (ImageViewerDialog.this.isShowing()) {
                gifOrLongPicViewDialog.show();
            } else {
                SwitchLogger.e(TAG, TAG + " current dialog is dismiss");
            }
        }
    }

    /**
     * Attached only by Builder.buildLongPresss; without that call, this dialog gives
     * PictureBrowser no more-click listener.
     */
    private class PictureMoreClick implements PictureBrowserMoreClickListener {

        @Override
        public void onClick(PictureBrowserDataEntity currentData,File cacheDetailFile,
                File defaultCacheFile) {
            SwitchLogger.d("ulex", "click....more");
            LoginBusiness loginBusiness = LoginBusiness.getInstance();
            // notNeedLogin skips the login check; otherwise a logged-out user gets the login
            // dialog and no menu.
            if (notNeedLogin || loginBusiness.isLogon()) {
                MtaNewCfg.count(activity, "v180_pic_more");
                SwitchLogger.d(TAG, TAG + " currentSign ："+currentData.getPictureSign());
                // sign 2: nothing to offer; sign 3: the large picture is still loading
                if (currentData.getPictureSign() == 2) {
                    return;
                } else if(currentData.getPictureSign() == 3){
                    Tip.show(activity, "正在加载大图，请稍等...");
                    return;
                }
                showBottomDialog(currentData,cacheDetailFile,defaultCacheFile);
            } else {
                GmqLoginDialog.show(activity,null);
            }
        }

    }

    /**
     * Attached only by Builder.buildStickerClick.
     */
    private class PictureStickerClick implements PictureBrowserStickerClickListener {

        @Override
        public void onClick(String stickerId, String current, String fromGatherId) {
            ReportClient.report(activity, "pic_gather_click");
            // Tapping the sticker whose id equals current just closes the dialog; any other
            // sticker opens StickerGatherActivity with fromGatherId, not with the tapped id.
            if (stickerId.equals(current)) {
                ImageViewerDialog.this.dismiss();
            } else {
                StickerGatherActivity.start(activity, fromGatherId);
            }
        }

    }

    /**
     * These private accessors let Builder reach the views that initView looked up.
     */
    private ImageView getLikeImageView() {
        return this.likeImageView;
    }

    private ImageView getReplyImageView() {
        return this.replyImageView;
    }

    private TextView getPageNumTxt() {
        return this.currentText;
    }

    private RelativeLayout getBottomLayout(){
        return this.bottomLayout;
    }

    private void setMoreClickListener() {
        this.pagerLogic.setMoreClickListener(new PictureMoreClick());
    }

    private void setStickerClickListener() {
        this.pagerLogic.setStickerClickListener(new PictureStickerClick());
    }

    /**
     * Stored in PictureBrowser rather than in this dialog.
     */
    private void setFromGatherId(String fromGatherId) {
        this.pagerLogic.setFromGatherId(fromGatherId);
    }

    /**
     * Creates the dialog in its own constructor and configures that one instance. Each build
     * method returns the builder for chaining, and create() hands back the dialog without showing
     * it.
     */
    public static class Builder {
        private Activity activity = null;
        private ImageViewerDialog dialog = null;
        private LoginBusiness loginBusiness;

        public Builder(Activity activity, List<PictureBrowserDataEntity> dataList, int currentItem) {
            this.activity = activity;
            this.dialog = new ImageViewerDialog(activity, dataList, currentItem);
            loginBusiness = LoginBusiness.getInstance();
        }

        /**
         * Shows the bottom bar and the like button, with the icon set from the stored state for
         * postId. A click needs login even when buildNotNeedLogin was used, and does nothing if
         * the post is already liked. Otherwise it switches the icon on before calling like, so the
         * icon changes without waiting for the model.
         */
        public Builder buildLike(final String postId) {
            this.dialog.getBottomLayout().setVisibility(View.VISIBLE);
            final ImageView likeImageView = this.dialog.getLikeImageView();
            final PictureBrowserLikeModel likeModel = PictureBrowserLikeModel.getInstance();
            likeImageView.setVisibility(View.VISIBLE);
            // like state 1 means the post is already liked
            if (likeModel.getLikeState(postId) == 1) {
                likeImageView.setImageResource(R.drawable.icon_like_on);
            } else {
                likeImageView.setImageResource(R.drawable.icon_like_off);
            }
            likeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loginBusiness.isLogon()) {
                        GmqLoginDialog.show(activity, null);
                        return;
                    }
                    if (likeModel.getLikeState(postId) == 1) {
                        return;
                    }
                    likeImageView.setImageResource(R.drawable.icon_like_on);
                    likeModel.like(postId);
                }
            });
            return this;
        }

        /**
         * Shows the bottom bar and the reply button that the constructor hid; a click needs login
         * and then opens GmsDetailActivity with postId.
         */
        public Builder buildReply(final String postId) {
            this.dialog.getBottomLayout().setVisibility(View.VISIBLE);
            ImageView replyImageView = this.dialog.getReplyImageView();
            replyImageView.setVisibility(View.VISIBLE);
            replyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loginBusiness.isLogon()) {
                        GmqLoginDialog.show(activity, null);
                        return;
                    }
                    Intent intent = new Intent(activity, GmsDetailActivity.class);
                    intent.putExtra("postId", postId);
                    activity.startActivity(intent);
                }
            });
            return this;
        }

        /**
         * Only makes the page number visible; its text is left to PictureBrowser, which was given
         * the same TextView.
         */
        public Builder buildPageNum() {
            this.dialog.getBottomLayout().setVisibility(View.VISIBLE);
            this.dialog.getPageNumTxt().setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Wires the more menu through PictureMoreClick; without this call, no save, send or share
         * menu is attached.
         */
        public Builder buildLongPresss() {
            this.dialog.setMoreClickListener();
            return this;
        }

        public Builder buildStickerClick() {
            this.dialog.setStickerClickListener();
            return this;
        }

        public Builder buildFromGather(String fromGatherId) {
            this.dialog.setFromGatherId(fromGatherId);
            return this;
        }

        /**
         * Takes effect on the next menu opened, since showBottomDialog reads the flag each time it
         * builds the menu.
         */
        public Builder buildWithoutSendFriend() {
            this.dialog.setHideSendFriend(true);
            return this;
        }

        public Builder buildNotNeedLogin() {
            this.dialog.setNotNeedLogin(true);
            return this;
        }

        /**
         * Returns the instance made in the Builder constructor, so calling it twice gives the same
         * dialog.
         */
        public ImageViewerDialog create() {
            return this.dialog;
        }

    }
}

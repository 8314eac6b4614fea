/*
 * Drives sharing of a captured long picture from a share dialog's five platform buttons. A click
 * records the chosen platform, and saveAndShare then takes the shortest route to a target URL:
 * reuse one already known, upload a saved file, or first save the bitmap through
 * CapturePictureSaveUtil and upload that. An upload checks CapturePicturePathModel first, so an
 * article uploaded before is shared straight from its stored URL. A fresh upload builds the URL
 * and stores it. share reports the event, runs the platform's share strategy with a title,
 * description, small bitmap and target URL, and asks the callback to close the dialog.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.strategy.ShareStrategyFactory;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;

public class CapturePictureShareUtil implements View.OnClickListener {
    /**
     * Each button id maps to one number from 0 to 4, and share switches on the same numbers to
     * pick a platform strategy.
     */
    private int type;
    private Callback callback;
    private Activity mActivity;
    /**
     * Full-size capture that save() writes to disk; it is needed only when no save path was given.
     */
    private Bitmap mBitmap;
    /**
     * Thumbnail attached to every share content, whichever platform is chosen.
     */
    private Bitmap mSmallBitmap;
    private String mArticleId;
    /**
     * Local file of the capture. Once it is set, later clicks skip saving.
     */
    private String mSavePath;
    /**
     * Set after an upload or read from the stored mapping. Once it is non-empty, every later click
     * shares directly.
     */
    private String mTargetUrl;

    private View mView;

    public CapturePictureShareUtil(Activity activity, View view, Callback callback) {
        this.mActivity = activity;
        this.mView = view;
        this.callback = callback;
        initView();
    }

    /**
     * Use this when the capture is already on disk. Either this or setBitmap has to run before the
     * first click so that the article id is known.
     */
    public void setSavePath(String articleId, String savePath, Bitmap smallBitmap) {
        this.mArticleId = articleId;
        this.mSavePath = savePath;
        this.mSmallBitmap = smallBitmap;
    }

    /**
     * Use this when only an in-memory capture exists; the bitmap is saved before it is uploaded.
     */
    public void setBitmap(String articleId, Bitmap bitmap, Bitmap smallBitmap) {
        this.mArticleId = articleId;
        this.mBitmap = bitmap;
        this.mSmallBitmap = smallBitmap;
    }

    private void initView() {
        mView.findViewById(R.id.heart_capture_dialog_share_moments)
                .setOnClickListener(this);
        mView.findViewById(R.id.heart_capture_dialog_share_friend)
                .setOnClickListener(this);
        mView.findViewById(R.id.heart_capture_dialog_share_sina)
                .setOnClickListener(this);
        mView.findViewById(R.id.heart_capture_dialog_share_qq)
                .setOnClickListener(this);
        mView.findViewById(R.id.heart_capture_dialog_share_qzone)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.heart_capture_dialog_share_friend:
                type = 1;
                break;
            case R.id.heart_capture_dialog_share_qq:
                type = 3;
                break;
            case R.id.heart_capture_dialog_share_sina:
                type = 2;
                break;
            case R.id.heart_capture_dialog_share_moments:
                type = 0;
                break;
            case R.id.heart_capture_dialog_share_qzone:
                type = 4;
                break;
        }
        saveAndShare();
    }

    private void saveAndShare() {
        // Example: a first click after only setBitmap goes save, then upload, then share; a second
        // click finds mTargetUrl already set and shares at once.
        if (!TextUtils.isEmpty(mTargetUrl)) {
            share();
        }
        else if (!TextUtils.isEmpty(mSavePath)) {
            uploadLocalCaptureBitmap();
        }
        else {
            save();
        }
    }

    private void save() {
        CapturePictureSaveUtil saveUtil =
                new CapturePictureSaveUtil(mActivity, new CapturePictureSaveUtil.PictureSaveCallback() {
                    @Override
                    public void onSaveSucc(String path) {
                        mSavePath = path;
                        uploadLocalCaptureBitmap();
                    }

                    @Override
                    public void onSaveFail() {
                        Tip.show(mActivity, "分享失败，请重试");
                    }

                    // An existing file is handled like a fresh save, since in both cases a file is
                    // at the path.
                    @Override
                    public void onBitmapExist(String path) {
                        mSavePath = path;
                        uploadLocalCaptureBitmap();
                    }
                });
        saveUtil.save(mArticleId, mBitmap);
    }

    private void share() {
        ReportClient.report(mActivity, "heart_long_pic_share_succ");
        switch (type) {
            case 0:
                sharePengyou();
                break;
            case 1:
                shareWx();
                break;
            case 2:
                shareSina();
                break;
            case 3:
                shareQQ();
                break;
            case 4:
                shareZone();
                break;
        }
        if (null != callback) {
            // The dialog is closed once the share has been started, whichever platform ran.
            callback.onClose();
        }
    }
    private void shareWx() {
        BaseShareContent shareContent = getShareContent();
        ShareStrategyFactory.getShareStrategy(SharePlatform.WEIXIN)
                .share(mActivity, shareContent, null);
    }

    private void sharePengyou() {
        BaseShareContent shareContent = getShareContent();
        ShareStrategyFactory.getShareStrategy(SharePlatform.CIRCLE)
                .share(mActivity, shareContent, null);
    }

    private void shareSina() {
        // This platform alone uses its own content class; the other four share the content from
        // getGenericShareContent.
        BaseShareContent shareContent = getSinaShareContent();
        ShareStrategyFactory.getShareStrategy(SharePlatform.SINA)
                .share(mActivity, shareContent, null);
    }

    private void shareZone() {
        BaseShareContent shareContent = getShareContent();
        ShareStrategyFactory.getShareStrategy(SharePlatform.QZONE)
                .share(mActivity, shareContent, null);
    }

    private void shareQQ() {
        BaseShareContent shareContent = getShareContent();
        ShareStrategyFactory.getShareStrategy(SharePlatform.QQ)
                .share(mActivity, shareContent, null);
    }

    private BaseShareContent getShareContent() {
        return getGenericShareContent();
    }

    private ShareContent getGenericShareContent() {
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(getTitle());
        shareContent.setContent(getDesc());
        shareContent.setImg(mSmallBitmap);
        shareContent.setTargetUrl(mTargetUrl);
        return shareContent;
    }

    private BaseShareContent getSinaShareContent() {
        SinaShareContent shareContent = new SinaShareContent();
        shareContent.setTitle(getTitle());
        shareContent.setContent(getDesc());
        shareContent.setTargetUrl(mTargetUrl);
        shareContent.setImg(mSmallBitmap);
        return shareContent;
    }

    /**
     * 上传bitmap文件
     */
    private void uploadLocalCaptureBitmap() {
        // Checks the stored URL for this article first, so sharing a capture that was uploaded
        // earlier skips the upload.
        mTargetUrl = CapturePicturePathModel.getInstance(mActivity).get(mArticleId);
        if (!TextUtils.isEmpty(mTargetUrl)) {
            share();
            return;
        }

        GmqLoadingDialog.create(mActivity, "分享中...");

        FileUploader uploader = new FileUploader(mActivity, "attachment"
                , new File(mSavePath), new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int id, String remotePath, String result) {
                GmqLoadingDialog.cancel();
                // The dialog is cancelled before this check so it never stays on screen, but
                // nothing is shared or stored once the activity is finishing.
                if (mActivity.isFinishing()) {
                    return;
                }
                // The target URL is the host, then the photo share page, then the CDN address of
                // the uploaded file.
                mTargetUrl = ServerCfg.HOST + H5URLConfig.SHARE_PHOTO_URL + ServerCfg.CDN + "/" + remotePath;

                // Stored before sharing so the next click for this article reuses it.
                CapturePicturePathModel.getInstance(mActivity).commit(mArticleId, mTargetUrl);
                share();
            }

            @Override
            public void onFailed(int id, int errorCode) {
                // The save path stays set, so a retry uploads the same file again without saving
                // it first.
                Tip.show(mActivity, "分享失败，请重试！");
                GmqLoadingDialog.cancel();
            }

            @Override
            public void onCancel(int id) {
                // Cancelling only closes the dialog; no message is shown.
                GmqLoadingDialog.cancel();
            }

            @Override
            public void onProgress(int id, double progress) {

            }
        });
        uploader.execute();
    }

    private String getDesc() {
        return "我在闺蜜圈发现这张图挺有意思，分享给你们";
    }

    private String getTitle() {
        return "一张有趣的图片";
    }

    interface Callback {
        /**
         * 点击完相关分享后，需要关闭dialog
         */
        void onClose();
    }
}

/*
 * Manages the one picture that can be attached to a comment on the detail screen. The add button
 * opens the photo wall, and the chosen image returns through onActivityResult. It is then
 * compressed by a PostCommonPictureWall, size-checked in CompressCallback, stored in picList and
 * shown as a thumbnail in place of the add button. Deleting clears the entry, and for files under
 * the local picture directory it deletes the file first, then restores the add button. uploadImg
 * sends a reply's file with FileUploader, shows progress, writes the response into the reply
 * entity and offers a retry dialog on failure, with the owner notified through
 * OnGmsDetailCommentPicEventCallBack when one is set.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.BitmapHelper;
import com.obrabex.apps.guimiquan.common.FileUploader;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.ProgressDialog;
import com.obrabex.apps.guimiquan.photowall.PhotoWallHelper;
import com.obrabex.apps.guimiquan.post.common.PostCommonCallbacks;
import com.obrabex.apps.guimiquan.post.common.PostCommonModel;
import com.obrabex.apps.guimiquan.post.common.PostCommonPictureWall;
import com.obrabex.libs.common.ui.Tip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GmsDetailCommentPicView implements View.OnClickListener{
    /**
     * Maximum pictures per comment; with 1, the slots passed to the photo wall are 1 minus the
     * list size, so 1 when empty and none once a picture is attached.
     */
    private static final int LIMIT_COMMENT_PIC_NUM = 1;

    private ImageView picAddImageView;
    private ImageView picDisplayImageView;
    private ImageView picDeleteImageView;

    private View contentView;
    private GmsDetailActivity activity;

    private ProgressDialog commentProgressDialog;

    /**
     * addPic clears this before adding, so through this class's methods it holds zero or one path.
     */
    private List<String> picList = new ArrayList<String>();
    private PostCommonPictureWall pictureWall;
    /**
     * Kept after uploadImg so the failure dialog can call retry on the same uploader instance.
     */
    private FileUploader imageUploader;

    private OnGmsDetailCommentPicEventCallBack onGmsDetailCommentPicEventCallBack;

    /**
     * initData must build the picture wall, and findView must look up the views before setupView
     * attaches click listeners to them.
     */
    public GmsDetailCommentPicView(GmsDetailActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;

        initData();
        findView();
        setupView();
    }

    public void initData() {
        // Compressed results are delivered to CompressCallback, which routes accepted files into
        // addPicAndShow.
        pictureWall = new PostCommonPictureWall(activity, new CompressCallback());
    }

    private void findView() {
        picAddImageView = (ImageView) GmsDetailCommentPicView.this.contentView
                .findViewById(R.id.gms_detail_pic_add_imageview);
        picDisplayImageView = (ImageView) GmsDetailCommentPicView.this.contentView
                .findViewById(R.id.gms_detail_pic_display_imageview);
        picDeleteImageView = (ImageView) GmsDetailCommentPicView.this.contentView
                .findViewById(R.id.gms_detail_pic_delete_imageview);

        // Created once and reused by every upload; the show and dismiss helpers check isShowing so
        // repeated calls do not stack or fail.
        commentProgressDialog = new ProgressDialog(GmsDetailCommentPicView.this.activity);
    }

    private void setupView() {
        picAddImageView.setOnClickListener(this);
        picDeleteImageView.setOnClickListener(this);
    }

    private void showCommentProgressDialog() {
        if (!commentProgressDialog.isShowing()) {
            commentProgressDialog.show();
        }
    }

    /**
     * Only the first entry is examined, since the list holds at most one picture.
     */
    public void deletePic() {
        if (picList.size() > 0) {
            File file = new File(picList.get(0));
            String path = file.getPath();
            String picDir = LocalPicMgr.instance().initDir(activity);
            // A null directory is replaced so the contains check below is never handed null.
            if (picDir == null) {
                picDir = "";
            }

            // files outside the local temp directory are only dropped from the list, not deleted
            if (!path.contains(picDir)) {
                picList.clear();
                onDeleteSingleSuccess();
                return;
            }
            // Deletion is asynchronous with index 0: the list is cleared and the view reset only
            // in the success callback, while on failure the path stays attached and a tip is
            // shown.
            PostCommonModel.getInstance().deleteFile(path, new PostCommonCallbacks.DeleteTempFileCallback() {
                @Override
                public void onDeleteSingleSuccess(int index) {
                    picList.clear();
                    GmsDetailCommentPicView.this.onDeleteSingleSuccess();
                }

                @Override
                public void onDeleteAllSuccess() {
                }

                @Override
                public void onDeleteFail() {
                    Tip.show(GmsDetailCommentPicView.this.activity, R.string.posts_delete_img_fail);
                }
            }, 0);
        }
    }

    private void dismissCommentProgressDialog() {
        if (commentProgressDialog.isShowing()) {
            commentProgressDialog.dismiss();
        }
    }

    /**
     * The owner is notified before showAddImg clears the list again and swaps the views back.
     */
    private void onDeleteSingleSuccess() {
        if (onGmsDetailCommentPicEventCallBack != null) {
            onGmsDetailCommentPicEventCallBack.onPicDeleted();
        }
        showAddImg();
    }

    /**
     * Resets to the empty state and drops the bitmap reference so the old thumbnail is no longer
     * held by the view.
     */
    public void showAddImg() {
        picList.clear();

        picDeleteImageView.setVisibility(View.GONE);
        picDisplayImageView.setImageBitmap(null);
        picDisplayImageView.setVisibility(View.GONE);
        picAddImageView.setVisibility(View.VISIBLE);
    }

    private void displayPic(String path) {
        // Decodes a thumbnail requested at 100 by 100; if decoding returns null, whatever image
        // the view already had stays visible.
        Bitmap pic = BitmapHelper.getBitmapThumbnails(path, 100, 100);
        if (pic != null) {
            picDisplayImageView.setImageBitmap(pic);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 4097 are handled here; any other result is ignored.
        if (requestCode == 4097) {
            ArrayList<String> imgPaths = PhotoWallHelper.onActivityResult(requestCode, resultCode, data);
            if (imgPaths != null && imgPaths.size() > 0) {
                // Compression runs with the application context, and its outcome arrives later in
                // CompressCallback.
                pictureWall.compressPic(activity.getApplicationContext(), imgPaths);
            } else {
                Tip.show(activity, R.string.posts_choice_img_fail);
            }
        }
    }

    /**
     * Used for newly compressed pictures: after adding, the owner is asked to reveal the picture
     * layout.
     */
    public void addPicAndShow(String picPath) {
        if (picList != null) {
            addPic(picPath);
            if (onGmsDetailCommentPicEventCallBack != null) {
                onGmsDetailCommentPicEventCallBack.onShowPicLayout();
            }
        }
    }

    /**
     * Replaces any existing picture, shows its thumbnail, swaps the add button for the display and
     * delete views, and reports the new count, which is 1 here.
     */
    public void addPic(String picPath) {
        if (picList != null) {
            picList.clear();
            picList.add(picPath);
            displayPic(picPath);
            hideAddImg();
            if (onGmsDetailCommentPicEventCallBack != null) {
                onGmsDetailCommentPicEventCallBack.onPicSelected(picList.size());
            }
        }
    }

    private void hideAddImg() {
        picDeleteImageView.setVisibility(View.VISIBLE);
        picDisplayImageView.setVisibility(View.VISIBLE);
        picAddImageView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.gms_detail_pic_add_imageview:
                onPicAddClick();
                break;
            case R.id.gms_detail_pic_delete_imageview:
                onPicDeleteClick();
                break;
            default:
                break;
        }
    }

    private void onPicAddClick() {
        // A full list only shows a tip; otherwise the photo wall opens only if
        // GmsDetailCommentLogic reports the SD card usable.
        if (picList.size() >= LIMIT_COMMENT_PIC_NUM) {
            Tip.show(activity, R.string.repy_pic_exist_tip_text);
        } else {
            if (GmsDetailCommentLogic.isSdCardOK(activity)) {
                int leftResidueNum = LIMIT_COMMENT_PIC_NUM - picList.size();
                jumpToPhotoWall(leftResidueNum);
            }
        }
    }

    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * Returns true only for VISIBLE; both INVISIBLE and GONE count as hidden.
     */
    public boolean isVisiable() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    private void jumpToPhotoWall(int leftResidueNum) {
        PhotoWallHelper.openPhotowall(activity, leftResidueNum);
    }

    private void onPicDeleteClick() {
        if (picList.size() > 0) {
            deletePic();
        }
    }

    /**
     * Unlike the add button, this path opens the photo wall without the SD card check and silently
     * does nothing when the limit is reached.
     */
    public void jumpToSelectPic() {
        if (picList.size() < LIMIT_COMMENT_PIC_NUM) {
            int leftResidueNum = LIMIT_COMMENT_PIC_NUM - picList.size();
            jumpToPhotoWall(leftResidueNum);
        }
    }

    private class CompressCallback implements PostCommonPictureWall.Callback {
        @Override
        public void onSuccess(File image) {
            // images over 8 MB are rejected
            if (image.length() > 8 * 1024 * 1024) {
                Tip.show(activity, "你选择的图片过大，暂不支持上传");
            } else {
                addPicAndShow(image.getPath());
            }
        }

        @Override
        public void onFail() {
            Tip.show(activity, R.string.posts_choice_img_fail);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change this view's
     * state.
     */
    public List<String> getPicList() {
        return picList;
    }

    /**
     * Uploads the file named by replyEntity.getFilePath, not the entry in picList, as a list of
     * one Uri, so imgSize is 1.
     */
    public void uploadImg(final GmsPostsReplyEntity replyEntity) {
        showCommentProgressDialog();

        ArrayList<Uri> imgsPathList = new ArrayList<Uri>();
        File file = new File(replyEntity.getFilePath());
        imgsPathList.add(Uri.fromFile(file));
        final int imgSize = imgsPathList.size();
        // Progress starts at 0 percent for the first of imgSize files.
        commentProgressDialog.updateProgress(0, 0, imgSize);
        FileUploader.UploadCallback callback = new FileUploader.UploadCallback() {
            @Override
            public void onSuccess(int index, String url, String response) {
                // Upload callbacks can arrive after the activity starts finishing, so all UI work
                // is skipped in that case.
                if (activity != null && !activity.isFinishing()) {
                    // The response is wrapped in a JSON array; if it is not valid JSON, the array
                    // is stored without it.
                    JSONArray responseArray = new JSONArray();
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        responseArray.put(responseObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only the last file's success finishes the upload; with one file, index 0 is
                    // last, so the first success stores the info, closes the dialog and notifies
                    // the owner.
                    if (index == imgSize - 1) {
                        replyEntity.setImagesInfo(responseArray.toString());
                        dismissCommentProgressDialog();
                        if (onGmsDetailCommentPicEventCallBack != null) {
                            onGmsDetailCommentPicEventCallBack.onUploadPicSuccess();
                        }
                    }
                }
            }

            @Override
            public void onProgress(int index, long current, long total) {
                if (activity != null && !activity.isFinishing()) {
                    // Converts bytes to a percentage, for example current 512 of total 2048 gives
                    // 512 * 100 / 2048 = 25; the multiplication is done in long before the cast.
                    int cent = (int)((current * 100) / total);
                    commentProgressDialog.updateProgress(cent, index, imgSize);
                }
            }

            @Override
            public void onFailed(int index, int code) {
                if (activity != null && !activity.isFinishing()) {
                    Tip.show(activity, "发帖失败~ 请重试! code=" + code);
                    dismissCommentProgressDialog();
                    // The retry dialog receives the failing index so the same file can be resent.
                    uploadImgFailDialog(index);
                }
            }

            @Override
            public void onCancel(int index) {
            }
        };
        imageUploader = new FileUploader(activity, "attachment", imgsPathList, callback);
        imageUploader.execute();
    }

    /**
     * Choosing retry resends that index on the stored uploader and reopens the progress dialog;
     * choosing cancel only tells the owner the upload was abandoned.
     */
    public void uploadImgFailDialog(final int index) {
        Resources resources = activity.getResources();
        GmqAlertDialog uploadDialog = new GmqAlertDialog(activity,
                resources.getString(R.string.post_upload_img_fail_msg),
                resources.getString(R.string.retry), resources.getString(R.string.cancel), new GmqAlertDialog.Callback() {
            @Override
            public boolean onOk() {
                if (imageUploader != null) {
                    imageUploader.retry(index);
                    showCommentProgressDialog();
                }
                return true;
            }

            @Override
            public void onCancel() {
                if (onGmsDetailCommentPicEventCallBack != null) {
                    onGmsDetailCommentPicEventCallBack.onUploadPicCancel();
                }
            }
        });
        uploadDialog.show();
    }

    /**
     * May be left unset or set to null; every notification in this class checks for null first.
     */
    public void setOnGmsDetailCommentPicEventCallBack(OnGmsDetailCommentPicEventCallBack onGmsDetailCommentPicEventCallBack) {
        this.onGmsDetailCommentPicEventCallBack = onGmsDetailCommentPicEventCallBack;
    }

    /**
     * Events: onPicSelected after a picture is added, with the count; onShowPicLayout after a
     * compressed picture is added; onPicDeleted after removal; onUploadPicSuccess after the last
     * file uploads; onUploadPicCancel when retry is declined.
     */
    public interface OnGmsDetailCommentPicEventCallBack {
        void onPicSelected(int size);
        void onUploadPicSuccess();
        void onUploadPicCancel();
        void onShowPicLayout();
        void onPicDeleted();
    }
}

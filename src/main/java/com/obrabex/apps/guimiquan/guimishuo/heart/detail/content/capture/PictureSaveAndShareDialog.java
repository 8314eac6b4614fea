/*
 * Centred dialog that shows a preview of a captured picture, with cancel, save and share controls.
 * Each of the two constructors sets either an in-memory bitmap or a stored file path. init then
 * builds the dialog, wires the buttons and gives the share area to CapturePictureShareUtil, and
 * setView takes its source from whichever field is set. Saving writes through
 * CapturePictureSaveUtil only when no path is known.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.LargeBitmapUtil;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;

class PictureSaveAndShareDialog {

    private Activity activity;

    private String articleId;

    /**
     * Set only by the first constructor; null when the dialog was opened from a stored file.
     */
    private Bitmap bitmap;

    /**
     * Set only by the second constructor; a non-empty value means the picture is already on disk.
     */
    private String savePath;

    private Dialog dialog;

    private CapturePictureShareUtil capturePictureShareUtil;

    PictureSaveAndShareDialog(Activity activity, String articleId, Bitmap bitmap) {
        this.activity = activity;
        this.articleId = articleId;
        this.bitmap = bitmap;
        init();
    }

    PictureSaveAndShareDialog(Activity activity, String articleId, String savePath) {
        this.activity = activity;
        this.articleId = articleId;
        this.savePath = savePath;
        init();
    }

    private void init() {   
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_picture_save_share, null);
        dialog = DialogFactory.createCenterDialog(activity, view, R.style.BasicDarkDialog, LayoutParams.WRAP_CONTENT, 0.5f, true);

        ClickListener clickListener = new ClickListener();
        view.findViewById(R.id.cancelTxt).setOnClickListener(clickListener);
        view.findViewById(R.id.saveTxt).setOnClickListener(clickListener);

        ImageView pictureImg = (ImageView) view.findViewById(R.id.pictureImg);
        View shereLayout = view.findViewById(R.id.shareLayout);

        // The share helper works inside the dialog's share area and closes the dialog through
        // onClose.
        capturePictureShareUtil = new CapturePictureShareUtil(activity, shereLayout, new CapturePictureShareUtil.Callback() {

            @Override
            public void onClose() {
                PictureSaveAndShareDialog.this.dismiss();
            }
        });

        setView(pictureImg);
    }

    private void setView(ImageView pictureImg) {

        Bitmap clipBitmap = null;

        // The bitmap is used before savePath. If neither is set, the share helper is left
        // unconfigured and the ImageView gets null.
        if (null != bitmap) {
            clipBitmap = LargeBitmapUtil.clipBitmap(bitmap, 150, 300);
            // The ImageView shows the clipped copy, while the share helper gets both the full
            // picture and the clipped one.
            capturePictureShareUtil.setBitmap(articleId, bitmap, clipBitmap);
        } else if (!TextUtils.isEmpty(savePath)) {
            clipBitmap = LargeBitmapUtil.clipBitmap(savePath, 150, 300);
            capturePictureShareUtil.setSavePath(articleId, savePath, clipBitmap);
        }

        pictureImg.setImageBitmap(clipBitmap);
    }

    private void save() {
        // A known path means the file already exists, so nothing is written.
        if (!TextUtils.isEmpty(savePath)) {
            Tip.show(activity, "已经保存在" + savePath);
            return;
        }

        new CapturePictureSaveUtil(activity, new CapturePictureSaveUtil.PictureSaveCallback() {

            @Override
            public void onSaveSucc(String savePath) {
                // Closes only on success; on failure the dialog stays open so the save can be
                // retried.
                PictureSaveAndShareDialog.this.dismiss();
                Tip.show(activity, "已经保存在" + savePath);
            }

            @Override
            public void onSaveFail() {
                Tip.show(activity, "保存失败，请重试");
            }

            @Override
            public void onBitmapExist(String savePath) {
                Tip.show(activity, "已经保存在" + savePath);
            }
        }).save(articleId, bitmap);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch(id) {
                case R.id.cancelTxt:
                    dismiss();
                    break;
                case R.id.saveTxt:
                    save();
                    break;
                default:
                    break;
            }
        }

    }

    public void dismiss() {
        // These guards make repeated show or dismiss calls do nothing.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (null != dialog && !dialog.isShowing()) {
            dialog.show();
        }
    }
}

/*
 * Writes a captured bitmap to the article's JPEG path on a background thread and reports the
 * outcome through PictureSaveCallback. save shows a loading dialog. The worker then either finds
 * an existing readable file or saves the bitmap, closes the dialog and posts a message. The
 * handler turns message 1 into a success callback after a media scan, 2 into failure and 3 into
 * already-exists.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.PictureBrowserLogic;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.common.util.BitmapUtil;

class CapturePictureSaveUtil {
    private Context context;
    private PictureSaveCallback callback;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs this object; the
     * callbacks run on that thread, not on the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String filePath = "";

            switch (msg.what) {
                case 1:
                    filePath = (String)msg.obj;
                    PictureBrowserLogic.scanMediaFile(context, filePath);
                    callback.onSaveSucc(filePath);
                    break;
                case 2:
                    callback.onSaveFail();
                    break;
                case 3:
                    filePath = (String)msg.obj;
                    callback.onBitmapExist(filePath);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public interface PictureSaveCallback {
        /**
         * 保存成功
         */
        void onSaveSucc(String path);

        /**
         * 保存失败
         */
        void onSaveFail();

        /**
         * 本地文件已存在
         */
        void onBitmapExist(String path);
    }

    CapturePictureSaveUtil(Context context, PictureSaveCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void save(final String articleId, final Bitmap bitmap) {

        // The cast requires the context to be an Activity.
        GmqLoadingDialog.create((Activity) context, "保存中...");
        final String path = CaptureFileUtil.getBitmapFilePath(context, articleId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                /**
                 * 先判断bitmap文件是否保存过，
                 * 如果已经保存过 则 返回一个已经存在的路径
                 */
                if (CaptureFileUtil.isFileExist(context, articleId)) {
                    GmqLoadingDialog.cancel();
                    handler.obtainMessage(3, path).sendToTarget();
                    return;
                }

                boolean saveSuccess = BitmapUtil.saveBitmapToFile(bitmap, path);
                GmqLoadingDialog.cancel();
                if (saveSuccess) {
                    handler.obtainMessage(1, path).sendToTarget();
                }
                else {
                    handler.sendEmptyMessage(2);
                }

            }
        }).start();
    }

}

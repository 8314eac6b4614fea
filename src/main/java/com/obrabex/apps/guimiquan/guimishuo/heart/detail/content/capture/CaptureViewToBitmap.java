/*
 * Renders an article screen into one tall bitmap and opens a save-and-share dialog for it.
 * createBitmapWithArticle lays out a logo footer once per instance. createBitmap then either finds
 * a stored picture for the article id or draws the title, the content and the logo onto a white
 * canvas. Results reach the dialog through the Handler as codes 0 (bitmap ready), 1 (no bitmap)
 * and 2 (stored file found). The context must be an Activity, because both dialog paths cast it.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

public class CaptureViewToBitmap {

    private Context context;

    private String articleId;

    /**
     * Inflated and laid out on first use, then reused by later captures from this instance.
     */
    private View logoView = null;

    public CaptureViewToBitmap(Context context, String articleId) {
        super();
        this.context = context;
        this.articleId = articleId;
    }

    /**
     * A Handler built without a Looper binds to the creating thread's Looper, so the dialog opens
     * on that thread after the message is queued.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    showSaveAndShareDialog(bitmap);
                    break;
                case 1:
                    Tip.show(context, "生成长图失败，请重试");
                    break;
                case 2:
                    showSaveAndShareDialog();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }


    };

    public void createBitmapWithArticle(View titleLayout, ViewGroup contentLayout, View actionLayout) {
        if (null == logoView) {
            // Measuring alone does not set getHeight, so layout is also called; without it
            // combineCaptureViewToBitmap would read a logo height of zero. Width is capped at
            // screen width and height is left open, so the logo keeps its natural height.
            logoView = LayoutInflater.from(context).inflate(R.layout.layout_image_share_logo, null);
            logoView.measure(View.MeasureSpec.makeMeasureSpec(DeviceInfo.getScreenWidth(context), View.MeasureSpec.AT_MOST), 
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            logoView.layout(0, 0, logoView.getMeasuredWidth(), logoView.getMeasuredHeight());
            ULog.d("logo.width=" + logoView.getMeasuredWidth() + ",height=" + logoView.getMeasuredHeight());
        }

        createBitmap(titleLayout, contentLayout, actionLayout, logoView);
    }

    private void createBitmap(View titleLayout, View contentLayout, View actionLayout, View logoView) {

        // A stored picture skips all drawing and reuses the file through code 2.
        if (CaptureFileUtil.isFileExist(context, articleId)) {
            handler.sendEmptyMessage(2);
            return;
        }

        Bitmap bitmap = combineCaptureViewToBitmap(titleLayout, contentLayout, actionLayout, logoView);

        if (null != bitmap) {
            handler.obtainMessage(0, bitmap).sendToTarget();
        } else {
            handler.sendEmptyMessage(1);
        }      
    }

    public Bitmap combineCaptureViewToBitmap(View titleLayout, View contentLayout, View actionLayout, View logoView) {

        int titleLayoutHeight = titleLayout.getHeight();
        int actionLayoutHeight = actionLayout.getHeight();
        int logoLayoutHeight = logoView.getHeight();

        int width = contentLayout.getWidth();
        // Example: content 2000, action 120, title 150 and logo 200 give 2000 - 120 + 150 + 200 =
        // 2230. The action height is subtracted because those content rows are cut off in the
        // content pass.
        int height = contentLayout.getHeight() - actionLayoutHeight + titleLayoutHeight + logoLayoutHeight;

        // A width or height of zero, as from a view not yet laid out, makes createBitmap throw. At
        // four bytes per pixel, 1080 by 2230 needs about 9.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);    
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // First pass draws the title view into the top titleLayoutHeight pixels, which is where
        // the title strip lands.
        canvas.save();
        canvas.clipRect(0, 0, width, titleLayoutHeight);
        titleLayout.draw(canvas);    
        canvas.restore();

        canvas.save();
        // The content is shifted up by actionLayoutHeight under a clip that starts at
        // titleLayoutHeight. With title 150 and action 120 the offset is 30, so content row 120
        // lands at 150 and rows 0 to 119 are clipped away.
        canvas.clipRect(0, titleLayoutHeight, width, height - logoLayoutHeight);
        canvas.translate(0, titleLayoutHeight - actionLayoutHeight);
        contentLayout.draw(canvas);
        canvas.restore();

        // This is the last draw, so it needs no save/restore; the logo fills the bottom strip.
        canvas.translate(0, height - logoLayoutHeight);
        logoView.draw(canvas);

        return bitmap;
    }

    private void showSaveAndShareDialog(Bitmap bitmap) {
        new PictureSaveAndShareDialog((Activity) context, articleId, bitmap).show();
    }

    private void showSaveAndShareDialog() {
        new PictureSaveAndShareDialog((Activity) context, articleId, CaptureFileUtil.getBitmapFilePath(context, articleId)).show();
    }
}

/*
 * Saves a web image to external storage, optionally stamping a logo and an author line on it.
 * downloadImage builds a target folder and a timestamped name that keeps the image's extension,
 * then asks the shared web cache for the file. When the cached file arrives, copyFile works on a
 * worker thread: it either draws the watermark and saves the new bitmap or copies the bytes
 * unchanged. It then reports to the Callback through a Handler, and scanMediaFile can afterwards
 * announce the saved file to the media scanner.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PictureBrowserLogic {

    private final String LOG_TAG = PictureBrowserLogic.class.getSimpleName();
    private final String downloadPath = "guimiquan";
    private static PictureBrowserLogic  browserLogic;

    private PictureBrowserLogic(){

    }

    /**
     * Lazily creates the one shared instance; it holds only constant fields, so every caller gets
     * the same stateless helper.
     */
    public static PictureBrowserLogic initBrowserLogic(){
        if(browserLogic == null){
            browserLogic = new PictureBrowserLogic();
        }

        return browserLogic;
    }

    /**
     * The outcome goes to callback as fail (empty url or a failed download or copy), inExistSD (no
     * external storage) or success with the saved path; a null callback drops it. imgMode only
     * matters when the url has no extension.
     */
    public void downloadImage(final Context context, String imgUrl,int imgMode, String picAuthor ,final Callback callback){
        if(TextUtils.isEmpty(imgUrl)){
            if (callback != null)
                callback.fail();
            return;
        }
        String ext;
        String fileName = "";
        String path = "data/" + context.getPackageName() + "/" + downloadPath;

        // Null means no SD card is ready, which ends the call with inExistSD.
        path = initPostPicTempSdPath(path);
        if(path == null){
            if (callback != null)
                callback.inExistSD();

            return;
        }
        // Takes the extension from the last dot of the url's file name, ignoring any query string.
        String urlName = imgUrl;
        int queryIndex = urlName.indexOf("?");
        if(queryIndex != -1){
            urlName = urlName.substring(0, queryIndex);
        }
        urlName = urlName.substring(urlName.lastIndexOf("/") + 1);
        int index = urlName.lastIndexOf(".");
        if(-1 == index){
            // mode 1 is gif
            if(imgMode == 1){
                ext = ".gif";
            }else{
                ext = ".jpg";
            }



        }else{
            ext = urlName.substring(index);
        }

        // Example: .../b.png!small?x=1 loses its query, leaving b.png!small, takes .png!small from
        // the last dot and is cut at the ! to .png.
        if(ext.contains ("!") ){
            int charIndex = ext.indexOf("!");
            ext = ext.substring(0, charIndex);
        }

        // The name carries the current millisecond, so the existing-file shortcut below is reached
        // only when a file with that exact name is already on disk.
        fileName = getNewFileName() + ext;
        String savePath = path + "/" + fileName;

        File saveFile = new File(savePath);
        if(saveFile == null || !saveFile.exists()){
            // Only an extension equal to .gif skips the watermark; the comparison is
            // case-sensitive, so .GIF is still stamped.
            downloadImgFromNet(context, imgUrl,   savePath, !ext.equals(".gif"),picAuthor,callback);
            return ;
        }

        if(callback != null){
            SwitchLogger.d(LOG_TAG, LOG_TAG + " file exist...");
            callback.success(savePath);
        }
    }

    /**
     * Progress is ignored and a failure goes straight to callback.fail. If the cache reports done
     * without a file, copyFile gets an empty source path and fails its exists check.
     */
    private void downloadImgFromNet(final Context context, String url,final String savePath,
                                    final boolean isTypeLogo , final String picAuthor,final Callback callback){
        WebCacheCfg.getInstance().getWebCache(context,"type_gif_or_big_img").get(url, new WebCache.GetCallback() {
            @Override
            public void onProgress(String key, int percent, Object tag) {

            }

            @Override
            public void onFail(String key,int webStatus, Object tag) {
                SwitchLogger.e(LOG_TAG, " download Img from net  fail ...");
                if(callback != null){
                    callback.fail();
                }
            }

            @Override
            public void onDone(String key, File file, Object tag) {
                SwitchLogger.d(LOG_TAG,  "onDone file ："+file);
                String pathFrom = "";
                if(file != null) pathFrom = file.getPath();

                copyFile(context, pathFrom, savePath,isTypeLogo,picAuthor, callback);
            }
        }, null, false);
    }


    /**
     * Returns a new mutable bitmap with the logo at the bottom left, or null when the logo can't
     * be decoded or won't fit, which makes the caller fall back to a plain copy.
     */
    private Bitmap typeLogo(Context context, String pathFrom, String picAuthor) {
        Bitmap blankBitmap = BitmapFactory.decodeFile(pathFrom);

        Bitmap logoBitmap = getLogoBitmap(context);
        if(logoBitmap == null){
            return null;
        }

        // If the source can't be decoded, blankBitmap is null and this line throws; copyFile's
        // catch turns that into a failure.
        Bitmap copyBitmap = blankBitmap.copy(Bitmap.Config.ARGB_8888,  true);
        blankBitmap.recycle();

        Canvas canvas = new Canvas(copyBitmap);

        int deltX = copyBitmap.getWidth();
        if(deltX < 8 ){
            return null;
        }
        // The logo's longer side is one eighth of the image width, and the other side is scaled to
        // keep its aspect ratio. Example: an 800x600 image with a 200x100 logo gives deltX 100,
        // factor 0.5 and deltY 50.
        deltX = deltX/8;//logo width
        double factor = (double)deltX/Math.max(logoBitmap.getWidth(),logoBitmap.getHeight());
        int deltY = deltX;


        if(logoBitmap.getWidth() > logoBitmap.getHeight()){
            deltY = (int)(factor* logoBitmap.getHeight());
        }else{
            deltX = (int)(factor*logoBitmap.getWidth());
        }


        // Rejects a box that rounded to zero or is larger than the image in either direction.
        if(Math.min(deltX, deltY) <= 0 || Math.max(deltX, deltY)> copyBitmap.getHeight() ||
                Math.max(deltX, deltY) > copyBitmap.getWidth()){
            return null;
        }

        // With an author, the logo moves up one box height and the text goes under it. In the
        // 800x600 example the logo fills (10,500)-(110,550), and 33px text has its baseline at y
        // 584; without an author the logo fills (10,540)-(110,590).
        if(!TextUtils.isEmpty(picAuthor)){
            // has author info - logo by_name---
            canvas.drawBitmap(logoBitmap, null,
                    new Rect(10, copyBitmap.getHeight()-deltY*2, deltX+10, copyBitmap.getHeight() - deltY),
                    new Paint());

            // get ready for drawing text
            int textSize = deltY *2 / 3;
            TextPaint paint = new TextPaint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setShadowLayer(1.2f, 1.2f, 1.2f, 0xffbdbdbd);
            canvas.drawText("by_" + picAuthor, 10, copyBitmap.getHeight()-textSize/2, paint);
        }else{
            // no nick name. logo only

            canvas.drawBitmap(logoBitmap, null,
                    new Rect(10, copyBitmap.getHeight()-deltY -10, deltX+10, copyBitmap.getHeight()-10),
                    new Paint());
        }
        return copyBitmap;
    }

    private Bitmap getLogoBitmap(Context context){

        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_for_typing);
    }
    /**
     * Copies in 1 KB chunks into a destination opened in append mode, so any existing content at
     * that path is kept ahead of the new bytes.
     */
    private void copyFile(String oldPath$Name, String newPath$Name) throws IOException {
        InputStream inStream = new FileInputStream(oldPath$Name);
        FileOutputStream fs = new FileOutputStream(newPath$Name, true);
        byte[] buffer = new byte[1024];
        int byteread = 0;

        while ((byteread = inStream.read(buffer)) != -1) {

            fs.write(buffer, 0, byteread);
        }
        fs.flush();
        fs.close();
        inStream.close();
    }

    /**
     * Builds guimiquan + yyyyMMdd + _ + epoch milliseconds. Calendar months start at 0, hence the
     * +1, and day and month are zero-padded to two digits.
     */
    private String getNewFileName() {

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        String sday;
        String smonth;
        if (day < 10) {
            sday = "0" + day;
        } else {
            sday = day + "";
        }
        if (month < 10) {
            smonth = "0" + month;
        } else {
            smonth = month + "";
        }
        String time = year + smonth + sday;
        return downloadPath + time + "_" + System.currentTimeMillis();
    }

    /**
     * Returns the folder under the external storage root, attempting to create it if it is
     * missing, or null when the SD card isn't ready.
     */
    private String initPostPicTempSdPath(String path) {
        String sdPath = null;
        if (FileUtil.isSDCardReady()) {
            File sdDir = Environment.getExternalStorageDirectory();
            File filedirs = new File(sdDir, path);
            SwitchLogger
                    .d(LOG_TAG, LOG_TAG + " sdPath：" + filedirs.getPath());
            if (filedirs == null || !filedirs.exists()) {
                filedirs.mkdirs();
            }else{
                SwitchLogger.d(LOG_TAG, " filedirs is exist");
            }
            sdPath = filedirs.getPath();
        }

        return sdPath;
    }



    public interface Callback {
        void success(String savePath);

        void fail();

        void inExistSD();
    }

    /**
     * The Handler is built here on the calling thread's Looper, so that thread needs a Looper and
     * the callback runs on it.
     */
    public void copyFile(final Context context,final String oldPath$Name, final String newPath$Name,
                            final boolean isTypeLogo ,final String picAuthor,final Callback callback) {
        // what: 1 = done (obj holds the new path), 2 = failed
        final android.os.Handler handler = new android.os.Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        if(callback == null)
                            return;
                        
                        Object resultPath = msg.obj;
                        if(resultPath == null){
                            callback.fail();
                            break;
                        }

                        callback.success(String.valueOf(resultPath));
                        break;

                    case 2:
                        if(callback == null)
                            return;
                         
                        callback.fail();
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A missing source, such as the empty path from a cache result with no file,
                    // reports failure at once.
                    File file = new File(oldPath$Name);
                    if (!file.exists()) {
                        handler.sendEmptyMessage(2);
                        return;
                    }

                    // write
                    Bitmap logoPic = null;
                    // Running out of memory while decoding or drawing only skips the watermark;
                    // the original bytes are then copied instead.
                    if (isTypeLogo) {
                        try{
                            logoPic = typeLogo(context, oldPath$Name,picAuthor);
                        }catch (OutOfMemoryError e){
                            SwitchLogger.d(LOG_TAG, "type logo out of memery,do not type");
                        }


                    }
                    // An exception from either write path falls to the catch below and becomes
                    // message 2.
                    if (logoPic != null) {
                        BitmapUtil.saveBitmapToFile(logoPic, newPath$Name);
                    } else {

                        copyFile(oldPath$Name, newPath$Name);
                    }

                    Message  msg = new Message();
                    msg.what = 1;
                    msg.obj = newPath$Name;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Asks the media scanner to index the file so it shows up in galleries; it returns silently
     * for a null path or a missing file.
     */
    public static void scanMediaFile(Context ctx, String filePath){

        if(filePath == null){
            return;
        }
        File file = new File(filePath);
        if(!file.exists()){
            return;
        }

        Intent intent = new  Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile (new  File(filePath));

        intent.setData (uri);
        ctx.sendBroadcast (intent);
    }

}

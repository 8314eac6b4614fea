/*
 * Keeps sticker bitmaps in two layers: a process-wide LRU memory cache and files under a per-user
 * directory named photo_sticker/<uid>. The constructor resolves that directory into a static path.
 * Every static method then builds file names from that path, so an instance must be created first.
 * Lookups try memory, then disk. Writes come either from the image loader's web cache or from
 * bundled drawable resources. Deletion removes both the memory and the disk copy.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.obrabex.apps.guimiquan.common.LocalPicMgr;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.sticker.recent.PhotoRecentStickerEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;

import java.io.File;
import java.util.List;

public class PhotoStickerBitmapStorage {
    private Activity activity;
    /**
     * Budget is one eighth of the maximum heap, in kilobytes; e.g. a 256 MB heap gives 262144 / 8
     * = 32768 KB.
     */
    private static final int CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
    private static LruCache<String, Bitmap> bitmapLruCache = new LruCache<String, Bitmap>(CACHE_SIZE){
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes are reported in KB so they match the KB budget above; a 200x200 ARGB_8888
            // bitmap counts as 800*200/1024 = 156.
            return (value.getRowBytes() * value.getHeight()) / 1024;
        }
    };
    /**
     * Static and overwritten by each constructor call, so it always points at the directory of the
     * user who was logged in at the latest construction.
     */
    private static String dirPath;
    
    public PhotoStickerBitmapStorage(Activity activity) {
        this.activity = activity;
        init();
    }
    
    private void init() {
        String uid = LoginBusiness.getInstance().getAccount().getUid();
        String appendPath = "photo_sticker/" + uid;
        dirPath = LocalPicMgr.instance().initDir(activity, appendPath);
    }

    public boolean isStickerFileExist(String stickerId) {
        String  fileName = dirPath + "/" + stickerId;
        return isFileExist(fileName);
    }
    
    /**
     * 判断本地文件是否存在
     * @param filePath ：文件绝对路径
     */
    private static boolean isFileExist(String filePath) {
        // A file that exists but cannot be read is deleted and reported as missing, so the next
        // save can recreate it.
        File file = new File(filePath);
        if (file.exists()) {
            if (file.canRead()) {
                return true;
            } else {
                file.delete();
                return false;
            }
        }
        return false;
    }
    
    private boolean delStickerFile(String stickerId) {
        File file = new File(dirPath + "/" + stickerId);
        if(file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }
    
    public void delStickerBitmap(List<String> stickerIds) {
        for(String id : stickerIds) {
            delStickerFileAndMemoryCache(id);
        }
    }
    
    /**
     * Always returns true, whether or not a file was actually there to delete.
     */
    private boolean delStickerFileAndMemoryCache(String stickerId) {
        bitmapLruCache.remove(stickerId);
        delStickerFile(stickerId);
        return true;
    }
    
    /**
     * Synchronized on the class. Returns early if the sticker file is already on disk. Otherwise
     * it decodes the loader's cached download into memory, makes sure the directory exists, and
     * copies the raw file under the sticker id. When the download is not cached, nothing is
     * written.
     */
    public synchronized static void copyBitmapFromWebCache(final String stickerId, final String cacheKey){
        String filePathString = dirPath + "/" + stickerId;
        if (isFileExist(filePathString)){
            return;
        }
        // 本地没有从网络缓存copy
        File cacheImageFile = BitmapLoader.getCacheImageFile(cacheKey);
        if (null != cacheImageFile && cacheImageFile.exists()){    // web缓存存在
            saveBitmapToMemoryCache(stickerId, BitmapFactory.decodeFile(cacheImageFile.getAbsolutePath()));
            // The directory must exist before the copy, or the destination file cannot be created.
            createFile();
            GmqUtil.copyFile(cacheImageFile, filePathString);
        } else {
            ULog.d("copyStickerImageFromWebCache.....");
        }
    }
    
    private static void createFile() {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 先从内存中取bitmap，没有则从本地返回bitmap, 如果本地bitmap 也没有，返回null
     */
    public static Bitmap getBitmapFromFile(String stickerId) {
        Bitmap bitmap = bitmapLruCache.get(stickerId);
        // A recycled bitmap counts as a miss, so a fresh one is decoded from disk.
        if(null != bitmap && !bitmap.isRecycled()) {
            return bitmap;
        }
        
        String fileName = dirPath + "/" + stickerId;
        if (!isFileExist(fileName)) {
            return null;
        }
        // A failed decode returns null; saveBitmapToMemoryCache ignores null, and the null is
        // passed back to the caller.
        bitmap = BitmapFactory.decodeFile(fileName);
        saveBitmapToMemoryCache(stickerId, bitmap);
        return bitmap;
    }
    
    /**
     * 初始化同步本地贴纸图片
     * @param nativeStickers
     */
    public synchronized void saveAllNativeStickerBitmap(List<PhotoRecentStickerEntity> nativeStickers) {
        // Creating the directory once before the loop lets each save write directly into it.
        createFile();
        for(PhotoRecentStickerEntity entity : nativeStickers) {
            saveNativeStickerBitmapToFile(entity.id, entity.nativeRes);
        }
    }
    
    /**
     * Order of sources: an existing file wins. Next, a live bitmap already in memory is written
     * out. Only then is the bundled drawable decoded, cached and written.
     */
    private void saveNativeStickerBitmapToFile(String stickerId, int res) {
        String fileName = dirPath + "/" + stickerId;
        if (isStickerFileExist(stickerId)) {
            return;
        }
        
        Bitmap bitmap = bitmapLruCache.get(stickerId);
        if(null != bitmap && !bitmap.isRecycled()) {
            GmqUtil.saveBitmapToFile(bitmap, fileName);
            return;
        }
        
        bitmap = BitmapFactory.decodeResource(activity.getResources(), res);
        if(null != bitmap) {
            bitmapLruCache.put(stickerId, bitmap);
            GmqUtil.saveBitmapToFile(bitmap, fileName);
        }
    }


    /**
     * 加入到内存缓存
     */
    public static void saveBitmapToMemoryCache(String stickerId, Bitmap bitmap) {
        if(null == bitmap) {
            return;
        }
        bitmapLruCache.put(stickerId, bitmap);
    }

    public static void clearMemoryCache() {
        // Empties the shared memory cache for every instance; files on disk are untouched.
        if(null != bitmapLruCache) {
            bitmapLruCache.evictAll();
        }
    }
    
}

/*
 * Keeps, for the logged-in account, an ordered list of labels together with each label's image
 * file in a per-uid directory and a shared in-memory bitmap cache keyed by label id. The
 * constructor reads the uid, opens the list and picks the directory. saveLabelLRU and delLabel
 * rewrite the list; the copy and save methods write files and fill the cache; getBitmapFromFile
 * reads the cache first and the directory second. The directory path and the cache are static, so
 * every instance and the static reader share them.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.FileUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * @brief 本地存储已下载的标签
 */
public class PhotoLabelStorage {
    
    private Activity activity;
    /**
     * Every write builds a new list and then replaces the whole content with clear followed by
     * addAll, so the order seen by readers is always the final one.
     */
    private DeadList<PhotoListEntity> labelDeadList;
    private String uid;
    /**
     * Static and reassigned by each constructor, so the static getBitmapFromFile reads whichever
     * uid's directory was set most recently; it holds no path until an instance has been built.
     */
    private static String dirPath;

    // LruCache 图片大小不超过最大可用内存的1/8
    private static LruCache<String, Bitmap> bitmapLruCache;
    
    public PhotoLabelStorage(Activity activity) {
        this.activity = activity;
        init();
    }
    
    static {
        // 1/8 of available memory
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        // Budget is in KB: a 64 MB heap gives 65536 KB / 8 = 8192 KB.
        final int maxSize = (int) (maxMemory / 8);
        bitmapLruCache = new LruCache<String, Bitmap>(maxSize){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counted in KB to match the budget: a 200x200 ARGB_8888 bitmap has 800 row bytes,
                // and 800 * 200 / 1024 = 156.
                final int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                return bitmapSize;
            }
        };
    }

    private void init() {
        // The uid keys both the list name and the directory, so each account keeps separate
        // labels; init must run before initDir, which reads uid.
        uid = new LoginBusiness(activity).getAccount().getUid();
        final String labelDeadFileName = "sticker_" + uid;
        labelDeadList = new DeadList<PhotoListEntity>(activity, labelDeadFileName,
                100, null);
        dirPath = initDir();
    }
    
    
    /**
     * @brief 初始化存储目录
     * @return 返回存储目录
     */
    private String initDir() {
        String dirPath = null;
        // External storage gives <root>/data/<package>/photo_sticker/<uid>; otherwise the path
        // falls back to <filesDir>/photo_sticker/<uid>.
        if (FileUtil.isSDCardReady()) {
            File rootDir = Environment.getExternalStorageDirectory();
            final String packageName = activity.getPackageName();
            dirPath = rootDir.getAbsolutePath() +  "/data/" + packageName + 
                            "/photo_sticker/" + uid;
        } else {
            File rootDir = activity.getFilesDir();
            dirPath = rootDir.getAbsolutePath() + "/photo_sticker/" + uid;
        }
        
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        return dirPath;
    }
    
    /**
     * @brief 创建存储目录
     */
    private void createFile() {
        // Rebuilds the directory if it was removed after init, so later writes into it have a
        // parent.
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * @brief 检查标签文件状况并从列表中移除文件不存在的标签
     */
    public List<PhotoListEntity> getDeadLableListAndFilter() {
        LinkedList<PhotoListEntity> list = labelDeadList.getList();
        if (list != null && list.size() != 0) {
            // The index advances only when nothing is removed. For [a, b, c] with b's file
            // missing: i=0 keeps a, i=1 removes b and listSize drops to 2, then i=1 checks c.
            for (int i = 0, listSize = list.size(); i < listSize; ) {
                PhotoListEntity entity = list.get(i);
                if (!isLabelFileExit(entity.id)) {
                    list.remove(i);
                    listSize--;
                    continue;
                }
                i++;
            }
        }
        return list;
    }

    /**
     * @brief 得到依赖列表信息
     */
    public List<PhotoListEntity> getDeadLabelList() {
        return labelDeadList.getList();
    }

    /**
     * @brief 标签文件是否存在
     */
    private boolean isLabelFileExit(String labelId) {
        File file = new File(dirPath + "/" + labelId);
        // A label counts as present only if its file both exists and can be read.
        return (file.exists() && file.canRead());
    }

    /** 
     * @brief 删除标签文件
     */
    private boolean delLabelFile(String labelId) {
        File file = new File(dirPath + "/" + labelId);
        if (file.exists()) {
            file.delete();
            // Returns true whenever the file existed, whatever delete returns.
            return true;
        }

        return false;
    }
    
    /**
     * @brief 删除标签
     */
    public synchronized void delLabel(List<String> labelIdList) {
        if (labelIdList == null || labelIdList.size() == 0) {
            return;
        }

        // Works on a copy and writes the result back once all ids have been handled.
        LinkedList<PhotoListEntity> labelList = new LinkedList<PhotoListEntity>();
        labelList.addAll(labelDeadList.getList());

        for (String labelId : labelIdList) {
            // Ids not in the list leave it unchanged, because the helper returns false.
            delLabel(labelId, labelList);
        }

        labelDeadList.clear();
        labelDeadList.addAll(labelList);

        labelList.clear();
    }
    
    /**
     * @brief 删除标签实现
     */
    public synchronized boolean delLabel(String labelId,
            LinkedList<PhotoListEntity> labelList) {
        String tempLabelId;
        for (int i = 0; i < labelList.size(); i++) {
            tempLabelId = labelList.get(i).id;
            // Entries with empty ids never match. Only the first entry with the given id is
            // removed.
            if (TextUtils.isEmpty(tempLabelId) || !tempLabelId.equals(labelId)) {
                continue;
            }
            labelList.remove(i);
            // Clears the cached bitmap and the file as well, so getBitmapFromFile cannot bring the
            // label back from either store.
            delBitmapLruCache(tempLabelId);
            delLabelFile(tempLabelId);
            return true;
        }

        return false;
    }

    /**
     * @brief 删除缓存中的Bitmap
     */
    private void delBitmapLruCache(String labelId) {
        bitmapLruCache.remove(labelId);
    }
    
    /**
     * @brief 储存标签信息（最近使用）
     */
    public synchronized void saveLabelLRU(PhotoLabelListEntity labelEntity) {
        LinkedList<PhotoListEntity> labelList = new LinkedList<PhotoListEntity>();
        labelList.addAll(labelDeadList.getList());
        for (PhotoListEntity entity : labelList) {
            if (labelEntity.id != null && labelEntity.id.equals(entity.id)) {
                // The break is required: removing during a for-each would make the iterator fail
                // on its next step.
                labelList.remove(entity);
                break;
            }
        }
        // The chosen label goes to the front, making the list newest-first: saving b into [a, b,
        // c] gives [b, a, c]. A null id removes nothing and only prepends.
        labelList.add(0, labelEntity);
        labelDeadList.clear();
        labelDeadList.addAll(labelList);
        labelList.clear();
    }

    /**
     * @brief 将网络缓存中的标签图片复制到本地并缓存对应的Bitmap
     */
    public void copyLabelImageFromWebCache(PhotoLabelListEntity labelEntity) {
        File labeFile = BitmapLoader.getCacheImageFile(labelEntity.img);
        // With no cached download there is nothing to copy, so neither the cache nor the directory
        // changes.
        if (labeFile == null) {
            ULog.d("copyLabelImageFromWebCache.....");
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(labeFile.getAbsolutePath());
        // If decoding fails, the file is still copied below and can be decoded later by
        // getBitmapFromFile.
        if (bitmap != null) {
            bitmapLruCache.put(labelEntity.id, bitmap);
        }
        createFile();
        String filePath = dirPath + "/" + labelEntity.id;
        GmqUtil.copyFile(labeFile, filePath);
    }

    /**
     * @brief 从缓存或文件中获得Bitmap对象
     */
    public static Bitmap getBitmapFromFile(String key) {
        Bitmap bp = bitmapLruCache.get(key);
        // A recycled bitmap counts as a miss. It is decoded again from dirPath/key and put back
        // into the cache.
        if (bp == null || bp.isRecycled()) {
            String filePath = dirPath + "/" + key;
            bp = BitmapFactory.decodeFile(filePath);
            if (bp != null) {
                bitmapLruCache.put(key, bp);
            }
        }
        return bp;
    }

    /**
     * @brief 将所有内置的标签资源存到对应的位置
     */
    public synchronized void saveAllNativeLabelImage(List<PhotoListEntity> labelEntity) {
        createFile();
        String dir = dirPath + "/";
        Resources resources = activity.getResources();
        Bitmap bitmap;
        for (PhotoListEntity entity : labelEntity) {
            // Each entity's res is a drawable resource. Entities that fail to decode are skipped
            // and get no file.
            bitmap = BitmapFactory.decodeResource(resources, entity.res);
            if (bitmap != null) {
                bitmapLruCache.put(entity.id, bitmap);
                GmqUtil.saveBitmapToFile(bitmap, dir + entity.id);
            }
        }
    }

    /**
     * @brief 用新列表替换已存储的标签列表
     */
    public synchronized void addAllLabelList(List<PhotoListEntity> list) {
        // Replacement happens only with two or more entries; null, empty or single-entry lists
        // leave the stored list as it was.
        if (list != null && list.size() > 1) {
            labelDeadList.clear();
            labelDeadList.addAll(list);
        }
    }
    
    public void clearCache() {
        if (bitmapLruCache != null) {
            // The cache is static, so this empties it for every instance.
            bitmapLruCache.evictAll();
        }
    }

}

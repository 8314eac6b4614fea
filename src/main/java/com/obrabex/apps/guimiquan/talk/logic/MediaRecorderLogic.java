/*
 * Singleton that records voice clips into timestamped .amr files under a talk_audio folder on
 * external storage, with MediaRecorderHelper doing the recording. init must run first; until then
 * start, cancel and end only log. After each successful recording the folder is pruned: once it
 * holds more than 100 entries, the 5 with the oldest modification times are deleted.
 */
package com.obrabex.apps.guimiquan.talk.logic;

import android.content.Context;
import android.os.Environment;

import com.obrabex.apps.guimiquan.common.MediaRecorderHelper;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MediaRecorderLogic {
    private static String TAG = "MediaRecorderLogic";
    private static MediaRecorderLogic _instance = null;
    private MediaRecorderHelper _mediaRecorderHelper = null;
    private Context _context = null;
    /**
     * Pruning starts only when the folder holds more than this many entries; exactly 100 is left
     * alone.
     */
    private static long LRU_AUDIO_FILE_MAX_NUM = 100;
    /**
     * Number of oldest entries removed per pruning pass. For example, 101 files become 96, and the
     * folder then grows again one recording at a time.
     */
    private static long LRU_AUDIO_FILE_NUM = 5;
    
    public static MediaRecorderLogic getInstance() {
        if (null == _instance) {
            _instance = new MediaRecorderLogic();
        }
        
        return _instance;
    }
    
    public void init(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold on to an
        // Activity.
        _context = context.getApplicationContext();
        // The helper gets 60000 and 1000 as its two millisecond arguments.
        _mediaRecorderHelper = new MediaRecorderHelper(_context, 1 * 60 * 1000, 1 * 1000);
    }
    
    public boolean isInitailized() {
        return null != _context;
    }
    
    private MediaRecorderLogic() {
        
    }
    
    public interface CallBack extends MediaRecorderHelper.CallBack {
        
    }
    
    /**
     * The target path is fixed when recording starts. The caller's callback may be null, and
     * pruning runs only after a success has been forwarded to it.
     */
    public void startRecord(final CallBack callBack) {
        logMsg("start recorder");
        if (!isInitailized()) {
            logMsg("has not init");
            return;
        }
        
        _mediaRecorderHelper.startRecord(getFilePath(), new CallBack() {
            
            @Override
            public void onSucc(String filePath, long seconds) {
                if (null != callBack) {
                    callBack.onSucc(filePath, seconds);
                }
                lruIfNeed(getDirAbsolutePath());
            }
            
            @Override
            public void onRecorde(long recordTime, long maxRecordTime, float dbLevel) {
                if (null != callBack) {
                    callBack.onRecorde(recordTime, maxRecordTime, dbLevel);
                }
            }
            
            @Override
            public void onFail(int error) {
                if (null != callBack) {
                    callBack.onFail(error);
                }
            }
        });
    }
    
    public void cancelRecord() {
        logMsg("cancel recorder");
        if (!isInitailized()) {
            logMsg("has not init");
            return;
        }
        
        _mediaRecorderHelper.cancelRecord();
    }
    
    public void endRecord() {
        logMsg("end recorder");
        if (!isInitailized()) {
            logMsg("has not init");
            return;
        }
        
        _mediaRecorderHelper.endRecord();
    }
    
    /**
     * Names the file after the current millisecond time; two starts within the same millisecond
     * would get the same path.
     */
    private String getFilePath() {
        return getDirAbsolutePath() + "/" + (new Date().getTime()) + ".amr";
    }
    
    /**
     * Resolves to external storage /data/<package>/talk_audio and creates it when missing; the
     * mkdirs result is not checked.
     */
    private String getDirAbsolutePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "data/" + _context.getPackageName() + "/talk_audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        return dir.getAbsolutePath();
    }
    
    private void lruIfNeed(String dir) {
        File fileDir = new File(dir);
        if (!fileDir.isDirectory()) {
            logErrorMsg("lru file path not dir");
            return;
        }
        
        String[] files = fileDir.list();
        // The count covers every entry the directory lists, not only .amr files.
        if (files.length <= LRU_AUDIO_FILE_MAX_NUM) {
            String msg = "not need to lru,file num=" + files.length;
            logMsg(msg);
            return;
        }
        
        lru(dir, files);
    }
    
    /**
     * Sorts the entries newest first and deletes from the end of the list. For example, with 103
     * entries, indices 102 down to 98 are deleted, leaving 98. deleteNum counts attempts, because
     * each delete result is ignored.
     */
    private void lru(String dir, String[] files) {
        String log = "lru start,file num=" + files.length;
        logMsg(log);
        
        List<File> filesList = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            filesList.add(new File(dir, files[i]));
        }
        
        // 按修改时间从新到旧排序，从末尾删除最旧的文件
        Collections.sort(filesList, new Comparator<File>() {

            @Override
            public int compare(File file1, File file2) {
                int result = 0;
                if (file1.lastModified() > file2.lastModified()) {
                    result = -1;
                } else if (file1.lastModified() == file2.lastModified()) {
                    result = 0;
                } else {
                    result = 1;
                }

                return result;
            }
        });
        int deleteNum = 0;
        for (int i = filesList.size() - 1; i >= 0 && deleteNum < LRU_AUDIO_FILE_NUM; i --, deleteNum ++) {
            filesList.get(i).delete();
        }
        
        String msg = "lru end,delete file num=" + deleteNum;
        logMsg(msg);
    }
    
    /**
     * Joins each argument's toString with a trailing comma; arguments must be non-null.
     */
    private void logMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.d(TAG, sb.toString());
    }
    
    private void logErrorMsg(Object... objects) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            sb.append(objects[i].toString());
            sb.append(",");
        }
        
        SwitchLogger.e(TAG, sb.toString());
    }
}

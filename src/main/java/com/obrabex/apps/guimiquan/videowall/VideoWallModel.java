/*
 * Reads video metadata from MediaStore's external video table. getVideos returns each video within
 * the size and duration limits, optionally only from one folder name, newest-modified first.
 * getVideoSetList applies the same limits but groups rows by folder, returning each folder's count
 * and one of its paths. Both methods return null for a null cursor or any exception, return an
 * empty list when nothing matches, and close the cursor in finally.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.util.ULog;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoWallModel {
    public static class Video implements Serializable{
        private static final long serialVersionUID = 1L;
        public long id;
        public String data;      // 视频绝对路径
        public String mineType;
        public long duration;
        public long size;
        public String bucketDisplayName;    // 视频文件夹名
    }
    
    public static class VideoSet{
        public int count;                // 文件夹中的视频数量
        public String data;              // 文件夹中一个视频的绝对路径
        public String bucketDisplayName; // 文件夹名
    }
    
    private final static Uri URI_VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    
    /**
     * Bounds are inclusive except for size: size must be above 0 and at most maxSize, and duration
     * must lie between minDuration and maxDuration, in milliseconds. Example: with min 3000 and
     * max 60000, a 2500 ms clip is dropped and a 60000 ms clip is kept.
     */
    public static ArrayList<Video> getVideos(Context context, long minDuration, long maxDuration, long maxSize, String bucketDisplayName) {
        Cursor cursor = null;
        try {
            final String[] projection = { MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            
            String queryString = null;
            String[] selectionArgs = null;
            // A null or empty folder name removes the folder condition and leaves selectionArgs
            // null. Only the folder name is bound through "?"; the numeric limits are written
            // straight into the selection.
            if(TextUtils.isEmpty(bucketDisplayName)) {
                queryString = MediaStore.Video.Media.SIZE + ">" + 0 + " AND " 
                        + MediaStore.Video.Media.SIZE + "<=" + maxSize + " AND "
                        + MediaStore.Video.Media.DURATION + "<=" + maxDuration + " AND "
                        + MediaStore.Video.Media.DURATION + ">=" + minDuration;
            } else {
                queryString = MediaStore.Video.Media.BUCKET_DISPLAY_NAME +"=? AND "
                        + MediaStore.Video.Media.SIZE + ">" + 0 + " AND " 
                        + MediaStore.Video.Media.SIZE + "<=" + maxSize + " AND "
                        + MediaStore.Video.Media.DURATION + "<=" + maxDuration + " AND "
                        + MediaStore.Video.Media.DURATION + ">=" + minDuration;
                selectionArgs = new String[] {bucketDisplayName};
            }
            
            // Sorting on DATE_MODIFIED descending puts the most recently modified video first.
            cursor = context.getContentResolver().query(URI_VIDEO, projection, queryString, selectionArgs, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if(cursor == null) {
                return null;
            }
            
            ArrayList<Video> videos = new ArrayList<Video>();
            // A missing column makes getColumnIndexOrThrow throw. The catch below turns that into
            // a null result, discarding any rows already read.
            while (cursor.moveToNext()) {
                Video video = new Video();
                video.id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                video.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                video.mineType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                video.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                video.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                video.bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                ULog.d("id="+video.id+",data="+video.data+",mineType="+video.mineType+",duration="+video.duration+",size="+video.size+",bucketDisplayName="+video.bucketDisplayName);
                videos.add(video);
            }
            
            return videos;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Uses the same limits as getVideos but returns one row per folder name instead of one row per
     * video.
     */
    public static ArrayList<VideoSet> getVideoSetList(Context context, long minDuration, long maxDuration, long maxSize) {
        Cursor cursor = null;
        try {
            // COUNT(*) is aliased to _COUNT so the per-folder count can be read back by column
            // name.
            final String[] projection = { MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    "COUNT(*) AS " + MediaStore.Video.Media._COUNT};
            
            // the selection closes its own parenthesis to append a GROUP BY clause
            String queryString = MediaStore.Video.Media.DURATION+">="+minDuration+" AND "
                    + MediaStore.Video.Media.DURATION+"<="+maxDuration+" AND "
                    + MediaStore.Video.Media.SIZE+"<="+maxSize+" AND " + MediaStore.Video.Media.SIZE+">0) "
                    +"GROUP BY (" + MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
            
            cursor = context.getContentResolver().query(URI_VIDEO, projection, queryString, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if(cursor == null){
                return null;
            }
            
            ArrayList<VideoSet> videoSets = new ArrayList<VideoSet>();
            while (cursor.moveToNext()) {
                VideoSet videoSet = new VideoSet();
                // In a grouped row, DATA holds a path taken from one of that folder's videos, not
                // one chosen by this code.
                videoSet.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                videoSet.bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                videoSet.count = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._COUNT));
                videoSets.add(videoSet);
            }
            return videoSets;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
    }
}

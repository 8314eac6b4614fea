/*
 * Reads images from the MediaStore external image table. getPhotos returns PNG and JPEG images,
 * plus GIFs unless excluded, whose size is above zero, optionally within one bucket, newest
 * modified first; each row is mapped by getPhotoFromCursor. getAlbums applies the same type and
 * size filter grouped by bucket display name and returns each group's name, a file path and a row
 * count. Both return null when the resolver gives no cursor and pass any query exception to the
 * caller.
 */
package com.obrabex.apps.guimiquan.photowall;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import java.util.ArrayList;

/**
 * Description:
 * <p>相册相关处理
 * */
class PhotoWallModel {
    public static class Photo {
        public String imgId = "";
        public String img = "";
        public String album = "";
        /**
         * Read from Media.SIZE with getInt.
         */
        public int size = 0; // 图片大小(byte)
        
        public Photo() {
            
        }
        
        public Photo(String img) {
            this.img = img;
        }
    }
    
    public static class Album {
        public String name = "";
        /**
         * Filled from the COUNT(*) of the album's group.
         */
        public int count = 0;
        /**
         * The DATA path of the row SQLite returns for the group, used as the album cover.
         */
        public String img = "";
    }
    
    private static final Uri URI_IMAGE = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static ArrayList<Photo> getPhotos(Context context, String albumName, boolean excludeGif) throws Exception {
        
        String [] projection = { Media._ID,
                Media.DATA,
                Media.BUCKET_DISPLAY_NAME,
                Media.MIME_TYPE, Media.SIZE};
        
        String selection = null;
        String [] selectionArgs = null;
        // A null albumName means all buckets.
        if (albumName == null) {
            // 所有图片
            if (excludeGif) {
                // The ? placeholders bind in order to selectionArgs, here "image/png" and
                // "image/jpeg".
                selection = Media.MIME_TYPE + " IN (?,?)" + " AND " + "_size>0";
                selectionArgs = new String[]{"image/png", "image/jpeg"};
            }
            else {
                selection = Media.MIME_TYPE + " IN (?,?,?)" + " AND " + "_size>0";
                selectionArgs = new String[]{"image/png", "image/gif", "image/jpeg"};
            }
        }
        else {
            // 某个相册下的所有图片
            if (excludeGif) {
                // albumName comes last in selectionArgs to match the "=?" that follows the MIME
                // placeholders.
                selection = Media.MIME_TYPE + " IN (?,?)" + " AND " + Media.BUCKET_DISPLAY_NAME + "=? " + " AND " + "_size>0";
                selectionArgs = new String[]{"image/png", "image/jpeg", albumName};
            }
            else {
                selection = Media.MIME_TYPE + " IN (?,?,?)" + " AND " + Media.BUCKET_DISPLAY_NAME + "=? " + " AND " + "_size>0";
                selectionArgs = new String[]{"image/png", "image/gif", "image/jpeg", albumName};
            }
        }
        
        Cursor cursor = context.getContentResolver().query(URI_IMAGE, projection, selection, selectionArgs, Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return null;
        }

        ArrayList<Photo> photos = new ArrayList<Photo>();
        // The cursor starts before the first row, so the first moveToNext lands on row 0, and an
        // empty result leaves the list empty.
        while (cursor.moveToNext()) {
            photos.add(getPhotoFromCursor(cursor));
        }
        cursor.close();
        return photos;
    }
    
    private static Photo getPhotoFromCursor(Cursor cursor) {
        Photo photo = new Photo();
        // getColumnIndexOrThrow throws if a projected column is missing, and the exception
        // propagates out of getPhotos.
        photo.imgId = cursor.getString(cursor.getColumnIndexOrThrow(Media._ID));
        photo.img = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
        photo.album = cursor.getString(cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME));
        photo.size = cursor.getInt(cursor.getColumnIndexOrThrow(Media.SIZE));
        return photo;
    }

    public static ArrayList<Album> getAlbums(Context context, boolean excludeGif) throws Exception {

        String[] projection = {
                Media.BUCKET_DISPLAY_NAME, Media.DATA,
                Media.DATE_MODIFIED, "COUNT(*) AS _count"};
        
        String selection = null;
        String[] selectionArgs = null;
        
        // 借助selection拼接GROUP BY，按相册分组
        if (excludeGif) {
            // The selection relies on the provider wrapping it as WHERE (selection): the ") GROUP
            // BY (" closes that bracket and opens the group clause, giving WHERE (mime_type IN
            // (?,?) AND _size>0) GROUP BY (bucket_display_name).
            selection = Media.MIME_TYPE + " IN (?,?)" + " AND " + "_size>0" + ") GROUP BY (" + Media.BUCKET_DISPLAY_NAME;
            selectionArgs = new String[]{"image/png", "image/jpeg"};
        }
        else {
            selection = Media.MIME_TYPE + " IN (?,?,?)" + " AND " + "_size>0" + ") GROUP BY (" + Media.BUCKET_DISPLAY_NAME;
            selectionArgs = new String[]{"image/png", "image/gif", "image/jpeg"};
        }
        
        Cursor cursor = context.getContentResolver().query(URI_IMAGE, projection, selection, selectionArgs, Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return null;
        }

        ArrayList<Album> albums = new ArrayList<Album>();
        while (cursor.moveToNext()) {
            Album album = new Album();
            // Indices follow the projection order: 0 is the bucket name, 1 is DATA, 2 is
            // DATE_MODIFIED (unread), and 3 is the _count alias.
            album.name = cursor.getString(0);
            album.img = cursor.getString(1);
            album.count = cursor.getInt(3);
            albums.add(album);
        }
        cursor.close();
        return albums;
    }
}

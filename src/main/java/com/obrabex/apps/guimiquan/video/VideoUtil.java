/*
 * sliceFrame saves a video's first frame as an image on a worker thread and reports back through
 * SliceHandler on the caller's thread. cropAndSliceFrameWithFastStart passes an ffmpeg argument
 * list to the VideoKit native library instead. Both report through OnOperatedCallback, which adds
 * nothing to VideoKit.Callback, so one callback type serves both paths.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.obrabex.jni.vvkit.VideoKit;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class VideoUtil {

    private static final String LOG_TAG = VideoUtil.class.getSimpleName();

    public interface OnOperatedCallback extends VideoKit.Callback{
    }

    /**
     * Every VideoKit command goes through the instance obtained with the application context.
     */
    private static void run(Context context,String[] command,OnOperatedCallback callback){
        VideoKit.getInstance(context.getApplicationContext()).run(command,callback);
    }

    /**
     * Bound to the thread that calls sliceFrame, which therefore needs a Looper. what 0 means the
     * frame was saved; any other value becomes onFail(1).
     */
    private static class SliceHandler extends Handler{

        private OnOperatedCallback _callback;
        private SliceHandler(OnOperatedCallback callback){
            _callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if(_callback != null){
                    SwitchLogger.d(LOG_TAG, "slice succ");
                    _callback.onSucc();
                }
            }else{
                if(_callback != null){
                    SwitchLogger.d(LOG_TAG, "slice fail");
                    _callback.onFail(1);
                }
            }
        }
    }

    /**
     * Returns at once, and the result arrives later through callback. The frame closest to time 0
     * is tried first; if that gives no bitmap, the nearest sync frame is used instead. A source
     * that cannot be opened, or a frame that cannot be read, is posted as failure.
     */
    public static void sliceFrame(Context context,final String videoPath,final String targetPath,OnOperatedCallback callback){
        SwitchLogger.d(LOG_TAG, "slice start:"+videoPath+","+targetPath);
        final Handler handler = new SliceHandler(callback);
        new Thread(new Runnable() {

            @Override
            public void run() {
                MediaMetadataRetriever mr = new MediaMetadataRetriever();
                try{
                    mr.setDataSource(videoPath);
                }catch(Exception e){
                    handler.sendEmptyMessage(1);
                    return;
                }
                Bitmap frame = mr.getFrameAtTime(0,MediaMetadataRetriever.OPTION_CLOSEST);
                if(frame == null){
                    frame = mr.getFrameAtTime(0,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }
                if(frame != null){
                    // The bitmap is recycled after saving, before success is posted.
                    BitmapUtil.saveBitmapToFile(frame, targetPath);
                    frame.recycle();
                    handler.sendEmptyMessage(0);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }
    
    /**
     * Runs one ffmpeg invocation with two outputs. mid gets the cropped video, with -movflags
     * faststart moving its index to the front, audio copied and the veryfast preset. targetPath
     * gets a single frame of the same crop. ffmpeg's crop filter reads k:l:i:j as width, height, x
     * and y, so i=0, j=140, k=720, l=720 gives a 720x720 square starting 140 pixels down. -y
     * overwrites existing outputs.
     */
    public static void cropAndSliceFrameWithFastStart(Context context,int i,int j,int k,int l,String videoPath,String mid,String targetPath,OnOperatedCallback callback){
        run(
                context,
                new String[]{
                        "ffmpeg","-y","-i",videoPath,"-movflags","faststart","-vf","crop="+k+":"+l+":"+i+":"+j,"-c:a","copy","-preset","veryfast",mid,
                        "-vf","crop="+k+":"+l+":"+i+":"+j,"-frames:v","1",targetPath
                },callback);
    }
}

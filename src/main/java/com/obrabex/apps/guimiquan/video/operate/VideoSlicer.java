/*
 * Extracts still frames from a video file into image files on a background thread and reports the
 * outcome through an Android Handler. excute chooses between a single-frame grab written to
 * targetPath and a multi-frame loop. That loop formats targetPath with each slice index,
 * optionally crops, and fills gaps by copying the previous slice. The worker thread posts succ,
 * fail or cancel to a SliceHandler, whose handleMessage clears _isRunning and forwards to the
 * OnOperatedCallback on the handler's thread. cancel only sets a volatile flag, which the
 * multi-frame loop checks after each slice.
 */
package com.obrabex.apps.guimiquan.video.operate;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.FileUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;

public class VideoSlicer implements OperaterCommand {
    private static final String LOG_TAG;
    private CropData _cropData;
    /**
     * Volatile because cancel() is called on the caller's thread while the worker thread reads it.
     */
    private volatile boolean _cancel = false;
    private boolean _isRunning = false;
    /**
     * Slices per second of video: slice i is taken at i / _rate seconds. Values of 0 or below
     * become 1 in init.
     */
    private float _rate = -1.0f;
    private int _sliceNum;
    private String _targetPath;
    private String _videoPath;

    /**
     * Created on the thread that calls excute. The no-argument Handler constructor binds it to
     * that thread's Looper, so excute has to run on a Looper thread, and callbacks come back
     * there.
     */
    private class SliceHandler extends Handler {
        private OnOperatedCallback _callback;

        private SliceHandler(OnOperatedCallback callback) {
            this._callback = callback;
        }

        private void succ() {
            sendEmptyMessage(0);
        }

        private void fail() {
            sendEmptyMessage(1);
        }

        private void cancel() {
            sendEmptyMessage(2);
        }

        /**
         * Message codes: 0 is success, 1 is failure (reported as error code 1), 2 is cancel.
         * _isRunning is cleared here, on the handler's thread, even when no callback was given.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                VideoSlicer.this._isRunning = false;
                if (this._callback != null) {
                    SwitchLogger.d(VideoSlicer.LOG_TAG, "slice succ");
                    this._callback.onSucc();
                }
            } else if (msg.what == 1) {
                VideoSlicer.this._isRunning = false;
                if (this._callback != null) {
                    SwitchLogger.d(VideoSlicer.LOG_TAG, "slice fail");
                    this._callback.onFail(1);
                }
            } else if (msg.what == 2) {
                VideoSlicer.this._isRunning = false;
                if (this._callback != null) {
                    SwitchLogger.d(VideoSlicer.LOG_TAG, "slice cancel");
                    this._callback.onCancel();
                }
            }
        }
    }

    private static class CropData {
        private int _cropHeight;
        private int _cropWidth;
        private int _cropX;
        private int _cropY;

        /**
         * Checks only that no field is negative; zero values pass.
         */
        private boolean isAvailable() {
            return this._cropX >= 0 && this._cropY >= 0 && this._cropWidth >= 0 && this._cropHeight >= 0;
        }
    }

    interface OnOperatedCallback {
        void onCancel();

        void onFail(int errorCode);

        void onSucc();
    }

    static {
        LOG_TAG = "VideoSlicer";
    }

    VideoSlicer(String videoPath, int sliceNum, float rate, String targetPath) {
        init(videoPath, sliceNum, rate, null, targetPath);
    }

    private void init(String videoPath, int sliceNum, float rate, CropData cropData, String targetPath) {
        this._videoPath = videoPath;
        this._sliceNum = sliceNum;
        this._rate = rate;
        this._targetPath = targetPath;
        this._cropData = cropData;
        // A rate of 0 or below falls back to one slice per second before it is used as a divisor.
        if (this._rate <= 0.0f) {
            this._rate = 1.0f;
        }
    }

    /**
     * Returns false without starting work or calling callback when already running, or when fewer
     * than one slice is asked for. True means a worker thread was started.
     */
    boolean excute(OnOperatedCallback callback) {
        if (this._isRunning) {
            return false;
        }
        if (this._sliceNum < 1) {
            return false;
        }
        // One slice takes the simpler path: no crop, no index formatting and no cancel check.
        if (this._sliceNum == 1) {
            sliceFrame(this._videoPath, this._targetPath, callback);
            return true;
        }
        sliceFrame(this._cropData, this._sliceNum, this._rate, this._videoPath, this._targetPath, callback);
        this._cancel = false;
        this._isRunning = true;
        return true;
    }

    /**
     * Grabs the frame chosen by the no-argument getFrameAtTime and writes it to targetPath as
     * given. A missing source or a null frame is reported as failure.
     */
    private void sliceFrame(final String videoPath, final String targetPath, OnOperatedCallback callback) {
        SwitchLogger.d(LOG_TAG, "slice start:" + videoPath + "," + targetPath);
        final SliceHandler mHandler = new SliceHandler(callback);
        new Thread(new Runnable() {
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = VideoSlicer.this.getMediaMetadataRetriever(videoPath);
                if (mediaMetadataRetriever == null) {
                    mHandler.fail();
                    return;
                }
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
                if (bitmap != null) {
                    BitmapUtil.saveBitmapToFile(bitmap, targetPath);
                    bitmap.recycle();
                    mHandler.succ();
                    return;
                }
                mHandler.fail();
            }
        }).start();
    }

    /**
     * Walks slice indices 0..sliceNum-1 with one retriever. The cropData, rate and paths are
     * captured as final locals for the worker thread.
     */
    private void sliceFrame(final CropData cropData, final int sliceNum, final float rate, final String videoPath, final String targetPath, OnOperatedCallback callback) {
        final SliceHandler mHandler = new SliceHandler(callback);
        new Thread(new Runnable() {
            public void run() {
                MediaMetadataRetriever mediaMetadataRetriever = VideoSlicer.this.getMediaMetadataRetriever(videoPath);
                if (mediaMetadataRetriever == null) {
                    mHandler.fail();
                    return;
                }
                // METADATA_KEY_DURATION is read as milliseconds and multiplied by 1000 to get
                // microseconds, the unit of getFrameAtTime; a missing value reports failure.
                long durationUs;
                try {
                    durationUs = ((long) Integer.parseInt(mediaMetadataRetriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION))) * 1000;
                } catch (NumberFormatException e) {
                    try { mediaMetadataRetriever.release(); } catch (IOException e2) { }
                    mHandler.fail();
                    return;
                }
                boolean fail = false;
                String oldFileName = null;
                int option = MediaMetadataRetriever.OPTION_CLOSEST;
                for (int i = 0; i < sliceNum; i++) {
                    // targetPath is a format pattern taking the index: "/cache/s_%d.jpg" gives
                    // s_0.jpg, s_1.jpg and so on. Without a specifier, every slice gets the same
                    // name.
                    String fileName = String.format(targetPath, i);
                    // Time in microseconds: with rate 2 and i = 3, 3000 / 2 = 1500 ms, truncated
                    // to a long, times 1000 = 1,500,000 µs. Times past the end are clamped to the
                    // duration.
                    long frameTime = (((long) (((float) (i * 1000)) / rate)) * 1000);
                    if (frameTime > durationUs) {
                        frameTime = durationUs;
                    }
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime, option);
                    // on a miss, retry with a fresh retriever and switch to OPTION_CLOSEST_SYNC
                    if (bitmap == null && option != MediaMetadataRetriever.OPTION_CLOSEST_SYNC) {
                        // The old retriever is kept if a new one cannot be made. Once switched,
                        // the option stays OPTION_CLOSEST_SYNC for every later slice.
                        MediaMetadataRetriever tmpRetriever = VideoSlicer.this.getMediaMetadataRetriever(videoPath);
                        if (tmpRetriever != null) {
                            try { mediaMetadataRetriever.release(); } catch (IOException e) { }
                            mediaMetadataRetriever = tmpRetriever;
                        }
                        bitmap = mediaMetadataRetriever.getFrameAtTime(frameTime, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        option = MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
                    }
                    if (bitmap != null) {
                        // The crop applies only when cropData was supplied and none of its fields
                        // is negative.
                        if (cropData != null && cropData.isAvailable()) {
                            bitmap = VideoSlicer.cropBitmap(bitmap, cropData._cropX, VideoSlicer.this._cropData._cropY, VideoSlicer.this._cropData._cropWidth, VideoSlicer.this._cropData._cropHeight);
                        }
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        BitmapUtil.saveBitmapToFile(bitmap, fileName);
                        bitmap.recycle();
                        // Remembered so that a later slice with no frame can copy this file.
                        oldFileName = fileName;
                    } else if (TextUtils.isEmpty(oldFileName) || !FileUtil.copy(oldFileName, fileName)) {
                        // no frame: reuse the previous slice, otherwise give up
                        fail = true;
                        break;
                    }
                    // Cancel is checked only after a slice has been written or copied, so the
                    // slice in progress is completed before the loop stops.
                    if (VideoSlicer.this._cancel) {
                        break;
                    }
                }
                // Released on every path out of the loop: normal end, failure break or cancel
                // break.
                try { mediaMetadataRetriever.release(); } catch (IOException e) { }
                // Cancel takes precedence over failure, and failure over success. Files written
                // before cancellation are left in place.
                if (VideoSlicer.this._cancel) {
                    mHandler.cancel();
                } else if (fail) {
                    mHandler.fail();
                } else {
                    mHandler.succ();
                }
            }
        }).start();
    }


    /**
     * Any exception from construction or setDataSource, such as an unreadable path, yields null,
     * which callers report as failure.
     */
    private MediaMetadataRetriever getMediaMetadataRetriever(String videoPath) {
        try {
            MediaMetadataRetriever ret = new MediaMetadataRetriever();
            ret.setDataSource(videoPath);
            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only sets the flag. A slicer still queued in VideoOperater is skipped, and a running
     * multi-frame job stops after its current slice. The single-frame path does not check it.
     */
    public void cancel() {
        this._cancel = true;
    }

    boolean isCancel() {
        return this._cancel;
    }

    /**
     * Returns the input unchanged when an offset is negative, when the crop is taller or wider
     * than the bitmap, or when it equals the bitmap's size. Otherwise the source is recycled once
     * createBitmap returns a different object, so callers use only the returned bitmap. Example: a
     * 720x1280 frame with crop 0,0,720,720 yields a new 720x720 bitmap and recycles the frame.
     */
    private static Bitmap cropBitmap(Bitmap bitmap, int cropX, int cropY, int cropWidth, int cropHeight) {
        if (cropX < 0 || cropY < 0) {
            return bitmap;
        }
        if (bitmap.getHeight() < cropHeight) {
            return bitmap;
        }
        if (bitmap.getWidth() < cropWidth) {
            return bitmap;
        }
        if (bitmap.getHeight() == cropHeight && bitmap.getWidth() == cropWidth) {
            return bitmap;
        }
        // Bitmap.createBitmap requires cropX + cropWidth and cropY + cropHeight to lie within the
        // source bitmap.
        Bitmap backBitmap = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
        if (bitmap != backBitmap) {
            bitmap.recycle();
        }
        return backBitmap;
    }
}

/*
 * Runs frame-slicing jobs one at a time through a lazily created singleton. sliceFrame wraps its
 * arguments in a VideoSlicer, appends it with the caller's Callback to a FIFO queue, and returns
 * the slicer as an OperaterCommand so the caller can cancel it. The private start() polls the
 * queue, skips slicers already cancelled, and runs the next one. Each completion from the slicer
 * clears _isRunning and calls start() again, which drains the queue in order. The queue and the
 * running flag have no locking, and completions arrive through the slicer's Android Handler.
 */
package com.obrabex.apps.guimiquan.video.operate;

import java.util.LinkedList;
import java.util.Queue;

public class VideoOperater {
    private static VideoOperater _instance;
    private boolean _isRunning = false;
    /**
     * Created on first use; holds jobs not yet started, in submission order.
     */
    private Queue<OperaterData> _sliceQueue;

    private static class OperaterData {
        private VideoOperater.Callback _callback;
        private VideoSlicer _videoSlicer;

        public OperaterData(VideoSlicer videoSlicer, VideoOperater.Callback callback) {
            this._videoSlicer = videoSlicer;
            this._callback = callback;
        }
    }

    public interface Callback {
        void onFail(int errorCode);

        void onSucc();
    }

    private void log(String str) {
    }

    /**
     * Lazily creates the single instance; later calls return the same object.
     */
    public static synchronized VideoOperater getInstance() {
        VideoOperater videoOperater;
        synchronized (VideoOperater.class) {
            if (_instance == null) {
                _instance = new VideoOperater();
            }
            videoOperater = _instance;
        }
        return videoOperater;
    }

    private VideoOperater() {
    }

    public OperaterCommand sliceFrame(String sliceFilePath, int sliceNum, float interval, String targetPath, VideoOperater.Callback callback) {
        VideoSlicer videoSlicer = new VideoSlicer(sliceFilePath, sliceNum, interval, targetPath);
        start(videoSlicer, callback);
        return videoSlicer;
    }

    /**
     * Enqueues first, then tries to run. If a job is already running, the new one waits until that
     * job's completion calls start().
     */
    private void start(VideoSlicer videoSlicer, VideoOperater.Callback callback) {
        if (this._sliceQueue == null) {
            this._sliceQueue = new LinkedList();
        }
        this._sliceQueue.add(new OperaterData(videoSlicer, callback));
        log("start slice,queue size:" + this._sliceQueue.size());
        start();
    }

    /**
     * Reached from sliceFrame and from every completion callback. An empty or missing queue resets
     * _isRunning so the next enqueue can start at once.
     */
    private void start() {
        if (this._sliceQueue == null || this._sliceQueue.size() <= 0) {
            log("start but queue null or size 0");
            this._isRunning = false;
        } else if (this._isRunning) {
            log("start when slice is running,wait");
        } else {
            OperaterData operater;
            // skip slicers that were cancelled while waiting in the queue
            while (true) {
                operater = this._sliceQueue.poll();
                if (operater == null) {
                    break;
                } else if (!operater._videoSlicer.isCancel()) {
                    break;
                } else {
                    log("slicer has cancel,next");
                }
            }
            // Every queued entry was cancelled, so the queue is now empty and _isRunning stays
            // false; the next enqueue starts immediately.
            if (operater == null) {
                log("slice but none available slicer");
                return;
            }
            log("slice");
            // Set before excute so that a sliceFrame call made while this job runs only enqueues.
            this._isRunning = true;
            final OperaterData runningData = operater;
            operater._videoSlicer.excute(new VideoSlicer.OnOperatedCallback() {
                public void onSucc() {
                    VideoOperater.this.log("slice succ");
                    runningData._callback.onSucc();
                    // Cleared after the user callback, so a sliceFrame made inside onSucc is
                    // queued and then picked up by the start() below rather than started from
                    // inside the callback.
                    VideoOperater.this._isRunning = false;
                    VideoOperater.this.start();
                }

                public void onFail(int errorCode) {
                    VideoOperater.this.log("slice succ");
                    runningData._callback.onFail(errorCode);
                    VideoOperater.this._isRunning = false;
                    VideoOperater.this.start();
                }

                // A cancelled running job is not reported to its Callback; the queue simply moves
                // on.
                public void onCancel() {
                    VideoOperater.this.log("slice cancel");
                    VideoOperater.this._isRunning = false;
                    VideoOperater.this.start();
                }
            });
        }
    }
}

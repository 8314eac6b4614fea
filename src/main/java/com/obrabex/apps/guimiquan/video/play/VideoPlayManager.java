/*
 * Holds at most one current play observer and one current fetch observer in a static slot shared
 * by the whole process, with every method locked on the class. Observer callbacks run while that
 * lock is held.
 */
package com.obrabex.apps.guimiquan.video.play;

public class VideoPlayManager {

    public interface IPlayObserver {
        public void onReset();
        
        /**
         * 由外部通报，在存在有播放任务时候报出来
         * 
         * @param exception
         */
        public void onError(VideoPlayException exception);
    }
    
    public interface IFetcherObserver {
        public void onReset();
    }
    
    private static class IObserver {
        IPlayObserver playObserver;
        IFetcherObserver fetchObserver;
    }
        
    private static IObserver lastObserver = new IObserver();
    
    public static synchronized void play(IPlayObserver observer) {
        // Re-registering the same observer leaves it untouched; only a different one resets the
        // previous player.
        if (null != lastObserver.playObserver && lastObserver.playObserver != observer) {
            lastObserver.playObserver.onReset();
        }
        lastObserver.playObserver = observer;
    }
    
    public static synchronized void fetch(IFetcherObserver observer) {
        // Replaces any earlier fetcher without calling its onReset.
        lastObserver.fetchObserver = observer;
    }
    
    public static synchronized void stopAll() {
        if (null != lastObserver.playObserver) {
            lastObserver.playObserver.onReset();
            lastObserver.playObserver = null;
        }
        if (null != lastObserver.fetchObserver) {
            lastObserver.fetchObserver.onReset();
            lastObserver.fetchObserver = null;
        }
    }
    
    public static synchronized void stop(IPlayObserver observer) {
        // Identity check: a stale observer cannot stop the current one, and the current one stops
        // the fetcher too.
        if (lastObserver.playObserver == observer) {
            stopAll();
        }
    }
    
    /**
     * 通知当前播放出现异常，转交给当前的播放观察者处理
     * 
     * @param exception
     */
    public static synchronized void reportError(VideoPlayException exception) {
        // With no player registered, the exception is dropped.
        if (null != lastObserver.playObserver) {
            lastObserver.playObserver.onError(exception);
        }
    }
    
}

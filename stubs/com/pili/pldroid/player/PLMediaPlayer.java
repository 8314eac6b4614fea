// Stand-in for PLDroid player's PLMediaPlayer (com.pili.pldroid.player). There is no media engine
// on this device: it takes its source and surface, plays nothing and calls no listener.
package com.pili.pldroid.player;

import android.content.Context;
import android.view.Surface;

public class PLMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setLooping(boolean looping) {
    }

    public void setDataSource(String path) {
    }

    public void setSurface(Surface surface) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void prepareAsync() {
    }

    public void start() {
    }

    public void pause() {
    }

    public void release() {
    }

    /**
     * Always 0 here, since nothing plays; PLDroid's player reports the current playback position.
     */
    public long getCurrentPosition() {
        return 0;
    }

    /**
     * Always 0 here too, unlike the library, which gives the size of the loaded video.
     */
    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }
}

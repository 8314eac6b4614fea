/*
 * Callbacks the player uses to tell its view about each state change and the playback position,
 * plus the surface that video is rendered to.
 */
package com.obrabex.apps.guimiquan.video.play.player;

import android.view.Surface;

public interface IVideoPlayView {
    public void onBuffing();
    public void onPlaying();
    public void onPausing();
    public void onStoped();
    public void onPreparing();

    public Surface getSurface();

    public void onPlayViewDetach();

    public void onTimeUpdated(long pos);
}

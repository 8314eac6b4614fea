/*
 * A MediaPlayer that tracks whether an asynchronous prepare is pending; prepareAsync sets the flag
 * and the wrapped prepared listener clears it, so VideoPlayView can ignore repeated play taps
 * while preparing.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.media.MediaPlayer;

public class VideoPreparePlayer extends MediaPlayer {
    private boolean isPreparing = false;
    
    @Override
    public void prepareAsync() throws IllegalStateException {
        super.prepareAsync();
        // Set only after super returns, so a prepareAsync that throws leaves the flag false.
        isPreparing = true;
    }
    
    public boolean isPreparing() {
        return isPreparing;
    }
    
    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // only forward the callback while a prepare is pending
        super.setOnPreparedListener(new OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (isPreparing) {
                    listener.onPrepared(mp);
                }
                isPreparing = false;
            }
        });
    }
}

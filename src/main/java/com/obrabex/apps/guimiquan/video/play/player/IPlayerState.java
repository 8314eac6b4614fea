/*
 * Player states apply a command and install the next state here.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public interface IPlayerState {
    public void handle(VideoPlayer context, VideoPlayer.Command command) throws IllegalStateException;
}

/*
 * Handles commands while the media player prepares asynchronously. PLAY starts playback and moves
 * to PlayingState, and STOP releases the media player and reports stopped. DETACH_PLAY_VIEW clears
 * the view and parks this state in SwitchPlayViewState.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public class PreparingState implements IPlayerState {

    @Override
    public void handle(VideoPlayer context, VideoPlayer.Command command)
            throws IllegalStateException {
        //准备中
        switch (command) {
            // VideoPlayer sends PLAY from here when the first video frame renders, after the
            // prepared callback has already started the media player directly.
            case PLAY:
                context.getMediaPlayer().start();
                context.getVideoPlayView().onPlaying();
                context.setCurrentState(new PlayingState());
                break;
            case STOP:
                context.releaseMediaPlayer();
                context.getVideoPlayView().onStoped();
                context.setCurrentState(new StopedState());
                break;
            case DETACH_PLAY_VIEW:
                context.getVideoPlayView().onPlayViewDetach();
                context.releasePlayView();
                context.setCurrentState(new SwitchPlayViewState(this));
                break;
            default:
                throw new IllegalStateException("exec command " + command + " in " + PreparingState.class.getSimpleName());
        }
    }

}

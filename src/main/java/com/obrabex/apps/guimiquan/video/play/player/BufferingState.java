/*
 * Handles commands while the player is buffering. PLAY resumes the media player and moves to
 * PlayingState, and STOP releases the media player and the timer before reporting stopped.
 * DETACH_PLAY_VIEW drops the view and parks this instance inside a SwitchPlayViewState until a
 * view is attached again.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public class BufferingState implements IPlayerState {

    @Override
    public void handle(VideoPlayer context, VideoPlayer.Command command)
            throws IllegalStateException {
        //缓存中
        switch (command) {
            case PLAY:
                context.getMediaPlayer().start();
                context.getVideoPlayView().onPlaying();
                context.setCurrentState(new PlayingState());
                break;
            case STOP:
                context.releaseMediaPlayer();
                context.releaseTimer();
                context.getVideoPlayView().onStoped();
                context.setCurrentState(new StopedState());
                break;
            case DETACH_PLAY_VIEW:
                context.getVideoPlayView().onPlayViewDetach();
                context.releasePlayView();
                context.setCurrentState(new SwitchPlayViewState(this));
                break;
            default:
                // Any other command, such as PAUSE or a second BUFFER, is rejected by throwing.
                throw new IllegalStateException("exec command " + command + " in " + BufferingState.class.getSimpleName());
        }
    }

}

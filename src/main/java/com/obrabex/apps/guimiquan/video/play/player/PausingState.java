/*
 * Handles commands while paused. PLAY restarts the media player and moves to PlayingState, and
 * STOP releases the media player and timer before reporting stopped. DETACH_PLAY_VIEW clears the
 * view and hands this instance to SwitchPlayViewState, so the paused state can be restored when a
 * view is reattached.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public class PausingState implements IPlayerState {

    @Override
    public void handle(VideoPlayer context, VideoPlayer.Command command)
            throws IllegalStateException {
        //暂停
        IVideoPlayView playView = context.getVideoPlayView();
        switch (command) {
            case PLAY:
                context.getMediaPlayer().start();
                playView.onPlaying();
                context.setCurrentState(new PlayingState());
                break;
            case STOP:
                context.releaseMediaPlayer();
                context.releaseTimer();
                playView.onStoped();
                context.setCurrentState(new StopedState());
                break;
            case DETACH_PLAY_VIEW:
                context.getVideoPlayView().onPlayViewDetach();
                context.releasePlayView();
                context.setCurrentState(new SwitchPlayViewState(this));
                break;
            default:
                // Commands with no transition out of pause, such as PAUSE or BUFFER, throw.
                throw new IllegalStateException("exec command " + command + " in " + PausingState.class.getSimpleName());

        }
    }

}

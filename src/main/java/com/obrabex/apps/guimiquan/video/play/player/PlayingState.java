/*
 * Handles commands during playback, the only state that accepts PAUSE and BUFFER. PAUSE pauses the
 * media player, and BUFFER only updates the view and the state without calling the media player.
 * STOP releases the player and the timer, and DETACH_PLAY_VIEW clears the view and parks this
 * state inside SwitchPlayViewState.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public class PlayingState implements IPlayerState {

    @Override
    public void handle(VideoPlayer context, VideoPlayer.Command command)
            throws IllegalStateException {
        //播放中
        switch (command) {
            case PAUSE:
                context.getMediaPlayer().pause();
                context.getVideoPlayView().onPausing();
                context.setCurrentState(new PausingState());
                break;
            // Raised by VideoPlayer's buffer-start info event; BufferingState later accepts PLAY
            // when buffering ends.
            case BUFFER:
                context.getVideoPlayView().onBuffing();
                context.setCurrentState(new BufferingState());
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
                throw new IllegalStateException("exec command " + command + " in " + PlayingState.class.getSimpleName());
        }
    }

}

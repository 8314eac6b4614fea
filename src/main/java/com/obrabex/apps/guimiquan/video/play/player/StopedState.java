/*
 * Initial and final state of the player. Only PREPARE, which begins asynchronous preparation and
 * moves to PreparingState, and DETACH_PLAY_VIEW are accepted; any other command throws.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public class StopedState implements IPlayerState {

    @Override
    public void handle(VideoPlayer context, VideoPlayer.Command command)
            throws IllegalStateException {
        //停止
        switch (command) {
            // VideoPlayer's constructor sends this once the data source, surface and listeners are
            // set.
            case PREPARE:
                context.getMediaPlayer().prepareAsync();
                context.getVideoPlayView().onPreparing();
                context.setCurrentState(new PreparingState());
                break;
            case DETACH_PLAY_VIEW:
                context.getVideoPlayView().onPlayViewDetach();
                context.releasePlayView();
                context.setCurrentState(new SwitchPlayViewState(this));
                break;
            default:
                throw new IllegalStateException("exec command " + command + " in " + StopedState.class.getSimpleName());

        }
    }

}

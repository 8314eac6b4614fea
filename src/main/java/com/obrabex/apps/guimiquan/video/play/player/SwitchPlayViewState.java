/*
 * Holds the player while no view is attached. It remembers the state that was active at detach and
 * records the latest command received meanwhile as a pending state. On ATTACH_PLAY_VIEW it replays
 * that state onto the new view. Media player calls are made only when the pending state differs
 * from the remembered one; otherwise the view is just told which state it is in.
 */
package com.obrabex.apps.guimiquan.video.play.player;

public class SwitchPlayViewState implements IPlayerState {
    /**
     * State that was active when the view was detached; it is reinstalled on attach if no command
     * arrived in between.
     */
    private IPlayerState _initState;
    /**
     * Last state requested while detached, or null if none arrived; only the latest command
     * counts.
     */
    private IPlayerState _currentState;

    public SwitchPlayViewState(IPlayerState state) {
        _initState = state;
    }

    /**
     * This is a reference comparison. Every command received while detached creates a new
     * instance, so the result is true even when PLAY arrives while detached from PlayingState.
     */
    private boolean isStateChange(){
        return _currentState != _initState;
    }

    @Override
    public void handle(VideoPlayer context, VideoPlayer.Command command)
            throws IllegalStateException {
        //切换播放视图
        switch (command){
            case ATTACH_PLAY_VIEW:
                // Example: detached from PausingState, then PLAY and PAUSE arrive. _currentState
                // ends as a new PausingState, so isStateChange is true and pause is called.
                _currentState = _currentState == null ? _initState : _currentState;
                if(_currentState instanceof  StopedState){
                    if(isStateChange()) {
                        context.releaseMediaPlayer();
                        context.releaseTimer();
                    }
                    context.getVideoPlayView().onStoped();
                    context.setCurrentState(_currentState);
                }
                else if(_currentState instanceof PreparingState){
                    if(isStateChange()) {
                        context.getMediaPlayer().prepareAsync();
                    }
                    context.getVideoPlayView().onPreparing();
                    context.setCurrentState(_currentState);
                }
                else if(_currentState instanceof PlayingState){
                    if(isStateChange()) {
                        context.getMediaPlayer().start();
                    }
                    context.getVideoPlayView().onPlaying();
                    context.setCurrentState(_currentState);
                }
                else if(_currentState instanceof PausingState){
                    if(isStateChange()) {
                        context.getMediaPlayer().pause();
                    }
                    context.getVideoPlayView().onPausing();
                    context.setCurrentState(new PausingState());
                }
                else if(_currentState instanceof BufferingState){
                    context.getVideoPlayView().onBuffing();
                    context.setCurrentState(_currentState);
                }
                break;
            case STOP:
                _currentState = new StopedState();
                break;
            case PREPARE:
                _currentState = new PreparingState();
                break;
            case PLAY:
                _currentState = new PlayingState();
                break;
            case PAUSE:
                _currentState = new PausingState();
                break;
            case BUFFER:
                _currentState = new BufferingState();
                break;
            default:
                throw new IllegalStateException("exec command " + command + " in " + SwitchPlayViewState.class.getSimpleName());
        }
    }

}

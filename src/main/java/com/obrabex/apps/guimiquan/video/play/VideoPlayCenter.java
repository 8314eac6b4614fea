/*
 * Holds one VideoPlayer in static fields, so a single player serves every view. start stops any
 * unfinished player, creates a new one bound to the given view, and returns a fresh UUID playId
 * that callers keep and pass to isStartPlayVideo to see whether they still own playback. The query
 * methods treat a missing player as not playing. detachPlayView, attachPlayView, pause, resume and
 * the size getters require start to have run.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;

import com.pili.pldroid.player.AVOptions;
import com.obrabex.apps.guimiquan.video.play.player.IVideoPlayView;
import com.obrabex.apps.guimiquan.video.play.player.VideoPlayer;
import com.obrabex.libs.common.util.IdUtil;

public class VideoPlayCenter {
	
	private static VideoPlayer _videoPlayer;
	private static String _playId;
	
	public static void detachPlayView() {
		_videoPlayer.detachPlayView();
	}
	
	public static void attachPlayView(IVideoPlayView playView) {
		_videoPlayer.attachPlayView(playView);
	}
	
	public static String start(Context context, String url, IVideoPlayView playView, VideoPlayer.EventListener eventListener, AVOptions avOptions, boolean loop) {
		if (_videoPlayer != null && !_videoPlayer.isStoped()) {
			if (_videoPlayer.isSwitchPlayView()) {
				// Between two views a player only records a stop, so it is attached here first
				// for the stop to release it.
				_videoPlayer.attachPlayView(playView);
			}
			if (!_videoPlayer.isStoped()) {
				_videoPlayer.stop();
			}
		}			
		_videoPlayer = new VideoPlayer(context, url, playView, eventListener, avOptions, loop);
		_playId = IdUtil.getUUID();
		return _playId;
	}
	
	public static void stop() {
		// Does nothing while the player is between views, so a view transition cannot tear it
		// down; otherwise the player is stopped and the reference dropped.
		if (_videoPlayer != null && !_videoPlayer.isStoped() && !_videoPlayer.isSwitchPlayView()) {
			_videoPlayer.stop();
			_videoPlayer = null;
		}		
	}
	
	public static boolean isStartPlayVideo(String playId) {
		if (playId == _playId && _videoPlayer != null && !_videoPlayer.isStoped()) {
			return true;
		}		
		return false;
	}
	
	public static void pause() {
		_videoPlayer.pause();
	}
	
	public static void resume() {
		_videoPlayer.resume();
	}

	public static boolean isPausing() {
		return (_videoPlayer != null && _videoPlayer.isPausing());
	}
	public static boolean isPlaying() {
		return (_videoPlayer != null && _videoPlayer.isPlaying());
	}
	public static boolean isSwitchPlayView() {
		return  (_videoPlayer != null && _videoPlayer.isSwitchPlayView());
	}
	
	public static boolean isStoped() {
		return (_videoPlayer == null || _videoPlayer.isStoped());
	}
	public static int getVideoWidth(){
		return _videoPlayer.getVideoWidth();
	}

	public static int getVideoHeight(){
		return _videoPlayer.getVideoHeight();
	}
	
}

/*
 * Plays one audio file at a time with MediaPlayer, holding player audio focus through
 * TalkAudioFocusManager and reporting progress every 100 ms. startPlaying drops any previous
 * player, creates a new one and prepares it asynchronously. onPrepared then either starts playback
 * (seek, start, PlayTimer) or, if stopPlaying was called in the meantime, tears everything down.
 * _isPrepared and _isStop hand a stop request from before preparation over to onPrepared.
 * Completion calls onComplete and then stopPlaying; cancelPlaying calls onCancel and then
 * stopPlaying.
 */
package com.obrabex.apps.guimiquan.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obrabex.apps.guimiquan.talk.logic.TalkAudioFocusManager;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerHelper{
	
	private static String TAG = MediaPlayerHelper.class.getSimpleName();
	private MediaPlayer _mediaPlayer;
	private CallBack _callback;
	private PlayTimer _playTimer;
	/**
	 * Records a stop request that arrived before onPrepared, so onPrepared carries it out instead
	 * of starting.
	 */
	private boolean _isStop = false;
	/**
	 * Set only in onPrepared and cleared on teardown; it decides whether stopPlaying tears down
	 * now or defers.
	 */
	private boolean _isPrepared = false;

	private String _filePath;
	
	private Context _context;

	public interface CallBack{
		void onPrepared();
		void onPlaying(long currPos,long duration);
		void onComplete();
		void onCancel();
	}
	
	public MediaPlayerHelper(Context context){
		_context = context;
	}
	
	public synchronized void startPlaying(String filePath,CallBack callback) {
		startPlaying(AudioManager.STREAM_MUSIC, filePath, 0, callback);
	}

	public synchronized void startPlaying(int streamType,String filePath,int startPos,CallBack callback) {

		if (_mediaPlayer != null) {
			// An old player that is not yet prepared is released and loses focus here. The
			// stopPlaying call below then only sets _isStop, which is reset to false a few lines
			// later.
			if (!_isPrepared) {
				_mediaPlayer.release();
				abandonAudioFocus(_context);
			}
			stopPlaying();
		}

		_mediaPlayer = new MediaPlayer();

		_filePath = filePath;
		_callback = callback;
		_isStop = false;
		_isPrepared = false;

		File file = new File(_filePath);
		// A missing file returns before preparing, so no callback is ever fired for this call.
		if (!file.exists()) {
			logMsg("MediaPlayerLogic startPlaying fail,file no exist");
			return;
		}
		prepareAndStart(streamType, filePath, startPos);

	}
	
	private void requestAudioRequest(Context context, int streamType) {
		TalkAudioFocusManager.getInstance().requestAudioFocus(_context, streamType, TalkAudioFocusManager.PLAYER_FOCUS);
	}
	
	private void abandonAudioFocus(Context context) {
		TalkAudioFocusManager.getInstance().removeAudioFocus(_context, TalkAudioFocusManager.PLAYER_FOCUS);
	}

	private void prepareAndStart(final int streamType, String filePath,
			final int startPos) {

		if (_mediaPlayer == null) {
			logErrorMsg("MediaPlayerLogic prepareAndStart", "mediaPlayer null");
			return;
		}
		
		logMsg("prepareAndStart streamType:" + streamType + ",filePath:"
				+ filePath + ",startPosition:" + startPos);

		try {
			// setDataSource may throw IOException, which is only logged; the caller gets no
			// callback.
			_mediaPlayer.setAudioStreamType(streamType);
			_mediaPlayer.setDataSource(filePath);
			_mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							if (_callback != null) {
								_callback.onComplete();
							}
							stopPlaying();
						}
					});
			_mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mediaPlayer) {

							// Set first so that the stopPlaying call below does a full teardown
							// instead of deferring again.
							_isPrepared = true;
							if (_isStop) {
								logMsg("mediaPlayer onperpared when isStop true");
								stopPlaying();
								return;
							}
							start(startPos, _callback);

						}
					});
			_mediaPlayer.setVolume(1, 1);
			
			if (_context != null) {
				requestAudioRequest(_context, streamType);
			}
			else {
				logErrorMsg("has not init");
			}
			
			_mediaPlayer.prepareAsync();
		} catch (IOException e) {
			logMsg("MediaPlayerLogic prepareAndStart", "prepare() failed");
		}
	}

	private void start(int startPos, CallBack callback) {
		if (_mediaPlayer == null) {
			return;
		}
		if (callback != null) {
			// onPrepared reaches the callback before the seek and start.
			callback.onPrepared();
		}
		_mediaPlayer.seekTo(startPos);
		_mediaPlayer.start();
		// The progress timer runs only when there is a callback to report to.
		if (callback != null) {
			_playTimer = new PlayTimer(callback);
			_playTimer.start();
		}
	}

	private synchronized void onPlaying(CallBack callBack) {
		if (_mediaPlayer == null) {
			logMsg("onPlaying mediaPlayer null");
			stopTimer();
			return;
		}
		// Ticks while paused or not yet playing are skipped silently, and the timer keeps running.
		if (!_mediaPlayer.isPlaying()) {
			return;
		}
		callBack.onPlaying(_mediaPlayer.getCurrentPosition(),
				_mediaPlayer.getDuration());
	}

	public synchronized void stopPlaying() {

		// Before preparation a stop can only be recorded; the player is released later, in
		// onPrepared.
		if (!_isPrepared) {
			logMsg("stopPlaying when _isPrePared false");
			_isStop = true;
			return;
		}

		stopTimer();

		if (_mediaPlayer == null) {
			return;
		}

		if (_mediaPlayer.isPlaying()) {
			_mediaPlayer.stop();
		}
		_mediaPlayer.release();
		
		abandonAudioFocus(_context);
		
		_isStop = false;
		_isPrepared = false;
		_mediaPlayer = null;
		_callback = null;
		_filePath = null;
	}

	public boolean isPlayingFile(String filePath) {
		return _filePath != null && _filePath.equals(filePath);
	}

	public boolean isPlaying() {
		return (_mediaPlayer != null) && (_mediaPlayer.isPlaying());
	}

	public int getPlayingPosition() {
		if (!isPlaying()) {
			return -1;
		}
		return _mediaPlayer.getCurrentPosition();
	}

	public synchronized void cancelPlaying() {

		// onCancel must come first, because a full stopPlaying sets _callback to null.
		if (_callback != null) {
			_callback.onCancel();
		}

		stopPlaying();
	}
	

	private void stopTimer() {
		if (_playTimer != null) {
			_playTimer.stop();
			_playTimer = null;
		}
	}


	/**
	 * Joins the arguments with a comma after each one: ("a","b") gives "a,b,".
	 */
	private static void logMsg(Object... objects) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objects.length; i++) {
			sb.append(objects[i].toString());
			sb.append(",");
		}
		SwitchLogger.d(TAG, sb.toString());
	}

	private static void logErrorMsg(Object... objects) {

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objects.length; i++) {
			sb.append(objects[i].toString());
			sb.append(",");
		}
		SwitchLogger.e(TAG, sb.toString());
	}

	private class PlayTimer {

		private Timer _timer;
		private CallBack _callBack;

		public PlayTimer(CallBack callback) {
			_callBack = callback;
			Looper myLooper = Looper.myLooper();
			if (myLooper == null) {
				Looper.loop();
			}
			// The handler belongs to the looper of the thread that builds the PlayTimer, so
			// onPlaying runs there and not on the Timer thread.
			_handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						onPlaying(_callBack);
					}
				};
			};
		}

		public void start() {

			logMsg("PlayTimer start");

			_timer = new Timer();
			// The task runs on the Timer's own thread, starting at once and repeating every 100
			// ms. It only posts message 1, so a 3 s clip yields about 30 onPlaying calls.
			_timer.schedule(new TimerTask() {

				@Override
				public void run() {
					_handler.obtainMessage(1).sendToTarget();

				}
			}, 0, 100);

		}
		
		private Handler _handler;

		public void stop() {
			logMsg("PlayTimer stop");
			// Cancelling stops future ticks, but messages already posted can still reach
			// onPlaying, which checks for a null player.
			_timer.cancel();
			_timer = null;
		}
	}
}

/*
 * Draws a recording progress bar that fills from the left toward _maxTime, plus a marker at
 * _standardTime while that time has not been passed. start runs a Timer whose ticks are posted
 * through _handler to the thread that built the view. The handler reports progress and redraws,
 * and once the maximum is reached it pauses and calls onMaxTime. pause stores the elapsed time;
 * start always resets first, so each run begins at zero.
 */
package com.obrabex.apps.guimiquan.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.obrabex.apps.guimiquan.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeMarkView extends View {
	
	public interface Callback{
		public void onProgress(long time);
		public void onMaxTime(long time);
	}
	
	private Timer _timer;
	private long _preStartTime = 0;
	private long _recordTime = 0;
	private int _standardTime;
	private int _maxTime;
	private Callback _callback;
	
	public TimeMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TimeMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TimeMarkView(Context context) {
		super(context);
	}
	
	public void init(int standardTime, int maxTime){
		// A standard time above the maximum is ignored, and the earlier values remain.
		if(standardTime > maxTime){
			return;
		}
		_standardTime = standardTime;
		_maxTime = maxTime;
	}
	
	public void setCallback(Callback callback){
		_callback = callback;
	}
	
	public void start(){
		if(_timer != null){
			return;
		}
		reset();
		invalidate();
		_preStartTime = System.currentTimeMillis();
		_timer = new Timer();
		// First tick after 200 ms, then every 50 ms; the TimerTask runs off the UI thread, so it
		// only posts the elapsed time.
		_timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				long time= System.currentTimeMillis() - _preStartTime;
				_handler.obtainMessage(0, time).sendToTarget();
			}
		}, 200L, 50L);
	}
	
	public void pause(){
		if(_timer != null){
			_timer.cancel();
			_timer = null;
		}
		// Without a running start, the stored record time is kept as it is.
		if(_preStartTime <= 0){
			return;
		}
		_recordTime = System.currentTimeMillis() - _preStartTime;
		_preStartTime = 0;
		invalidate();
	}
	
	public boolean isMatchStandardTime(){
		// Uses the time stored by the last pause, not the live time.
		return _recordTime >= _standardTime;
	}
	
	public long getRecordTime(){
		return _recordTime;
	}
	
	public void reset(){
		pause();
		_preStartTime = 0;
		_recordTime = 0;
		invalidate();
	}
	
	private Handler _handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Ticks still queued after pause are dropped, because pause clears _timer.
			if(_timer == null){
				return;
			}
			if(msg.what == 0){
				long time = (Long) msg.obj;
				if(_callback != null){
					_callback.onProgress(time);
				}
				if(time >= _maxTime){
					// The recorded time may be slightly above _maxTime, since it is measured when
					// pause runs; the callback gets _maxTime itself.
					pause();
					if(_callback != null){
						_callback.onMaxTime(_maxTime);
					}
				}else {
					invalidate();
				}
			}
		};
	};
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long time = _recordTime;
		if(_preStartTime != 0){
			time = System.currentTimeMillis() - _preStartTime;
		}
		if(time <= _standardTime){
			drawTimeStandard(canvas);
		}
		drawCurrentMoveIfNeed(time, canvas);
	}
	
	private void drawTimeStandard(Canvas canvas){
		float rate = (float)_standardTime / _maxTime;
		int width = 10;
		// A 10 px marker at the standard fraction of the width: standard 3000, max 10000 and width
		// 1000 give x from 300 to 310.
		int x = (int) (rate * getWidth());
		Rect rect = new Rect(x, 0, x + width, getHeight());
		Paint paint = new Paint();
		int colorId = getResources().getColor(R.color.gmq_footView);
		paint.setColor(colorId);
		canvas.drawRect(rect, paint);
	}
	
	private void drawCurrentMoveIfNeed(long time, Canvas canvas){
		// Clamped so the bar never goes past full width.
		if(time >= _maxTime){
			time = _maxTime;
		}
		double rate = (double)time / _maxTime;
		int x = (int) (getWidth() * rate);
		Rect rect = new Rect(0, 0, x, getHeight());
		Paint paint = new Paint();
		int colorId = getResources().getColor(R.color.gmq_footView);
		paint.setColor(colorId);
		canvas.drawRect(rect, paint);	
	}

}

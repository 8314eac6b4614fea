/*
 * Gallery that steps one advert at a time and scrolls on a timer. A swipe and a timer tick both
 * become a DPAD key press, so each moves exactly one item. The timer runs on its own thread and
 * posts a message to a Handler, which does the move on the thread that built the view. Touch
 * interception lets a drag of more than 20 pixels take over from child views.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

public class AdvertGallery extends Gallery{
    private long interval = 5000;
    private int width = 640;
    private int height = 335;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private MotionEvent motionEvent;
    
    public AdvertGallery(Context context, long interval, int width, int height) {
        super(context);
        this.interval = interval;
        this.width = width;
        this.height = height;
        this.setBackgroundColor(Color.WHITE);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size from the constructor is reapplied on every measure, overriding whatever layout
        // params the parent set.
        initSize();
    }
    
    public void initSize() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.setLayoutParams(layoutParams);
    }

    /**
     * A finger moving right (e2.x > e1.x) maps to DPAD_LEFT and shows the previous item. Any other
     * fling maps to DPAD_RIGHT.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode;
        if (isScrollingRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        
        return onKeyDown(keyCode, null); 
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = super.onInterceptTouchEvent(ev);
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Kept as a copy, since the framework reuses the event object it passes in.
            motionEvent = MotionEvent.obtain(ev);
            // Feeds the down event to the gallery's own touch handling too, so a later
            // interception finds the gesture already started.
            super.onTouchEvent(ev);
        } else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: a down at x=100 followed by a move to x=125 is 25 > 20, so the gesture is
            // intercepted. A move that stays within 20 on both axes is left to the children.
            if(Math.abs(ev.getX() - motionEvent.getX()) > 20.0f || 
               Math.abs(ev.getY() - motionEvent.getY()) > 20.0f) {
                intercept = true;
            }
        }
        
        return intercept;
    }
    

    private boolean isScrollingRight(MotionEvent e1, MotionEvent e2) {
        return (e2.getX() > e1.getX());
    } 
    
    /**
     * One advert or none never starts a timer.
     */
    public void startTimer(int advertSize) {
        if(advertSize > 1) {
            startTimer();
        }
    }
    
    public void startTimer() {
        // Cancelling first leaves at most one timer running after repeated calls.
        cancelTimer();
        
        timer = new Timer();
        timerTask = new TimerTask(){

            @Override
            public void run() {
                // 0x1001: auto-scroll message
                handler.sendEmptyMessage(0x1001);
            }
        };
        // The first tick comes after one interval, then one comes every interval. With the default
        // 5000 it fires at 5 s, 10 s and so on.
        timer.schedule(timerTask, interval, interval);
    }

    /**
     * Nulling the fields makes repeated calls harmless.
     */
    public void cancelTimer() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    
    /**
     * Bound to the constructing thread's looper, so the scroll calls below run there rather than
     * on the Timer thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0x1001:
                    AdvertGallery.this.onScroll(null, null, 1.0F, 0.0F);
                    // Moves to the next item the same way a leftward fling does.
                    AdvertGallery.this.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    break;
                
            }
        }

    };
}

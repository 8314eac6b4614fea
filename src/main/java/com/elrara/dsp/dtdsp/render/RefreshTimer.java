/*
 * Wraps a java.util.Timer that runs a repeating task at a fixed interval in seconds; a flag stops
 * the same timer from getting two tasks at once.
 */
package com.elrara.dsp.dtdsp.render;

import java.util.Timer;
import java.util.TimerTask;

class RefreshTimer {
    private boolean scheduled;

    private Timer timer;

    Runnable task;

    private TimerTask timerTask;


    public void scheduleTask(Runnable task, final int intervalSeconds) {
        this.task = task;
        if (intervalSeconds > 0 && timer == null) {
            timer = new Timer();
            startPeriodic(intervalSeconds);
        }
    }

    public void startPeriodic(int intervalSeconds) {
        if (timer != null && !scheduled) {
            timerTask = new RefreshTimerTask(this);
            scheduled = true;
            // Seconds become milliseconds for both the first delay and the period, so 30 gives
            // 30000.
            timer.schedule(timerTask, intervalSeconds * 1000, intervalSeconds * 1000);
        }
    }

    public void cancelTask() {
        if(timerTask!=null){
            scheduled = false;
            timerTask.cancel();
        }

    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // With the timer dropped, startPeriodic does nothing until scheduleTask creates a new
            // one.
            timer = null;
            scheduled = false;
        }
    }
}

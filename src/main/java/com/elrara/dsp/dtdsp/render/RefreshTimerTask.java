/*
 * Timer task that runs, on the timer's thread, whatever runnable the refresh timer currently
 * holds.
 */
package com.elrara.dsp.dtdsp.render;

import java.util.TimerTask;

/**
 * Runs the timer's current task on each tick of the refresh timer.
 */
class RefreshTimerTask extends TimerTask {
    final RefreshTimer owner;

    RefreshTimerTask(RefreshTimer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // task is read anew on every tick. Replacing owner.task changes what runs without
        // rescheduling, and a null task skips the tick.
        if (owner.task != null) {
            owner.task.run();
        }
    }
}

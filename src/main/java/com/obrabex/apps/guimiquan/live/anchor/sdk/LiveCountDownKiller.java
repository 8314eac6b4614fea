/*
 * Counts elapsed time in one-second steps, calls Killer.count on each step before the total and
 * calls Killer.kill once on reaching it. A background thread sleeps one second per loop and posts
 * message 1001. A Handler adds 1000 ms per message. Both are created in start, and the Handler is
 * bound to the calling thread's Looper, so start must run on a thread with a Looper. The volatile
 * isTimeToKill flag is shared by both threads and ends the posting loop.
 */
package com.obrabex.apps.guimiquan.live.anchor.sdk;

import android.os.Handler;
import android.os.Message;

public class LiveCountDownKiller {
    private Handler handler;
    private Thread countDownThread;
    private Killer killer;
    private long totalTime;
    private long elapsedTime;
    private volatile boolean isTimeToKill;

    public LiveCountDownKiller(long totalTime, Killer killer) {
        this.killer = killer;
        this.totalTime = totalTime;
    }

    public void start() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what != 1001) {
                    return;
                }
                // Ticks still queued after the total was reached are dropped. For example, with
                // totalTime 240000, ticks 1 to 239 report 1000 to 239000 through count, and tick
                // 240 calls kill.
                if (elapsedTime >= totalTime) {
                    return;
                }
                elapsedTime += 1000;
                if (elapsedTime >= totalTime) {
                    isTimeToKill = true;
                    if (killer != null) {
                        killer.kill();
                    }
                } else if (killer != null) {
                    killer.count(elapsedTime);
                }
            }
        };
        countDownThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isTimeToKill) {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(1001);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        countDownThread.start();
    }

    /**
     * Pending ticks are cleared first, then the flag ends the thread's loop after its current
     * sleep.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        isTimeToKill = true;
    }

    public interface Killer {
        void kill();
        void count(long time);
    }
}

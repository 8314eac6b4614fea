/*
 * Runs a HandlerThread whose Handler routes every message to a replaceable Callback, and can also
 * expose a Messenger over that Handler. The constructor stores its settings and starts the thread
 * at once. getHandler and getMessenger re-run the synchronized start check before they return.
 */
package ralraro.thread;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import ralraro.log.WnsLogger;

/**
 * 带Callback, 可选Messenger的HandlerThread封装
 * 
 */
public class HandlerThreadWrapper implements Handler.Callback {

    private HandlerThread thread;
    private int           priority     = Process.THREAD_PRIORITY_DEFAULT;
    private String        threadName;
    
    private Handler       handler;
    // use messenger to work?
    private boolean       withMessenger;
    private Messenger     messenger;
    // callback
    private Callback      callback;

    public HandlerThreadWrapper(String name, boolean withMessenger, int priority,
            Callback callbackRef) {
        this.setThreadName(name);
        this.setWithMessenger(withMessenger);

        this.setPriority(priority);
        this.setCallback(callbackRef);

        // Name and priority must already be set at this point, because the thread is created here
        // with them.
        ensureStarted();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // With no callback, the message is reported to the Handler as not handled.
        return callback != null ? callback.handleMessage(msg) : false;
    }

    protected synchronized void ensureStarted() {
        // Nothing is done while the thread is alive and a Handler exists, and also a Messenger
        // when one is wanted.
        if ( thread != null && thread.isAlive() && handler != null
                && !(withMessenger && messenger == null)) {
            return;
        }

        if ( thread == null ) {
            thread = new HandlerThread(getThreadName(), getPriority());
        }

        // A HandlerThread that has already ended cannot be started again. In that case the
        // exception is logged, and the earlier handler and messenger are kept.
        if ( !thread.isAlive() ) {
            try {
                thread.start();
            } catch ( IllegalThreadStateException ex ) {
                WnsLogger.error("HandlerThreadEx", "thread start", ex);
            }
        }

        if ( thread.isAlive() ) {
            // getLooper waits until the started thread has prepared its Looper.
            handler = new Handler(thread.getLooper(), this);
        }

        if ( withMessenger && handler != null ) {
            messenger = new Messenger(handler);
        }
    }

    public Handler getHandler() {
        ensureStarted();

        return handler;
    }

    public Messenger getMessenger() {
        ensureStarted();

        return messenger;
    }

    protected void setWithMessenger(boolean withMessenger) {
        this.withMessenger = withMessenger;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
        // A running thread is renamed at once, whereas a priority change only matters when the
        // thread is created.
        if ( thread != null && thread.isAlive() ) {
            thread.setName(threadName);
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    
    public Thread getThread() {
        return this.thread;
    }
}

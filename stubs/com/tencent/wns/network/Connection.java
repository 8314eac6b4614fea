// Stand-in for the WNS SDK's com.tencent.wns.network.Connection (not served by any registry): a transport with its own thread and message loop: posted messages reach the session's onEvent there, connect and sends run there, and received bytes go to the callback.
package com.tencent.wns.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import ralraro.session.Listener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class Connection {

    /** Socket error codes reported to onError. */
    public static final int ERR_CONNECT = 1, ERR_READ = 2, ERR_WRITE = 3;

    protected final ConnectionCallback callback;
    private HandlerThread thread;
    private volatile Handler handler;
    protected volatile String serverIp = "";
    protected volatile int serverPort;
    private final Set<Integer> sent = Collections.synchronizedSet(new HashSet<Integer>());

    protected Connection(ConnectionCallback callback) {
        this.callback = callback;
    }

    public abstract int getConnectionType();

    /** Opens the transport on the connection thread; false when it cannot be reached. */
    protected abstract boolean open(String host, int port, String proxyIp, int proxyPort, int timeout) throws Exception;

    /** Sends one packet on the connection thread. */
    protected abstract void write(byte[] packet) throws Exception;

    protected abstract void close();

    public synchronized boolean start() {
        if (thread != null) {
            return true;
        }
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        Looper looper = thread.getLooper();
        if (looper == null) {
            return false;
        }
        handler = new Handler(looper);
        handler.post(new Runnable() {
            public void run() {
                callback.getBusiData();
            }
        });
        return true;
    }

    public synchronized void stop() {
        if (thread == null) {
            return;
        }
        final HandlerThread t = thread;
        thread = null;
        handler.post(new Runnable() {
            public void run() {
                close();
                t.quit();
            }
        });
    }

    public boolean PostMessage(final int msgId, final Object data, final int arg, final Listener listener) {
        Handler h = handler;
        return h != null && h.post(new Runnable() {
            public void run() {
                listener.onEvent(msgId, data, arg);
            }
        });
    }

    public boolean connect(final String host, final int port, final String proxyIp, final int proxyPort, final int timeout,
            int flags) {
        Handler h = handler;
        return h != null && h.post(new Runnable() {
            public void run() {
                boolean ok;
                try {
                    serverIp = host;
                    serverPort = port;
                    ok = open(host, port, proxyIp, proxyPort, timeout);
                } catch (Exception e) {
                    ok = false;
                }
                callback.onConnectResult(ok, ok ? 0 : ERR_CONNECT);
            }
        });
    }

    public boolean SendData(final byte[] packet, final int seqNo, int sessionNo, int cmdType) {
        Handler h = handler;
        return h != null && h.post(new Runnable() {
            public void run() {
                if (!callback.canSend(seqNo)) {
                    return;
                }
                try {
                    write(packet);
                    sent.add(seqNo);
                    callback.onSent(seqNo);
                } catch (Exception e) {
                    callback.onError(ERR_WRITE);
                }
            }
        });
    }

    /** Delivers bytes read from the transport, on the connection thread. */
    protected void received(final byte[] data) {
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                public void run() {
                    callback.onRecv(data);
                }
            });
        }
    }

    /** Reports a broken transport, on the connection thread. */
    protected void broken(final int error) {
        Handler h = handler;
        if (h != null) {
            h.post(new Runnable() {
                public void run() {
                    close();
                    callback.onError(error);
                }
            });
        }
    }

    public void disconnect() {
        close();
        callback.onDisconnect();
    }

    public void wakeUp() {
    }

    public boolean isSendDone(int seqNo) {
        return sent.contains(seqNo);
    }

    public String getServerIP() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }
}

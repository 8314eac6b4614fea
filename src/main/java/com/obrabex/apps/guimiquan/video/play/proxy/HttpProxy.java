/*
 * Runs a local socket server that accepts connections on a background thread and hands each one to
 * a pluggable SocketProcesser. The constructor binds the server socket right away, start()
 * launches the accept loop, and getHost/getPort report the bound address so callers can point a
 * URL at it.
 */
package com.obrabex.apps.guimiquan.video.play.proxy;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HttpProxy {

    private ServerSocket serverSocket;
    private boolean shutDown;
    private Thread httpProxyThread;
    private SocketProcesser socketProcesser;

    public HttpProxy(String host, SocketProcesser socketProcesser) throws IOException {
        // Port 0 lets the system pick a free port, which getPort() reads back; backlog 1 asks for
        // a queue of one pending connection.
        init(host, 1, 0, socketProcesser);
    }

    public void init(String host, int backlog, int port, SocketProcesser socketProcesser) throws IOException {
        serverSocket = new ServerSocket(port, backlog, InetAddress.getByName(host));
        this.socketProcesser = socketProcesser;
    }

    public void start() {
        // Stops a second accept thread from being created, so repeated start() calls do nothing.
        if (httpProxyThread == null) {
            httpProxyThread = new Thread(new WaitRequestsRunnable());
            httpProxyThread.start();
            SwitchLogger.d("Video", "video proxy started|host:" + getHost() + "|port:" + getPort());
        }
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    private final class WaitRequestsRunnable implements Runnable {

        @Override
        public void run() {
            while (!shutDown) {
                try {
                    Socket socket = serverSocket.accept();
                    SwitchLogger.e("Video", "socket accepted*******************************************");
                    if (socketProcesser != null) {
                        socketProcesser.process(socket);
                    }
                } catch (IOException e) {
                    SwitchLogger.e("Video", "error when accepting socket");
                }
            }
        }

    }

    public static  interface SocketProcesser {

        void process(Socket socket);

    }

}

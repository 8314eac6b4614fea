// Stand-in for the WNS SDK's com.tencent.wns.network.TcpConnection (not served by any registry): a plain TCP socket to the access server; a reader thread hands what arrives to the session.
package com.tencent.wns.network;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection extends Connection {

    private volatile Socket socket;

    public TcpConnection(ConnectionCallback callback) {
        super(callback);
    }

    @Override
    public int getConnectionType() {
        return 1;
    }

    @Override
    protected boolean open(String host, int port, String proxyIp, int proxyPort, int timeout) throws Exception {
        final Socket s = new Socket();
        s.setTcpNoDelay(true);
        s.connect(new InetSocketAddress(host, port), timeout);
        socket = s;
        Thread reader = new Thread("TcpConnection.Reader") {
            @Override
            public void run() {
                byte[] buf = new byte[8192];
                try {
                    InputStream in = s.getInputStream();
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        byte[] data = new byte[n];
                        System.arraycopy(buf, 0, data, 0, n);
                        received(data);
                    }
                } catch (Exception e) {
                    // the socket was closed or broke
                }
                if (socket == s) {
                    broken(ERR_READ);
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    @Override
    protected void write(byte[] packet) throws Exception {
        Socket s = socket;
        if (s == null) {
            throw new IllegalStateException("not connected");
        }
        s.getOutputStream().write(packet);
        s.getOutputStream().flush();
    }

    @Override
    protected void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                // closing anyway
            }
        }
    }
}

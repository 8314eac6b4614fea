// Stand-in for the WNS SDK's com.tencent.wns.network.HttpConnection (not served by any registry): the HTTP transport: each packet is POSTed to the access server and the answer body is what was received.
package com.tencent.wns.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnection extends Connection {

    private volatile String base;
    private int timeout;

    public HttpConnection(ConnectionCallback callback) {
        super(callback);
    }

    @Override
    public int getConnectionType() {
        return 2;
    }

    @Override
    protected boolean open(String host, int port, String proxyIp, int proxyPort, int timeout) {
        this.base = "http://" + host + ":" + port + "/";
        this.timeout = timeout;
        return true;
    }

    @Override
    protected void write(byte[] packet) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(packet);
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        in.close();
        if (body.size() > 0) {
            received(body.toByteArray());
        }
    }

    @Override
    protected void close() {
    }
}

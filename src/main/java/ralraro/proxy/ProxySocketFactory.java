/*
 * Lets an Apache HttpClient run over WNS instead of TCP: connectSocket opens no network connection
 * and only marks the socket connected. Written bytes collect in a buffer. The first read after
 * writing sends the whole buffer through WnsHttpTransfer.exchange and replaces the input with the
 * reply bytes. Host, port and local address play no part.
 */
package ralraro.proxy;

import com.tencent.wns.client.inte.WnsService;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import ralraro.http.WnsHttpTransfer;

/**
 * Sockets for the HTTP client that go through WNS: what the client writes (its HTTP request) is
 * sent as one WNS request when it starts reading, and the server's raw HTTP answer is what it
 * reads. A connection can carry several requests one after another.
 */
public class ProxySocketFactory implements SocketFactory {

    private final WnsService service;

    public ProxySocketFactory(WnsService service) {
        this.service = service;
    }

    @Override
    public Socket createSocket() {
        return new WnsSocket(service);
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
            HttpParams params) {
        // A socket from elsewhere is replaced by a fresh WnsSocket instead of being used.
        WnsSocket s = sock instanceof WnsSocket ? (WnsSocket) sock : new WnsSocket(service);
        s.connected = true;
        return s;
    }

    @Override
    public boolean isSecure(Socket sock) {
        // Always false: no TLS is layered here, and the bytes are handed to WNS as written.
        return false;
    }

    static final class WnsSocket extends Socket {

        private final WnsService service;
        /**
         * Request bytes written since the last exchange; guarded by the socket's monitor.
         */
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        /**
         * The current reply; it starts empty, so a read before any write returns end of stream.
         */
        private ByteArrayInputStream answer = new ByteArrayInputStream(new byte[0]);
        volatile boolean connected;
        private volatile boolean closed;
        private int soTimeout;

        WnsSocket(WnsService service) {
            this.service = service;
        }

        /**
         * fill() decides when a request goes out: only once the last reply is fully read and
         * something is pending. For example, after writing a 200-byte request, the first read
         * sends it and returns the reply length. Later reads drain that reply, and once it is
         * empty with nothing pending, read returns -1.
         */
        private synchronized int fill() throws IOException {
            if (answer.available() > 0) {
                return answer.available();
            }
            if (pending.size() == 0) {
                return 0;
            }
            byte[] request = pending.toByteArray();
            pending.reset();
            // The exchange runs inside the lock, so writers on other threads wait until the reply
            // arrives; soTimeout is passed on as the exchange timeout.
            answer = new ByteArrayInputStream(WnsHttpTransfer.exchange(service, request, soTimeout));
            return answer.available();
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    return fill() > 0 ? answer.read() : -1;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    return fill() > 0 ? answer.read(b, off, len) : -1;
                }

                @Override
                public int available() {
                    // Counts only the bytes of the current reply and never starts an exchange.
                    return answer.available();
                }
            };
        }

        @Override
        public OutputStream getOutputStream() {
            return new OutputStream() {
                @Override
                public void write(int b) {
                    // Writes take the socket lock so they cannot interleave with fill() taking and
                    // resetting the buffer.
                    synchronized (WnsSocket.this) {
                        pending.write(b);
                    }
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    synchronized (WnsSocket.this) {
                        pending.write(b, off, len);
                    }
                }
            };
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public void close() {
            // Only sets the flag; the streams keep working and buffered bytes remain.
            closed = true;
        }

        @Override
        public void shutdownInput() {
        }

        @Override
        public void shutdownOutput() {
        }

        @Override
        public void setSoTimeout(int timeout) {
            soTimeout = timeout;
        }

        @Override
        public int getSoTimeout() {
            return soTimeout;
        }

        @Override
        public void setTcpNoDelay(boolean on) {
        }

        @Override
        public void setSoLinger(boolean on, int linger) {
        }

        @Override
        public void setKeepAlive(boolean on) {
        }

        @Override
        public int getSendBufferSize() {
            // Fixed sizes for callers that size their buffers from them.
            return 8192;
        }

        @Override
        public int getReceiveBufferSize() {
            return 8192;
        }
    }
}

// Stand-in for the WNS access server (which cannot be had): a plain server on loopback that speaks the
// client's frames. It answers the handshake and heartbeats, issues a wid and B2 ticket (ECDH-agreed key)
// on wnscloud.getwid, and hands every other command's business data to a handler whose bytes go back;
// a frame of an app the handler doesn't know (app id, and the key a new session sends) is refused.
package com.tencent.wns.standin;

import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.QmfUpstream;
import QMF_SERVICE.WnsCloudCmdGetB2Rsp;
import QMF_SERVICE.WnsCloudCmdGetWidReq;
import QMF_SERVICE.WnsCloudCmdGetWidRsp;
import QMF_SERVICE.WnsCmdHandShakeRsp;
import QMF_SERVICE.WnsIpInfo;

import com.qq.jce.wup.UniAttribute;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import ralraro.cipher.CryptoUtil;
import ralraro.compress.ZipCompressor;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import javax.crypto.KeyAgreement;

public class LoopbackWnsServer implements java.io.Closeable {

    /** Answers one business request: its command and data; the bytes returned go back as busiBuff. */
    public interface Handler {
        byte[] handle(String command, byte[] busiData) throws Exception;

        /** Whether the app is registered: its id, and its key ("" on frames that send none). */
        default boolean knows(int appId, String appKey) {
            return true;
        }
    }

    /** wnsCode of a refused frame: the app's registration is not valid. */
    public static final int REFUSED = 604;

    private static final byte[] MAGIC = {0x77, 0x6e, 0x73, 0x00};
    private static final byte[] DEFAULT_KEY = new byte[16];

    private final ServerSocket server;
    private final Handler handler;
    private final Map<String, byte[]> ticketKeys = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, Long> ticketUins = new ConcurrentHashMap<String, Long>();
    private final List<String> commands = new CopyOnWriteArrayList<String>();
    private final SecureRandom random = new SecureRandom();
    private volatile long nextWid = 10001;

    public LoopbackWnsServer(Handler handler) throws IOException {
        this.handler = handler;
        this.server = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
        Thread t = new Thread("LoopbackWnsServer") {
            @Override
            public void run() {
                acceptLoop();
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public String getHost() {
        return server.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The commands received so far, in order. */
    public List<String> getCommands() {
        return commands;
    }

    public void close() throws IOException {
        server.close();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread("LoopbackWnsServer.Conn") {
                    @Override
                    public void run() {
                        serve(s);
                    }
                };
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[8];
                in.readFully(head);
                int len = ByteBuffer.wrap(head, 4, 4).getInt();
                byte[] frame = new byte[len];
                System.arraycopy(head, 0, frame, 0, 8);
                in.readFully(frame, 8, len - 8);
                byte[] reply = onFrame(frame);
                if (reply != null) {
                    synchronized (out) {
                        out.write(reply);
                        out.flush();
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private byte[] onFrame(byte[] frame) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(frame);
        b.position(8);
        int command = b.get() & 0xFF;
        int flags = b.get() & 0xFF;
        int appId = b.getInt();
        b.getInt(); // protocol version
        b.getShort(); // client version
        byte[] ticket = new byte[b.getShort()];
        b.get(ticket);
        if (command == 2 || command == 3 || command == 4) {
            b.getInt();
        }
        if (command == 3 || command == 4) {
            b.getInt();
        }
        byte[] body = new byte[b.remaining()];
        b.get(body);

        int cryptType = flags & 3;
        byte[] key = keyFor(cryptType, ticket);
        byte[] plain = key == null ? body : CryptoUtil.decrypt(body, 0, body.length, key);
        QmfUpstream up = decode(new QmfUpstream(), plain);
        UniAttribute attrs = new UniAttribute();
        attrs.decode(up.extra);
        String cmd = (String) attrs.get("cmd");
        commands.add(cmd);
        byte[] busi = up.busiBuff;
        if ((flags & 8) != 0) {
            busi = new ZipCompressor().decompress(busi);
        }

        QmfDownstream down = new QmfDownstream();
        down.seq = up.seq;
        long uin = ticketUins.containsKey(key(ticket)) ? ticketUins.get(key(ticket)) : 0;
        String appKey = up.ua == null || up.ua.version == null ? "" : up.ua.version;
        if (!handler.knows(appId, appKey)) {
            down.wnsCode = REFUSED;
            down.errMsg = "unknown app " + appId;
        } else if ("wnscloud.handshake".equals(cmd)) {
            WnsCmdHandShakeRsp rsp = new WnsCmdHandShakeRsp();
            rsp.ipList = new ArrayList<WnsIpInfo>();
            rsp.redirectIpList = new ArrayList<WnsIpInfo>();
            rsp.clientinfo = "";
            down.busiBuff = encode(rsp);
        } else if ("wnscloud.getwid".equals(cmd)) {
            down.busiBuff = issueWid(decode(new WnsCloudCmdGetWidReq(), busi));
        } else if (cmd != null && cmd.startsWith("wnscloud.")) {
            down.busiBuff = new byte[0];
        } else {
            try {
                down.busiBuff = handler.handle(cmd, busi);
            } catch (Exception e) {
                down.wnsCode = 500;
                down.errMsg = String.valueOf(e.getMessage());
            }
        }
        if (command == 4) {
            return null;
        }
        return downstreamFrame(down, cryptType, ticket, key, uin);
    }

    private byte[] issueWid(WnsCloudCmdGetWidReq req) throws Exception {
        long wid = nextWid++;
        byte[] b2 = new byte[16];
        byte[] b2Key = new byte[16];
        random.nextBytes(b2);
        random.nextBytes(b2Key);
        ticketKeys.put(key(b2), b2Key);
        ticketUins.put(key(b2), wid);
        byte[] b2Rsp = encode(new WnsCloudCmdGetB2Rsp(b2, b2Key));
        WnsCloudCmdGetWidRsp rsp = new WnsCloudCmdGetWidRsp();
        rsp.wid = wid;
        if (req.clientPublicKey != null && req.clientPublicKey.length > 0) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
            gen.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = gen.generateKeyPair();
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(pair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(req.clientPublicKey)), true);
            rsp.serverPublicKey = pair.getPublic().getEncoded();
            rsp.encodedB2 = CryptoUtil.encrypt(b2Rsp, 0, b2Rsp.length, agreement.generateSecret());
        } else {
            rsp.encodedB2 = b2Rsp;
        }
        return encode(rsp);
    }

    private byte[] keyFor(int cryptType, byte[] ticket) {
        if (cryptType == 1) {
            return ticketKeys.get(key(ticket));
        }
        return cryptType == 2 ? DEFAULT_KEY : null;
    }

    private static String key(byte[] ticket) {
        StringBuilder sb = new StringBuilder();
        for (byte x : ticket) {
            sb.append(x).append(',');
        }
        return sb.toString();
    }

    /** magic, length, version 3, crypt, flags, 4 spare, uin/time (8), ticket, 4 spare, result, body. */
    private byte[] downstreamFrame(QmfDownstream down, int cryptType, byte[] ticket, byte[] key, long uin) {
        byte[] plain = encode(down);
        byte[] body = key == null ? plain : CryptoUtil.encrypt(plain, 0, plain.length, key);
        byte[] t = cryptType == 1 ? ticket : new byte[0];
        ByteBuffer b = ByteBuffer.allocate(28 + t.length + 8 + body.length);
        b.put(MAGIC);
        b.putInt(b.capacity());
        b.put((byte) 3);
        b.put((byte) cryptType);
        b.putInt(0);
        b.putInt(0);
        b.putLong(uin);
        b.putShort((short) t.length);
        b.put(t);
        b.putInt(0);
        b.putInt(down.wnsCode);
        b.put(body);
        return b.array();
    }

    private static byte[] encode(JceStruct s) {
        JceOutputStream out = new JceOutputStream();
        s.writeTo(out);
        return out.toByteArray();
    }

    private static <T extends JceStruct> T decode(T s, byte[] data) {
        s.readFrom(new JceInputStream(data));
        return s;
    }

    /** A raw HTTP/1.1 answer with this status and text body. */
    public static byte[] httpResponse(int status, String body) {
        byte[] content = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + " OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                + content.length + "\r\n\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(head.getBytes(), 0, head.length());
        out.write(content, 0, content.length);
        return out.toByteArray();
    }
}

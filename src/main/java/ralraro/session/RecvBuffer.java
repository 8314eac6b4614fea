/*
 * Rebuilds frames from a byte stream. Each feed appends the new bytes to any leftover bytes,
 * passes every complete frame to the filter in order, and keeps an incomplete tail for the next
 * call.
 */
package ralraro.session;

import ralraro.codec.ByteCodec;
import ralraro.request.Constants;

import java.io.ByteArrayOutputStream;

/**
 * Collects received bytes and cuts them into frames: each starts with the "wns\0" magic and its
 * total length (bytes 4 to 7); every whole frame goes to the filter.
 */
class RecvBuffer {

    private final PacketFilter filter;
    private final int maxSize;
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();

    RecvBuffer(PacketFilter filter, int maxSize) {
        this.filter = filter;
        this.maxSize = maxSize;
    }

    void reset() {
        pending = new ByteArrayOutputStream();
    }

    /**
     * Example: 20 bytes holding a 12-byte frame and then the 8-byte header of a 30-byte frame. The
     * first frame goes to the filter and pos becomes 12; 30 is more than the 8 bytes left, so
     * those 8 are kept. A null data array throws.
     */
    void feed(byte[] data) throws PacketException {
        pending.write(data, 0, data.length);
        byte[] buf = pending.toByteArray();
        int pos = 0;
        while (buf.length - pos >= 8) {
            for (int i = 0; i < 4; i++) {
                if (buf[pos + i] != Constants.MAGIC[i]) {
                    reset();
                    throw new PacketException("bad magic");
                }
            }
            int len = ByteCodec.readInt(buf, pos + 4);
            // A length under 8 cannot cover its own header, and one above maxSize is refused; in
            // both cases every buffered byte is dropped before the throw.
            if (len < 8 || len > maxSize) {
                reset();
                throw new PacketException("bad length " + len);
            }
            if (buf.length - pos < len) {
                break;
            }
            byte[] frame = new byte[len];
            System.arraycopy(buf, pos, frame, 0, len);
            pos += len;
            filter.handlePacket(frame);
        }
        // Only the bytes after the last whole frame are carried over, so a frame split across
        // reads is completed by the next feed.
        pending = new ByteArrayOutputStream();
        pending.write(buf, pos, buf.length - pos);
    }
}

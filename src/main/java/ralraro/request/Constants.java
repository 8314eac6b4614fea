/*
 * Besides the shared constants, each instance holds one frame's header values: command starts as
 * CMD_REQUEST, clientVersion as 1, userKey empty.
 */
package ralraro.request;

/**
 * The upstream frame header: magic "wns\0", total length, command, flags, app id, protocol and
 * client version, then an extra block (the B2 ticket) and the encrypted body.
 */
public class Constants {

    public static final byte[] MAGIC = {0x77, 0x6e, 0x73, 0x00};

    /** Header version the client writes; DownstreamParser reads versions 2 to 4. */
    public static final int protocolVersion = 3;

    /** Command: 3 a request that expects an answer (length and timeout follow), 4 one that does not. */
    public static final char CMD_REQUEST = 3, CMD_NO_RESPONSE = 4;

    /** Flag bits: the crypt type is in the low 2 bits; 8 marks a zlib-compressed body. */
    public static final int FLAG_COMPRESSED = 8;

    byte[] magic = MAGIC;
    char command = CMD_REQUEST;
    int flags;
    int appId;
    short clientVersion = 1;
    byte[] extra;
    byte[] body;
    int seq;
    String userKey = "";
    /**
     * Milliseconds the server is given to answer; it is sent with CMD_REQUEST frames.
     */
    int timeout;

    public int getTimeout() {
        return timeout;
    }
}

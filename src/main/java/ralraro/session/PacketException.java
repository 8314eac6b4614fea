/*
 * Thrown when received bytes cannot be cut into frames; the public field holds the same text as
 * the message.
 */
package ralraro.session;

/**
 * A received frame that cannot be read; errorCode is the server's route text when the frame
 * carried one, else a short reason.
 */
public class PacketException extends Exception {

    public final String errorCode;

    public PacketException(String errorCode) {
        super(errorCode);
        this.errorCode = errorCode;
    }
}

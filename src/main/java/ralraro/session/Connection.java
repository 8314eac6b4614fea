/*
 * Declares a session connection: connect with a millisecond timeout, check liveness, disconnect,
 * send data or framed packets, issue requests and set options.
 */
package ralraro.session;

import ralraro.request.BaseRequest;

public interface Connection {
    boolean connect(int timeoutMs);

    boolean isAlive();

    void disconnect();

    boolean sendData(long requestId, int payloadSize);

    boolean sendFrame(long requestId, int packetType, byte[] payload, byte flag, BaseRequest request);

    boolean request(int operation, String command, Object request);

    boolean setOption(int option, int value);
}

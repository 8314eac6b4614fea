/*
 * Implemented by a session so that its request queue can send or resend requests and report errors
 * through it.
 */
package ralraro.request;

/**
 * What a request queue asks of its session.
 */
public interface SendCallback {

    boolean isSendDone(int seqNo);

    /** Sends (or resends) a request through the session. */
    boolean sendRequest(BaseRequest request);

    int getSessionNo();

    void onError(int errorCode);
}

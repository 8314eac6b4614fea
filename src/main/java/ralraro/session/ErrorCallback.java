/*
 * Forwards only failures: onError hands the error type to the reporter's callback when one is set,
 * dropping the process id and message, while both response methods ignore what they receive.
 */
package ralraro.session;

import ralraro.request.RecvCallback;

class ErrorCallback implements RecvCallback {
    final HeartbeatReporter session;

    ErrorCallback(HeartbeatReporter session) {
        this.session = session;
    }

    @Override
    public void onBinaryResponse(long process, boolean bRedirect, byte[] requestMsg) {
    }

    @Override
    public void onError(long process, int errType, String msg) {
        if (session.callback != null) {
            session.callback.onError(errType);
        }
    }

    @Override
    public void onResponse(long pcsId, int retCode, Object wupRsp, boolean isRedirect) {
    }
}

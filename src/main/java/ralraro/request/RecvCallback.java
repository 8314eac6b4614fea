/*
 * Each default forwards to the next name in its chain. Overriding a later name therefore also
 * catches calls to earlier ones: overriding only onHandShakeRsp still sees results passed to
 * onResult. Overriding an early name stops the chain there, so later overrides in that chain are
 * not reached.
 */
package ralraro.request;

/**
 * Told the outcome of a request. Requests call onResult, onError and onRawData; the callbacks name
 * the same three outcomes in several ways (onSuccess/onResponse/onHandShakeRsp,
 * onFailure/onHandShakeFail, onBytes/onBinaryResponse/onHandShakeTimeout), so each name passes on to
 * the next and a callback overrides the one it uses.
 */
public interface RecvCallback {

    default void onResult(long id, int code, Object data, boolean flag) {
        onSuccess(id, code, data, flag);
    }

    default void onSuccess(long id, int code, Object data, boolean flag) {
        onResponse(id, code, data, flag);
    }

    default void onResponse(long id, int code, Object data, boolean flag) {
        onHandShakeRsp(id, code, data, flag);
    }

    default void onHandShakeRsp(long id, int code, Object data, boolean flag) {
    }

    default void onError(long id, int code, String msg) {
        onFailure(id, code, msg);
    }

    default void onFailure(long id, int code, String msg) {
        onHandShakeFail(id, code, msg);
    }

    default void onHandShakeFail(long id, int code, String msg) {
    }

    default void onRawData(long id, boolean flag, byte[] data) {
        onBytes(id, flag, data);
    }

    default void onBytes(long id, boolean flag, byte[] data) {
        onBinaryResponse(id, flag, data);
    }

    default void onBinaryResponse(long id, boolean flag, byte[] data) {
        onHandShakeTimeout(id, flag, data);
    }

    /**
     * Ends the raw-data chain; by default the bytes are dropped.
     */
    default void onHandShakeTimeout(long id, boolean flag, byte[] data) {
    }
}

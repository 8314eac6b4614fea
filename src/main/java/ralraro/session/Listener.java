/*
 * Callback contract receiving an event code, an accompanying object and an error code.
 */
package ralraro.session;

public interface Listener {
    void onEvent(int event, Object info, int error);
}

/*
 * A non-instantiable accessor that gives sessions the single HeartbeatReporter instance.
 */
package ralraro.session;

/**
 * The session manager as a session reports to it (connected, failed, broken, ready to send); it
 * is the HeartbeatReporter.
 */
final class PendingTask {

    /**
     * Private, so the class is used only through its static method.
     */
    private PendingTask() {
    }

    static HeartbeatReporter getInstance() {
        return HeartbeatReporter.getInstance();
    }
}

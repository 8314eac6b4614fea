/*
 * Holds a state value given at construction and applies it through changeState when run.
 */
package ralraro.session;

class StateChangeTask implements Runnable {

    final HeartbeatReporter session;

    final int state;

    StateChangeTask(HeartbeatReporter session, int state) {
        this.session = session;
        this.state = state;
    }

    public void run() {
        this.session.changeState(this.state);
    }
}

/*
 * Records the result of a speed test report. A successful reply marks the speed tester Done and an
 * error marks it NotDone. Raw byte replies are ignored.
 */
package ralraro.session;

import ralraro.probe.SpeedTester;
import ralraro.request.RecvCallback;

class ReportCallback implements RecvCallback {
    final HeartbeatReporter session;

    ReportCallback(HeartbeatReporter manager) {
        this.session = manager;
    }

    @Override
    public void onSuccess(long seq, int retcode, Object obj, boolean serverChange) {
        SpeedTester.getInstance().setTestState(SpeedTester.TestState.Done);
    }

    @Override
    public void onBytes(long seq, boolean retcode, byte[] bytes) {
    }

    @Override
    public void onError(long seq, int code, String msg) {
        SpeedTester.getInstance().setTestState(SpeedTester.TestState.NotDone);
    }
}

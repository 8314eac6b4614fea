/*
 * Handles the reply to a server address-list request. On success it passes the returned list, the
 * test key from the config helper and the request's sequence number to the speed tester. On error
 * it marks the speed test NotDone.
 */
package ralraro.session;

import ralraro.config.ConfigManager;
import ralraro.config.NetworkDefaults;
import ralraro.probe.SpeedTester;
import ralraro.request.RecvCallback;

import java.util.ArrayList;

class ListCallback implements RecvCallback {
    final HeartbeatReporter session;

    ListCallback(HeartbeatReporter manager) {
        session = manager;
    }

    @Override
    public void onSuccess(long seq, int retcode, Object obj, boolean serverChange) {
        if (obj != null) {
            NetworkDefaults bizhelper = ConfigManager.getInstance().getBizHelper();
            // Without a config helper there is no test key, so the list is dropped and the test
            // state is left as it was.
            if (bizhelper == null) {
                return;
            }

            ArrayList ipPortArray = (ArrayList) obj;
            SpeedTester.getInstance().submitTests(
                    seq, bizhelper.getTestKey(), ipPortArray);
        }
    }

    @Override
    public void onBytes(long seq, boolean retcode, byte[] bytes) {
    }

    @Override
    public void onError(long seq, int code, String msg) {
        SpeedTester.getInstance().setTestState(SpeedTester.TestState.NotDone);
    }
}

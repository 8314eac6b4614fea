/*
 * Checks that HeartbeatManager accepts or refuses a heartbeat by scene, according to the business
 * type set on WnsGlobal. It also checks that it throws when it has no strategy. Both tests change
 * process-wide singletons, so each step depends on the state left by the step before it.
 */
package ralraro.heartbeat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.tencent.wns.data.WnsConst;
import com.tencent.wns.service.WnsGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatStrategyTest {

    private static boolean send(int scene) {
        // the main looper is paused, so an accepted heartbeat is only queued, not run
        return HeartbeatManager.getInstance().sendHeartbeat((byte) scene, new Handler(Looper.getMainLooper()), null);
    }

    @Test
    public void businessTypeChoosesWhichHeartbeatsGoOut() {
        WnsGlobal.getInstance().setBusinessType(WnsConst.BusinessType.IM);
        // Under IM, scenes 5 and 6 are accepted and scene 9 is refused; under SIMPLE, 5 and 6 are
        // refused and 7 is accepted.
        assertTrue(send(5));
        assertTrue(send(6));
        assertFalse(send(9));

        WnsGlobal.getInstance().setBusinessType(WnsConst.BusinessType.SIMPLE);
        assertFalse(send(5));
        assertFalse(send(6));
        assertTrue(send(7));
    }

    @Test(expected = IllegalStateException.class)
    public void noStrategyRefusesToSend() {
        // With a null strategy, sendHeartbeat is expected to throw IllegalStateException before
        // anything is queued.
        HeartbeatManager.getInstance().setStrategy(null);
        try {
            send(1);
        } finally {
            // The finally block restores the passive strategy on the shared singleton even though
            // the exception ends the test, so later tests still have a strategy.
            HeartbeatManager.getInstance().setStrategy(HeartbeatStrategies.getPassiveStrategy());
        }
    }
}

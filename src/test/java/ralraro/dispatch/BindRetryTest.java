/*
 * Checks when WnsClientService.bind retries a bind request. ScriptedClient overrides
 * sendBindRequest so no service is contacted. Each call counts itself and answers synchronously
 * with the next sub code from its queue, so bind's result list is complete as soon as bind
 * returns.
 */
package ralraro.dispatch;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.ipc.RemoteCallback;
import com.tencent.wns.ipc.RemoteRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindRetryTest {

    /** Answers each bind with the next code instead of going to the service. */
    static class ScriptedClient extends WnsClientService {
        final ArrayDeque<Integer> answers;
        int sends;

        ScriptedClient(Integer... codes) {
            answers = new ArrayDeque<Integer>(Arrays.asList(codes));
            initWnsWithAppInfo(1, "1.0", "test", false);
        }

        @Override
        protected void sendBindRequest(RemoteRequest.BindRequest request, RemoteCallback.BaseCallback callback) {
            sends++;
            Bundle answer = new Bundle();
            // Each script needs a code for every send. An empty queue gives null, which cannot be
            // unboxed for putInt.
            answer.putInt("wnsSubCode", answers.poll());
            callback.onResponse(request, answer);
        }
    }

    private static List<Integer> bind(ScriptedClient client) {
        final List<Integer> results = new ArrayList<Integer>();
        client.bind("u1", new IWnsCallback.WnsBindCallback() {
            @Override
            public void onBindFinished(IWnsResult.IWnsBindResult result) {
                results.add(result.getWnsSubCode());
            }
        });
        return results;
    }

    @Test
    public void aRefusedBindIsRetriedOnce() {
        // 514 then 0: the first answer leads to one retry, and only the retry's 0 reaches the
        // callback.
        ScriptedClient recovers = new ScriptedClient(514, 0);
        assertEquals(Arrays.asList(0), bind(recovers));
        assertEquals(2, recovers.sends);

        // 515 twice: the retry is refused as well and 515 is reported. The trailing 0 is never
        // used because there is no second retry.
        ScriptedClient keepsRefusing = new ScriptedClient(515, 515, 0);
        assertEquals(Arrays.asList(515), bind(keepsRefusing));
        assertEquals(2, keepsRefusing.sends);
    }

    @Test
    public void aRejectedBindIsNotRetried() {
        // 536 is reported after a single send, and the queued 0 is never used.
        ScriptedClient client = new ScriptedClient(536, 0);
        assertEquals(Arrays.asList(536), bind(client));
        assertEquals(1, client.sends);
    }
}

/*
 * Turns the asynchronous WNS send into a blocking call: the callback stores its result and
 * releases a latch, and the caller waits on the latch before checking the code and returning the
 * buffer.
 */
package ralraro.http;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends one raw HTTP request through WNS (command "wns.http") and waits for the raw HTTP answer the
 * server hands back in the business buffer.
 */
public final class WnsHttpTransfer {

    public static final String COMMAND = "wns.http";

    private WnsHttpTransfer() {
    }

    public static byte[] exchange(WnsService service, byte[] request, int timeoutMs) throws IOException {
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous callback hand its result out; the latch makes the
        // write visible to the waiting thread.
        final IWnsResult.IWnsTransferResult[] result = new IWnsResult.IWnsTransferResult[1];
        // A zero or negative read timeout falls back to 60 s.
        int timeout = timeoutMs > 0 ? timeoutMs : 60 * 1000;
        service.sendRequest(COMMAND, timeout, request, new IWnsCallback.WnsTransferCallback() {
            @Override
            public void onTransferFinished(IWnsResult.IWnsTransferResult r) {
                result[0] = r;
                done.countDown();
            }
        });
        try {
            // The wait is 5 s longer than the timeout given to the service; e.g. 10000 ms gives a
            // 15000 ms wait.
            if (!done.await(timeout + 5000L, TimeUnit.MILLISECONDS)) {
                throw new IOException("wns http timeout");
            }
        } catch (InterruptedException e) {
            throw new IOException("wns http interrupted");
        }
        IWnsResult.IWnsTransferResult r = result[0];
        // A nonzero WNS code or a missing buffer becomes an IOException carrying both the code and
        // the message.
        if (r.getWnsCode() != 0 || r.getBusiBuffer() == null) {
            throw new IOException("wns http failed, wnsCode=" + r.getWnsCode() + ", msg=" + r.getErrMsg());
        }
        return r.getBusiBuffer();
    }
}

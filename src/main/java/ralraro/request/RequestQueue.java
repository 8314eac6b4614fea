/*
 * Requests are keyed by seqNo in insertion order, and all map access holds the queue's monitor.
 * Callbacks such as fail, handleResponse, push handling and resend run after the lock is released.
 * A request leaves the map only once (by answer, timeout, loss, removeSent or failAll), so this
 * class finishes it at most once. closed and blocked gate canSend but do not stop enqueueing.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.device.DownstreamParser;
import ralraro.log.WnsLogger;
import ralraro.push.BusinessPushManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The requests a session has taken and not yet finished, by sequence number. It builds their
 * frames, matches the server's frames to them (a frame for no request is a push), and fails them on
 * timeout or when the session ends.
 */
public class RequestQueue {

    private final SendCallback sendCallback;
    private final LinkedHashMap<Integer, BaseRequest> pending = new LinkedHashMap<Integer, BaseRequest>();
    private volatile boolean blocked;
    private volatile boolean closed;
    private volatile long sendTime;

    public RequestQueue(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public synchronized void enqueue(BaseRequest request) {
        // Queuing reopens a closed queue, so a new request after close() can be sent.
        closed = false;
        // A request with the same seqNo replaces the earlier one, which this queue then never
        // finishes.
        pending.put(request.getSeqNo(), request);
    }

    /** The queued request itself, or null when it has finished or failed meanwhile. */
    public synchronized BaseRequest findSlot(BaseRequest request) {
        return pending.get(request.getSeqNo());
    }

    public byte[] buildPacket(BaseRequest request) {
        // Only a TransferRequest can ask for compression; other requests are always packed
        // uncompressed.
        boolean compress = request instanceof TransferRequest && ((TransferRequest) request).isCompress();
        byte[] packet = request.toBytes(request.getSeqNo(), compress);
        if (packet != null) {
            // This is the queue's last build time; it does not set the request's own send time,
            // which timeouts use.
            sendTime = System.currentTimeMillis();
        }
        return packet;
    }

    public synchronized boolean canSend(int seqNo) {
        // False once an answer, timeout or failAll has removed the request.
        return !closed && !blocked && pending.containsKey(seqNo);
    }

    /** A sent request that expects no answer is done now; true when it was removed. */
    public boolean removeSent(int seqNo) {
        BaseRequest done;
        synchronized (this) {
            BaseRequest request = pending.get(seqNo);
            // Requests that expect an answer stay until the answer or a timeout removes them.
            if (request == null || request.isNeedResponse()) {
                return false;
            }
            done = pending.remove(seqNo);
        }
        return done != null;
    }

    /** Takes one whole frame from the server; false when it cannot be read. */
    public boolean handlePacket(byte[] packet) {
        DownstreamParser parser = new DownstreamParser();
        parser.setRawData(packet);
        QmfDownstream downstream = parser.parseDownstream();
        // Pings are consumed before the null check, so a ping that yields no downstream still
        // counts as read.
        if (parser.isPing()) {
            return true;
        }
        if (downstream == null) {
            WnsLogger.warn("RequestQueue", "unreadable downstream of " + packet.length + " bytes");
            return false;
        }
        BaseRequest request;
        synchronized (this) {
            // Removing under the lock lets the first frame with this seq win; a duplicate answer
            // finds nothing and goes down the no-request path.
            request = pending.remove(downstream.seq);
        }
        if (request == null) {
            // Only frames flagged as push reach BusinessPushManager; other frames for an unknown
            // seq are only logged but still return true.
            if (parser.isFlagPush()) {
                BusinessPushManager.getInstance().handleDownstream(downstream);
            } else {
                WnsLogger.warn("RequestQueue", "downstream for no request, seq=" + downstream.seq);
            }
            return true;
        }
        request.handleResponse(downstream);
        return true;
    }

    /** Raw frames are not sent from the receive side; only requests are. */
    public boolean sendPacket(boolean needEcdh, boolean compress, int packetType, byte[] payload) {
        // Always false, so callers cannot use it to send anything.
        return false;
    }

    /** Fails the sent requests whose time is up with 515; their number. */
    public int flushTimeouts() {
        long now = System.currentTimeMillis();
        List<BaseRequest> expired = new ArrayList<BaseRequest>();
        synchronized (this) {
            Iterator<BaseRequest> it = pending.values().iterator();
            while (it.hasNext()) {
                BaseRequest r = it.next();
                // Only requests with a send time are checked. For example, sent at 1000 with
                // timeout 60000, a request expires once now exceeds 61000.
                if (r.getSendTime() > 0 && now - r.getSendTime() > r.getTimeout()) {
                    // Removed through the iterator, and failed only after the lock is released.
                    it.remove();
                    expired.add(r);
                }
            }
        }
        for (BaseRequest r : expired) {
            r.fail(515, "request timeout");
        }
        return expired.size();
    }

    public void removeTimeout(int seqNo) {
        BaseRequest r;
        synchronized (this) {
            r = pending.remove(seqNo);
        }
        if (r != null) {
            r.fail(515, "request timeout");
        }
    }

    /** A lost frame: the request goes out once more through the session. */
    public void onPacketLost(int seqNo) {
        BaseRequest r;
        synchronized (this) {
            r = pending.remove(seqNo);
        }
        // The request is already out of the map when handed to sendRequest; if that returns false,
        // it fails with 530.
        if (r != null && !sendCallback.sendRequest(r)) {
            r.fail(530, "packet lost");
        }
    }

    public void failAll(int errCode, String errMsg) {
        List<BaseRequest> all;
        synchronized (this) {
            // Copying and then clearing under the lock means requests queued by the fail callbacks
            // are not failed as well.
            all = new ArrayList<BaseRequest>(pending.values());
            pending.clear();
        }
        for (BaseRequest r : all) {
            r.fail(errCode, errMsg);
        }
    }

    /** Resets the send state; the requests stay queued. */
    public void clear() {
        // Pending requests are neither cleared nor failed, and closed keeps its value.
        blocked = false;
        sendTime = 0L;
    }

    /** The transport is gone: nothing more is sent until a request is queued again. */
    public void close() {
        closed = true;
    }

    public synchronized boolean isEmpty() {
        return pending.isEmpty();
    }

    public synchronized int size() {
        return pending.size();
    }

    /** Ready to take more: open and not blocked. */
    public boolean isWaiting() {
        // Does not look at whether any requests are pending.
        return !closed && !blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}

/*
 * Decodes push packets and saves their push time under the "pushTime" key of the "wns_data"
 * preferences, the same value getPushTime reads back. Messages whose cmd has a registered handler
 * go to that handler. Each remaining message reaches the listener only if it is newer than the
 * previously saved time or is flagged to skip that check. The push is acknowledged through
 * `HeartbeatReporter` when nothing new arrived or the listener accepts the batch. If the listener
 * rejects it, the saved time is restored so those messages count as new again next time.
 */
package ralraro.push;

import PUSHAPI.Push;
import PUSHAPI.STMsg;

import QMF_PROTOCAL.QmfDownstream;

import android.content.SharedPreferences;
import android.text.TextUtils;

import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;
import ralraro.request.PushResponseAck;
import ralraro.session.HeartbeatReporter;

import com.tencent.base.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class BusinessPushManager implements DownstreamHandler {

    /**
     * The instance is created eagerly when the class loads, so every caller shares the one handler
     * table and push time.
     */
    private static BusinessPushManager INSTANCE = new BusinessPushManager();

    public static BusinessPushManager getInstance() {
        return INSTANCE;
    }

    PushListener listener = null;

    private long pushTime = 0;

    /**
     * Maps a message cmd string to an `STMsgHandler`. Only "wns.logupload" is registered, in the
     * constructor.
     */
    private ConcurrentHashMap handlers = new ConcurrentHashMap();

    BusinessPushManager() {
        handlers.put("wns.logupload", LogUploadPushHandler.getInstance());
    }

    @Override
    public synchronized boolean handleDownstream(QmfDownstream push) {
        try {
            if (push == null) {
                WnsLogger.info("BusinessPush", "Push's content is null");
                return false;
            }
            if (null == push.payload) {
                return false;
            }

            Push pushReq = (Push) WupCodec.decodeWup(Push.class, push.payload);

            if (null == pushReq) {
                WnsLogger.error("BusinessPush", "Push null");
                return false;
            }

            pushTime = pushReq.pushTime;
            {
                SharedPreferences settings = Global.getContext().getSharedPreferences(
                        "wns_data", 0);
                long currentPushTime = settings.getLong("pushTime", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("pushTime", pushTime);
                editor.commit();
                // With no listener, the new push time stays saved, but no message is delivered and
                // no ack is sent.
                if (listener != null) {
                    ArrayList msgList = new ArrayList();
                    boolean isUpToDate = true;
                    Iterator iterator = pushReq.msgs.iterator();
                    while (iterator.hasNext()) {
                        STMsg msg = (STMsg) iterator.next();
                        if (!TextUtils.isEmpty(msg.cmd)) {
                            // Messages taken by a handler are not added to the list and leave
                            // isUpToDate untouched, so a push made only of handled messages is
                            // acknowledged without calling the listener.
                            STMsgHandler handler = (STMsgHandler) handlers.get(msg.cmd);
                            if (handler != null) {
                                handler.handleSTMsg(msg, push.accountId);
                                continue;
                            }
                        }
                        // Bit 0 of flags forces delivery. For example, with 100 saved, messages
                        // with addTime 90 and 120 give a list holding only the 120 message, unless
                        // the 90 one has this bit set.
                        boolean ignoreDeduplication = (msg.flags & 0x1) != 0;
                        if (ignoreDeduplication || currentPushTime < msg.addTime) {
                            WnsLogger.info("BusinessPush", "AddTime = " + msg.addTime + ", ignoreDeduplication = " + ignoreDeduplication);
                            msgList.add(msg);
                            isUpToDate = false;
                        }
                    }
                    // Short-circuit: the listener is called only when there is at least one new
                    // message.
                    if (isUpToDate || listener.onPushReceived(push.accountId, msgList)) {
                        HeartbeatReporter.getInstance().sendPushAck(push.accountId,
                                new PushResponseAck.AckData(pushReq.pushTime, pushReq.mark), pushReq.extra);
                        return false;
                    } else {
                        // On rejection, both the field and the stored preference go back to the
                        // earlier time. In the example above, that is 100.
                        pushTime = currentPushTime;
                        editor.putLong("pushTime", currentPushTime);
                        editor.commit();
                        return false;
                    }
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            WnsLogger.error("BusinessPush", "handlePush fail", e);
        }
        return false;
    }

    /**
     * 设置推送监听器
     *
     * @param l
     */
    public void setListener(PushListener l) {
        listener = l;
    }

    public long getPushTime() {
        WnsLogger.info("BusinessPush", "getPushTime pushTime = "+pushTime);
        // Zero means no time is known yet, so the method falls back to the stored value. If that
        // is also 0, the preferences are read again on the next call.
        if (0 == pushTime) {
            SharedPreferences settings = Global.getContext().getSharedPreferences(
                    "wns_data", 0);
            pushTime = settings.getLong("pushTime", 0);

        }

        return pushTime;
    }
}

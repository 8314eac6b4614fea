/*
 * Turns a log-upload request into a listener callback. The request is decoded either from the
 * payload of a whole downstream packet or from the data of a push message routed by
 * `BusinessPushManager`. The decoded request goes to the listener along with an account id, or
 * with the ticket the caller supplied. If no listener is set, the request is decoded and then
 * dropped.
 */
package ralraro.push;

import PUSHAPI.STMsg;

import QMF_LOG.WnsCmdLogUploadReq;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;

public class LogUploadPushHandler implements DownstreamHandler, STMsgHandler {
	private static final String TAG = "ralraro.j.e";
	private static LogUploadPushHandler INSTANCE = new LogUploadPushHandler();

	LogUploadListener listener = null;

	private LogUploadPushHandler() {

	}

	public static LogUploadPushHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns false even after a successful decode and delivery.
	 */
	@Override
	public boolean handleDownstream(QmfDownstream downstream) {
		if (downstream == null) {
			return false;
		}

		WnsCmdLogUploadReq logUploadReq = (WnsCmdLogUploadReq) WupCodec
				.decodeWup(WnsCmdLogUploadReq.class, downstream.payload);
		if (null == logUploadReq) {
			WnsLogger.error(TAG, "WnsCmdLogUploadReq == null");
			return false;
		}

		if (listener != null) {
			listener.onLogUploadRequest(downstream.accountId, logUploadReq);
		}
		return false;
	}

	/**
	 * 设置推送监听器
	 *
	 * @param l
	 */
	public void setListener(LogUploadListener l) {
		listener = l;
	}

	@Override
	public boolean handleSTMsg(STMsg msg, Long tTicket) {
		WnsLogger.debug(TAG, "handleSTMsg upload log.");

		if (msg == null) {
			return false;
		}

		WnsCmdLogUploadReq logUploadReq = (WnsCmdLogUploadReq) WupCodec.decodeWup(
				WnsCmdLogUploadReq.class, msg.data);
		if (null == logUploadReq) {
			WnsLogger.error(TAG, "WnsCmdLogUploadReq == null");
			return false;
		}

		if (listener != null) {
			listener.onLogUploadRequest(tTicket, logUploadReq);
		}
		// True means the message decoded, whether or not a listener was set.
		return true;
	}
}

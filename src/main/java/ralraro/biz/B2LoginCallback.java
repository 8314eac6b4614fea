/*
 * Handles the reply to a B2 ticket request: success stores the ticket and wakes the thread waiting
 * in BizServant.ensureLogin, failure wakes it too, and error 2103 also stamps the time used to
 * delay the next request.
 */
package ralraro.biz;

import com.tencent.wns.data.B2Ticket;

import ralraro.b2.B2Session;
import ralraro.log.WnsLogger;
import ralraro.request.RecvCallback;

class B2LoginCallback implements RecvCallback {

	final BizServant owner;

	B2LoginCallback(BizServant owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onSuccess(long uin, int retCode, Object data, boolean reachOnce) {
	    owner.setUin(uin);

	    B2Ticket ticket = (B2Ticket) data;
	    // Saved before onB2LoginEnd so the woken ensureLogin finds a valid ticket when it checks
	    // again.
	    B2Session.saveB2Ticket(uin, ticket, true);

	    owner.onB2LoginEnd(retCode);
	    owner.wnsService.saveServants();
	}

	@Override
	public void onFailure(long sessionID, int errorCode, String errMsg) {
		// 记录 2103 错误的时间，用于推迟下次 B2 申请
		if (errorCode == 2103) {
			owner.lastErrorTime = System.currentTimeMillis();
			WnsLogger.error(owner.logTag, "set " + owner.lastErrorTime);
		}
		owner.onB2LoginEnd(errorCode);
	}

	@Override
	public void onRawData(long sessionID, boolean abortFlag, byte[] rawData) {}
}

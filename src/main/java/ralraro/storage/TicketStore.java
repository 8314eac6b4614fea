/*
 * Defines the B2 ticket storage contract, keyed by uin and login type, for fetch, save and delete.
 */
package ralraro.storage;

import com.tencent.wns.data.B2Ticket;

public abstract class TicketStore {

	public TicketStore() {
	}

	public abstract B2Ticket getB2Ticket(String uin, int loginType);

	public abstract boolean saveB2Ticket(String uin, B2Ticket ticket, int loginType);

	public abstract boolean deleteB2Ticket(String uin, int loginType);
}

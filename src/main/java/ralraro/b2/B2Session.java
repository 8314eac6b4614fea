/*
 * Holds per-uin tickets in two process-wide concurrent maps. current is filled from the ticket
 * store on the first miss and replaced by saveB2Ticket, which moves the replaced ticket into
 * previous. getA2Ticket and hasValidB2 both read through getB2Ticket, so either may trigger the
 * store lookup. clear drops both memory entries but leaves the stored copy, so a later getB2Ticket
 * reloads it.
 */
package ralraro.b2;

import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The B2 tickets of the accounts (by uin): the current one and the one it replaced (frames
 * encrypted under the old key can still arrive), kept in memory and, when asked, in the ticket
 * store.
 */
public final class B2Session {

    private static final ConcurrentHashMap<Long, B2Ticket> current = new ConcurrentHashMap<Long, B2Ticket>();
    private static final ConcurrentHashMap<Long, B2Ticket> previous = new ConcurrentHashMap<Long, B2Ticket>();

    private B2Session() {
    }

    public static B2Ticket getB2Ticket(long uin) {
        B2Ticket t = current.get(uin);
        // A uin of 0 or below never reaches the store. A miss or a store failure is not
        // remembered, so the store is asked again on the next call.
        if (t == null && uin > 0) {
            try {
                t = TicketStoreProvider.getStore().getB2Ticket(String.valueOf(uin), 0);
            } catch (RuntimeException e) {
                t = null;
            }
            if (t != null) {
                current.put(uin, t);
            }
        }
        return t;
    }

    public static B2Ticket getOldB2Ticket(long uin) {
        return previous.get(uin);
    }

    /** The A2 key is the B2 ticket's key here: the login and session keys are one. */
    public static A2Ticket getA2Ticket(long uin) {
        B2Ticket t = getB2Ticket(uin);
        // A new A2Ticket is built on every call, from the key of the current ticket.
        return t == null ? null : new A2Ticket(t.getKey());
    }

    public static void saveB2Ticket(long uin, B2Ticket ticket, boolean persist) {
        if (ticket == null) {
            return;
        }
        // put returns the ticket it replaced. Saving T1 then T2 leaves current T2 and previous T1;
        // a third save of T3 makes previous T2, so only one older ticket is kept.
        B2Ticket old = current.put(uin, ticket);
        if (old != null) {
            previous.put(uin, old);
        }
        if (persist && uin > 0) {
            try {
                TicketStoreProvider.getStore().saveB2Ticket(String.valueOf(uin), ticket, 0);
            } catch (RuntimeException e) {
                // kept in memory even when the store fails
            }
        }
    }

    /** Whether the account has a usable B2 ticket (ticket and key present). */
    public static boolean hasValidB2(String account, long uin) {
        B2Ticket t = getB2Ticket(uin);
        // The account argument is not used here. A usable ticket needs a non-empty ticket array
        // and a non-null key; the key's length is not checked.
        return t != null && t.getTicket() != null && t.getTicket().length > 0 && t.getKey() != null;
    }

    public static void clear(long uin) {
        current.remove(uin);
        previous.remove(uin);
    }
}

/*
 * Every public method synchronizes on the pool, so the free lists and the leased counters always
 * change together. Free entries are kept per route in a list used as a stack: lease() takes the
 * most recently released one first and discards dead ones on the way. Growth is limited twice:
 * leased plus idle entries against maxTotal, and the route's leased entries against maxPerRoute.
 */
package ralraro.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A pool of connections by route: lease() hands out a free live entry of the route or makes a new
 * one while the route and the pool are under their limits (else null); release() takes it back.
 */
public abstract class AbstractConnPool {

    private final ConnectionFactory factory;
    private final Map<Object, List<PoolEntry>> available = new HashMap<Object, List<PoolEntry>>();
    /**
     * Entries of each route that are currently out; markLeased keeps each count at zero or above.
     */
    private final Map<Object, Integer> leasedPerRoute = new HashMap<Object, Integer>();
    private int leased;
    private int maxPerRoute;
    private int maxTotal;

    protected AbstractConnPool(ConnectionFactory factory, int maxPerRoute, int maxTotal) {
        this.factory = factory;
        this.maxPerRoute = maxPerRoute;
        this.maxTotal = maxTotal;
    }

    protected abstract PoolEntry createEntry(Object route, Object conn);

    public synchronized PoolEntry lease(Object route) {
        List<PoolEntry> free = available.get(route);
        long now = System.currentTimeMillis();
        while (free != null && !free.isEmpty()) {
            // Taking from the end reuses the last released connection first.
            PoolEntry e = free.remove(free.size() - 1);
            // Dead entries are closed and not put back, which also lowers the idle count used
            // below.
            if (e.isExpired(now) || e.isClosed()) {
                e.closeConnection();
                continue;
            }
            markLeased(route, 1);
            return e;
        }
        int onRoute = leasedPerRoute.containsKey(route) ? leasedPerRoute.get(route) : 0;
        // Idle entries of other routes count against the total. For example, with maxTotal 4, 1
        // leased and 3 idle on other routes, 1 + 3 >= 4 and null is returned.
        if (onRoute >= maxPerRoute || leased + idleCount() >= maxTotal) {
            return null;
        }
        // The factory runs while the pool lock is held, so other lease and release calls wait
        // until the connection is made.
        PoolEntry e = createEntry(route, factory.createConnection(route));
        markLeased(route, 1);
        return e;
    }

    public synchronized void release(PoolEntry entry, boolean reusable) {
        // The count drops even for an entry this pool never leased; markLeased clamps at zero.
        markLeased(entry.getRoute(), -1);
        // A closed connection is dropped even when the caller marks it reusable.
        if (reusable && !entry.isClosed()) {
            List<PoolEntry> free = available.get(entry.getRoute());
            if (free == null) {
                free = new ArrayList<PoolEntry>();
                available.put(entry.getRoute(), free);
            }
            free.add(entry);
        } else {
            entry.closeConnection();
        }
    }

    /** Closes the free entries that have expired. */
    public synchronized void closeExpired() {
        long now = System.currentTimeMillis();
        for (List<PoolEntry> free : available.values()) {
            Iterator<PoolEntry> it = free.iterator();
            while (it.hasNext()) {
                PoolEntry e = it.next();
                // Leased entries are not checked here; lease() discards an expired one after it
                // comes back.
                if (e.isExpired(now)) {
                    e.closeConnection();
                    it.remove();
                }
            }
        }
    }

    private void markLeased(Object route, int delta) {
        int onRoute = leasedPerRoute.containsKey(route) ? leasedPerRoute.get(route) : 0;
        // Clamping keeps an extra release from driving either count negative; the route key stays
        // in the map with 0.
        leasedPerRoute.put(route, Math.max(0, onRoute + delta));
        leased = Math.max(0, leased + delta);
    }

    private int idleCount() {
        int n = 0;
        for (List<PoolEntry> free : available.values()) {
            n += free.size();
        }
        return n;
    }

    /**
     * New limits only affect later leases; entries already out or idle are kept.
     */
    public synchronized void setMaxTotal(int maxTotal) {
        this.maxTotal = maxTotal;
    }

    public synchronized void setDefaultMaxPerRoute(int maxPerRoute) {
        this.maxPerRoute = maxPerRoute;
    }
}

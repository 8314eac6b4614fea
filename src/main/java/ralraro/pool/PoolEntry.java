/*
 * Holds a fixed connection record. The pool decides reuse from isExpired together with the
 * subclass's isClosed, and disposes of the connection through closeConnection.
 */
package ralraro.pool;

import java.util.concurrent.TimeUnit;

/**
 * A pooled connection with its route, its id and when it expires (ttl from creation; 0 or less
 * means it never does).
 */
public abstract class PoolEntry {

    private final String id;
    private final Object route;
    private final Object connection;
    private final long expiry;

    public PoolEntry(String id, Object route, Object connection, long ttl, TimeUnit timeUnit) {
        this.id = id;
        this.route = route;
        this.connection = connection;
        // The deadline is fixed at construction. For example, ttl 30 seconds created at time T
        // expires at T+30000 ms. A ttl of zero gives Long.MAX_VALUE, so now >= expiry never holds.
        this.expiry = ttl > 0 ? System.currentTimeMillis() + timeUnit.toMillis(ttl) : Long.MAX_VALUE;
    }

    public String getId() {
        return id;
    }

    public Object getRoute() {
        return route;
    }

    public Object getConnection() {
        return connection;
    }

    public boolean isExpired(long now) {
        return now >= expiry;
    }

    public abstract boolean isClosed();

    public abstract void closeConnection();
}

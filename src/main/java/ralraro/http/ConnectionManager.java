/*
 * Subclass of the Apache thread-safe connection manager that passes the scheme registry and
 * connection time to live through, and adds a helper that waits on a pending connection future.
 */
package ralraro.http;

import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The client's own connection manager: the library's thread-safe manager with a connection time
 * to live, whose pending requests can be waited on with a timeout.
 */
public class ConnectionManager extends ThreadSafeClientConnManager {

    public ConnectionManager(SchemeRegistry registry, long timeout, TimeUnit timeUnit) {
        super(registry, timeout, timeUnit);
    }

    /** The connection a pending request brings, or null when it fails or takes longer than the timeout. */
    public ManagedClientConnection getConnection(Future future, long timeout, TimeUnit unit) {
        try {
            // A timeout of zero or less waits without limit.
            return (ManagedClientConnection) (timeout > 0 ? future.get(timeout, unit) : future.get());
        } catch (Exception e) {
            // Any failure, whether timeout, interruption or an error inside the future, cancels
            // the request with interruption and yields null instead of throwing.
            future.cancel(true);
            return null;
        }
    }
}

/*
 * Connection pool keyed by HttpRoute: the base AbstractConnPool calls the Object-typed hooks,
 * which cast and forward to typed versions that build DefaultClientConnection objects and wrap
 * them as PooledConnection entries carrying this pool's ttl and time unit.
 */
package ralraro.http;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.conn.DefaultClientConnection;

import ralraro.pool.AbstractConnPool;
import ralraro.pool.ConnectionFactory;
import ralraro.pool.PoolEntry;

class RouteConnectionPool extends AbstractConnPool {

	/**
	 * Static, so entry ids are unique across every pool in the process; the first id is "0".
	 */
	private static AtomicLong neId = new AtomicLong();

	private final Log log;

	private final long ttl;

	private final TimeUnit timeUnit;

	public RouteConnectionPool(final Log log,
			final int maxConnPerRoute, final int maxTotalConn, final long ttl,
			final TimeUnit timeUnit) {
		super(new DefaultConnectionFactory(), maxConnPerRoute, maxTotalConn);
		this.log = log;
		this.ttl = ttl;
		this.timeUnit = timeUnit;
	}

	@Override
	protected PoolEntry createEntry(final Object route, final Object conn) {
		// A route or connection of another type makes this cast throw ClassCastException.
		return createEntry((HttpRoute) route, (OperatedClientConnection) conn);
	}

	protected PooledConnection createEntry(final HttpRoute route,
			final OperatedClientConnection conn) {
		final String id = Long.toString(neId.getAndIncrement());
		return new PooledConnection(this.log, id, route, conn, this.ttl,
				this.timeUnit);
	}

	static class DefaultConnectionFactory implements
			ConnectionFactory {

		@Override
		public Object createConnection(final Object route) {
			return createConnection((HttpRoute) route);
		}

		public OperatedClientConnection createConnection(
				final HttpRoute route) {
			// Returned not yet opened, and built the same way for any route.
			return new DefaultClientConnection();
		}
	}

}

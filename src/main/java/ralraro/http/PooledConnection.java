/*
 * Pool entry wrapping an OperatedClientConnection for one HttpRoute, plus a RouteTracker that
 * records how far the connection has been set up along that route. Open and close checks go
 * straight to the wrapped connection.
 */
package ralraro.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.RouteTracker;

import ralraro.pool.PoolEntry;

class PooledConnection extends PoolEntry {

	HttpRoute route;
	
	private RouteTracker tracker;

	public PooledConnection(final Log log, final String id, final HttpRoute route,
			final OperatedClientConnection conn, final long ttl, final TimeUnit timeUnit) {
		super(id, route, conn, ttl, timeUnit);
		this.route = route;
		this.tracker = new RouteTracker(route);
	}
	
	@Override
	public boolean isExpired(long now) {
		return super.isExpired(now);
	}

	RouteTracker getTracker() {
		return this.tracker;
	}
	
	/**
	 * Replaces the tracker with a fresh one for the same route, discarding any recorded progress.
	 */
	public void resetTracker() {
		this.tracker = new RouteTracker(this.route);
	}
	
	HttpRoute getTrackedRoute() {
		return this.tracker.toRoute();
	}
	
	@Override
	public boolean isClosed() {
		final OperatedClientConnection conn = (OperatedClientConnection) getConnection();
		return !conn.isOpen();
	}

	@Override
	public void closeConnection() {
		// An IOException on close is swallowed, so closing never fails for the caller.
		final OperatedClientConnection conn = (OperatedClientConnection) getConnection();
		try {
			conn.close();
		} catch (IOException ignore) {
		}
	}

}

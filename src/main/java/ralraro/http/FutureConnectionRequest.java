/*
 * Adapts a pending Future to HttpClient's ClientConnectionRequest. Aborting cancels the future,
 * and getConnection hands the future and timeout to the ConnectionManager, which returns the
 * connection.
 */
package ralraro.http;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.ManagedClientConnection;

class FutureConnectionRequest implements ClientConnectionRequest {

  final ConnectionManager connectionManager;
  final Future future;

  FutureConnectionRequest(final ConnectionManager manager, final Future future) {
    connectionManager = manager;
    this.future = future;
  }

  public void abortRequest() {
    // Passing true lets cancel interrupt a thread that is already running the task.
    future.cancel(true);
  }

  public ManagedClientConnection getConnection(final long timeout, final TimeUnit tunit) {
    return connectionManager.getConnection(future, timeout, tunit);
  }

}

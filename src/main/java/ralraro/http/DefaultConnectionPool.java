/*
 * Implements ConnectionPool with an empty body and adds no state of its own.
 */
package ralraro.http;

public class DefaultConnectionPool implements ConnectionPool {

	
}

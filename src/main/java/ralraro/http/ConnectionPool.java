package ralraro.http;

/**
 * Marks a connection pool of the client's HTTP stack.
 */
public interface ConnectionPool {
}

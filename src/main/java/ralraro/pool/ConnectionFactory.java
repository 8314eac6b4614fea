/*
 * The pool calls createConnection under its lock and wraps the result with createEntry.
 */
package ralraro.pool;

/**
 * Makes a new connection for a route when the pool has none to reuse.
 */
public interface ConnectionFactory {
    Object createConnection(Object route);
}

/*
 * Abstract storage for ProxyEndpoint entries, offering insertion, lookup by example with a limit,
 * an emptiness check and bulk retrieval.
 */
package ralraro.session;

public abstract class Store {
    public abstract boolean insert(ProxyEndpoint proxy);
    public abstract ProxyEndpoint[] query(ProxyEndpoint proxy, int limits);
    public abstract boolean isEmpty();
    public abstract ProxyEndpoint[] getAll(boolean background);
}

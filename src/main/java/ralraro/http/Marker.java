/*
 * Empty interface with no methods; it adds no behavior to implementers.
 */
package ralraro.http;

public interface Marker {
}

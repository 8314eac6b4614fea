/*
 * Unchecked IllegalStateException subtype that adds no fields or methods.
 */
package ralraro.http;

public class ClientStateException extends IllegalStateException {
}

/*
 * Singleton holder whose create step returns a new CachedRequestStreamHandler.
 */
package ralraro.http;

import com.tencent.base.util.Singleton;

final class RequestStreamHandlerHolder extends Singleton {
  @Override
  protected Object create() {
    return createHandler();
  }

  /**
   * Narrower return type lets create hand back the handler directly.
   */
  protected CachedRequestStreamHandler createHandler() {
    return new CachedRequestStreamHandler();
  }
}

/*
 * URL stream handler that opens every URL as a UrlAsyncHttpConnection. getInstance returns
 * whatever the RequestStreamHandlerHolder yields, and that holder's create step builds the
 * handler.
 */
package ralraro.http;

import com.tencent.base.util.Singleton;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CachedRequestStreamHandler extends URLStreamHandler {

  private static final Singleton handlerHolder = new RequestStreamHandlerHolder();

  public static CachedRequestStreamHandler getInstance() {
    return (CachedRequestStreamHandler) handlerHolder.get();
  }

  /**
   * Package-private, so only code in this package, such as RequestStreamHandlerHolder, can
   * construct it.
   */
  CachedRequestStreamHandler() {
  }

  @Override
  protected int getDefaultPort() {
    return super.getDefaultPort();
  }

  /**
   * Any proxy choice is ignored; UrlAsyncHttpRequest relies on this return type when it casts the
   * opened connection.
   */
  protected URLConnection openConnection(final URL u) {
    return new UrlAsyncHttpConnection(u);
  }
}

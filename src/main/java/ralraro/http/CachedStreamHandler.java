/*
 * URL stream handler that opens every URL as a plain BaseUrlConnection. getInstance returns
 * whatever the StreamHandlerHolder yields, and that holder's create step builds the handler.
 */
package ralraro.http;

import com.tencent.base.util.Singleton;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CachedStreamHandler extends URLStreamHandler {

  private static final Singleton handlerHolder = new StreamHandlerHolder();

  public static CachedStreamHandler getInstance() {
    return (CachedStreamHandler) handlerHolder.get();
  }

  /**
   * Package-private, so StreamHandlerHolder and other classes in this package can create it.
   */
  CachedStreamHandler() {
  }

  @Override
  protected int getDefaultPort() {
    return super.getDefaultPort();
  }

  protected URLConnection openConnection(final URL u) {
    return new BaseUrlConnection(u);
  }
}

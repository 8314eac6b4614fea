/*
 * WnsAsyncHttpRequest that wraps a UrlAsyncHttpConnection. The constructor opens the connection
 * through CachedRequestStreamHandler, and the setters copy timeout, headers and params onto it.
 * execute sends the request once; afterwards the sent flag makes addRequestProperty, setParams and
 * execute throw IllegalStateException.
 */
package ralraro.http;

import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.log.WnsClientLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlAsyncHttpRequest implements WnsAsyncHttpRequest{

	public static final String TAG = "l";
	
	private int method = 0;
	private URL url = null;
	private UrlAsyncHttpConnection connection = null;
	private boolean sent = false;
	
	/**
	 * The method value is kept as given; code 1 also turns on input and output on the connection.
	 */
	public UrlAsyncHttpRequest(int method,String url){
		super();
		this.method = method;
		try {
			// Giving the handler explicitly makes openConnection return a UrlAsyncHttpConnection
			// whatever the URL scheme.
			this.url = new URL(null,url,CachedRequestStreamHandler.getInstance());
			try {
				connection = (UrlAsyncHttpConnection)this.url.openConnection();
				if (method == 1){
					connection.setDoOutput(true);
					connection.setDoInput(true);
				}
			} catch (IOException e) {
				// An IOException is only logged and leaves connection null, so later setters do
				// nothing.
				WnsClientLog.e(TAG,"",e);
			}
		} catch (MalformedURLException e) {
			// A malformed URL escapes as the original checked MalformedURLException, even though
			// the constructor declares none.
			throw UrlAsyncHttpRequest.<RuntimeException>rethrowUnchecked(e);
		}
	}
	
	@Override
	public void setTimeout(int timeout) {

		if (connection != null){
			// sendRequest reads this read timeout and uses 60000 in its place when it is 0 or
			// less.
			connection.setReadTimeout(timeout);
		}
	}

	@Override
	public void addRequestProperty(String field, String newValue) {
		if (sent){
			throw new IllegalStateException("request has been sent.");
		}
		
		if (connection != null){
			connection.addRequestProperty(field, newValue);
		}
	}

	@Override
	public String getRequestProperty(String field) {
		if (connection != null){
			return connection.getRequestProperty(field);
		}
		return null;
	}
	
	@Override
	public int getRequestMethod() {
		// This returns the int code given to the constructor, not the connection's method string.
		return method;
	}

	@Override
	public OutputStream getOutputStream() {
		return connection.getOutputStream();
	}

	@Override
	public void setParams(String name, String Value) {
		if (sent){
			throw new IllegalStateException("request has been sent.");
		}
		
		if (connection != null){
			connection.addParam(name, Value);
		}
	}

	@Override
	public int execute(Listener lsn) {
		if (sent){
			throw new IllegalStateException("request has been sent.");
		}
		
		// sent is set only when a connection exists, so a failed open never locks the request and
		// execute returns -1 in that case, as when the send fails, and 0 once the request is sent.
		int ret = -1;
		if (connection != null){
			sent = true;
			ret = connection.sendRequest(lsn) < 0 ? -1 : 0;
		}
		return ret;
	}

	// Passes a checked exception on unchanged although the caller does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

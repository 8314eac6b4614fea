/*
 * HTTP connection that is sent over the WNS service instead of a socket. Callers collect form
 * params with addParam and then call sendRequest. sendRequest writes any POST params into the
 * empty output stream, builds the request buffer and hands it to the service with a
 * TransferCallback. The response reaches the listener rather than an input stream.
 */
package ralraro.http;

import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsClientFactory;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UrlAsyncHttpConnection extends BaseUrlConnection {

	private WnsAsyncHttpRequest.Listener listener = null;
	private Map params = null;
	
	public UrlAsyncHttpConnection(URL url) {
		super(url);
	}
	
	/**
	 * Params are written only for POST, only when some exist, and only when the body is still
	 * empty; any bytes already written to the body take precedence.
	 */
	private void writeParamsToBody(){
		if (!"POST".equals(getRequestMethod())){
			return;
		}
		
		if (params == null || params.isEmpty()){
			return;
		}
		
		// The cast assumes BaseUrlConnection buffers the body in memory.
		ByteArrayOutputStream osm = (ByteArrayOutputStream) getOutputStream();
		if (osm == null){
			return;
		}

		byte[] osmBuf = osm.toByteArray();
		if (osmBuf != null && osmBuf.length != 0){
			WnsClientLog.w("WnsAsyncHttpUrlConnection","set params but outputstram is not empty , so ignore params.");
			return;
		}

		byte[] paramsBuf = encodeParams(params,"UTF-8");
		if (paramsBuf != null && paramsBuf.length != 0){
			for (int i = 0; i < paramsBuf.length; i++){
				osm.write(paramsBuf[i]);
			}
		}else{
			WnsClientLog.e("WnsAsyncHttpUrlConnection","encodeparameters error");
		}
	}
	
	@Override
	public synchronized InputStream getInputStream(){
		return null;
	}
	
	public int sendRequest(WnsAsyncHttpRequest.Listener lsn){
		
		if (lsn == null){
			return -1;
		}
		
		WnsService service = WnsClientFactory.getThirdPartyWnsService();
	    final String cmd = getCmd();
	    // The read timeout is passed to the service as is.
	    int timeoutInSec = getReadTimeout();
	    
	    // An unset (0) or negative timeout is replaced by 60000.
	    if (timeoutInSec <= 0){
	    	timeoutInSec = 60000;
	    }

	    try {
	    	// This must run before createRequestBuffer so the encoded params end up in the request
	    	// body; an encoding failure returns -1 before anything is sent.
	    	writeParamsToBody();
	    }	catch (RuntimeException e) {
	    	WnsClientLog.e("WnsAsyncHttpUrlConnection", "prepare error", e);
        	return -1;
    	} 

		byte[] requestBuf = createRequestBuffer();
		if (requestBuf == null){
			WnsClientLog.e("WnsAsyncHttpUrlConnection","createRequest buffer is null");
			return -1;
		}
	    return service.sendRequest(cmd, timeoutInSec, requestBuf,new TransferCallback(this,cmd,lsn));
	}

	/**
	 * The map is created on first use, and a repeated name replaces the earlier value.
	 */
	public void addParam(String name, String value) {
		if (params == null)
			params = new HashMap();
		params.put(name, value);
	}

	/**
	 * Each pair is URL-encoded and followed by '&'; for example {a="x y"} becomes "a=x+y&". The
	 * order of pairs follows HashMap iteration.
	 */
	private byte[] encodeParams(final Map params, final String charset) {
	    StringBuilder encodedParams = new StringBuilder();
	    try {
	      @SuppressWarnings("unchecked")
	      Set<Map.Entry<String, String>> paramSet = params.entrySet();
	      for (Map.Entry<String, String> param : paramSet) {
	        encodedParams.append(URLEncoder.encode(param.getKey(), charset));
	        encodedParams.append('=');
	        encodedParams.append(URLEncoder.encode(param.getValue(), charset));
	        encodedParams.append('&');
	      }
	      return encodedParams.toString().getBytes(charset);
	    } catch (UnsupportedEncodingException uee) {
	      throw new RuntimeException("Encoding not supported: " + charset, uee);
	    }
	  }

}

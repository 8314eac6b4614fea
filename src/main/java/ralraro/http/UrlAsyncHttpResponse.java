/*
 * WNS transfer result seen as an HTTP response. Status and messages are read from the transfer
 * result, the body is the content that TransferCallback sets, and header lookups go to the
 * originating connection.
 */
package ralraro.http;

import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAsyncHttpResponse;

import java.util.Map;

public class UrlAsyncHttpResponse implements WnsAsyncHttpResponse {

	/**
	 * Starts empty, so getContentLength is 0 when TransferCallback sets no content.
	 */
	private byte[] content = new byte[0];
	private UrlAsyncHttpConnection connection = null;
	private IWnsResult.IWnsTransferResult transferResult = null; 
	
	public UrlAsyncHttpResponse(UrlAsyncHttpConnection connection,IWnsResult.IWnsTransferResult transferResult){
		super();
		this.connection = connection;
		this.transferResult = transferResult;
	}

    @Override
    public int getWnsCode() {
        return transferResult.getWnsCode();
    }

    @Override
    public int getWnsSubCode() {
        return transferResult.getWnsSubCode();
    }

	@Override
	public int getHttpResponseCode() {
		// Any nonzero WNS code is reported as HTTP 503; otherwise the business code serves as the
		// HTTP status.
		if(transferResult.getWnsCode() != 0){
			return 503;
		}
		return transferResult.getBizCode();
	}

	@Override
	public int getContentLength() {
		// Guards against setContent(null), which would otherwise make content.length throw.
		if (content != null){
			return content.length;
		}

		return 0;
	}

	@Override
	public byte[] getContent() {
		return content;
	}
	
	public void setContent(byte[] data) {
		content = data;
	}

	@Override
	public String getWnsMessage() {
		return transferResult.getErrMsg();
	}

	@Override
	public String getHeaderField(String key) {
		// Headers come from the connection, and null is returned when none was given.
		if (connection != null){
			return connection.getHeaderField(key);
		}
		return null;
	}

	@Override
	public Map getHeaderFields() {
		if (connection != null){
			return connection.getHeaderFields();
		}
		return null;
	}
}

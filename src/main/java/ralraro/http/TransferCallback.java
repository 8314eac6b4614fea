/*
 * WNS transfer callback that turns a finished transfer into a UrlAsyncHttpResponse. When the
 * transfer succeeds, it strips the header bytes from the returned buffer and passes the response
 * to the caller's listener.
 */
package ralraro.http;

import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.IWnsResult;
import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.log.WnsClientLog;

class TransferCallback implements IWnsCallback.WnsTransferCallback{

	final UrlAsyncHttpConnection connection;
	final String cmd;
	final WnsAsyncHttpRequest.Listener listener;
	
	TransferCallback(UrlAsyncHttpConnection conn,String cmd,WnsAsyncHttpRequest.Listener lsn){
		connection = conn;
		this.cmd = cmd;
		this.listener = lsn;
	}
	
	@Override
	public void onTransferFinished(IWnsResult.IWnsTransferResult transferResult) {
	    int wnsCode = transferResult.getWnsCode();
        WnsClientLog.i("WnsAsyncHttpUrlConnection", "***   WNS_HTTP Response  cmd=" + cmd + " wnsCode:" + wnsCode + " bizCode:" + transferResult.getBizCode()
                + " msg:" + transferResult.getErrMsg() + "   ***");

		// The response is built first, so the listener gets one even on failure, with an empty
		// content array.
		UrlAsyncHttpResponse response = new UrlAsyncHttpResponse(connection,transferResult);
		if (wnsCode == 0 && transferResult.getBusiBuffer() != null) {
			byte[] buffer = transferResult.getBusiBuffer();
			// Worked example: a 100-byte buffer with headerLen 30 gives packageLen 70, so content
			// becomes bytes 30 to 99.
			int headerLen = connection.getHeaderLength(buffer);
			int packageLen = buffer.length - headerLen;

			// A header length of 0 sets packageLen to 0, so no content is copied and the response
			// keeps its empty content.
			if (headerLen == 0) {
				headerLen = packageLen;
				packageLen = 0;
			}

			if (packageLen > 0) {
				byte[] contentBuf = new byte[packageLen];
				System.arraycopy(buffer, headerLen, contentBuf, 0, packageLen);
				response.setContent(contentBuf);
			}
		}

		listener.onResponse(response);
	}

}

/*
 * Implements the public service interface on top of WnsServiceHost. Start and stop map to the
 * host's start and logout. Init builds a Client record, checks it and then calls initialize.
 * sendRequest, bind and unbind validate their input first; in quick-verification mode or on bad
 * arguments they hand a failure response with sub-code 901 or 536 to the callback at once, or
 * throw when there is no callback. Bind and unbind replies pass through one-shot retry handlers,
 * and status listeners are wrapped as event observers.
 */
package ralraro.dispatch;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import ralraro.http.HttpClientFactory;
import ralraro.log.WnsLogger;

import com.tencent.base.Global;
import com.tencent.base.util.ProcessUtils;
import com.tencent.wns.client.data.WnsError;
import com.tencent.wns.client.inte.IWnsCallback;
import com.tencent.wns.client.inte.WnsAppInfo;
import com.tencent.wns.client.inte.WnsAsyncHttpRequest;
import com.tencent.wns.client.inte.WnsService;
import com.tencent.wns.client.log.WnsClientLog;
import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.callback.ResponseCallback;
import com.tencent.wns.ipc.callback.TransferCallback;
import com.tencent.wns.ipc.data.BindRequest;
import com.tencent.wns.ipc.data.BindResponse;
import com.tencent.wns.ipc.data.LogoutRequest;
import com.tencent.wns.ipc.data.ReportLogRequest;
import com.tencent.wns.ipc.data.TransferRequest;
import com.tencent.wns.ipc.data.TransferResponse;

import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.SocketFactory;

public class WnsClientService
extends WnsServiceHost implements WnsService {
	
	@Override
	public void enableDebugMode(boolean enable) {
	}

	@Override
	public void startWnsService() {
		start();
	}

	@Override
	public void stopWnsService() {
		logout();
	}

	@Override
	public int getWnsServicePid() {
		return getServicePid();
	}

	@Override
	public void cancelRequest(int seq) {

		// Cancelling is delegated to the host's completeRequest for that sequence number.
		completeRequest(seq);
	}

	@Override
	public void reset() {

		// A reset is a logout request with the reset flag set and no reply callback.
		LogoutRequest logoutRequest = new LogoutRequest();
		logoutRequest.setReset(true);
		logoutRequest(logoutRequest, null);
	}

	@Override
	public void setBackgroundMode(boolean isBackground) {

		// initAndStartWns sets appForeground when it registers ForegroundTracker on API 14 and up.
		// From then on this method does nothing.
		if(this.appForeground)
			return;
		
		super.setBackground(isBackground);
	}

	@Override
	public void setDebugIp(String ip, int port) {

		// A null host is allowed. A host longer than 256 characters, or a port outside 0 to 65535,
		// throws before any state changes.
		if((ip != null && ip.length() > 256) || port < 0 || port > 65535)
			throw new IllegalArgumentException(
					"host  or port is illegal , host = " + ip + ", port=" + port);

		// Example: host "myhost" with port 8080 gives "myhost:8080". A null or empty host gives
		// null, which is then passed to setDebugServer.
		String server = !TextUtils.isEmpty(ip)? ip + ":" + port : null;
		WnsClientLog.i("WnsClient", "Set Debug Server => " + server);
		this.setDebugServer(server);
		
		// The extra param is pushed only while connected; otherwise only the stored debug server
		// changes.
		if(this.isConnected()) {
			this.setExtraParam("wns.debug.ip", server);
		}
	}

	@Override
	public void reportDebugLog(String entry, long reportTime, HashMap extra) {

		if(entry != null && entry.length() > 256)
			throw new IllegalArgumentException("arg detail is illegal, detail=" + entry);
		
		ReportLogRequest reportDebugLogRequest = new ReportLogRequest();
		reportDebugLogRequest.setDetail(entry);
		reportDebugLogRequest.setTime(reportTime);
		reportDebugLogRequest.setExtra(extra);
		
		// 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. A report at time T therefore
		// gets a start time of T minus one day.
		final long ONE_DAY = 24 * 3600 * 1000;
		reportDebugLogRequest.setStartTime(reportTime - ONE_DAY);
		
		// The command is sent without a callback, so its result is not observed here.
		sendCommand(reportDebugLogRequest, null);
	}

	@Override
	public HttpClient getWnsHttpClient() {

		return HttpClientFactory.createClient();
	}

	@Override
	public URL getWnsHttpUrl(String urlString) {

		return HttpClientFactory.toUrl(urlString);
	}

	@Override
	public WnsAsyncHttpRequest createWnsAsyncHttpRequest(int requestType,
			String cmd) {
		
		return HttpClientFactory.createAsyncRequest(requestType, cmd);
	}

	@Override
	public SocketFactory getWnsSocketFactory() {
		return HttpClientFactory.createSocketFactory();
	}

	@Override
	public void initWnsWithAppInfo(int appid, String appVersion,
			String appchannel, boolean isQuickVerification) {

		initWnsWithAppInfo(appid, appVersion, appchannel, isQuickVerification, 0);
	}

	@Override
	public void initWnsWithAppInfo(int appid, String appVersion,
			String appChannel, boolean isQuickVerification, int whichDnsSwitch) {

		WnsLogger.debug("WnsClient", 
				"appid=" + appid + ",appVersion=" + appVersion + 
				",channelId=" + appChannel + ",isQuickVerification=" + isQuickVerification + 
				",whichDns=" + whichDnsSwitch);

		// Build is fixed at 7 whatever the input.
		Client client = new Client();
		client.setAppId(appid);
		client.setVersion(appVersion);
		client.setChannelId(appChannel);
		client.setBuild(7);
		
		client.setQuickVerification(isQuickVerification);
		client.setWhichDns(whichDnsSwitch);
		
		// Validation runs after the record is built and before initialize, so a bad channel or
		// version throws without initializing anything.
		this.validateClient(client);
		
		initialize(client);
	}
	
	@Override
	public void initAndStartWns(Application app, WnsAppInfo config) {
		// Global.init runs in every process, but the rest runs only in the main process. Other
		// processes never initialize or start the service through this method.
		Global.init(app);
		if(ProcessUtils.isMainProcess(app)) 
		{
			// Activity lifecycle callbacks need API 14. Below that, appForeground stays false and
			// setBackgroundMode keeps forwarding.
			if(Build.VERSION.SDK_INT >= 14)
			{
				this.appForeground = true;
				app.registerActivityLifecycleCallbacks(new ForegroundTracker(this));
			}
			initWnsWithAppInfo(config.getAppId(), config.getAppVersion(), config.getChannelId(), 
					config.isQuickVerification(), config.getWhichDns());
			// Order matters: init, then the debug address, then start. If setDebugIp throws on a
			// bad host or port from config, startWnsService is never reached.
			setDebugIp(config.getDebugIp(), config.getPort());
			startWnsService();
		}
	}

	@Override
	public long getWid() {

		return super.getWid();
	}
	
	/**
	 * Null channel and version pass. Either one longer than 256 characters throws
	 * IllegalArgumentException.
	 */
	private void validateClient(Client client) {
		
		if(client == null)
			throw new NullPointerException("Client is null");

		if(client.getChannelId() != null && client.getChannelId().length() > 256)
			throw new IllegalArgumentException("app channelId len > 256 bytes");
		
		if(client.getVersion() != null && client.getVersion().length() > 256)
			throw new IllegalArgumentException("app version len > 256 bytes");
	}
	
	
	@Override
	public int sendRequest(String cmd, int timeout, byte[] buff, IWnsCallback.WnsTransferCallback callback) {

		//not support send request when in quick-verification mode;
		if(this.getClient().isQuickVerification()) {
			
			if(callback == null)
				throw new IllegalArgumentException("quick verification mode does not support the operation, cmd=" + cmd + ",timeout=" + timeout + ",buff.len=" + (buff != null ? buff.length : null));
			
			TransferResponse result = new TransferResponse();
			result.setWnsSubCode(901);
			result.setErrorMessage(WnsError.getErrorMessage(result.getWnsSubCode()));
			
			callback.onTransferFinished(result);
			return -1;
		}
		
		// Rejected are an empty or null cmd, a cmd starting with "wnscloud" or "wnstest" after
		// trimming, a cmd over 256 chars, a negative timeout, or a payload over 512 * 1024 =
		// 524,288 bytes. A payload of exactly 524,288 bytes passes. isEmpty short-circuits first,
		// so trim never sees null.
		if(TextUtils.isEmpty(cmd) ||  cmd.trim().startsWith("wnscloud") || cmd.trim().startsWith("wnstest") ||
				cmd.length() > 256 || timeout < 0 ||
				(buff != null && buff.length > 512 * 1024)) {
			
			if(callback == null)
				throw new IllegalArgumentException("args illegal, cmd=" + cmd + ",timeout=" + timeout + ",buff.len=" + (buff != null ? buff.length : null));
			
			TransferResponse response = new TransferResponse();
			response.setWnsSubCode(536);
			response.setErrorMessage(WnsError.getErrorMessage(response.getWnsSubCode()));
			
			callback.onTransferFinished(response);
			return -1;
		}
		
		TransferRequest request = new TransferRequest();
		request.setCommand(cmd);
		request.setTimeout(timeout);
		request.setPayload(buff);
		
		// Without a callback the request is still sent, but with no reply handler attached.
		TransferCallback wrapper = null;
		if(callback != null) {
			wrapper = new SendCallbackWrapper(this, callback);
		}
		
		return this.sendRequestWithId(request, wrapper);
	}

	
	@Override
	public void bind(String uid, IWnsCallback.WnsBindCallback callback) {
		
		//not support bind operation when in quick-verification mode
		if(this.getClient().isQuickVerification()) {
			
			if(callback == null)
				throw new IllegalArgumentException("quick verification mode does not support the operation[bind]");
			
			BindResponse bindRsp = new BindResponse();
			bindRsp.setWnsSubCode(901);
			bindRsp.setErrorMessage(WnsError.getErrorMessage(bindRsp.getWnsSubCode()));
			callback.onBindFinished(bindRsp);
			
			return;
		}
		
		// bind needs a non-empty uid of at most 256 chars.
		if(TextUtils.isEmpty(uid) || uid.length() > 256) {
			
			if(callback == null)
				throw new IllegalArgumentException("args illegal, uid=" + uid);
			
			BindResponse bindRsp = new BindResponse();
			bindRsp.setWnsSubCode(536);
			bindRsp.setErrorMessage(WnsError.getErrorMessage(bindRsp.getWnsSubCode()));
			callback.onBindFinished(bindRsp);
			
			return;
		}
		
		BindRequest bindRequest = new BindRequest();
		bindRequest.setBind(true);
		bindRequest.setUid(uid);
		
		// With a callback, BindRetryHandler receives the reply and may resend bindRequest once.
		// With no callback, nothing observes the result.
		ResponseCallback innerCallback = null;
		if(callback != null) {
			innerCallback = new BindRetryHandler(this, 
					new BindResponse(), bindRequest, callback);
		}
		
		this.sendBindRequest(bindRequest, innerCallback);
	}

	@Override
	public void unbind(String uid, IWnsCallback.WnsUnbindCallback callback) {
		
		//not support unbind operation when in quick-verification mode
		if(this.getClient().isQuickVerification()) {
			
			if(callback == null)
				throw new IllegalArgumentException("quick verification mode does not support the operation[unbind]");
			
			BindResponse response = new BindResponse();
			response.setWnsSubCode(901);
			response.setErrorMessage(WnsError.getErrorMessage(response.getWnsSubCode()));
			callback.onUnbindFinished(response);
			
			return;
		}
		
		// Unlike bind, an empty or null uid passes here; only a uid longer than 256 chars is
		// rejected.
		if(!TextUtils.isEmpty(uid) && uid.length() > 256) {
			
			if(callback == null)
				throw new IllegalArgumentException("args illegal, uid=" + uid);
			
			BindResponse response = new BindResponse();
			response.setWnsSubCode(536);
			response.setErrorMessage(WnsError.getErrorMessage(response.getWnsSubCode()));
			callback.onUnbindFinished(response);
			
			return;
		}
		
		// The same BindRequest type with the bind flag false makes this an unbind.
		BindRequest unbindRequest = new BindRequest();
		unbindRequest.setBind(false);
		unbindRequest.setUid(uid);
		
		ResponseCallback innerCallback = null;
		if(callback != null) {
			innerCallback = new UnbindRetryHandler(this, 
					new BindResponse(), unbindRequest, callback);
		}
		
		this.sendBindRequest(unbindRequest, innerCallback);
	}

	@Override
	public String getStatus() {

		return super.getStatus();
	}

	@Override
	public void setStatusCallback(WnsSDKStatusListener listener) {

		// A null listener is ignored. Each non-null call wraps the listener in a new
		// StatusListenerObserver and adds it.
		if(listener == null)
			return;
			
		this.addObserver(new StatusListenerObserver(this, listener));
	}

	/**
	 * Maps raw connection states: 0 is Disconnected, 1 Connecting and 2 Connected. Any other
	 * value, such as -1 or 3, falls back to Disconnected.
	 */
	final WnsSDKStatus toSdkStatus(int wnsState) {

		switch(wnsState) {
		
		case 0:
			return WnsSDKStatus.Disconnected;
		case 1:
			return WnsSDKStatus.Connecting;
		case 2:
			return WnsSDKStatus.Connected;
		
		default:
			return WnsSDKStatus.Disconnected;
		}
		
	}
	
	
}

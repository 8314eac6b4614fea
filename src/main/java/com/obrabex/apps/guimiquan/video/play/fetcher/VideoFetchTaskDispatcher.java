/*
 * Reads the request from the callback and starts the matching fetcher on the current thread. A
 * range other than -1 goes to VideoRangeFetcher, which streams from that offset without caching.
 * Otherwise VideoContinueableFetcher fetches and caches the whole file. If the remote URL or
 * remote request cannot be derived from the request, it is reported as GET_REQUEST_ERROR and
 * counted in analytics.
 */
package com.obrabex.apps.guimiquan.video.play.fetcher;

import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.video.play.VideoPlayException;
import com.obrabex.apps.guimiquan.video.play.VideoPlayException.ErrorCode;
import com.obrabex.apps.guimiquan.video.play.VideoPlayManager;
import com.obrabex.apps.guimiquan.video.play.VideoPlayUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.IOException;
import java.util.Properties;

public class VideoFetchTaskDispatcher extends AbsVideoFetcher {

	private Context context;

	public VideoFetchTaskDispatcher(Context context, Callback callback) {
		super(callback);
		this.context = context;
	}

	public void fetch() {
		try {
			String request = getRequest();

			// A null or blank request is only logged; no error is reported.
			if (request == null || request.trim().equals("")) {
				SwitchLogger.e("Video", "--------------empty request do not fetch-------------");
				return;
			}

			SwitchLogger.d("Video", "--------------start fetching data--------------------");

			// A value of -1 selects the caching full-file fetch below.
			long range = VideoPlayUtil.getRequestRange(request);
			String remoteUrl = VideoPlayUtil.getRemoteUrl(request);
			
			if(TextUtils.isEmpty(remoteUrl)){
				reportRequestErrorMta(request);
				VideoPlayManager.reportError(new VideoPlayException(ErrorCode.GET_REQUEST_ERROR, "error when get remote url"));
			}else{
				String remoteRequest = VideoPlayUtil.getRemoteRequest(request);
				if(TextUtils.isEmpty(remoteRequest)){
					reportRequestErrorMta(request);
					VideoPlayManager.reportError(new VideoPlayException(ErrorCode.GET_REQUEST_ERROR, "error when get remote request"));
				}else{
					if (range != -1) {
						new VideoRangeFetcher(remoteUrl, range, remoteRequest, getCallback()).fetch();
					} else {
						new VideoContinueableFetcher(remoteUrl, remoteRequest, context, getCallback()).fetch();
					}
				}
			}
		} catch (IOException e) {
			SwitchLogger.e("Video", "error getting request from socket");
			VideoPlayManager.reportError(new VideoPlayException(ErrorCode.GET_REQUEST_ERROR, "error when dispatch fetch task"));
		}
	}
	
	/**
	 * Sends the raw request, together with the device model and OS release, under the "info" key
	 * to the analytics counter.
	 */
	private void reportRequestErrorMta(String request){
		Properties prop = new Properties();
		prop.put("info",request+"\n:dm="+DeviceInfo.getDeviceModel()+":rv="+DeviceInfo.getVersionRelease());
		MtaNewCfg.count(context,"v360_player_requesterror", prop);
	}
}

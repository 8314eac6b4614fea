/*
 * Sends video playback milestones to ReportClient under the "video_play_process" event. Each
 * public method only fixes a state string and calls report. report gathers the device id, model,
 * CPU ABI and count, OS release, network type, SD card availability and current time into one JSON
 * object, alongside the video id and URL.
 */
package com.obrabex.apps.guimiquan.video.play;

import android.content.Context;

import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.utils.DeviceUtils;

import org.json.JSONObject;

public class VideoPlayerReporter {

	/**
	 * 处理第一帧音视频准备回调，表明播放器已经准备好播放
	 * @param context
	 * @param tid
	 * @param url
	 */
	public static final void reportPrepared(Context context, String tid, String url){
		report(context, tid, url, "prepared");
	}
	/**
	 * 通知上层开始缓冲，表示播放已经暂停，等待数据接收足够后恢复播放
	 * @param context
	 * @param tid
	 * @param url
	 */
	public static final void reportBufferStart(Context context, String tid, String url){
		report(context, tid, url, "buffer_start");
	}
	/**
	 * 通知上层缓冲结束，可以进行接下来的播放
	 * @param context
	 * @param tid
	 * @param url
	 */
	public static final void reportBufferEnd(Context context, String tid, String url){
		report(context, tid, url, "buffer_end");
	}
	/**
	 * 处理第一帧视频渲染回调，表明第一帧已经成功的渲染到屏幕上
	 * @param context
	 * @param tid
	 * @param url
	 */
	public static final void reportVideoRenderStart(Context context, String tid, String url){
		report(context, tid, url, "video_render_start");
	}
	/**
	 * 处理第一帧音频解码回调，表明音频解码器已经正常工作
	 * @param context
	 * @param tid
	 * @param url
	 */
	public static final void reportAudioRenderEnd(Context context, String tid, String url){
		// Sends the "audio_render_start" state and is called from the player's audio render start
		// callback.
		report(context, tid, url, "audio_render_start");
	}

	/**
	 * Any exception while gathering device data or building the JSON leaves json empty, and the
	 * report is still sent with that value as extra_data.
	 */
	private static final void report(Context context, String tid, String url,String state) {
		String json = "";
		try {
			String uid = IdUtil.getDeviceUniqueId(context);
			String deviceModel = DeviceUtils.getDeviceModel();
			String cupAbi = DeviceUtils.getCpuAbi();
			int cupAmount = DeviceUtils.getCPUCount();
			String systemVersion = DeviceInfo.getVersionRelease();
			String netType = DeviceInfo.getNetworkInfoTypeName(context);
			long time = System.currentTimeMillis();
			boolean isSdAvailable = DeviceInfo.isSDCardAvailable();
			
			JSONObject jb = new JSONObject();
			jb.put("tid", tid);
			jb.put("url", url);
			jb.put("state", state);
			jb.put("time", time);
			jb.put("deviceId", uid);
			jb.put("deviceModel", deviceModel);
			jb.put("cupAbi", cupAbi);
			jb.put("cupAmount", cupAmount);
			jb.put("systemVersion", systemVersion);
			jb.put("netType", netType);
			jb.put("sdCardEnable", isSdAvailable);			

			json = jb.toString();			
		} catch (Exception e) {
		}
		ReportClient.report(context, "video_play_process","extra_data", json);		
	}

	
}

/*
 * Holds the app settings handed to the service: id, version, channel, the quick verification flag,
 * which internal DNS to use, and a debug host and port. Every setter returns the same object so
 * calls can be chained. Fields that are never set keep their defaults of 0, empty string or false.
 */
package com.tencent.wns.client.inte;

/**
 * 用户应用的信息（appId、版本号、渠道号）。
 */
public class WnsAppInfo {

	private int appId = 0;
	private String appVersion = "";
	private String channelId = "";
	private boolean quickVerification = false;
	private int whichDns = 0;
	private String debugIp = "";
	private int port = 0;

	/**
	 * 设置应用的appId
	 */
	public WnsAppInfo setAppId(int appId) {
		this.appId = appId;
		return this;
	}

	/**
	 * 设置应用的版本号
	 */
	public WnsAppInfo setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	/**
	 * 设置发布渠道号
	 */
	public WnsAppInfo setChannelId(String channelId) {
		this.channelId = channelId;
		return this;
	}

	/**
	 * 设置使用哪个内部dns
	 */
	public WnsAppInfo setWhichDns(int whichDns) {
		this.whichDns = whichDns;
		return this;
	}

	/**
	 * 设置是否需要快速鉴权
	 */
	public WnsAppInfo setIsQuickVerification(boolean isQuickVerification) {
		this.quickVerification = isQuickVerification;
		return this;
	}

	/**
	 * 设置要连接的调试IP和端口
	 */
	public WnsAppInfo setDebugIp(String debugIp, int port) {
		this.debugIp = debugIp;
		// IP and port are only set together; until this is called the port stays 0 and the IP
		// empty.
		this.port = port;
		return this;
	}

	public int getAppId() {
		return this.appId;
	}

	public String getAppVersion() {
		return this.appVersion;
	}

	public String getChannelId() {
		return this.channelId;
	}

	public boolean isQuickVerification() {
		return this.quickVerification;
	}

	public int getWhichDns() {
		return this.whichDns;
	}

	public String getDebugIp() {
		return this.debugIp;
	}

	public int getPort() {
		return this.port;
	}
}

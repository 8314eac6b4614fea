/*
 * Mutable static host settings that the whole app reads directly, with updateHost, saveHost and
 * startWns as the only writers here. updateHost runs at startup to restore or override the hosts.
 * saveHost persists a fresh set of four and applies it immediately. startWns starts WNS only when
 * an auth id is configured. applyWnsServer sets the WNS server from a system property once WNS is
 * running, and is called from both places.
 */
package com.obrabex.apps.guimiquan.cfg;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.libs.wns.WnsMgr;
import com.tencent.wns.client.inte.WnsClientFactory;

/**
 * The hosts the app talks to: HOST for the REST api, CDN for images and files, TALK_HOST and
 * TALK_PORT for chat. The values the server hands back from hosts_get.json are saved and restored
 * by updateHost; in the custom-host environment (ReleaseConfig.CURR_ENV 4) all of them, and the
 * host asked for hosts_get.json, come from the custom host kept in the preferences. WNS, which the
 * app's requests take when hosts_get.json answers "wns", has its app registration and its access
 * server from settings (startWns, updateHost).
 */
public class ServerCfg {

	/**
	 * These defaults stay in effect until updateHost or saveHost replaces them; callers read the
	 * fields directly, so a change applies to the next request built.
	 */
	public static String HOST = "http://api.server.example";

	public static String CDN = "http://cdn.server.example";

	public static String TALK_HOST = "talk.server.example";

	public static int TALK_PORT = 8000;

	/** Hosts asked in turn for /mobi/v1/config/hosts_get.json. */
	public static String[] HOST_CORE_CONFIG = {"config.server.example", "config2.server.example"};

	private static final String PREFERENCES_NAME = "gmq_server_cfg";
	private static final String KEY_REST = "host_rest";
	private static final String KEY_CDN = "host_cdn";
	private static final String KEY_CHAT = "host_chat";
	private static final String KEY_CHAT_PORT = "port_chat";

	/**
	 * Set only after a successful initAndStart, so applyWnsServer does nothing until WNS is
	 * running.
	 */
	private static boolean wnsStarted;

	/**
	 * Points the app at its hosts: the custom host ("host" or "host:port", the port then also
	 * the chat port) in environment 4, else the hosts last saved by saveHost, else the built-in
	 * ones.
	 */
	public static void updateHost(Context context) {
		// Runs on every path; it only acts once startWns has started WNS and a server is
		// configured.
		applyWnsServer();
		if (ReleaseConfig.CURR_ENV == 4) {
			String customHost = SharedPerferencesUtils.initPerferencesUtils(context).getCustomHost();
			HOST = "http://" + customHost;
			CDN = "http://" + customHost;
			// The single custom host replaces the whole list asked for the hosts config.
			HOST_CORE_CONFIG = new String[] {customHost};
			int colon = customHost.lastIndexOf(':');
			if (colon < 0) {
				TALK_HOST = customHost;
			} else {
				TALK_HOST = customHost.substring(0, colon);
				// A port part that is not a number throws NumberFormatException out of updateHost.
				TALK_PORT = Integer.parseInt(customHost.substring(colon + 1));
			}
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String rest = preferences.getString(KEY_REST, null);
		// Nothing saved yet keeps the built-in or previous values.
		if (TextUtils.isEmpty(rest)) {
			return;
		}
		HOST = "http://" + rest;
		// saveHost writes all four keys in one commit, so once the REST host exists the others do
		// too; the defaults here are fallbacks only.
		CDN = "http://" + preferences.getString(KEY_CDN, "");
		TALK_HOST = preferences.getString(KEY_CHAT, TALK_HOST);
		TALK_PORT = preferences.getInt(KEY_CHAT_PORT, TALK_PORT);
	}

	/**
	 * Starts WNS (in the main process only, as WnsMgr does) with the app's registration that the WNS
	 * access server checks: the settings gmq.wns.authId, gmq.wns.publicKey and gmq.wns.selfDefineKey
	 * (system properties; none is built in). Without an auth id WNS is not started and the requests
	 * stay on plain HTTP.
	 */
	public static void startWns(Application app) {
		// Integer.getInteger gives 0 when the property is unset or not an integer; any value of 0
		// or less skips WNS entirely.
		int authId = Integer.getInteger("gmq.wns.authId", 0);
		if (authId > 0) {
			WnsMgr.getInstance().initAndStart(app, authId, System.getProperty("gmq.wns.publicKey", ""),
					System.getProperty("gmq.wns.selfDefineKey", ""));
			// Set before applyWnsServer so that the server setting takes effect in this same call.
			wnsStarted = true;
			applyWnsServer();
		}
	}

	/**
	 * Points the started WNS at its access server, the setting gmq.wns.server ("host:port"); none is
	 * built in.
	 */
	private static void applyWnsServer() {
		String server = System.getProperty("gmq.wns.server");
		if (wnsStarted && !TextUtils.isEmpty(server)) {
			// The split is at the last colon, so "host:8443" gives host "host" and port 8443.
			int colon = server.lastIndexOf(':');
			WnsClientFactory.getThirdPartyWnsService().setDebugIp(server.substring(0, colon),
					Integer.parseInt(server.substring(colon + 1)));
		}
	}

	/**
	 * Keeps the hosts (names without scheme) the server handed back and applies them at once.
	 * Returns false, keeping the old ones, when any of them is empty.
	 */
	public static boolean saveHost(Context context, String rest, String cdn, String chat, int chatPort) {
		// All four must be present and the port positive; otherwise nothing is written and the
		// current hosts stay.
		if (TextUtils.isEmpty(rest) || TextUtils.isEmpty(cdn) || TextUtils.isEmpty(chat) || chatPort <= 0) {
			return false;
		}
		boolean saved = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_REST, rest)
				.putString(KEY_CDN, cdn)
				.putString(KEY_CHAT, chat)
				.putInt(KEY_CHAT_PORT, chatPort)
				.commit();
		// The in-memory fields change only if the write succeeded, keeping memory and storage in
		// step.
		if (saved) {
			HOST = "http://" + rest;
			CDN = "http://" + cdn;
			TALK_HOST = chat;
			TALK_PORT = chatPort;
		}
		return saved;
	}
}

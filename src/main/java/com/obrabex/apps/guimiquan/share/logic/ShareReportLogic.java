/*
 * Sends share statistics. reportMta counts a share event for the chosen platform, and
 * reportGmqShare reports some shares to the server's share report endpoint. The two are
 * independent, and neither keeps state between calls.
 */
package com.obrabex.apps.guimiquan.share.logic;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ShareReportLogic {
	
	public static void reportMta(Activity activity, SharePlatform reportPlatform, String position) {
		Context context = activity.getApplicationContext();
		Properties props = new Properties();
		// A null position is stored as an empty string, so the "position" property is always
		// present.
		if (position == null) {
			position = "";
		} 
		props.put("position", position);
		
		// reportPlatform must not be null, since getPlatformName and equals are called on it.
		SwitchLogger.i("ShareBoard", "reportPlatform = " + reportPlatform.getPlatformName());
			
		// Each listed platform maps to one event name; a platform not listed here is logged but
		// not counted.
		if (reportPlatform.equals(SharePlatform.SINA)) {
			MtaNewCfg.count(context, "v190_share_sina", props);
		} else if(reportPlatform.equals(SharePlatform.WEIXIN)) {
			MtaNewCfg.count(context, "v190_share_wx_session", props);
		} else if(reportPlatform.equals(SharePlatform.CIRCLE)) {
			MtaNewCfg.count(context, "v190_share_wx_timeline", props);
		} else if(reportPlatform.equals(SharePlatform.QQ)) {
			MtaNewCfg.count(context, "v190_share_qq", props);
		} else if(reportPlatform.equals(SharePlatform.QZONE)) {
			MtaNewCfg.count(context, "v190_share_qzone", props);
		} else if(reportPlatform.equals(SharePlatform.GMQ)) {
			MtaNewCfg.count(context, "v190_share_gm_friend", props);
		}

	}
	
	/**
	 * Sends a request only when the content is non-null, the position is non-empty and one of
	 * three known values, and the content is a GmqShareContent with a non-null id; otherwise it
	 * returns without doing anything.
	 */
	public static void reportGmqShare(Activity activity, BaseShareContent shareContent, String position) {
		if(shareContent != null) {
			if(TextUtils.isEmpty(position)) {
				return;
			}
			String reportType = null;
			String id = null;
			if(shareContent instanceof GmqShareContent) {
				id = ((GmqShareContent) shareContent).getId();
			}
			// Each position name maps to one type code, so "v220_faxing" sends type "2006".
			if("v190_heart".equals(position)) {
				reportType = "2005";
			} else if("v220_faxing".equals(position)) {
				reportType = "2006";
			} else if("v250_pregnancy_wiki".equals(position)) {
				reportType = "2007";
			}
			if(reportType != null && id != null) {
				SwitchLogger.i("ShareBoard", "reportType = " + reportType + " id = " + id);
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", reportType);
				params.put("id", id);
				// The helper gets null as its second argument, and nothing here reads the result
				// of the GET.
				HttpRequestHelper helper = new HttpRequestHelper(activity.getApplicationContext(), null);
				helper.startGetting("/mobi/v6/share/report_center.json", params);
			}
		}
	}

}

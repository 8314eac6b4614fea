/*
 * Holds static helpers for the detail screen. link() opens the article's source either through the
 * app's own link handler or as a web page. collectOrCancelCollect() sends the collect or uncollect
 * request with the logged-in account's auth values. getShareDesc() takes a short share description
 * from the content blocks.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentTextItemEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeartDetailLogic {
	
	private LoginBusiness loginBusiness = null;
	private Activity activity = null;
	
	public HeartDetailLogic(Activity activity) {
		this.activity = activity;
		loginBusiness = LoginBusiness.getInstance();
	}
	
	/**
	 * Links with the gmq or guimiquan scheme go to LinkFactory; every other link, including one
	 * with no scheme, goes to goToBrowser().
	 */
	public static void link(Context context, String type, String toURL) {
		Uri uri = Uri.parse(toURL);
		String scheme = uri.getScheme();
		if("gmq".equals(scheme) || "guimiquan".equals(scheme)) {
			LinkFactory.execute((Activity)context, toURL);
		}else {
			goToBrowser(context, type, toURL);
		}
	}
	
	private static void goToBrowser(Context context, String type,String toURL) {
		if(toURL == null) {
			return;
		}
		if(!toURL.startsWith("http")) {
			toURL = "http://" + toURL;
		}
		// Link type "0" opens the page in the app's H5Activity with an empty title; any other type
		// is handed to LinkFactory.http().
		if("0".equals(type)) {
			Intent intent = new Intent(context, H5Activity.class);
			intent.putExtra(H5Activity.INTENT_TITLE, "");
			intent.putExtra(H5Activity.INTENT_URL, toURL);
			context.startActivity(intent);
		}else {
			LinkFactory.http((Activity)context, toURL);
		}
	}
	
	/**
	 * getAccount() is used without a login check, so callers must confirm login first, as
	 * collect() does.
	 */
	public static void collectOrCancelCollect(Activity activity, String id, boolean collect, HttpRequestHelper.Callback callback) {
		
		String url = collect ? "/mobi/v6/hearthole/article_collect_add.json" : "/mobi/v6/hearthole/article_collect_del.json";
		
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		HttpRequestHelper          httpHelper  = new HttpRequestHelper(activity, callback);
		Map<String, String>        params      = new HashMap<String, String>();
		params.put("auth", loginBusiness.getAccount().getAuth());
		params.put("pauth", loginBusiness.getAccount().getPauth());
		params.put("id", id);
		httpHelper.startGetting(url, params);
	}
	
	/**
	 * 获取分享内容中的text
	 * */
	public static String getShareDesc(List<BaseContentItemEntity> contentEntityList) {
		if(null == contentEntityList || 0 == contentEntityList.size())
			return "";
		
		int length = contentEntityList.size();
		for(int index = 0; index < length; index++){
			BaseContentItemEntity entity = contentEntityList.get(index);
			if(entity instanceof HeartContentTextItemEntity){
				String text = ((HeartContentTextItemEntity)entity).getDetail();
				// Only the first text block is used, cut to 50 characters plus "...": an
				// 80-character text yields 53 characters. If there is no text block, the method
				// returns "".
				if(text.length() > 50)
					return (text.substring(0, 50) + "...");
				return text;
			}
		}
		return "";
	}
}

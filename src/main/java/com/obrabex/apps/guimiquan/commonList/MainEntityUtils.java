/*
 * Static helpers for list items: mapping a tag number to a badge image, and reporting an advert
 * click as a counted event plus an HTTP GET carrying the advert id.
 */
package com.obrabex.apps.guimiquan.commonList;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class MainEntityUtils {
	
	public static void setTagImageView(ImageView imageView, int tag) {
		// Android resource ids are non-zero, so 0 marks "no badge".
		int resourceId = 0;
		switch (tag) {
		case 1:
			resourceId = R.drawable.cms_index_tag_hot;
			break;
		case 2:
			resourceId = R.drawable.cms_index_tag_good;
			break;
		case 3:
			resourceId = R.drawable.cms_index_tag_new;
			break;
		case 4: 
			resourceId = R.drawable.cms_index_tag_top;
			break;
		}
		// Tags 1 to 4 show a badge; any other value, 0 included, hides the view.
		if (resourceId != 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(resourceId);
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
	
	public static void advertClickReport(Activity act, String advertId, String tabName){
		// A null or empty id returns before anything is counted or sent.
		if (advertId == null || "".equals(advertId)){
			return;
		}else{
			// The event is recorded under tabName before the request is made.
			MtaNewCfg.count(act, "v191_advertising_click", tabName);
			HttpRequestHelper httpHelper = new HttpRequestHelper(act, null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("advertiseId", advertId);
			httpHelper.startGetting("/mobi/v6/advertise/advertise_click.json", params);
		}
	}
}

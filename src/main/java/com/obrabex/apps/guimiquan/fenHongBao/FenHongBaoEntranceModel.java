/*
 * Requests a cert for the logged-in account and parses the JSON reply into a
 * FenHongBaoIdAndCertEntity. getIdAndCert sends a GET with the account's auth and pauth values.
 * Callers pass a CallBack subclass, which supplies the parsing and leaves onSuccess and onError to
 * them.
 */
package com.obrabex.apps.guimiquan.fenHongBao;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenHongBaoEntranceModel {

	/**
	 * Parsing reads data.auth, so a reply such as {"data":{"auth":"x"}} yields an entity whose
	 * cert is "x".
	 */
	public static abstract class CallBack implements NHttpRequestHelper.Callback<FenHongBaoIdAndCertEntity>{
		@Override
		public FenHongBaoIdAndCertEntity doParse(JSONObject jsonobject) throws JSONException {
			if(!jsonobject.has("data")){
				return null;
			}
			Object dataObj = jsonobject.get("data");
			JSONObject obj  = (JSONObject) dataObj;
			if(!obj.has("auth")){
				return null;
			}
			Object authObj= obj.get("auth");
			FenHongBaoIdAndCertEntity fenHongBaoIdAndCertEntity = null;
			if(null == authObj){
				fenHongBaoIdAndCertEntity = new FenHongBaoIdAndCertEntity("");
			} else {
				fenHongBaoIdAndCertEntity = new FenHongBaoIdAndCertEntity((String)authObj);
			}
			return fenHongBaoIdAndCertEntity;
		}
	}
	
	public static void getIdAndCert(Context context, NHttpRequestHelper.Callback<FenHongBaoIdAndCertEntity> callback){
		NHttpRequestHelper<FenHongBaoIdAndCertEntity> requestHelper = new NHttpRequestHelper<FenHongBaoIdAndCertEntity>(context, callback);
		Map<String, String> params = new HashMap<String, String>();
		// getAccount() is dereferenced with no check, so an account must be available before this
		// call.
		params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
		params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
		requestHelper.startGetting("/fenhongbao/get_auth.json", params);
	}
}

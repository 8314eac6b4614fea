/*
 * Builds and sends a save-info request for the logged-in user. The first setParams call creates
 * the parameter map with the account's auth and pauth values, and later calls add fields to it.
 * start sends the map through HttpRequestHelper.startGetting to the save_info API, and the given
 * callback receives the result. mtaSucc can then count one analytics event for each profile field
 * that was sent. setParams has to run before start: otherwise _paramsMap is still null when it is
 * passed to the request.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InfoSetter {
	
	private Context _context;
	private Map<String, String> _paramsMap;
	
	public InfoSetter(Context context){
		_context = context;
	}
	
	public void setParams(String key, String value){
		if(_paramsMap == null){
			// The map is created lazily, so auth and pauth are read from LoginBusiness at the
			// first setParams call, not at construction.
			_paramsMap = getPublicParams();
		}
		// Setting the same key again replaces the earlier value. This also applies to the "auth"
		// and "pauth" keys.
		_paramsMap.put(key, value);
	}
	
	public void start(HttpRequestHelper.Callback callback){
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(_context, callback);
		String api = "/mobi/v2/user/save_info.json";	
		httpRequestHelper.startGetting(api, _paramsMap);
	}
	
	private Map<String, String> getPublicParams(){
		Map<String, String> paramsMap = new HashMap<String, String>();
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
		String auth = loginBusiness.getAccount().getAuth();
        String pauth = loginBusiness.getAccount().getPauth();
        paramsMap.put("auth", auth);
        paramsMap.put("pauth", pauth);
        return paramsMap;
	}
	
	public void mtaSucc() {
		// If setParams was never called, there are no keys and nothing is counted.
		if(_paramsMap == null){
			return;
		}
		Iterator<String> iterator = _paramsMap.keySet().iterator(); 
		while(iterator.hasNext()){
			String key = iterator.next();
			mta(key);
		}
	}
	
	private void mta(String key) {
		// Only nickname, about, avatar, birth and hometownCode record an event. The other listed
		// keys, and auth/pauth, record nothing.
		if("nickname".equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_name");
		} else if("about".equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_signature");
		} else if("avatar".equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_headPic");
		} else if("birth".equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_birthday");
		} else if("hometownCode".equals(key)) {
			MtaNewCfg.count(_context, "v180_profile", "profile_location");
		} else if("businessman".equals(key)) {
			//mta店铺信息
		} else if("phone".equals(key)) {
			//mta绑定手机号
		} else if("qq".equals(key)) {
			//mta绑定qq
		} else if ("productDesc".equals(key)) {
			//mta添加商品
		}
	}

}

/*
 * Fetches the post list for a pregnancy phase from the thread list endpoint. The parameters carry
 * the phase id and the source, plus auth values when logged in. doParse turns each "data" element
 * into a TextItemEntity, and success or failure is passed to the caller's HttpCallback when one is
 * given.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.info.post;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.find.pregnancy.PregnancyLoginBussiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyInfoPostModel {
	/**
	 * id is the phase, as computed by PregnancyInfoPostLogic.caclPhase.
	 */
	public static void getPregnancyPost(BaseActivity activity, int from, int id, final HttpCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
    	if(PregnancyLoginBussiness.isLogon()){
	    	params.put("auth", PregnancyLoginBussiness.getAuth());
	    	params.put("pauth", PregnancyLoginBussiness.getPauth());
	    }
    	params.put("id", String.valueOf(id));
    	params.put("from", String.valueOf(from));
		new NHttpRequestHelper<List<TextItemEntity>>(activity, new NHttpRequestHelper.Callback<List<TextItemEntity>>() {
		
			@Override
			public void onSuccess(List<TextItemEntity> result) {
				if(null != callback){
					callback.onSucc(result);
				}
			}
			
			@Override
			public void onError(int error, JSONObject json) {
				// Only the fact of failure is passed on; the error code and JSON are dropped.
				if(null != callback){
					callback.onError();
				}
			}
		
			@Override
			public List<TextItemEntity> doParse(JSONObject json) throws JSONException {
				List<TextItemEntity> result = new ArrayList<TextItemEntity>();
				// Uses the strict getters, so a missing "data" key or a non-object element throws
				// JSONException out of doParse instead of being skipped.
				JSONArray array = json.getJSONArray("data");
				for(int i = 0; i < array.length(); i++){
					JSONObject item = array.getJSONObject(i);
					// The cast requires every parsed post to be a TextItemEntity; any other type
					// throws ClassCastException.
					result.add((TextItemEntity)CommonItemParser.parsePost(item));
				}
				return result;
			}
		}).startGetting("/mobi/v6/gestation/thread_list.json", params);
	}
	
	public interface HttpCallback {
		void onSucc(List<TextItemEntity> list);
		void onError();
	}
}

/*
 * Sends add and delete requests for a collected shop through ShopCollectModel and reports the
 * outcome to a small Callback. A collectOperate flag allows one request at a time per instance.
 * While the flag is set, further add or delete calls return without sending anything or calling
 * back, and CollectCallback clears the flag on success or error before notifying the caller.
 */
package com.obrabex.apps.guimiquan.shop.collect;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCollectLogic {
	private Context context = null;
	private final String TAG = ShopCollectLogic.class.getSimpleName();
	private boolean collectOperate = false;
	
	private ShopCollectLogic() {
		
	}
	
	public ShopCollectLogic(Context context) {
		this.context = context;
	}
	
	public void addCollectShop(String shopId, Callback callback) {
		if(!collectOperate) {
			SwitchLogger.d(TAG, TAG + " add collect shop ");
			collectOperate = true;
			ShopCollectModel.initCollectModel().addCollectShop(context, new CollectCallback(callback), shopId);
		}
	}
	
	public void deleteCollectShop(String shopId, Callback callback) {
		if(!collectOperate) {
			SwitchLogger.d(TAG, TAG + " delete collect shop ");
			collectOperate = true;
			ShopCollectModel.initCollectModel().deleteCollectShop(context, new CollectCallback(callback), shopId);
		}
	}
	
	
	/**
	 * Wraps the caller's callback so the busy flag is cleared before the caller hears the outcome,
	 * which lets the caller start another request from inside its callback.
	 */
	private class CollectCallback implements HttpRequestHelper.Callback {
		private Callback callback = null;
		
		public CollectCallback(Callback callback) {
			this.callback = callback;
		}
		
		@Override
		public void onSuccess(Object response) {
			SwitchLogger.d(TAG, TAG + "  success  ");
			collectOperate = false;
			if(callback != null) {
				callback.onSuccess();
			}
		}

		@Override
		public void onError(int ret) {
			SwitchLogger.e(TAG, TAG + "  onError  " + ret);
			collectOperate = false;
			if(callback != null) {
				callback.onFail(ret);
			}
		}

		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
			// The response body is only logged and null is returned, so callers learn only whether
			// the request succeeded or failed.
			SwitchLogger.d(TAG, TAG + " doParse jsonObject ：" + jsonObject.toString());
			return null;
		}
		
	}
	
	public interface Callback {
		void onSuccess();
		void onFail(int ret);
	}
}

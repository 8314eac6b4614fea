/*
 * Keeps a per-account list of friend-request items and refreshes it from the server. The
 * constructor builds a DeadList whose name includes the logged-in uid. getFromNetwork posts the
 * auth tokens and a beforeid on a worker thread and parses the JSON reply into MFRItem objects. It
 * then passes them to a Handler, which merges them into that list on the calling thread's looper
 * and reports through GetCallback. A busy flag turns overlapping fetches into onIgnore calls. The
 * other public methods read or edit the same list directly.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFRModel {
	
	private static final String LOG_TAG = MFRModel.class.getSimpleName();

	/**
	 * Set when a fetch starts and cleared only inside the Handler, so it is read and written on
	 * the thread that called getFromNetwork.
	 */
	private boolean _gettingFromNetwork = false;

	private Context _context = null;
	private LoginBusiness _loginBusiness = null;
	private DeadList<MFRItem> _cache = null;

	public MFRModel(Context context, LoginBusiness loginBusiness){
		_context = context;
		_loginBusiness = loginBusiness;
		
		initCache();
	}
	private void initCache(){
		DeadList.DeadListCallback<MFRItem> callback = new MFRDeadListCallback();
		Account account = _loginBusiness.getAccount();
		// The uid is appended to the list name, so different logged-in accounts pass different
		// names to DeadList.
		_cache = new DeadList<MFRItem>(_context, "dead_list_guimiquan_message_friendRequest_" + account.getUid(), 100, callback);
	}
	public boolean hasCache(){
		return (_cache.size() > 0);
	}
	public List<MFRItem> getFromCache(){
		return _cache.getList();
	}
	/**
	 * getString and getInt on the required fields throw if a field is absent. One bad element then
	 * aborts the whole page, and the caller reports failure instead of returning a partial list.
	 */
	private List<MFRItem> parseGetListResponse(JSONObject json) throws JSONException{
		List<MFRItem> list = new LinkedList<MFRItem>();
		JSONArray data = json.getJSONArray("data");
		int length = data.length();
		
		JSONObject item = null;
		String id = "";
		String uId = "";
		String uName = "";
		String msg = "";
		String uIcon = "";
		boolean status = false;
		boolean isBusiness = false;
		int level = 0;
		
		for (int i = 0; i < length; ++i) {
			item = data.getJSONObject(i);
			
			id = item.getString("id");
			uId= item.getString("userid");
			uName = item.getString("username");
			msg = item.getString("msg");
			uIcon = item.getString("usericon");
			// Any nonzero status counts as true, while isOnline, isBlack and hasMitangMedal below
			// count only when exactly 1.
			status = (item.getInt("status") != 0);
			isBusiness = (item.getInt("isBusiness") != 0);
			level = item.getInt("level");
			// The optional fields fall back to 0 when absent, so an older response still parses.
			int msgType = item.optInt("msgType");
			long voiceLength = item.optLong("voiceLength");

			int activityCount = item.optInt("homeStatus", 0);
			boolean isOnline = (item.optInt("isOnline") == 1);
			boolean hasBlackMe = (item.optInt("isBlack") == 1);
			boolean isHasGmqSelfTenderCertificate = (item.optInt("hasMitangMedal") == 1);

			list.add(new MFRItem(id, uId, uName, msg, uIcon, status, isBusiness, level,
					activityCount, msgType, voiceLength, isOnline, hasBlackMe, isHasGmqSelfTenderCertificate));
		}
		
		SwitchLogger.d(LOG_TAG, "mfr msg len from network is " + list.size());
		
		return list;
	}
	/**
	 * A null or empty list leaves the cache untouched even when reset is true. A refresh that
	 * returns nothing therefore keeps the old items.
	 */
	private void addToCache(List<MFRItem> list, boolean reset){
		if(null != list && list.size() > 0){
			if(reset){
				_cache.clear();
			}
			_cache.addAll(list);
		}
	}
	/**
	 * An out-of-range index is silently ignored. The item is changed in place inside the list
	 * returned by getList, and then solidify is called.
	 */
	public void setAcceptedInCache(int index){
		LinkedList<MFRItem> list = _cache.getList();
		if (index >= 0 && index < list.size()) {
			list.get(index).accepted = true;
			_cache.solidify();
		}
	}
	public void removeFromCach(MFRItem item) {
		SwitchLogger.d(LOG_TAG, "before remove item: " +
				item.id +
				", size=" + _cache.size());
		_cache.remove(item);
		SwitchLogger.d(LOG_TAG, "after remove item:" +
				item.id +
				", size=" + _cache.size());
	}
	public void removeAllCach() {
		_cache.clear();
	}
	/**
	 * isOnTop selects replace (true) versus append (false) when the result is merged. beforeid is
	 * sent as given, and pageSize is not put into the request.
	 */
	public void getFromNetwork(final boolean isOnTop, final String beforeId, final int pageSize, final GetCallback callback){
		if(_gettingFromNetwork){
			callback.onIgnore();
			return;
		}
		
		_gettingFromNetwork = true;
		
		// Created without a Looper argument, so it binds to the calling thread. That thread must
		// have a Looper, and all cache writes from fetches happen there. what=0 carries the parsed
		// list and what=1 means failure.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					List<MFRItem> list = (List<MFRItem>)msg.obj;
					if(isOnTop){
						addToCache(list, true);
					}else{
						addToCache(list, false);
					}
					callback.onSucc(list);
					// The flag is cleared only after the callback runs, so a fetch started from
					// inside onSucc would get onIgnore.
					_gettingFromNetwork = false;
					break;
				case 1:
					callback.onFail();
					_gettingFromNetwork = false;
					break;
				default:
					break;
				}
			}
			
		};
		
		// The network call and the parsing run off the caller's thread. Every exit path posts
		// exactly one message back to the handler.
		new Thread(){

			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				Account account = _loginBusiness.getAccount();
				param.put("auth", account.getAuth());
				param.put("pauth", account.getPauth());
				param.put("beforeid", beforeId);
				String url = "/mobi/v6/friend/vali_list.json"; 
				String res = GmqHttpUtil.post(_context, url, param);
				if (null == res) {
					handler.sendEmptyMessage(1);
					return;
				}
				SwitchLogger.d(LOG_TAG, "url=" + url);
				SwitchLogger.d(LOG_TAG, "recv response=" + res);
				
				try {
					JSONObject json = new JSONObject(res);
					
					// A nonzero ret is treated like a transport failure: the body is not parsed.
					if(0 != json.getInt("ret")){
						handler.sendEmptyMessage(1);
						return;
					}
					
					List<MFRItem> list = parseGetListResponse(json);
					handler.obtainMessage(0, list).sendToTarget();
				} catch (JSONException e) {
					SwitchLogger.e(e);
					handler.sendEmptyMessage(1);
				}
			}
			
		}.start();
	}
	
	/**
	 * Only logs additions and removals by item id.
	 */
	private class MFRDeadListCallback implements DeadList.DeadListCallback<MFRItem> {

		@Override
		public void onAdd(MFRItem element) {
			SwitchLogger.d(LOG_TAG, "MFRDeadListCallback.onAdd, element.id=" + element.id);
		}

		@Override
		public void onRemove(MFRItem element) {
			SwitchLogger.d(LOG_TAG, "MFRDeadListCallback.onRemove, element.id=" + element.id);
		}
		
	}
	
	/**
	 * Exactly one of these methods runs per getFromNetwork call: onIgnore at once if a fetch is in
	 * flight, otherwise onSucc or onFail from the handler.
	 */
	public interface GetCallback{
		public void onSucc(List<MFRItem> list);
		public void onFail();
		public void onIgnore();
	}
	
}

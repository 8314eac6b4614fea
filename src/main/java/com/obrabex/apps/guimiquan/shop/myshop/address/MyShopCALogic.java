/*
 * Loads, adds, edits and deletes the logged-in account's delivery addresses through HTTP POST
 * endpoints, and keeps a per-account copy of the list in a DeadList cache. Each request runs on a
 * new background Thread and reports back through a Handler created on the calling thread.
 * Callbacks therefore run on that thread, so the request methods must be called from a thread with
 * a Looper, normally the main thread. The auth and pauth tokens are read once in the constructor
 * and sent with every request. Only a successful list fetch writes the cache here; after add, edit
 * or delete, callers store their updated list with saveLocalData.
 */
package com.obrabex.apps.guimiquan.shop.myshop.address;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收货地址业务逻辑
public class MyShopCALogic {

	private final static String TAG = MyShopCALogic.class.getSimpleName();
	
	private Context _context;
	private DeadList<MyShopCAData> _deadCache;
	private String auth;
	private String pauth;
	
	/**
	 * The cache name includes the account uid, so each account reads and writes its own stored
	 * list.
	 */
	public MyShopCALogic(Context context){
		_context = context;
		LoginBusiness loginBusiness = new LoginBusiness(_context);
		Account account = loginBusiness.getAccount();
		auth = account.getAuth();
		pauth = account.getPauth();
		String uid = account.getUid();
		String name = "consignee_address_" + uid;
		_deadCache = new DeadList<MyShopCAData>(_context, name, 20, null);
	}
	/**
	 * The Handler is built on the caller's thread before the worker thread starts. Its callback is
	 * invoked without a null check, so callBack must not be null.
	 */
	public void getDataByNet(GetDataCallBack callBack){
		final Handler mHandler = getHandler(callBack);
		getHttpData(mHandler);
	}
	
	//从网络获取数据
	private void getHttpData(final Handler handler){
		new Thread(){
			@Override
			public void run() {
				super.run();
				Map<String, String> params = new HashMap<String, String>();
				params.put("auth", auth);
				params.put("pauth", pauth);
				String strUrl = "/mobi/v6/shop/delivery_addr_list.json";
				String reString = GmqHttpUtil.post(_context, strUrl, params);
				SwitchLogger.d(TAG, "get data:"+reString);
				// The fetched list replaces the cache before the message is sent, so
				// getDataFromLocal already returns it when onSucc runs. A null response, an
				// unparsable body and a non-zero ret all end in message 1, which calls onFail.
				if(reString != null){
					List<MyShopCAData> data = parsegGetData(reString);
					if(data != null){
						saveLocalData(data);
						
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = data;
						handler.sendMessage(msg);
						return;
					}
				} 
				handler.sendEmptyMessage(1);
			}
		}.start();
	}
	/**
	 * Returns a list only when the raw body contains "ret" and ret is 0. A missing field in any
	 * element throws JSONException and discards the whole list, returning null. An empty data
	 * array gives an empty list, not null.
	 */
	private List<MyShopCAData> parsegGetData(String data){
		try {
			JSONObject jObject = new JSONObject(data);
			if(data.contains("ret")){
				int ret = jObject.getInt("ret");
				if(ret == 0){
					JSONArray jArray = jObject.getJSONArray("data");
					List<MyShopCAData> list = new ArrayList<MyShopCAData>();
					for(int i = 0; i<jArray.length();++i){
						JSONObject tempObject = jArray.getJSONObject(i);
						MyShopCAData caData = new MyShopCAData();
						caData.setUuid(tempObject.getString("uuid"));
						caData.setPhone(tempObject.getString("phone"));
						caData.setName(tempObject.getString("name"));
						caData.setAddress(tempObject.getString("addr"));
						// The server's default field is an integer: 0 means not default, and any
						// other value, such as 1 or 2, means default.
						int def = tempObject.getInt("default");
						if(def == 0){
							caData.setDefault(false);
						}else{
							caData.setDefault(true);
						}
						caData.setCode(tempObject.getString("code"));
						list.add(caData);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public List<MyShopCAData> getDataFromLocal(){
		return _deadCache.getList();
	}
	
	/**
	 * Replaces the whole cached list rather than merging, so callers pass the complete current
	 * list.
	 */
	public void saveLocalData(List<MyShopCAData> data){
		_deadCache.clear();
		_deadCache.addAll(data);
	}
	
	//获取默认地址，如果没有默认地址则选取第一个
	public MyShopCAData getDefaultOrRecentlyAddress(){
		List<MyShopCAData> list = _deadCache.getList();
		if(list == null || list.size() <= 0){
			return null;
		}
		for(int i=0; i<list.size(); ++i){
			if(list.get(i).isDefault()){
				return list.get(i);
			}
		}
		return list.get(0);
	}
	
	//添加或修改收货地址
	public void addOrEditAddress(final MyShopCAData data,final boolean isAdd,final SaveDataCallBack callBack){
		// what 0 carries the new or edited uuid in obj; what 1 carries the failure code in arg1.
		final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if(callBack != null){
							callBack.onSucc((String)msg.obj);
						}
						break;
					case 1:
						if(callBack != null){
							callBack.onFail(msg.arg1);
						}
						break;
	
					default:
						break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				super.run();
				Map<String, String> map = new HashMap<String, String>();
				map.put("auth", auth);
				map.put("pauth", pauth);
				map.put("name", data.getName());
				map.put("phone", data.getPhone());
				map.put("code", data.getCode());
				map.put("addr", data.getAddress());
				// The default flag is sent as the string "1" or "0".
				if(data.isDefault()){
					map.put("default", "1");
				}else{
					map.put("default", "0");
				}
				String url;
				// Adding posts without a uuid and reads the new one from the response; editing
				// sends the item's uuid to the edit endpoint.
				if(isAdd){
					url = "/mobi/v6/shop/delivery_addr_add.json";
				}else{
					map.put("uuid", data.getUuid());
					url = "/mobi/v6/shop/delivery_addr_edit.json";
				}
				String reString = GmqHttpUtil.post(_context, url, map);
				SwitchLogger.d(TAG, "edit or add  data:"+reString);
				if(reString != null){
					try {
						JSONObject jObject = new JSONObject(reString);
						int ret = jObject.getInt("ret");
						// A non-zero ret passes through as arg1, so 91 reaches onFail(91). No
						// response, a JSON error or a missing data.uuid all fall through to arg1
						// -1.
						if(ret != 0){
							mHandler.sendMessage(mHandler.obtainMessage(1, ret,0));
							return;
						}
						String uuid = parseAddData(jObject);
						if(uuid != null){
							Message msg = mHandler.obtainMessage();
							msg.what = 0;
							msg.obj = uuid;
							mHandler.sendMessage(msg);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				mHandler.sendMessage(mHandler.obtainMessage(1, -1, 0));
			}
		}.start();
	}
	/**
	 * Returns null instead of throwing when data or its uuid is missing; the caller turns that
	 * into failure code -1.
	 */
	private String parseAddData(JSONObject object){
		String uuid = null;
		try {
			JSONObject jsonObject = object.getJSONObject("data");
			uuid = jsonObject.getString("uuid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return uuid;
	}
	//删除收货地址
	public void deleteAddreess(final String uuid,final DelDataCallBack callBack){
		final Handler mHandler = getHandler(callBack);
		new Thread(){
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("auth", auth);
				map.put("pauth", pauth);
				map.put("uuid", uuid);
				String reString = GmqHttpUtil.post(_context, "/mobi/v6/shop/delivery_addr_del.json", map);
				SwitchLogger.d(TAG, "del  data:"+reString);
				if(reString != null){
					try {
						JSONObject jObject = new JSONObject(reString);
						int ret = jObject.getInt("ret");
						if(ret == 0){
							mHandler.sendEmptyMessage(0);
							return;
						}else{
							mHandler.sendEmptyMessage(1);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}
	
	private Handler getHandler(final GetDataCallBack callBack){
		final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						callBack.onSucc((List<MyShopCAData>)msg.obj);
						break;
					case 1:
						callBack.onFail();
						break;
				}
			}
		};
		return mHandler;
	}
	
	private Handler getHandler(final DelDataCallBack callBack){
		final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						callBack.onSucc();
						break;
					case 1:
						callBack.onFail();
						break;
					default:
						break;
				}
			}
		};
		return mHandler;
	}
	
	/**
	 * Builds a new list that holds the same item objects, so clearing the flags also clears them
	 * in the list passed in. A null list returns null.
	 */
	public static List<MyShopCAData> deleteDefault(List<MyShopCAData> data){
		if(data == null){
			return null;
		}
		List<MyShopCAData> temp = new ArrayList<MyShopCAData>();
		temp.addAll(data);
		for(int i=0;i<temp.size();++i){
			temp.get(i).setDefault(false);
		}
		return temp;
	}
	
	/**
	 * Matches by uuid equality rather than object identity; returns -1 when the cache is empty or
	 * no item matches.
	 */
	public int getPositionByAddr(MyShopCAData myShopCAData){
		List<MyShopCAData> list = _deadCache.getList();
		if(list == null || list.size() <= 0){
			return - 1;
		}
		for(int i=0;i<list.size();++i){
			if(list.get(i).getUuid().equals(myShopCAData.getUuid())){
				return i;
			}
		}
		return - 1;
	}
	
	/**
	 * Bounds-checked lookup: an empty cache or any position outside 0 to size-1 gives null.
	 */
	public MyShopCAData getAddreByPosition(int position){
		List<MyShopCAData> list = _deadCache.getList();
		if(list == null || list.size() == 0 || position < 0 || position >= list.size()){
			return null;
		}
		return list.get(position);
	}
	
	/**
	 * Removes every run of characters other than ASCII letters and digits, ideographs from U+4E00
	 * to U+9FA5, and the parentheses, which are literal members of the class and so are kept. For
	 * example, "A-B, c(1)" becomes "ABc(1)". The matches() result is only logged, because
	 * replaceAll resets the matcher first.
	 */
	public String cleanAddress(String address){
	     String strPattern = "[^(0-9a-zA-Z\u4e00-\u9fa5)]{1,100}";
	     Pattern p = Pattern.compile(strPattern);
	     Matcher m = p.matcher(address);
	     SwitchLogger.d(TAG, "is match:"+m.matches());
	     return m.replaceAll("").trim();
	}
	
	public boolean isLegalName(String name){
		SwitchLogger.e(TAG, "legal name:"+name);
	     // Accepts only a whole name of 1 to 12 characters, each an ideograph from U+4E00 to
	     // U+9FA5 or an ASCII letter. "Tom" passes, while "Tom1", an empty string and a 13-letter
	     // name fail.
	     String strPattern = "[\u4e00-\u9fa5a-zA-Z]{1,12}";
	     Pattern p = Pattern.compile(strPattern);
	     Matcher m = p.matcher(name);
	     return m.matches();
	}
	
	public interface GetDataCallBack{
		void onSucc(List<MyShopCAData> data);
		void onFail();
	}
	/**
	 * onFail receives the server's non-zero ret, or -1 when no usable response or uuid came back.
	 */
	public interface SaveDataCallBack{
		void onSucc(String uuid);
		void onFail(int ret);
	}
	public interface DelDataCallBack{
		void onSucc();
		void onFail();
	}
}

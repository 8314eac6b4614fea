/*
 * Bridges a WebView page to native Android features such as share boards, dialogs, toasts, date
 * pickers, analytics counts, login, downloads and links. Each public method takes a JSON string
 * argument and a numeric callbackId chosen by the page. Most methods post their work to a Handler
 * or to the UI thread before parsing the JSON. Results go back through callJsFunction, which calls
 * NativeBridge.returnFromNative(callbackId, json) in the page. Several callbacks fill the shared
 * _map, and some methods send empty messages with fixed codes to the caller's _handler.
 */
package com.obrabex.apps.guimiquan.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.ExitDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.download.FileLoader;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理JS调用native方法
 * 
 *
 */
public class AllJavaScriptInterface {

	private static final String TAG = AllJavaScriptInterface.class
			.getSimpleName();

	private Activity _activity;
	
	/**
	 * Created on the first ToggleLoading call and reused after that, so later calls only show or
	 * cancel the same dialog.
	 */
	private ProgressDialog _progressDialog;

	private WebView _webView;

	/**
	 * Scratch map shared by the date, hint, action-sheet and SyncModel callbacks, each of which
	 * clears it before filling it, so two open dialogs both write into this one instance.
	 */
	private Map<String, String> _map;

	/**
	 * 可接受调用者activty发送消息的handler
	 */
	private Handler _handler;
	
	/**
	 * 分享时会新建ShareController对象
	 */
	private ShareController _shareController ;
	
	/**
	 * The WebView is kept as the target of every JS callback, and the Handler may be null, in
	 * which case GoLogin, ControleBack and HideRefresh send no message.
	 */
	public AllJavaScriptInterface(final Activity activity,final WebView webview,
			final ShareController shareController,Handler handler) {
		_activity = activity;
		_webView = webview;
		_handler = handler;
		_shareController = shareController;
		_map = new HashMap<String, String>();
		// Runs on every construction, so the interface removal is applied before the page can call
		// in.
		fixWebView();
	}
	

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void fixWebView() {
		// removeJavascriptInterface exists only from API 11 (HONEYCOMB), so older devices skip the
		// call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 移除系统内置的有安全漏洞的接口
			_webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	/**
	 * Expects JSON with the required string keys title, desc, link and image; if any is missing,
	 * getString throws, the exception is only printed, and no board or callback follows.
	 */
	@JavascriptInterface
	public void Share(final String arg,final int callbackId) {
		SwitchLogger.d(TAG,"call share:"+arg);
		if (_activity == null) {
			return;
		}
		// The share board is a UI object, so all of the parsing and setup runs on the UI thread.
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SwitchLogger.d(TAG,"called share");
				try {
					JSONObject argJsonObj = new JSONObject(arg);
					String title = argJsonObj.getString("title");
					String desc = argJsonObj.getString("desc");
					String link = argJsonObj.getString("link");
					String image = argJsonObj.getString("image");
					String sinaContent = argJsonObj.optString("sinaContent");
					ShareContent shareContent = getShareContent(title, desc, image, link);
					SinaShareContent sinaShareContent = null;
					GmqShareContent gmqShareContent = null;
					if(!TextUtils.isEmpty(sinaContent)){
						sinaShareContent = getSinaShareContent(title, desc, image, link, sinaContent);
					}
					
					// Defaults to true when the key is absent; when it is present, only the int 1
					// enables friend sharing and any other value disables it.
					boolean isShareToFriend = true;
					if(argJsonObj.has("isShareToFriend")){
						isShareToFriend = argJsonObj.optInt("isShareToFriend") == 1 ? true : false;
					}
					if(isShareToFriend){
						String gmqLink = argJsonObj.optString("gmqLink");
						gmqShareContent = getGmqShareContent(title, desc, image, link, gmqLink);
					}
					
					// Nothing is shown unless a controller was passed in, and that controller is
					// then replaced by a fresh one for this share.
					if(_shareController != null){
						_shareController = new ShareController(_activity,"v190_meiliShare");
						if(isShareToFriend){
							_shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
						}
						_shareController.setShareContent(shareContent);
						// sinaShareContent and gmqShareContent stay null when their inputs were
						// absent, and they are passed to setShareContent as null.
						_shareController.setShareContent(sinaShareContent);
						_shareController.setShareContent(gmqShareContent);
						// The page receives {"code":"0"} on success and {"code":"-1"} on failure,
						// while clicks and cancels send it nothing.
						_shareController.setShareListener(new ShareListener() {
							
							@Override
							public void onShareSucc(SharePlatform platform) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("code", 0+"");
								callJsFunction(_webView, callbackId,simpleMapToJsonStr(map));
							}
							
							@Override
							public void onShareFail(SharePlatform platform) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("code", -1+"");
								callJsFunction(_webView, callbackId,simpleMapToJsonStr(map));
							}
							
							@Override
							public void onShareClick(SharePlatform platform) {
								
							}

							@Override
							public void onShareCancel(SharePlatform platform) {
								
							}
						});
						_shareController.showShareBoard();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		
	}

	/**
	 * desc becomes the content and link becomes the target URL, and the same mapping is used for
	 * the Sina variant below.
	 */
	private ShareContent getShareContent(String title,String desc,String image,String link){
		ShareContent shareContent = new ShareContent();
		shareContent.setTitle(title);
		shareContent.setContent(desc);
		shareContent.setTargetUrl(link);
		shareContent.setImgUrl(image);
		return shareContent;
	}
	
	private SinaShareContent getSinaShareContent(String title,String desc,String image,String link, String sinaContent){
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle(title);
		sinaShareContent.setContent(desc);
		sinaShareContent.setTargetUrl(link);
		sinaShareContent.setImgUrl(image);
		sinaShareContent.setSinaContent(sinaContent);
		return sinaShareContent;
	}
	
	private GmqShareContent getGmqShareContent(String title,String desc,String image,String link, String gmqLink){
		GmqShareContent gmqShareContent = new GmqShareContent(2,gmqLink,
											title,desc,image);
		return gmqShareContent;
	}
	
	/**
	 * Neither argument is used, no callback is sent, and the dialog is built on the calling thread
	 * rather than through a Handler.
	 */
	@JavascriptInterface
	public void ShowExitDialog(final String data,final int callbackId) {
		ExitDialog dialog = new ExitDialog(_activity);
		dialog.show();
	}
	
	/**
	 * 
	 *            参数arg为json,其中Key msg为提示内容
	 */
	@JavascriptInterface
	public void MakeToast(final String arg, final int callbackId) {
		SwitchLogger.d(TAG,"called tipShow,data:"+arg);
		// Expects {"msg": text}, and new Handler() binds to the looper of the thread calling this
		// method, so the toast is queued on that thread.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					JSONObject argJsonObj = new JSONObject(arg);
					SwitchLogger.d(TAG,"show tip");
					Tip.show(_activity, argJsonObj.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void ShowDatePickerDialog(final String data, final int callbackId) {
		SwitchLogger.d(TAG, "called showTimePickerDialog ");
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// The picker opens on today's year, month and day.
				Calendar calendar = Calendar.getInstance();

				DatePickerDialog dPickerDialog = new DatePickerDialog(_activity,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								@SuppressLint("SimpleDateFormat")
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd");
								// DatePicker months are zero-based, so monthOfYear 0 is written as
								// 1, and SimpleDateFormat still parses single-digit fields such as
								// "5" against MM and dd.
								String s = String.valueOf(year) + "-"
										+ String.valueOf(monthOfYear + 1) + "-"
										+ String.valueOf(dayOfMonth);
								try {
									Date date = sdf.parse(s);
									// The parsed time is local midnight of the chosen day, sent as
									// {"time": seconds since the epoch}.
									_map.clear();
									// 时间戳的单位是秒,所以这里除以1000
									_map.put("time", String.valueOf(date
											.getTime() / 1000));
									callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								SwitchLogger.d(TAG, "year:" + year + ",month:"
										+ monthOfYear + ",day:" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR), calendar
								.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH));
				dPickerDialog.show();
			}
		});
	}

	@JavascriptInterface
	public void MtaReport(final String arg,  final int callbackId) {
		SwitchLogger.d(TAG,"h5 h5 h5 h5 h5 h5 h5 h5 mtaReport :" +arg);
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObjectArg = new JSONObject(arg);
					String mtaId = jsonObjectArg.getString("id");
					
					// 一天仅上报一次
					if (mtaId.equals("acs_testNum")) {
						// For this id, isReport allows one count per calendar day, and later calls
						// that day return without counting.
						if (!isReport()) {
							SwitchLogger.d(TAG,"h5 h5 h5 h5 h5 h5 h5 h5  no mtareport");
							return;
						}
					}
					
					// With a url key, the url is attached as a property of the event, and without
					// it only the id is counted.
					if (!jsonObjectArg.has("url")) {
						MtaNewCfg.count(_activity, mtaId);
					} else {
						String url = jsonObjectArg.getString("url");
						Properties p = new Properties();
						p.put("url", url);
						MtaNewCfg.count(_activity, mtaId, p);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * Expects {"content": text}; the page receives {"affirm":"true"} or {"affirm":"false"}
	 * depending on the button pressed.
	 */
	@JavascriptInterface
	public void HintDialog(final String arg,
			final int callbackId) {
		SwitchLogger.d(TAG,"call hintDialog");
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				try {
					JSONObject argjsonObj = new JSONObject(arg);
					builder.setMessage(argjsonObj.getString("content"));

					builder.setTitle("提示");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
	
									_map.clear();
									_map.put("affirm", "true");
									callJsFunction(_webView, callbackId,
											simpleMapToJsonStr(_map));
									dialog.dismiss();
	
								}
							});
	
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									_map.clear();
									_map.put("affirm", "false");
									callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
									dialog.dismiss();
								}
							});
					
					builder.create().show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 同步认证信息
	 * 
	 * @param arg
	 *            此参数无意义
	 * @param callbackId
	 */
	@JavascriptInterface
	public void SyncModel(String arg, int callbackId) {

		SwitchLogger.d(TAG,"call SyncModel:" +arg);
		// Runs directly on the calling thread without a Handler, because callJsFunction itself
		// switches to the UI thread for the WebView call.
		LoginBusiness mLoginBusiness = LoginBusiness
				.getInstance();
		Map<String, String> appInfo = new HashMap<String,String>();
		appInfo.put("app", GmqUtil.getInstallChannel(_activity));
		appInfo.put("host",ServerCfg.HOST);
		// Logged in, the result is
		// {"user":{"auth":..,"pauth":..,"uId":..},"app":{"app":channel,"host":host}}, and logged
		// out, the user object is {}.
		if (mLoginBusiness.isLogon()) {
			SwitchLogger.d(TAG, "login success");
			Account mAccount = mLoginBusiness.getAccount();
			String auth = mAccount.getAuth();
			String pauth = mAccount.getPauth();
			String uId = mAccount.getUid();
			_map.clear();
			_map.put("auth", auth);
			_map.put("pauth", pauth);
			_map.put("uId", uId);
			SwitchLogger.d(TAG, TAG + " start to call js function--------------------------");
			callJsFunction(_webView, callbackId, loginInfoToJsonStr("user",_map,"app",appInfo));
		} else {
			SwitchLogger.d(TAG, "login fail");

			_map.clear();
			callJsFunction(_webView, callbackId, loginInfoToJsonStr("user",_map,"app",appInfo));
		}

	}

	@JavascriptInterface
	public void GoLogin(final String arg,final int callbackId) {
		SwitchLogger.d(TAG,"call GoLogin");
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				if(_handler != null){
					_handler.sendEmptyMessage(0);
				}
				
				GmqLoginDialog.show(_activity,null);
				
			}
		});
		
	}

	@JavascriptInterface
	public void GoBack(final String data, final int callbackId) {
		SwitchLogger.d(TAG, "call finishActivity");
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				_activity.finish();
			}
		});
	}

	/**
	 * 在手机底部显示一个弹出框 不能一个选项都没有
	 * 
	 * @param arg
	 *            args为一个json,格式为 {"title":"标题",
	 *            "options":["option1","option2","option3"]}
	 */
	@JavascriptInterface
	public void ShowActionSheet(final String arg,
			final int callbackId) {
		SwitchLogger.d(TAG,"call showChoiceBox");
		// A null arg returns at once, and the dialog is built on the calling thread, not on a
		// Handler or the UI thread.
		if (arg == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		try {
			JSONObject argjsonObj = new JSONObject(arg);
			builder.setTitle(argjsonObj.getString("title"));
			JSONArray jsonArray = argjsonObj.getJSONArray("options");
			String[] items = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// toString lets non-string entries, such as numbers, still appear as item labels.
				items[i] = jsonArray.get(i).toString();
			}
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which参数为Dialog点击的Item的Index
					_map.clear();
					// The page receives the zero-based index of the tapped item, e.g.
					// {"index":"1"} for the second option.
					_map.put("index", String.valueOf(which));
					callJsFunction(_webView, callbackId, simpleMapToJsonStr(_map));
					dialog.dismiss();
				}
			});
			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	
	
	@JavascriptInterface
	public void ControleBack(final String arg,
			final int callbackId) {
		SwitchLogger.d(TAG,"call ControleBack:" + arg);
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject argJsonObj = new JSONObject(arg);
					if(_handler != null){
						if(argJsonObj.getBoolean("isControle")){
							_handler.sendEmptyMessage(2);
						}else{
							_handler.sendEmptyMessage(1);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	@JavascriptInterface
	public void ShowCollectionDetail(final String arg,
			final int callbackId) {
		SwitchLogger.d(TAG,"call ShowCollectionDetail:" + arg);
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObj = new JSONObject(arg);
					Intent intent = new Intent();
					intent.setClass(_activity, H5Activity.class);
					intent.putExtra(H5Activity.INTENT_URL, jsonObj.getString("url"));
					intent.putExtra(H5Activity.INTENT_TITLE, jsonObj.getString("name"));
					_activity.startActivity(intent);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * 
	 * 进度条显示或者隐藏
	 */
	@JavascriptInterface
	public void ToggleLoading(final String data,final int callbackId) {
		SwitchLogger.d(TAG,"call ToggleLoading"+_activity);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				// Each call flips the state, so a shown dialog is cancelled and a hidden one is
				// shown again, which means show and hide calls must alternate.
				if(_progressDialog != null){
					SwitchLogger.d(TAG, " ToggleLoading is show:" + _progressDialog.isShowing());
					if (_progressDialog
							.isShowing()) {
						_progressDialog.cancel();
					} else {
						_progressDialog.setMessage("正在加载...");
						_progressDialog.show();
					}
				}else{
					SwitchLogger.d(TAG, " ToggleLoading is null");
					_progressDialog = new ProgressDialog(_activity);
					// setCancelable(false) makes the back key unable to dismiss the dialog, so
					// only another ToggleLoading call hides it.
					_progressDialog.setCancelable(false);
					_progressDialog.setMessage("正在加载...");
					_progressDialog.show();
				}
				
			}
		});
	}
	
	@JavascriptInterface
	public void HideRefresh(final String data,final int callbackId) {
		SwitchLogger.d(TAG,"call HideRefresh:" + data);
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				if(_handler != null){
					_handler.sendEmptyMessage(4);
				}
				
			}
		});
	}

	/**
	 * WebView.loadUrl must run on the UI thread, and JavascriptInterface methods are called off
	 * it, so the call is always posted with runOnUiThread.
	 */
	private void callJsFunction(final WebView webView,final int callbackId, final String param) {
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// param is inserted as a JS literal, not a quoted string, e.g. callbackId 7 with
				// {"code":"0"} yields NativeBridge.returnFromNative(7,{"code":"0"}).
				webView.loadUrl("javascript:NativeBridge.returnFromNative("+callbackId+"," + param + ")");
			}
		});

		// param may carry login credentials, so it is not logged
		SwitchLogger.d(TAG,"callJsFunction==>javascript:NativeBridge.returnFromNative("+callbackId+",...)");
	}

	/**
	 * A null or empty map yields the JS literal null, and otherwise it yields a flat object with
	 * every value quoted as a string, e.g. {"index":"2"}.
	 */
	private String simpleMapToJsonStr(Map<String, String> map) {
		String jsonStr = "null";
		if (map != null && !map.isEmpty()) {
			Set<?> keys = map.keySet();
			jsonStr = "{";
			for (Object key : keys) {
				jsonStr += "\"" + key + "\":\"" + map.get(key) + "\",";
			}
			// Drops the trailing comma left by the loop before the closing brace is added.
			jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
			jsonStr += "}";
		}
		return jsonStr;
	}

	@JavascriptInterface
	public static String loginInfoToJsonStr(String key1,Map<String,String> map1,String key2,Map<String,String> map2){
		Log.e("tag", map2.toString());
		
		String key1Str = "{\""+key1+"\":{";
		Set<?> set1 = map1.keySet();
		
		for(Object key :set1){
			key1Str += "\""+key+"\":\""+map1.get(key)+"\",";
		}
		
		// The trailing comma is cut only when the loop wrote at least one entry, otherwise the
		// opening brace would be removed.
		if(set1.size()>0){
			key1Str = key1Str.substring(0, key1Str.length()-1);
		}
		
		key1Str += "},\""+key2+"\":{";
		
		Set<?> set2 =  map2.keySet();
		
		for(Object key :set2){
			key1Str += "\""+key+"\":\""+map2.get(key)+"\",";
		}
		if(set2.size()>0){
			key1Str = key1Str.substring(0,key1Str.length()-1);
		}
		
		key1Str += "}}";
		return key1Str;
	}

	/**
	 * Compares today's month and day with the stored last_report_month and last_report_day; when
	 * it returns true, it also saves today and sets new_life, so a second call on the same day
	 * returns false.
	 */
	private boolean isReport() {
		Calendar cal = Calendar.getInstance();
		int nowMonth = cal.get(Calendar.MONTH) + 1;
		int nowDay = cal.get(Calendar.DATE);
		String preName = _activity.getPackageName() + "_jsMTAReport";
		SharedPreferences preferences = _activity.getSharedPreferences(preName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		int lastMonth = preferences.getInt("last_report_month", 0);
		int lastDay = preferences.getInt("last_report_day", 0);
		boolean isReport = false;
		// Stored values start at 0, and MONTH plus 1 is never 0, so the first call ever takes the
		// month-differs branch and reports.
		if (nowMonth == lastMonth) {
			if (nowDay != lastDay) {
				isReport = true;
				editor.putInt("last_report_month", nowMonth);
				editor.putInt("last_report_day", nowDay);
				editor.putBoolean("new_life", true);//表明新的生命的来临
				editor.commit();
			} else {
				isReport = false;
			}
		} else {//月份都不同就肯定没有同一个日期
			isReport = true;
			editor.putInt("last_report_month", nowMonth);
			editor.putInt("last_report_day", nowDay);
			editor.putBoolean("new_life", true);
			editor.commit();
		}

		return isReport;
	}
	
	@JavascriptInterface
	public void Download(final String arg ,final int callbackId) {
		SwitchLogger.d(TAG, "call Download:" + arg);
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject jsonObj = new JSONObject(arg);
					String url = jsonObj.getString("url");
					String title = jsonObj.getString("title");
					String desc = jsonObj.getString("desc");
					MtaNewCfg.count(_activity, "v180_jingpin_download", url);
					// From API 9 (GINGERBREAD) the file goes to FileLoader.load, and older devices
					// only open the URL.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						FileLoader.load(_activity, url, title, desc);
					} else {
						FileLoader.openUrl(_activity, url);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@JavascriptInterface
	public void Link(final String arg,final int callbackId) {
		SwitchLogger.d(TAG,"call Link:" + arg);
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(arg);
					String link = jsonObject.getString("link");
					LinkFactory.execute(_activity, link);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
	}

}

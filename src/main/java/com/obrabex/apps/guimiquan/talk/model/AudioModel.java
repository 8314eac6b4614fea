/*
 * Process-wide loader for talk audio files, backed by a WebCache instance. getAudio merges
 * requests for the same url: only the first request starts a cache fetch, and later callbacks for
 * that url queue in a per-url list. On success or failure every queued callback is called in
 * order, and then the entry is removed. All access to the callback map goes through synchronized
 * methods on the singleton.
 */
package com.obrabex.apps.guimiquan.talk.model;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioModel {
	private static AudioModel _instance = null;
	
	private WebCache _webCache = null;
	private Context _context = null;
	
	private Map<String, List<Callback>> _callbacks = new HashMap<String, List<Callback>>();
	
	public static AudioModel getInstance(Context context) {
		if(null == _instance)
			_instance = new AudioModel(context);
		return _instance;
	}

	private AudioModel(Context context) {
		// Holding the application context keeps the singleton from holding on to the caller's
		// Activity.
		_context = context.getApplicationContext();
		_webCache = WebCacheCfg.getInstance().getWebCache(_context, "type_talk_audio");
	}
	
	public void putLocalFile2Cache(String url, String localPath) {
		_webCache.putLocalFile2Cache(url, localPath);
	}
	
	public void getAudio(String url) {
		this.getAudio(url, null);
	}
	
	public synchronized void getAudio(String url, Callback callback) {
		if(null == url) {
			logMsg("getAudio with null url");
			return;
		}
		
		logMsg("getAudio with url=" + url);
		// Returns false while a fetch for this url is pending. For example, getAudio(u, a)
		// followed by getAudio(u, b) before completion issues one fetch, and both a and b are
		// notified.
		if(! setCallback(url, callback))
			return;
		_webCache.get(url, new WebCache.GetCallback() {
			
			@Override
			public void onProgress(String url, int progress, Object param) {
				
			}
			
			@Override
			public void onFail(String url, int reason, Object param) {
				resolveCallbackFail(url, reason);
			}
			
			@Override
			public void onDone(String url, File file, Object param) {
				resolveCallbackSucc(url, file);
			}
		}, null, false);
	}
	
	/**
	 * 记录回调，返回是否需要发起新的下载
	 */
	private synchronized boolean setCallback(String url, Callback callback) {
		boolean needGet = false;
		List<Callback> urlCallbacks = _callbacks.get(url);
		
		if(null == urlCallbacks) {
			urlCallbacks = new ArrayList<Callback>();
			// With a null callback the new list is not stored. A fetch still starts but nothing
			// waits on it, and a later request for the same url starts another fetch.
			if(null != callback)
				_callbacks.put(url, urlCallbacks);
			
			urlCallbacks.add(callback);
		
			needGet = true;
		} else if(null != callback) {
			urlCallbacks.add(callback);
		}
		
		return needGet;
	}
	
	private synchronized void resolveCallbackSucc(String url, File file) {
		List<Callback> urlCallbacks = _callbacks.get(url);
		if(null == urlCallbacks)
			return;
		
		// Runs while holding the model's lock, and calls the callbacks in the order they were
		// registered.
		for(int i = 0; i < urlCallbacks.size(); i++) {
			Callback callback = urlCallbacks.get(i);
			callback.onSucc(url, file);
		}
		
		// Removing the entry after notification lets the next getAudio for this url start a new
		// fetch.
		_callbacks.remove(url);
	}
	
	private synchronized void resolveCallbackFail(String url, int reason) {
		List<Callback> urlCallbacks = _callbacks.get(url);
		if(null == urlCallbacks)
			return;
		
		for(int i = 0; i < urlCallbacks.size(); i++) {
			Callback callback = urlCallbacks.get(i);
			callback.onFail(url, reason);
		}
		
		_callbacks.remove(url);
	}
	
	public boolean hasAudio(String url) {
		return _webCache.inCache(url);
	}
	
	private void logMsg(Object ...os) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < os.length; i++) {
			// Each argument is followed by a comma, so "getAudio with url=x" is logged as
			// "getAudio with url=x,".
			sb.append(os[i].toString());
			sb.append(",");
		}
		SwitchLogger.d("AudioModel", sb.toString());
	}
	
	public interface Callback {
		public void onSucc(String url, File audioFile);
		public void onFail(String url, int reason);
	}
}

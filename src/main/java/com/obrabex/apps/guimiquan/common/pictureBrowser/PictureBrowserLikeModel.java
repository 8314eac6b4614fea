/*
 * Process-wide singleton recording which posts the logged-in user has liked. A like goes into an
 * in-memory pending map at once and is written to a per-login KvStorage (capacity 1000, LRU
 * threshold 100) only after the request sent through GmsDataMaker returns error code 0. init with
 * a non-empty login id must run before like or getLikeState do anything; clean drops the singleton
 * so the next getInstance starts empty.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.content.Context;

import com.obrabex.apps.guimiquan.cfg.storage.KvStorageCfg;
import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PictureBrowserLikeModel {
	private static PictureBrowserLikeModel instance;

	private KvStorage kvStorage;
	private String loginId;
	private Context context;
	
	private Map<String, Integer> modifyMap = new HashMap<String, Integer>();

	public static synchronized PictureBrowserLikeModel getInstance() {
		if (instance == null) {
			instance = new PictureBrowserLikeModel();
		}
		return instance;
	}

	private PictureBrowserLikeModel() {

	}

	/**
	 * Ignores empty ids and repeat calls with the same id; a different id swaps in storage keyed
	 * by that login, while the pending map is kept.
	 */
	public synchronized void init(Context context, String loginId) {
		if (loginId == null || loginId.length() <= 0) {
			return;
		}
		if (this.loginId != null && this.loginId.equals(loginId)) {
			return;
		}
		this.context = context;
		this.loginId = loginId;
		StorageStrategy storageStrategy = new StorageStrategy();
		storageStrategy.setCapacity(1000);
		storageStrategy.setLruThreshold(100);
		kvStorage = new KvStorage(context, KvStorageCfg.TOPIC_HEAT_STORAGE + loginId,
				storageStrategy);
	}

	public void like(final String postId) {
		if (null == kvStorage) {
			return;
		}

		// Any state other than -1, pending or stored, ends here, so repeat likes send no request.
		int likeState = getLikeState(postId);
		if(likeState != -1) {
			return;
		}
		
		modifyMap.put(postId, 1);
		likeToNetWork(postId);
	}

	private void likeToNetWork(final String postId) {
		GmsDataMaker maker = new GmsDataMaker();
		maker.zan(context, postId, new HttpListener() {

			@Override
			public void onReceive(int errCode, JSONObject rsp) {
				// Only success commits; on any other result, or onError, the pending entry stays
				// in the map.
				if(errCode == 0) {
					commitAndDelModify(postId, 1);
				}
			}

			@Override
			public void onError() {
				
			}
			
		});
		
	}
	
	private void commitAndDelModify(String postId, int state) {
		commit(postId, state);
		modifyMap.remove(postId);
	}
	
	private void commit(String postId, int state) {

		kvStorage.set(postId, String.valueOf(state));

	}

	
	/**
	 * Pending entries win over storage; -1 means unknown and is also returned before init and for
	 * stored values that don't parse as integers.
	 */
	public int getLikeState(String postId) {
		if(kvStorage == null) {
			return -1;
		}
		
		Integer state = modifyMap.get(postId);
		if(state != null) {
			return state;
		}
		
		String stateStr = kvStorage.get(postId);
		if(stateStr == null) {
			return -1;
		}
		
		int retVal = -1;
		try {
			retVal = Integer.parseInt(stateStr);
		} catch (NumberFormatException e) {
			retVal = -1;
		}
		return retVal;
	}
	
	public static synchronized void clean() {
		if (instance == null) {
			return;
		}
		instance = null;
	}
}

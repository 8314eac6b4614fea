/*
 * Supports the sticker strip: it supplies the built-in stickers, converts library entries into
 * strip entries, keeps the strip list most-recent-first and asks the server which stored stickers
 * are no longer valid. Persistence and image copies are passed to a storage object created in the
 * constructor from the same activity. The validity check reports through a callback, either at
 * once or after the network request. A saved timestamp limits it to one successful check per hour.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;
import com.obrabex.apps.guimiquan.photooperate.house.PhotoLabelEntity;
import com.obrabex.apps.guimiquan.photooperate.house.PhotoLabelHouseActivity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.accountSystem.Account;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLabelLogic {
	
	public interface CheckLabelCallback {
		public void checkDone(List<String> delLabelIds);
	}
	
	private Activity activity;
	/**
	 * Created from the same activity in the constructor and used for every persistence call below.
	 */
	private PhotoLabelStorage labelStorage;
	
	public PhotoLabelLogic(Activity activity) {
		this.activity = activity;
		labelStorage = new PhotoLabelStorage(activity);
	}
	
	/**
	 * 默认贴纸列表
	 */
	public List<PhotoListEntity> getLabelList(){
		// Fourteen built-in stickers with fixed ids and flag 2. Each is built with an int argument
		// where convertToPhotoLabelListEntity passes a URL string.
		List<PhotoListEntity> labelList = new ArrayList<PhotoListEntity>();
		labelList.add(new PhotoLabelListEntity("11111111111111111111111111111111",2130838842,(short)2,"BEAUTY美人鉴定！"));
		labelList.add(new PhotoLabelListEntity("22222222222222222222222222222222",2130838833,(short)2,"You are my sunshine"));
		labelList.add(new PhotoLabelListEntity("33333333333333333333333333333333",2130838839,(short)2,"萌萌的猫胡子"));
		labelList.add(new PhotoLabelListEntity("44444444444444444444444444444444",2130838834,(short)2,"短暂的瞬间，漫长的永远"));
		labelList.add(new PhotoLabelListEntity("55555555555555555555555555555555",2130838838,(short)2,"女王殿下驾到"));
		labelList.add(new PhotoLabelListEntity("66666666666666666666666666666666",2130838846,(short)2,"爱爱爱！"));
		labelList.add(new PhotoLabelListEntity("77777777777777777777777777777777",2130838843,(short)2,"你猜我干了啥~"));
		labelList.add(new PhotoLabelListEntity("88888888888888888888888888888888",2130838835,(short)2,"唯爱与美食不可辜负"));
		labelList.add(new PhotoLabelListEntity("99999999999999999999999999999999",2130838837,(short)2,"世界，晚安"));
		labelList.add(new PhotoLabelListEntity("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa",2130838840,(short)2,"SEXY BABY"));
		labelList.add(new PhotoLabelListEntity("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb",2130838845,(short)2,"可爱的丸子酱"));
		labelList.add(new PhotoLabelListEntity("cccccccccccccccccccccccccccccccc",2130838844,(short)2,"禁！不给看的东东"));
		labelList.add(new PhotoLabelListEntity("dddddddddddddddddddddddddddddddd",2130838841,(short)2,"喵~我只是路过~"));
		labelList.add(new PhotoLabelListEntity("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee",2130838836,(short)2,"我们的约定"));
		return labelList;
	}

	/**
	 * 启动贴纸库
	 * @param requestCode
	 */
	public void gotoPhotoOperateLabelHouse(int requestCode) {
		Intent intent = new Intent(activity, PhotoLabelHouseActivity.class);
		intent.putExtra("from", 1);
		// Started from the activity, so the result arrives at the activity's onActivityResult.
		activity.startActivityForResult(intent, requestCode);
	}
	
	// 将贴纸库实体转换为列表实体
	public PhotoLabelListEntity convertToPhotoLabelListEntity(PhotoLabelEntity labelEntity) {
		short flag;
		// Gathered library entries get flag 2, the same flag the built-in stickers use; any other
		// value gives 0.
		if(labelEntity.getIsGather() == 1) {
			flag = 2;
		}else {
			flag = 0;
		}
		String url = labelEntity.getImg();
		// Relative image paths are made absolute on the CDN: "a/b.png" becomes CDN + "/a/b.png",
		// and "/a/b.png" gets no extra slash. Full http or https URLs and empty values pass
		// through unchanged.
		if(!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
			if(!url.startsWith("/")) {
				url = "/" + url;
			}
			url = ServerCfg.CDN + url;
		}
		PhotoLabelListEntity listEntity = new PhotoLabelListEntity(labelEntity.getId(),url, flag,labelEntity.getName());
		return listEntity;
	}
	
	public void addPhotoLabelToListLru(List<PhotoListEntity> photoList, PhotoLabelListEntity labelListEntity) {
		if(photoList == null || labelListEntity == null) {
			return;
		}
		// Works on a copy and then writes back into photoList, so anyone holding photoList keeps
		// the same object.
		List<PhotoListEntity> tempList = new ArrayList<PhotoListEntity>();
		tempList.addAll(photoList);
		for(PhotoListEntity photoListEntity :tempList) {		
			// 去重
			if(labelListEntity.id != null && labelListEntity.id.equals(photoListEntity.id)) {
				tempList.remove(photoListEntity);
				break;
			}
		}
		tempList.add(0, labelListEntity);
		// Only one entry is ever added, so dropping the last one keeps the list at twenty: 20
		// entries without a duplicate become 21, then 20.
		if(tempList.size() > 20) {
			tempList.remove(tempList.size()-1);
		}
		photoList.clear();
		photoList.addAll(tempList);
		tempList.clear();
	}
	
	public void checkLabelValidateStatus(List<PhotoListEntity> labelList,final CheckLabelCallback callback) {
		// Each early exit calls back synchronously with null, meaning nothing to delete.
		if(null == labelList || labelList.size() == 0) {
			callback.checkDone(null);
			return;
		}
		String ids = getLabelId(labelList);
		if(TextUtils.isEmpty(ids)) {
			callback.checkDone(null);
			return;
		}
		// Skipped when the last successful check was less than an hour ago.
		if(!isNeedCheckLabelStatus()) {
			callback.checkDone(null);
    		return;
		}
		NHttpRequestHelper<List<String>> helper = new  NHttpRequestHelper<List<String>>(activity, new NHttpRequestHelper.Callback<List<String>>() {

			@Override
			public void onSuccess(List<String> response) {
				// The timestamp is saved only on success, so a failed request is retried on the
				// next call.
				saveCheckLabelStatusTime();
				callback.checkDone(response);
			}

			@Override
			public void onError(int ret, JSONObject data) {
				// An error is reported as no deletions, leaving the list as it is.
				callback.checkDone(null);
			}

			@Override
			public List<String> doParse(JSONObject json) throws JSONException {
				return parseLabelIds(json);
			}
			
		});
		final String VALIDATE_STATUS = "/mobi/v6/sticker/validate_status.json";
		Map<String, String> params = new HashMap<String,String>();
		Account account = new LoginBusiness(activity).getAccount();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("ids", ids);
		helper.startGetting(VALIDATE_STATUS, params);
	}
	
	
	
	private List<String> parseLabelIds(JSONObject json) throws JSONException {
		// Returns null rather than an empty list when "data" is missing or empty; the fragment
		// treats null as nothing to delete.
		List<String> ids = null;
		if(!json.has("data")) {
			return ids;
		}
		JSONArray idsJsonArray = json.getJSONArray("data");
		if(null == idsJsonArray || idsJsonArray.length() == 0) {
			return ids;
		}
		ids = new ArrayList<String>();
		int len = idsJsonArray.length();
		for(int i = 0;i < len;i++) {
			ids.add(idsJsonArray.getString(i));
		}
		return ids;
		
	}
	
	private String getLabelId(List<PhotoListEntity> labelList) {
		StringBuilder sb = new StringBuilder();
		for(PhotoListEntity labelEntity : labelList) {
			//default list没有img
			if(!TextUtils.isEmpty(((PhotoLabelListEntity)labelEntity).img)) {
				sb.append(labelEntity.id).append("|");
			}
		}
		if(sb.length() > 0) {
			// Drops the trailing separator.
			sb.deleteCharAt(sb.length() -1);
		}
		return sb.toString();
	}
	
	/**
	 * 保存校验标签有效性的时间
	 */
	private void saveCheckLabelStatusTime() {
		SharedPerferencesUtils sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
		sharedPerferencesUtils.saveCheckLabelStatusTime(System.currentTimeMillis());
	}
	
	private boolean isNeedCheckLabelStatus() {
		SharedPerferencesUtils sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
		long lastCheckTime = sharedPerferencesUtils.getCheckLabelStatusTime();
		// A stored time of 0 means no check has succeeded yet, so a check is needed.
		if(lastCheckTime != 0) {
			long curTime = System.currentTimeMillis();
			long temp = curTime - lastCheckTime;
			ULog.d("lastCheckTime=" + lastCheckTime +",curTime=" + curTime+",temp="+ temp);
			// A last check time at or after now, as after the clock is set back, skips the check.
			if(temp <= 0) {
				return false;
			}else {
				// Integer division by one hour: 59 minutes gives 0 and skips the check, while 61
				// minutes gives 1 and runs it.
				if(temp/(60*60*1000) <= 0) {
					return false;
				}
			}
		}
		return true;
	}

	void delLabelFromStorage(List<String> delLabelIds) {
		labelStorage.delLabel(delLabelIds);
	}

	List<PhotoListEntity> getStorageLabelList() {
		return labelStorage.getDeadLabelList();
	}

	List<PhotoListEntity> getStorageLabelListAndFilter() {
		return labelStorage.getDeadLableListAndFilter();
	}

	void saveLabelToStorageWithLRU(final PhotoLabelListEntity labelListEntity) {
		// 使用频率
		new Thread(new Runnable() {
			@Override
			public void run() {
				labelStorage.saveLabelLRU(labelListEntity);
			}
		}).start();
	}

	void saveLabelToStorage(List<PhotoListEntity> labelList) {
		labelStorage.addAllLabelList(labelList);
		
	}

	void saveLabelImageToNative(List<PhotoListEntity> labelList) {
		labelStorage.saveAllNativeLabelImage(labelList);
	}

	void copyLabelImageFromWebCache(PhotoLabelListEntity labelListEntity) {
		labelStorage.copyLabelImageFromWebCache(labelListEntity);		
	}

	void clearLabelCache() {
		labelStorage.clearCache();	
	}
}

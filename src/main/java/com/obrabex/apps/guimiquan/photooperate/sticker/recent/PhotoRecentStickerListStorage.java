/*
 * Keeps the current account's recently used stickers in a persisted DeadList keyed by the user's
 * uid, with the most recent first. Every public method is synchronized. Each mutation copies the
 * stored list into a LinkedList, edits the copy, then clears the DeadList and refills it from the
 * copy.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.recent;

import android.app.Activity;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.container.DeadList;

import java.util.LinkedList;
import java.util.List;

public class PhotoRecentStickerListStorage {

	private Activity activity;
	/**
	 * Cap applied only by saveLabelLRU; addAllLabelList stores lists of any length above one.
	 */
	private final static int STORAGE_MAX_SIZE = 20;
	
	private DeadList<PhotoRecentStickerEntity> recentStickerDeadList;
	
	public PhotoRecentStickerListStorage(Activity activity) {
		this.activity = activity;
		init();
	}
	
	private void init() {
		String key = "recent_sticker_" + LoginBusiness.getInstance().getAccount().getUid();
		recentStickerDeadList = new DeadList<PhotoRecentStickerEntity>(activity, key, 100, null);
	}
	
	/**
	 * 获得所有存储的贴纸实体，不过滤
	 */
	public synchronized List<PhotoRecentStickerEntity> getDeadLabelList() {
		return recentStickerDeadList.getList();
	}

	/**
	 * 批量删除贴纸ID
	 */
	public synchronized void delLabel(List<String> ids) {
		if (ids == null || ids.size() == 0) {
			return;
		}
		LinkedList<PhotoRecentStickerEntity> recentStickerList = new LinkedList<PhotoRecentStickerEntity>();
		recentStickerList.addAll(recentStickerDeadList.getList());
		for (String id : ids) {
			delLabel(id, recentStickerList);
		}
		
		recentStickerDeadList.clear();
		recentStickerDeadList.addAll(recentStickerList);
		recentStickerList.clear();
	}

	/**
	 * 删除对应ID的贴纸实体
	 */
	private boolean delLabel(String id, LinkedList<PhotoRecentStickerEntity> recentStickerList) {
		if (null == recentStickerList || recentStickerList.size() == 0) {
			return false;
		}

		for (int i = 0; i < recentStickerList.size(); i++) {
			String tmpLabelId = recentStickerList.get(i).id;
			if(TextUtils.isEmpty(tmpLabelId)){
				continue;
			}
			if (tmpLabelId.equals(id)) {
				recentStickerList.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存贴纸实体
	 */
	public synchronized void saveLabelLRU(PhotoRecentStickerEntity labelEntity) {
		LinkedList<PhotoRecentStickerEntity> recentStickerList = new LinkedList<PhotoRecentStickerEntity>();
		recentStickerList.addAll(recentStickerDeadList.getList());
		for (PhotoRecentStickerEntity entity : recentStickerList) {
			// The break right after remove ends the for-each before its iterator is used again,
			// which would otherwise throw ConcurrentModificationException; a null id never
			// matches, so such an entity is always added as new.
			if (labelEntity.id != null && labelEntity.id.equals(entity.id)) {
				recentStickerList.remove(entity);
				break;
			}
		}

		// Example: stored [A, B, C] and saving B gives [B, A, C]; saving a new D to a full list of
		// 20 gives 21 entries, and the tail entry is then dropped.
		recentStickerList.add(0, labelEntity);
		
		if(recentStickerList.size() > STORAGE_MAX_SIZE){
			recentStickerList.remove(recentStickerList.size() - 1);
		}
		
		recentStickerDeadList.clear();
		recentStickerDeadList.addAll(recentStickerList);
		recentStickerList.clear();
	}

	/**
	 * 保存贴纸实体列表
	 */
	public synchronized void addAllLabelList(List<PhotoRecentStickerEntity> list) {
		// A single-entry list is ignored just like an empty one, so the stored list keeps its
		// previous content.
		if (null == list || list.size() <= 1) {
			return;
		}
		recentStickerDeadList.clear();
		recentStickerDeadList.addAll(list);
	}

}

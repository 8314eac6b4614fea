/*
 * Supplies the recent-sticker list for the photo editor and records sticker use.
 * getRecentStickerListWithVerification reads the current storage and drops entries whose sticker
 * file is missing. If nothing remains, it migrates the older per-account "sticker_" list; if that
 * is empty too, it seeds storage with the bundled stickers and their images. The chosen list then
 * goes to PhotoStickerSoldoutVerification. The callback receives that list, or, when ids come back
 * for deletion and are removed from list and bitmap storage, a fresh read of storage. Use is
 * recorded through the storage's LRU save, optionally on a new thread.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.recent;

import android.app.Activity;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBitmapStorage;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerSoldoutVerification;
import com.obrabex.libs.common.container.DeadList;

import java.util.ArrayList;
import java.util.List;

public class PhotoRecentStickerLogic {

	private Activity activity;
	
	/**
	 * Receives the final list from checkStickerStatus; it is not called if the activity is null or
	 * finishing when the check completes.
	 */
	public interface RecentStickerCallback {
		public void onGetRecentStickerData(List<PhotoRecentStickerEntity> stickerList);
	}
	
	private PhotoStickerBitmapStorage bitmapStorage;
	private PhotoRecentStickerListStorage labelStorage;

	public PhotoRecentStickerLogic(Activity activity) {
		this.activity = activity;
		labelStorage = new PhotoRecentStickerListStorage(activity);
		bitmapStorage = new PhotoStickerBitmapStorage(activity);
	}

	/**
	 * Bundled fallback of 14 stickers backed by drawable resources; their order here becomes the
	 * stored order when storage is seeded.
	 */
	private List<PhotoRecentStickerEntity> getNativeStickerList() {
		List<PhotoRecentStickerEntity> result = new ArrayList<PhotoRecentStickerEntity>();
		PhotoRecentStickerEntity entity = new PhotoRecentStickerEntity("11111111111111111111111111111111", R.drawable.beauty, "BEAUTY美人鉴定！");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("22222222222222222222222222222222", R.drawable.sunshine, "You are my sunshine");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("33333333333333333333333333333333", R.drawable.cat, "萌萌的猫胡子");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("44444444444444444444444444444444", R.drawable.moment, "短暂的瞬间，漫长的永远");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("55555555555555555555555555555555", R.drawable.queen, "女王殿下驾到");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("66666666666666666666666666666666", R.drawable.ai, "爱爱爱！");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("77777777777777777777777777777777", R.drawable.you_gan, "你猜我干了啥~");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("88888888888888888888888888888888", R.drawable.you_mei_shi, "唯爱与美食不可辜负");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("99999999999999999999999999999999", R.drawable.world, "世界，晚安");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", R.drawable.sexy_baby, "SEXY BABY");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb", R.drawable.chikan, "可爱的丸子酱");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("cccccccccccccccccccccccccccccccc", R.drawable.jin, "禁！不给看的东东");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("dddddddddddddddddddddddddddddddd", R.drawable.luguo, "喵~我只是路过~");
		result.add(entity );
		entity = new PhotoRecentStickerEntity("eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee", R.drawable.promise, "我们的约定");
		result.add(entity );
		return result;
	}
	
	public void getRecentStickerListWithVerification(final RecentStickerCallback callback) {
		List<PhotoRecentStickerEntity> stickerList = getStorageStickerListWithOldData();
		if (null == stickerList || stickerList.size() == 0) {
			// Storage is seeded with both the entity list and the bundled images before the
			// verification runs on this same list.
			stickerList = getNativeStickerList();
			saveStickerToStorage(stickerList);
			saveStickerImageToNative(stickerList);
		}
		checkStickerStatus(stickerList, callback);
	}
	
	private void checkStickerStatus(final List<PhotoRecentStickerEntity> stickerList, final RecentStickerCallback callback) {
		PhotoStickerSoldoutVerification.checkStickerValidateStatus(activity, stickerList, new PhotoStickerSoldoutVerification.CheckStickerCallback() {
			
			@Override
			public void checkDone(List<String> toDeleteList) {
				if (null == activity || activity.isFinishing()) {
					return;
				}
				if (null != toDeleteList && toDeleteList.size() > 0) {
					delStickerFromStorage(toDeleteList);
					// Re-reads storage instead of reusing stickerList, so the result reflects the
					// deletions; this read skips the missing-file filter.
					callback.onGetRecentStickerData(getStorageStickerList());
				} else {
					callback.onGetRecentStickerData(stickerList);
				}
			}
		});
	}
	
	private void delStickerFromStorage(List<String> list) {
		labelStorage.delLabel(list);
		bitmapStorage.delStickerBitmap(list);
	}

	public List<PhotoRecentStickerEntity> getStorageStickerList() {
		return labelStorage.getDeadLabelList();
	}

	/**
	 * 过滤掉本地不存在的贴纸文件
	 */
	private List<PhotoRecentStickerEntity> getStorageStickerListAndFilter() {
		List<PhotoRecentStickerEntity> retList = labelStorage.getDeadLabelList();
		if (null == retList || retList.size() == 0) {
			return retList;
		}
		// Removing at i shifts the next entry into i, so i and size both step back; e.g. with [A,
		// B, C] and B's file missing, B is removed at i=1, i returns to 1 and C is checked next.
		for (int i = 0, size = retList.size(); i < size; i++) {
			PhotoRecentStickerEntity entity = retList.get(i);
			if (!bitmapStorage.isStickerFileExist(entity.id)) {
				retList.remove(i);
				i--;
				size--;
			}
		}
		return retList;
	}

	/**
	 * 于子线程保存使用贴纸实体，更新排序
	 */
	public void saveStickerToStorageWithLRUInThread(final PhotoRecentStickerEntity stickerEntity) {
		// Each call starts its own thread; concurrent saves are serialized by the synchronized
		// storage methods, so their final order follows thread scheduling.
		new Thread(new Runnable() {

			@Override
			public void run() {
				saveStickerLRU(stickerEntity);
			}
		}).start();
	}

	/**
	 * 保存使用贴纸实体，更新排序
	 */
	public void saveStickerLRU(PhotoRecentStickerEntity sticker) {
		labelStorage.saveLabelLRU(sticker);
	}

	/**
	 * 批量保存贴纸实体
	 */
	void saveStickerToStorage(List<PhotoRecentStickerEntity> stickerList) {
		labelStorage.addAllLabelList(stickerList);
	}

	/**
	 * 保存本地贴纸图片到Storage
	 */
	void saveStickerImageToNative(List<PhotoRecentStickerEntity> stickerList) {
		bitmapStorage.saveAllNativeStickerBitmap(stickerList);
	}
	
	private List<PhotoRecentStickerEntity> getStorageStickerListWithOldData() {
		
		List<PhotoRecentStickerEntity> storageList = getStorageStickerListAndFilter();
		if (null != storageList && storageList.size() > 0) {
			return storageList;
		}
		
		// Reached only when current storage has no usable entries; the migrated list is written to
		// the new storage, but addAllLabelList ignores it when it is null or has one entry, and a
		// null result sends the caller to the bundled list.
		List<PhotoRecentStickerEntity> oldStorageList = getOldRecentStickerStorageList();
		saveStickerToStorage(oldStorageList);
		return oldStorageList;
	}

	private List<PhotoRecentStickerEntity> getOldRecentStickerStorageList() {
		return convertToRecentStickerEntity(getOldStorageList());
	}

	/**
	 * 获取旧存储的贴纸列表
	 */
	private List<PhotoListEntity> getOldStorageList() {
		// Reads the older storage format, keyed by "sticker_" plus uid, and applies the same
		// missing-file filter as the current storage.
		String key = "sticker_" + LoginBusiness.getInstance().getAccount().getUid();
		DeadList<PhotoListEntity> labelDeadList = new DeadList<PhotoListEntity>(activity, key, 100, null);
		List<PhotoListEntity> retList = labelDeadList.getList();
		if (null == retList || retList.size() == 0) {
			return retList;
		}
		for (int i = 0, size = retList.size(); i < size; i++) {
			PhotoListEntity entity = retList.get(i);
			if (!bitmapStorage.isStickerFileExist(entity.id)) {
				retList.remove(i);
				i--;
				size--;
			}
		}
		return retList;
	}

	/**
	 * 旧实体类转换
	 */
	private List<PhotoRecentStickerEntity> convertToRecentStickerEntity(List<PhotoListEntity> entityList) {
		if (null == entityList || entityList.size() == 0) {
			return null;
		}
		List<PhotoRecentStickerEntity> retList = new ArrayList<PhotoRecentStickerEntity>();
		for (PhotoListEntity entity : entityList) {
			// Every entry must be a PhotoLabelListEntity or this cast throws ClassCastException;
			// its img becomes the url and the label stays null.
			PhotoLabelListEntity labelEntity = (PhotoLabelListEntity) entity;
			retList.add(new PhotoRecentStickerEntity(labelEntity.id, labelEntity.img, labelEntity.name, null));
		}
		// Clears the caller's list after conversion; null or empty input returns null rather than
		// an empty list.
		entityList.clear();
		return retList;
	}
}

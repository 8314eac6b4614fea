/*
 * Shows a horizontal strip of stickers for a photo editor and hands the chosen ones to a callback.
 * When the view is created, it reads an optional photo item from the arguments and loads the
 * stored sticker list, or the built-in set if storage is empty. It then asks the logic object to
 * validate the stickers with the server. Only when that check finishes is the adapter attached and
 * any sticker carried by the photo item applied. Stickers added by a tap, a library result or a
 * restored edit are recorded in the selected-id list, which the tap and library paths check
 * against a limit of five.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.appEnterRequester.BgAndStickerNewRemindRequester;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoLabelListEntity;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;
import com.obrabex.apps.guimiquan.photooperate.house.PhotoLabelEntity;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerItemEntity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.view.HorizontalListView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class PhotoLabelFragment extends BaseFragment {
	
	/**
	 * Ids of stickers added to the photo, in order of addition. The same id can appear more than
	 * once, and removal drops only its first occurrence; its size is what the five-sticker limit
	 * checks.
	 */
	private ArrayList<String> selectedList = new ArrayList<String>();
	
	/**
	 * Implemented by the host to place a sticker on the photo. The matrix is null for new
	 * additions and holds the saved values when an earlier edit is restored.
	 */
	interface PhotoLabelCallback {
		/**
		 * 添加贴纸回调
		 * @param labelListEntity
		 * @param matrix 矩阵值
		 */
		public void onAddLabel(PhotoLabelListEntity labelListEntity, float[] matrix);
	}

	private ImageView labelNewFlagImgv;
	private RelativeLayout labelHeadLayout;
	private HorizontalListView labelListView;
	private List<PhotoListEntity> labelList = new ArrayList<PhotoListEntity>();
	private PhotoLabelListAdapter adapter;
	private BgAndStickerNewRemindRequester stickerNewRemind;
	private PhotoLabelCallback callback;

	/**
	 * Mirrors the stored flag that decides whether the new-sticker marker is shown; it is cleared
	 * once the library is opened.
	 */
	private boolean isShowNewLabel;
	
	private PhotoLabelLogic labelLogic;

	/**
	 * Photo item passed in the arguments; it may carry one sticker picked from the library, or the
	 * stickers of an earlier edit to restore.
	 */
	private PhotoContainerItemEntity photoItemEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_photooperate_label_view, container, false);
		// Arguments are read before initData, because the check callback can run synchronously
		// inside initData and then reads photoItemEntity.
		getIntentData();
		initView(view);
		// initData needs the views found by initView, since it sets the marker visibility and
		// later the list adapter.
		initData();
		return view;
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		if(bundle != null) {
			// The stored value is cast without a type check, so only a PhotoContainerItemEntity
			// may be put under this key.
			Object object = bundle.get("photo_item_entity");
			if(object != null) {
				photoItemEntity = (PhotoContainerItemEntity)object;
			}
		}
	}

	private void initView(View view) {
		labelListView = (HorizontalListView) view.findViewById(R.id.photooperate_label_list);
		labelHeadLayout = (RelativeLayout) view.findViewById(R.id.photooperate_label_head);
		labelNewFlagImgv = (ImageView) view.findViewById(R.id.photooperate_label_new_flag);
		// 监听
		labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickLabelItem(position);
			}
			
		});
		labelHeadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLabelHouse();
			}
		});
	}
	
	private void setListViewData() {
		adapter = new PhotoLabelListAdapter(getActivity(), labelList);
		labelListView.setAdapter(adapter);
	}

	private void initData() {
		// The logic object must exist before the three steps below, which all go through it.
		labelLogic = new PhotoLabelLogic(getActivity());
		updateNewFlag();
		// labelList is filled first so the validation request below has ids to send.
		getLabelList();
		checkLabelStatus();
	}
	
	/**
	 * 检查贴纸有效性，并刷新贴纸列表
	 */
	private void checkLabelStatus() {
		labelLogic.checkLabelValidateStatus(labelList, new PhotoLabelLogic.CheckLabelCallback() {
			@Override
			public void checkDone(List<String> hadDelIds) {
				// The check may finish after the user has left, so views of a finishing activity
				// are not touched.
				if(getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The server returned ids of stickers that are no longer valid. They are removed
				// from storage and labelList is refilled in place from what remains, so the
				// adapter created next sees the filtered list.
				if(null != hadDelIds && hadDelIds.size() > 0) {
					labelLogic.delLabelFromStorage(hadDelIds);
					addDeadListToLabelList(labelLogic.getStorageLabelList());
				}
				GmqLoadingDialog.cancel();//取消当前对话框
				// The adapter is created only here, so the strip stays empty until validation
				// finishes or is skipped.
				setListViewData();
				// Stickers from the photo item are applied after the adapter exists, so their
				// changes to labelList are displayed.
				addIntentLabelToOperateView();
			}
		});
	}

	private void addIntentLabelToOperateView() {
		if(null == photoItemEntity) {
			return;
		}
		//从标签库进入
		PhotoLabelEntity labelEntity = photoItemEntity.getPhotoLabelEntity();
		//处理从标签库来的单张贴纸
		if(labelEntity != null ){
			// A single library sticker takes precedence over restoring an earlier edit. It is
			// cleared afterwards so a later call does not add it again.
			addLabelToListAndRefreshView(labelEntity);
			photoItemEntity.setPhotoLabelEntity(null);
			return;
		}
		//重新编辑回来
		List<PhotoOperateLabelEntity> labelEntityList = photoItemEntity.getLabelList();
		if(labelEntityList == null || labelEntityList.size() == 0) {
			return;
		}
		// Restored stickers pass position 0 and their saved matrix; this path does not apply the
		// five-sticker limit.
		for(PhotoOperateLabelEntity operateLabelEntity : labelEntityList) {
			PhotoLabelListEntity photoLabelListEntity = operateLabelEntity.getLabelEntity();
			if(photoLabelListEntity != null) {
				refreshLabelListView(photoLabelListEntity,0,operateLabelEntity.getMatrixValues());
			}
		}
	}

	private void clickLabelItem(int position) {
		// Out-of-range taps are ignored; with 14 items, position 14 returns here.
		if(position < 0 || labelList == null || position >= labelList.size()) {
			return;
		}
		PhotoListEntity photoListEntity = labelList.get(position);
		// Every entry in the strip is assumed to be a PhotoLabelListEntity.
		PhotoLabelListEntity labelListEntity = (PhotoLabelListEntity)photoListEntity ;
		
		if(forbidToAddLabel()) {
			return ;
		}
		
		refreshLabelListView(labelListEntity,position, null);
	}
	
	/**
	 * 是否禁止添加贴纸
	 * @return
	 */
	private boolean forbidToAddLabel() {
		// Counts every selected entry including repeats, so tapping one sticker five times also
		// reaches the limit.
		if(selectedList.size() >= 5) {
			Tip.show(getActivity(), "最多添加5张贴纸哦");
			return true;
		}
		return false;
	}
	
	/**
	 * 从图片操作容器中删除标签
	 * @param selectedLabelId
	 */
	void removeLabelFromOperateView(String selectedLabelId) {
		// Null or empty ids are ignored, so nothing is removed for them.
		if(!TextUtils.isEmpty(selectedLabelId)) {
			removeSelectedLabelId(selectedLabelId);
		}
	}

	private void refreshLabelListView(PhotoLabelListEntity labelListEntity,int position, float[] matrixValues) {
		addSelectedLabelId(labelListEntity.id);
		// The offset is computed for the item after the tapped one; for position 0 it is the
		// offset for index 1.
		labelListView.scrollTo(PhotoOperateLogic.getListViewOffset(getActivity(),
				position + 1));
		if(callback != null) {
			callback.onAddLabel(labelListEntity, matrixValues);
		}
		// 存储贴纸到本地
		labelLogic.saveLabelToStorageWithLRU(labelListEntity);
	}

	/**
	 * 点击贴纸库
	 */
	private void clickLabelHouse() {
		MtaNewCfg.count(getActivity(), "v330_tiezhiku_enterclick");
		labelNewFlagImgv.setVisibility(View.GONE);
		isShowNewLabel = false;
		// The hidden state is also persisted, so updateNewFlag keeps the marker hidden on later
		// visits.
		stickerNewRemind.setStickerShowFlag(false);
		// This request code must match the one checked in onActivityResult.
		labelLogic.gotoPhotoOperateLabelHouse(8195);
	}

	private void updateNewFlag() {
		if(stickerNewRemind == null) {
			// Built once with the application context and reused on later calls.
			stickerNewRemind = new BgAndStickerNewRemindRequester(getActivity().getApplicationContext());
		}
		// 更新推出新标记
		isShowNewLabel = stickerNewRemind.isStickerShowFlag();
		ULog.d("isShowNewLabel="+isShowNewLabel);
		if(isShowNewLabel) {
			labelNewFlagImgv.setVisibility(View.VISIBLE);
		}else {
			labelNewFlagImgv.setVisibility(View.GONE);
		}
	}
	
	private void getLabelList() {
		// Stored stickers are used whenever any exist. Otherwise the built-in list becomes
		// labelList and is saved, so later visits read it from storage.
		List<PhotoListEntity> tempList = labelLogic.getStorageLabelListAndFilter();
		if(tempList != null && tempList.size() != 0) {
			ULog.d("getDeadLableList != null");
			addDeadListToLabelList(tempList);
		}else {
			ULog.d("getDeadLableList == null");
			// Assigns a new list object. Later refills go through addDeadListToLabelList, which
			// keeps this same object.
			labelList = labelLogic.getLabelList();
			labelLogic.saveLabelToStorage(labelList);
			labelLogic.saveLabelImageToNative(tempList);
		}
	}
	
	/**
	 * 用给定的贴纸替换当前贴纸列表的内容
	 * @param tempList
	 */
	private void addDeadListToLabelList(List<PhotoListEntity> tempList) {
		if(labelList == null) {
			labelList = new ArrayList<PhotoListEntity>();
		}
		// Cleared and refilled rather than replaced, because the adapter holds a reference to this
		// list.
		labelList.clear();
		labelList.addAll(tempList);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from the library opened by clickLabelHouse, with the expected result code,
		// is handled.
		if(requestCode == 8195 && resultCode == 12289) {
			getNewLabelFromLabelHouse(data);
		}
	}

	/**
	 * 从贴纸库选取一张贴纸到列表中，刷新视图
	 * @param data
	 */
	private void getNewLabelFromLabelHouse(Intent data) {
		PhotoLabelEntity labelEntity = (PhotoLabelEntity)data.getSerializableExtra("label_entity");
		if(labelEntity == null) {
			return;
		}
		// The limit is checked after the extra is read, so an empty result shows no tip.
		if(forbidToAddLabel()) {
			return ;
		}
		addLabelToListAndRefreshView(labelEntity);
	}

	/**
	 * 将标签添加到列表并刷新视图
	 * @param labelEntity
	 */
	private void addLabelToListAndRefreshView(PhotoLabelEntity labelEntity) {
		PhotoLabelListEntity labelListEntity = labelLogic.convertToPhotoLabelListEntity(labelEntity);
		// Moves the sticker to the front of labelList, dropping any entry with the same id and
		// trimming the list to twenty.
		labelLogic.addPhotoLabelToListLru(labelList, labelListEntity);
		labelLogic.copyLabelImageFromWebCache(labelListEntity);
	
		// 刷新UI
		addSelectedLabelId(labelListEntity.id);
		// adapter is set only after checkLabelStatus has finished. Before then the list is
		// shown later by setListViewData, so no refresh is needed here.
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Scrolls to the start, where the new sticker now sits.
		labelListView.scrollTo(PhotoOperateLogic.getListViewOffset(getActivity(), 0));
		if(callback != null) {
			callback.onAddLabel(labelListEntity, null);
		}
		// 后台保存贴纸列表及图片
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Writes the whole reordered list, not just the new sticker, so storage keeps the
				// same order as the strip.
				labelLogic.saveLabelToStorage(labelList);
				labelLogic.saveLabelImageToNative(labelList);
			}
		}).start();
	}
	
	/**
	 * 获取已添加的标签列表
	 * @return
	 */
	ArrayList<String> getSelectedLabelId() {
		// Returns the fragment's own list, not a copy, so changes made by the caller affect the
		// limit check.
		return selectedList;
	}
	
	/**
	 * 清除标签列表缓存
	 */
	void clearLabelCache() {
		labelLogic.clearLabelCache();
	}
	
	void setCallback(PhotoLabelCallback cb) {
		callback = cb;
	}
	
	private void addSelectedLabelId(String id) {
		selectedList.add(id);
	}
	
	private void removeSelectedLabelId(String id) {
		selectedList.remove(id);
	}
}

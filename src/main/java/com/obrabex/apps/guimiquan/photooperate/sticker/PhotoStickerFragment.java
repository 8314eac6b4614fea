/*
 * Shows a horizontal strip of stickers under a "sticker house" header and passes the chosen
 * stickers to a registered callback. Creating the view reads the arguments, binds views, then asks
 * PhotoStickerLogic for the merged list. When the list arrives, the fragment shows it and re-adds
 * any stickers carried in by the photo item. Taps, the house activity result, and those restored
 * stickers all record ids in selectedList, which also caps taps and house picks at five. The same
 * stickerList object is shared with the adapter and is refilled in place.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker;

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
import com.obrabex.apps.guimiquan.photooperate.PhotoOperateLogic;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerBaseEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerCheckStatusDialog;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerCheckStatusPermission;
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.apps.guimiquan.photooperate.sticker.house.PhotoStickerHouseActivity;
import com.obrabex.apps.guimiquan.photooperate.sticker.recent.PhotoRecentStickerEntity;
import com.obrabex.apps.guimiquan.threads.photo.PhotoContainerItemEntity;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.apps.guimiquan.view.HorizontalListView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class PhotoStickerFragment extends BaseFragment {

    private PhotoContainerItemEntity photoItemEntity;
    private HorizontalListView stickerListView;
    private RelativeLayout stickerHeadLayout;
    private ImageView stickerNewFlagImgv;
    private PhotoStickerListAdapter adapter;
    /**
     * Ids of stickers currently added, in order. Adding does not check for duplicates, so the same
     * id can appear twice and counts twice toward the five-sticker limit. Removal drops only its
     * first occurrence.
     */
    private ArrayList<String> selectedList = new ArrayList<String>();
    /**
     * The adapter holds this same list object, so it is only ever appended to, cleared or
     * refilled, never replaced.
     */
    private List<PhotoStickerBaseEntity> stickerList = new ArrayList<PhotoStickerBaseEntity>();
    private BgAndStickerNewRemindRequester stickerNewRemind;
    private PhotoStickerLogic stickerLogic;
    private PhotoStickerCallback callback;
    
    public interface PhotoStickerCallback {
        /**
         * @param matrixValues 不为null时，将此数组内的矩阵值设置为初始属性
         */
        public void onAddSticker(PhotoStickerBaseEntity stickerEntity, float[] matrixValues);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        
        // The three steps must run in this order. initData reads stickerNewFlagImgv, which
        // initView binds, and the list callback it starts uses photoItemEntity, which
        // getIntentData sets.
        View rootView = inflater.inflate(R.layout.photo_sticker_fragment, container, false);
        
        getIntentData();
        initView(rootView);
        initData();
        
        return rootView;
    }
    
    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // A missing bundle or missing "photo_item_entity" leaves photoItemEntity null, and then no
        // stickers are restored later.
        Object item = bundle.get("photo_item_entity");
        if (item == null) {
            return;
        }
        photoItemEntity = (PhotoContainerItemEntity)item;
    }

    private void initView(View view) {
        stickerListView = (HorizontalListView)view.findViewById(R.id.photo_sticker_list_view);
        stickerHeadLayout = (RelativeLayout)view.findViewById(R.id.photo_sticker_head_layout);
        // The header stays hidden until setListViewData runs, so the house cannot be opened before
        // the list and adapter exist.
        stickerHeadLayout.setVisibility(View.INVISIBLE);
        stickerNewFlagImgv = (ImageView)view.findViewById(R.id.photo_sticker_new_flag);
        
        stickerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                clickStickerItem(position);
            }
            
        });
        
        stickerHeadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                clickLabelHouse();
            }
            
        });
    }
    
    private void setListViewData() {
        // The adapter is created only here, once the list has loaded. Methods that call
        // adapter.notifyDataSetChanged rely on this having run.
        adapter = new PhotoStickerListAdapter(getActivity(),
                stickerList);
        stickerListView.setAdapter(adapter);
        stickerHeadLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * updateNewFlag also creates stickerNewRemind, which clickLabelHouse later uses.
     */
    private void initData() {
        stickerLogic = new PhotoStickerLogic(getActivity());
        updateNewFlag();
        getStickerList();
    }
    
    private void getStickerList() {
        stickerLogic.getStickerList(new PhotoStickerLogic.PhotoStickerCallback() {

            @Override
            public void getStickerList(List<PhotoStickerBaseEntity> stickerList) {
                // The loading dialog is cancelled before the lifecycle check, so it is dismissed
                // even when the activity is gone and the result is discarded.
                GmqLoadingDialog.cancel();
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Results are appended to the existing list rather than assigned, so the adapter
                // built next sees the same object.
                PhotoStickerFragment.this.stickerList.addAll(stickerList);
                setListViewData();
                addIntentStickerToOperateView();
            }
            
        });
    }
    
    private void addIntentStickerToOperateView() {
        if (photoItemEntity == null) {
            return;
        }
        PhotoStickerEntity photoStickerEntity = photoItemEntity.getPhotoStickerEntity();
        // A single sticker on the item is added as a new pick and then cleared on the item, so a
        // later list load does not add it again. In that case the saved sticker list is not
        // replayed.
        if (photoStickerEntity != null) {
            addStickerToListAndRefreshView(photoStickerEntity);
            photoItemEntity.setPhotoStickerEntity(null);
            return;
        }
        List<PhotoStickerOperateEntity> list = photoItemEntity.getStickerList();
        if (list == null || list.size() == 0) {
            return;
        }
        // Each saved sticker is re-applied with its stored matrix values as position 0, so the
        // strip scrolls to the offset for index 1 each time. Only entries with a non-null sticker
        // are replayed.
        for (PhotoStickerOperateEntity item : list) {
            PhotoStickerBaseEntity stickerBaseEntity = item.getStickerBaseEntity();
            if (stickerBaseEntity != null) {
                refreshStickerListView(stickerBaseEntity, 0, item.getMatrixValues());
            }
        }
    }
    
    /**
     * The position is bounds-checked against the current list, because a refill may have changed
     * its size since the view was laid out.
     */
    private void clickStickerItem(int position) {
        if (position < 0 || stickerList == null
                || position >= stickerList.size()) {
            return;
        }
        if (forbidToAddSticker()) {
            return;
        }
        PhotoStickerBaseEntity stickerBaseInfo = stickerList.get(position);
        // Recent stickers are used directly. Recommended ones first go through the status and
        // permission check, which may add the sticker or only refresh the strip.
        if (stickerBaseInfo instanceof PhotoRecentStickerEntity) {
            refreshStickerListView(stickerBaseInfo, position, null);
            return;
        }
        if (stickerBaseInfo instanceof PhotoStickerEntity) {
            clickRecommendSticker((PhotoStickerEntity)stickerBaseInfo, position);
        }
    }
    
    private void clickRecommendSticker(PhotoStickerEntity stickerInfo, final int position) {
        
        PhotoStickerCheckStatusPermission.checkStickerStatus(getActivity(), stickerInfo, new PhotoStickerCheckStatusDialog.ActionCallback() {
            
            @Override
            public void onUseSticker(PhotoStickerEntity sticker) {
                refreshStickerListView(sticker, position, null);
            }
            
            @Override
            public void onGetPermissionSucc() {
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    /**
     * Returns true and shows a tip once five ids are recorded. For example, a sixth tap with
     * selectedList.size() == 5 is refused.
     */
    private boolean forbidToAddSticker() {
        boolean result = false;
        if (selectedList.size() >= 5) {
            Tip.show(getActivity(), "最多添加5张贴纸哦");
            result = true;
        }
        return result;
    }
    
    /**
     * Called from outside when a sticker is removed from the photo, so the slot counts again
     * toward the limit. Empty ids are ignored.
     */
    public void removeStickerFromOperateView(String stickerId) {
        if (TextUtils.isEmpty(stickerId)) {
            return;
        }
        removeSelectedStickerId(stickerId);
    }
    
    private void refreshStickerListView(PhotoStickerBaseEntity stickerBaseInfo, int position, float[] matrixValues) {
        // The sticker is stored as most recently used. The visible stickerList is not changed
        // here, so the adapter is not notified.
        stickerLogic.reorderStickerList(stickerBaseInfo);
        // 在已选择列表中记录id
        addSelectedStickerId(stickerBaseInfo.id);
        // The offset is computed for position + 1. For example, tapping index 2 scrolls to the
        // offset for 3.
        stickerListView.scrollTo(PhotoOperateLogic.getListViewOffset(getActivity(), position + 1));
        
        if (callback != null) {
            callback.onAddSticker(stickerBaseInfo, matrixValues);
        }
    }
    
    private void clickLabelHouse() {
        MtaNewCfg.count(getActivity(), "v330_tiezhiku_enterclick");
        stickerNewFlagImgv.setVisibility(View.GONE);
        stickerNewRemind.setStickerShowFlag(false);
        // 8195 is the request code that onActivityResult matches when the house activity returns.
        PhotoStickerHouseActivity.start(getActivity(), 8195);
    }

    private void updateNewFlag() {
        if (stickerNewRemind == null) {
            stickerNewRemind = new BgAndStickerNewRemindRequester(getActivity().getApplicationContext());
        }
        boolean isShowNewLabel = stickerNewRemind.isStickerShowFlag();
        ULog.d("isShowNewLabel=" + isShowNewLabel);
        if (isShowNewLabel) {
            stickerNewFlagImgv.setVisibility(View.VISIBLE);
        } else {
            stickerNewFlagImgv.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 8195:
            // A result is only read when both the request code and this result code match. Any
            // other pair is ignored.
            if(resultCode == 12289) {
                getNewLabelFromLabelHouse(data);
            }
            break;
        }
    }
    
    private void getNewLabelFromLabelHouse(Intent data) {
        // The chosen sticker is read from the "label_entity" extra. A missing extra ends here, and
        // so does a full selection of five.
        PhotoStickerEntity stickerEntity = (PhotoStickerEntity) data.getSerializableExtra("label_entity");
        if (stickerEntity == null) {
            return;
        }
        if (forbidToAddSticker()) {
            return;
        }
        addStickerToListAndRefreshView(stickerEntity);
    }
    
    private void addStickerToListAndRefreshView(PhotoStickerEntity stickerEntity) {
        // This may clear and refill stickerList in place with the merged stored lists, which the
        // notify below then shows. The strip then scrolls to the start, and the callback gets null
        // matrix values so the sticker uses default placement.
        stickerLogic.reorderStickerListWhenAddNewSticker(stickerList, stickerEntity);
        addSelectedStickerId(stickerEntity.id);
        adapter.notifyDataSetChanged();
        stickerListView.scrollTo(PhotoOperateLogic.getListViewOffset(getActivity(), 0));
        if (callback != null) {
            callback.onAddSticker(stickerEntity, null);
        }
    }
    
    /**
     * Returns the live list, not a copy, so changes made by the caller affect the limit check.
     */
    public ArrayList<String> getSelectedStickerId() {
        return selectedList;
    }
    
    public void setCallback(PhotoStickerCallback callback) {
        this.callback = callback;
    }
    
    private void addSelectedStickerId(String id) {
        selectedList.add(id);
    }
    
    private void removeSelectedStickerId(String id) {
        selectedList.remove(id);
    }
}

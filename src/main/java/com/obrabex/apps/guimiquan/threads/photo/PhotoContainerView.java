/*
 * Builds a horizontally scrolling row of photo tiles followed by an add button, and keeps the list
 * of entities in the same order as the tiles. renderView appends a batch, renderItemView swaps in
 * an updated entity by id, and a delete tap removes the tile, the entity and its edited file.
 * Tiles are looked up through a map from entity id to tile. The add button is shown while fewer
 * than nine photos are held, and its click reports how many more may be added. One listener hears
 * photo and add taps; a separate listener hears every delete.
 */
package com.obrabex.apps.guimiquan.threads.photo;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.LocalPicMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 照片容器视图（所有的照片项，提交的贴纸和照片保存在此类里）
 *
 */
public class PhotoContainerView implements View.OnClickListener,PhotoContainerItemView.OnItemClickListener{
    public interface OnDeletePicListener {
        public void onDelete();
    }

    private OnDeletePicListener _deletePicListener;

    public void setOnDeletePicListener(OnDeletePicListener listener) {
        _deletePicListener = listener;
    }

    public interface OnItemClickListener {
        void onAddPhotoClick(int remainAllowedItemCount);
        void onPhotoClick(PhotoContainerItemEntity photoItemEntity);
    }

    private Activity _activity;
    private HorizontalScrollView _view;

    private LinearLayout _photoContainer;

    private ImageView _addBtn;
    private Map<String,PhotoContainerItemView> _itemViewMap = new HashMap<String,PhotoContainerItemView>();
    private OnItemClickListener _clickListener;
    /**
     * Tracks whether _addBtn is currently in the container. renderView and showAddBtnIfNeed keep
     * it in step with each removeView and addView.
     */
    private boolean _isShowAddBtn = false;
    /**
     * Returned live by getItemList, so callers see and can change the same list that the counts
     * here rely on.
     */
    private List<PhotoContainerItemEntity> _itemEntityList = new ArrayList<PhotoContainerItemEntity>();
    
    public PhotoContainerView(Activity activity, ViewGroup container) {
        this._activity = activity;
        initView();
    }

    public View getView() {
        return _view;
    }
    
    //返回本图片列表
    public List<PhotoContainerItemEntity> getItemList(){
        return _itemEntityList;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        _clickListener = clickListener;
    }

    //渲染图片列表
    public void renderView(List<PhotoContainerItemEntity> photoItemList) {
        //在插入所有图片之前要将addBtn先移除，插入图片然后再显示出来
        if(_addBtn != null) {
            // Nothing is cleared, so each call appends the new tiles after those already shown.
            _photoContainer.removeView(_addBtn);
            _isShowAddBtn = false;
        }

        for (int i = 0,len = photoItemList.size(); i < len; ++i) {
            PhotoContainerItemEntity itemEntity = photoItemList.get(i);
            addPhotoItemView(itemEntity);
        }
        // Entities are added before showAddBtnIfNeed, which counts this list. For example, 3 held
        // plus 4 new gives 7, which is under 9, so the button is put back at the end.
        _itemEntityList.addAll(photoItemList);

        showAddBtnIfNeed();
    }

    /**
     * Matches by id, replaces both the list slot and the tile's image, and stops at the first
     * match. An id that is not in the list changes nothing.
     */
    public void renderItemView(PhotoContainerItemEntity photoItemEntity){
        String itemId = photoItemEntity.getId();

        for(int i = 0,len = _itemEntityList.size(); i < len; ++i){
            PhotoContainerItemEntity itemEntity = _itemEntityList.get(i);
            if(itemId.equals(itemEntity.getId())){
                _itemEntityList.set(i, photoItemEntity);
                
                PhotoContainerItemView itemView = _itemViewMap.get(photoItemEntity.getId());
                itemView.renderView(photoItemEntity);
                
                break;
            }
        }
    }

    private void addPhotoItemView(PhotoContainerItemEntity itemEntity) {
        PhotoContainerItemView itemView = new PhotoContainerItemView(_activity,_photoContainer);
        View itemRootView = itemView.getView();
        //设置宽高与外边距
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemRootView.getLayoutParams().width,itemRootView.getLayoutParams().height);
        params.setMargins(0, 0, 15, 0);
        itemRootView.setLayoutParams(params);
        itemView.renderView(itemEntity);

        itemView.setOnItemClickListener(this);
        _photoContainer.addView(itemRootView);
        // This registration lets renderItemView and onDelClick find the tile by entity id later.
        _itemViewMap.put(itemEntity.getId(), itemView);
    }

    private void showAddBtnIfNeed() {
        int itemSize = getItemSize();
        int itemMargin = getItemMargin();

        int photoCount = _itemEntityList.size();

        //照片添加选择按钮总是保持在最后显示
        if(photoCount < 9 && !_isShowAddBtn) {
            _isShowAddBtn = true;
            _addBtn = new ImageView(_activity);
            LinearLayout.LayoutParams addBtnParams = new LinearLayout.LayoutParams(itemSize,itemSize);
            addBtnParams.leftMargin = itemMargin;
            addBtnParams.gravity = Gravity.CENTER;
            _addBtn.setLayoutParams(addBtnParams);
            _addBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);

            _addBtn.setImageResource(R.drawable.post_choose_photo_btn);
            _addBtn.setOnClickListener(this);

            _photoContainer.addView(_addBtn);
        }else if(photoCount >= 9 && _isShowAddBtn){
            _photoContainer.removeView(_addBtn);
            _isShowAddBtn = false;
        }
    }

    private int getItemSize() {
        // Converts the dimension resource to whole pixels for the current screen density.
        return _activity.getResources().getDimensionPixelSize(R.dimen.post_one_key_photo_item_width);
    }

    private int getItemMargin() {
        return _activity.getResources().getDimensionPixelSize(R.dimen.post_one_key_photo_margin);
    }

    private void initView() {
        initScollView();
        initPhotoContainerView();
    }

    private void initScollView() {
        _view = new HorizontalScrollView(_activity);
        _view.setHorizontalScrollBarEnabled(false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        _view.setLayoutParams(params);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initPhotoContainerView() {
        _photoContainer = new LinearLayout(_activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        _photoContainer.setLayoutParams(params);
        // LayoutTransition animates tile insertions and removals. It exists only from API 11,
        // hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            LayoutTransition layoutTransition = new LayoutTransition();
            _photoContainer.setLayoutTransition(layoutTransition);
        }

        // A HorizontalScrollView holds a single child, so all tiles and the button live inside
        // this LinearLayout.
        _view.addView(_photoContainer);
    }

    @Override
    public void onPhotoClick(PhotoContainerItemEntity itemEntity) {
        if(_clickListener != null) {
            _clickListener.onPhotoClick(itemEntity);
        }
    }

    @Override
    public void onDelClick(PhotoContainerItemEntity itemEntity) {
        // If the id has no tile, nothing is removed, but the delete listener below is still
        // notified.
        PhotoContainerItemView itemView = _itemViewMap.get(itemEntity.getId());
        if(itemView != null){
            View itemRootView = itemView.getView();
            _photoContainer.removeView(itemRootView);

            //从该列表去除哟
            if(_itemEntityList.contains(itemEntity)){
                _itemEntityList.remove(itemEntity);
                //删除自己保存的图片
                delPictureCache(itemEntity.getProcessedPhotoPath());
                showAddBtnIfNeed();
            }
        }
        
        // Notified on every delete tap, whether or not an item was actually removed.
        if(_deletePicListener != null){
            _deletePicListener.onDelete();
        }
    }

    //删除图片缓存
    private void delPictureCache(String pictureCachePath){
        LocalPicMgr.instance().deleteFileAfterUsed(_activity, pictureCachePath);
    }

    @Override
    public void onClick(View v) {
        if(_clickListener != null) {
            // For example, 6 held gives 3. The button exists only while fewer than nine are held,
            // so a click reports at least 1.
            int remianAllowedCount = 9 - _itemEntityList.size();
            _clickListener.onAddPhotoClick(remianAllowedCount);
        }
    }
}

/*
 * Inflates one photo tile from a layout, shows the item's image, and forwards taps on the photo or
 * its delete icon to a listener, along with the entity from the last renderView. Until renderView
 * has run, that entity is null.
 */
package com.obrabex.apps.guimiquan.threads.photo;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;

public class PhotoContainerItemView implements View.OnClickListener {
    
    public interface OnItemClickListener{
        void onPhotoClick(PhotoContainerItemEntity itemEntity);
        void onDelClick(PhotoContainerItemEntity itemEntity);
    }
    
    /**
     * Set only by renderView and replaced on each call. Click callbacks pass whatever is stored
     * here at tap time.
     */
    private PhotoContainerItemEntity _itemEntity;
    private OnItemClickListener _itemClickListener;
    
    private Activity _activity;
    private View _view;
    private ImageView _photoImg;
    private ImageView _deleteImg;
    
    /**
     * The view is inflated immediately but not attached, so the caller must add getView() to a
     * parent itself.
     */
    public PhotoContainerItemView(Activity activity,ViewGroup container){
        this._activity = activity;
        initView(container);
    }

    public View getView() {
        return _view;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        _itemClickListener = clickListener;
    }

    //渲染view，如果有处理过的照片路径，则显示处理过的，否则显示原始的照片路径
    public void renderView(PhotoContainerItemEntity itemEntity){
        _itemEntity = itemEntity;
        String processedImagePath = itemEntity.getProcessedPhotoPath();
        // The edited copy is shown whenever its path is non-empty. A null or "" processed path
        // falls back to the original.
        String realImagePath = TextUtils.isEmpty(processedImagePath) ? itemEntity.getOriginalPhotoPath() : processedImagePath;

        BitmapLoader.executeLocal(realImagePath, _photoImg, "type_no_default_image");
    }
    
    private void initView(ViewGroup container){
        LayoutInflater inflater = LayoutInflater.from(_activity);
        // Passing the container with attachToRoot false makes the inflated root carry layout
        // params generated by that parent. PhotoContainerView reads those params to size each
        // tile.
        _view = inflater.inflate(R.layout.photo_container_item_view, container, false);
        _photoImg = (ImageView)_view.findViewById(R.id.photo_container_item_view_photo_img);
        _deleteImg = (ImageView)_view.findViewById(R.id.photo_container_item_view_delete_img);
        
        _photoImg.setOnClickListener(this);
        _deleteImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both image views share this listener, so the tapped view's id selects which callback
        // runs.
        switch(v.getId()){
        case R.id.photo_container_item_view_photo_img:
            onPhotoClick();
            break;
        case R.id.photo_container_item_view_delete_img:
            onDelClick();
        default:break;
        }
    }
    
    /**
     * With no listener set, taps are silently ignored.
     */
    private void onDelClick(){
        if(_itemClickListener != null){
            _itemClickListener.onDelClick(_itemEntity);
        }
    }
    
    private void onPhotoClick(){
        if(_itemClickListener != null){
            _itemClickListener.onPhotoClick(_itemEntity);
        }
    }
}

/*
 * Shows a very tall image through a LongImageView that is given a file path via setImage. render
 * sizes the row like the other detail rows and registers an onPathNull callback that calls
 * setImagePath. It also calls setImagePath at once, but only for entities marked isImgRecycle. For
 * remote images, the loaded file is looked up in ImageLoader's disk cache and its path is handed
 * to the view. lastImg and isLoadingImg are shared with the callbacks and keep one fetch in flight
 * per image.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.publish.entity.DetailLongImgRenderEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.longimage.LongImageView;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

public class DetailLongImgItemView implements CommonItemView<DetailLongImgRenderEntity> {

	private final int screenWidth;
	private View view;
	private LongImageView longImageView;
	/**
	 * The image most recently requested from the network; new requests and the URI reported on
	 * completion are both compared against it.
	 */
	private String lastImg = "";
	/**
	 * True while a fetch for lastImg is outstanding. Completion, failure, cancellation or a
	 * request for a different image clears it.
	 */
	private boolean isLoadingImg = false;

    public DetailLongImgItemView(ViewGroup parent) {
        screenWidth = DeviceInfo.getScreenWidth(parent.getContext());
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_long_img_item, parent, false);
        longImageView = (LongImageView)view.findViewById(R.id.longImgView);
    }
	
	@Override
	public void render(final DetailLongImgRenderEntity renderEntity) {
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
    	int width = screenWidth;
    	int height = renderEntity.getHeight() * (screenWidth - GmqUtil.dp2px(view.getContext(), 40)) / renderEntity.getWidth() + GmqUtil.dp2px(view.getContext(), 14);
    	layoutParams.width = width;
    	layoutParams.height = height;
		SwitchLogger.d("LongImageManager", "view" + longImageView.hashCode());
    	// Re-registered on every render, so the callback uses the entity just bound rather than
    	// one from an earlier row.
    	longImageView.setOnPathNullListner(new LongImageView.IOnPathNullListener() {
			@Override
			public void onPathNull() {
				setImagePath(renderEntity);
			}
		});
    	if(renderEntity.isImgRecycle()){
    		setImagePath(renderEntity);
    	}
        view.setOnClickListener(renderEntity.getImgClickListener());
	}
	
	private void setImagePath(final DetailLongImgRenderEntity renderEntity){
		if(isLocalFile(renderEntity.getImg())){
			longImageView.setImage(renderEntity.getImg());
		} else{

			// A different image ends the dedup: the flag is cleared so this request goes ahead
			// even if a fetch for the old image has not finished.
			if(!lastImg.equals(renderEntity.getImg())){
				isLoadingImg = false;
			}
			
			if(isLoadingImg){
				return;
			}
			
			lastImg = renderEntity.getImg();
			isLoadingImg = true;
			
    		SwitchLogger.d("LYN", "setting image path view" + longImageView.hashCode());
			// The callback ignores the bitmap argument and uses the file that the fetch leaves in
			// ImageLoader's disk cache.
			BitmapLoader.preExecuteWithoutWebp(renderEntity.getImg(), new ImageSize(1, 1), "type_disk_only", new BitmapLoadingListener(){

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// the view may have moved on to another image meanwhile
					if(!imageUri.contains(lastImg)){
						SwitchLogger.d("LYN", "not a valid image");
						// Returns with isLoadingImg still set; the next setImagePath call for a
						// different image clears it.
						return;
					}
					
					ImageLoader imageLoader = ImageLoader.getInstance();
					File imgFile = imageLoader.getDiskCache().get(imageUri);
					String mImgPath = null;
					if(imgFile != null && imgFile.exists() && imgFile.length() > 0){
						mImgPath = imgFile.getAbsolutePath();
					}
					
					// If the cache holds no non-empty file for imageUri, mImgPath stays null and
					// setImage receives null.
					longImageView.setImage(mImgPath);
					
					isLoadingImg = false;
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					isLoadingImg = false;
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
					isLoadingImg = false;
				}
				
			});
		}
	}

	private boolean isLocalFile(String imgPath) {
		File file = new File(imgPath);
		return file.exists() && file.length() > 0;
	}

	@Override
	public View getView() {
		return view;
	}

}

/*
 * Shows an image advert as a full-width strip with a 5:2 shape, plus a tag icon chosen from the
 * item's label. Both the size and the image are set again on every bind.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertImageItemEntity;
import com.obrabex.libs.common.util.DeviceInfo;

public class AdvertImageItemView extends BaseItemView<AdvertImageItemEntity> {
	private ImageView picImageView;
	private ImageView tagImageView;
	
	public AdvertImageItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
	
	@Override
	public void onClick(View v) {
	}
	

	@Override
	protected void onCreate() {
		setContentView(R.layout.i_main_tag_ad_image);
		picImageView = (ImageView)contentView.findViewById(R.id.picImageView);
		tagImageView = (ImageView)contentView.findViewById(R.id.tagImageView);
	}

	@Override
	protected void setData() {
		int screenWidth = DeviceInfo.getScreenWidth(activity);
		// The height is two fifths of the screen width, using integer division; for example, a
		// 1080 px screen gives 1080 * 2 / 5 = 432 px.
		int height = screenWidth * 2 / 5;
		// These params take effect only when the image's parent is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, height);
		picImageView.setLayoutParams(layoutParams);
		BitmapLoader.execute(itemEntity.getImg(), picImageView, "type_round_8");
		
		MainEntityUtils.setTagImageView(tagImageView, itemEntity.getLabel());

	}

}

/*
 * Shows one item built from a GdtRenderEntity in the detail list. initContentView, run through
 * GdtBaseView, inflates the layout, caches its child views and sizes the picture. onRender later
 * fills those cached views from the entity. Both images are loaded through BitmapLoader with a
 * style tag.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.gdt.GdtBaseView;
import com.obrabex.apps.guimiquan.common.gdt.GdtRenderEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class DetailGdtItemView extends GdtBaseView{
	
	private View _view;
	private ImageView _iconImg;
	private TextView _titleTxt;
	private TextView _timeTxt;
	private TextView _descTxt;
	private ImageView _pictureImg;
	private TextView _installNumTxt;
	
	public DetailGdtItemView(Context context) {
		super(context);
	}

	@Override
	protected void initContentView() {
		_view = setContentView(R.layout.gms_detail_gdt_item_layout);
		_iconImg = (ImageView)_view.findViewById(R.id.gms_detail_item_icon);
		_titleTxt = (TextView)_view.findViewById(R.id.gms_detail_item_title);
		_timeTxt = (TextView)_view.findViewById(R.id.gms_detail_item_time);
		_descTxt = (TextView)_view.findViewById(R.id.gms_detail_item_desc);
		_pictureImg = (ImageView)_view.findViewById(R.id.gms_detail_item_picture);
		_installNumTxt = (TextView)_view.findViewById(R.id.gms_detail_item_install_num);
		initPictureView();
	}

	/**
	 * Must run after _pictureImg has been found, because it rewrites that view's existing
	 * RelativeLayout params. The width is the screen width minus four dimension resources.
	 */
	private void initPictureView() {
		//图片长宽比长：宽为 1280 X 720
		int pictureWidth = (int)(DeviceInfo.getScreenWidth(getContext())- getResources().getDimension(R.dimen.margin_huge)
				 - getResources().getDimension(R.dimen.corner_size) - getResources().getDimension(R.dimen.margin_normal) 
				 - getResources().getDimension(2131165376));
		// Multiplying before dividing keeps precision: a 1000 px width gives 720000/1280 = 562 px
		// after integer truncation.
		int pictureHeight = pictureWidth*720/1280;
		RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)_pictureImg.getLayoutParams();
		layoutParams.width = pictureWidth;
		layoutParams.height = pictureHeight;
		_pictureImg.setLayoutParams(layoutParams);
	}
	
	@Override
	protected void onRender(GdtRenderEntity entity) {
		BitmapLoader.execute(entity.getIcon(), _iconImg, "type_circle");
		BitmapLoader.execute(entity.getPic(), _pictureImg, "type_no_default_image");
		_titleTxt.setText(entity.getTitle());
		// getCreateTime is divided by 1000 before it is formatted, so 1500000 becomes 1500.
		_timeTxt.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(entity.getCreateTime()/1000));
		_descTxt.setText(entity.getDesc());
		// A zero or negative download count is shown as 0; for example, -1 gives "应用安装：0".
		long num = 0;
		if (entity.getDownLoadNum() > 0) {
			num = entity.getDownLoadNum();
		}
		_installNumTxt.setText("应用安装：" + num);
	}

}

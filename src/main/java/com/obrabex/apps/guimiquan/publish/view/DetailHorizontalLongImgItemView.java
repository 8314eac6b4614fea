/*
 * Renders a wide image row. It sizes the row to the screen width with a height scaled from the
 * entity's pixel size, then loads the picture through BitmapLoader. The picture comes from disk
 * when the path names an existing non-empty file, and otherwise goes through executeWithoutWebp.
 * The entity's listener is attached to the whole row.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.publish.PublishUtil;
import com.obrabex.apps.guimiquan.publish.entity.DetailHorizontalLongImgEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.File;

public class DetailHorizontalLongImgItemView implements CommonItemView<DetailHorizontalLongImgEntity>{
	
	private final View view;
	private final ImageView imageView;
	private final int screenWidth;
	
	public DetailHorizontalLongImgItemView(ViewGroup parent){
		screenWidth = DeviceInfo.getScreenWidth(parent.getContext());
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_img_item, parent, false);
		imageView = (ImageView)view.findViewById(R.id.img);
	}
	
	@Override
	public void render(DetailHorizontalLongImgEntity renderEntity) {
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
    	int width = screenWidth;
    	// For example, a 2000x500 image with dp2px(40)=120 and dp2px(14)=42 on a 1080 screen gives
    	// 500*960/2000+42 = 282 px.
    	int height = renderEntity.getHeight() * (screenWidth - GmqUtil.dp2px(view.getContext(), 40)) / renderEntity.getWidth() + GmqUtil.dp2px(view.getContext(), 14);
    	layoutParams.width = width;
    	layoutParams.height = height;
    	// The check uses the path as stored, while the loader gets it with
    	// PublishUtil.removeFilePrefix applied.
    	if(isLocalFile(renderEntity.getImg())){
    		BitmapLoader.executeLocal(PublishUtil.removeFilePrefix(renderEntity.getImg()), imageView, "type_no_default_image");
    	} else{
    		BitmapLoader.executeWithoutWebp(renderEntity.getImg(), imageView, "type_no_default_image", null, null);
    	}
		view.setOnClickListener(renderEntity.getClickListener());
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

/*
 * Renders a still image row, sharing its layout with the horizontal long image row. render scales
 * the row height from the entity's pixel size to the screen width, loads the image locally or
 * through BitmapLoader.execute, and sets the row's click listener.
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
import com.obrabex.apps.guimiquan.publish.entity.DetailImgRenderEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.File;

public class DetailImgItemView implements CommonItemView<DetailImgRenderEntity> {

    private final int screenWidth;
    
    private View view;

    private ImageView imageView;

    public DetailImgItemView(ViewGroup parent) {
        // Read once per instance and kept in a final field, so each render uses this cached width.
        screenWidth = DeviceInfo.getScreenWidth(parent.getContext());
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_img_item, parent, false);
        imageView = (ImageView)view.findViewById(R.id.img);
    }
    
	@Override
	public void render(DetailImgRenderEntity renderEntity) {
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
    	int width = screenWidth;
    	// The product is formed before the integer division, so the result is truncated only once;
    	// a width of 0 throws ArithmeticException.
    	int height = renderEntity.getHeight() * (screenWidth - GmqUtil.dp2px(view.getContext(), 40)) / renderEntity.getWidth() + GmqUtil.dp2px(view.getContext(), 14);
    	layoutParams.width = width;
    	layoutParams.height = height;
    	// Local means an existing file with non-zero length; an empty file falls through to the
    	// remote loader.
    	if(isLocalFile(renderEntity.getImg())){
    		BitmapLoader.executeLocal(PublishUtil.removeFilePrefix(renderEntity.getImg()), imageView, "type_no_default_image");
    	} else{
    		BitmapLoader.execute(renderEntity.getImg(), imageView, "type_no_default_image");
    	}
		view.setOnClickListener(renderEntity.getImgClickListener());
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

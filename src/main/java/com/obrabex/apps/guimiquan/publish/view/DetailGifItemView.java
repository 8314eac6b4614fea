/*
 * Shows an animated GIF in a list row. The constructor caches the screen width and inflates the
 * row once. render resizes the row from the entity's pixel size, starts an asynchronous GIF load
 * and sets the click listener. The GifImageView's tag holds the path last requested, so a late
 * result is only drawn if it matches.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.gifloader.GifImageLoader;
import com.obrabex.apps.guimiquan.common.gifloader.GifLoadingListener;
import com.obrabex.apps.guimiquan.publish.entity.DetailGifRenderEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class DetailGifItemView implements CommonItemView<DetailGifRenderEntity>{

	private View view;
	
	private GifImageView gifView;
	
	private final int screenWidth;
	
	public DetailGifItemView(ViewGroup parent){
		screenWidth = DeviceInfo.getScreenWidth(parent.getContext());
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_detail_gif_item, parent, false);
		gifView = (GifImageView) view.findViewById(R.id.gifView);
	}
	
	@Override
	public void render(DetailGifRenderEntity renderEntity) {
		// The cast holds when parent is an AbsListView, because inflating with a parent gives
		// parent-generated layout params; any other parent throws ClassCastException here.
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
		int width = screenWidth;
		// Scales to the screen width less 40dp and then adds 14dp. For example, if dp2px gives 120
		// and 42, an 800x600 GIF on a 1080-wide screen gets 600*960/800+42 = 762 px.
		int height = renderEntity.getHeight() * (screenWidth - GmqUtil.dp2px(view.getContext(), 40)) / renderEntity.getWidth() + GmqUtil.dp2px(view.getContext(), 14);
		layoutParams.width = width;
		layoutParams.height = height;
		setGifView(renderEntity.getImg());
		view.setOnClickListener(renderEntity.getImgClickListener());
	}

	private void setGifView(String imgPath){
		
		// Anything that is not an existing non-empty local file is treated as remote and rewritten
		// by GmqUrlUtil.convertUrl.
		if(!isLocalFile(imgPath)){
			imgPath = GmqUrlUtil.convertUrl(imgPath);
		}
		
		// Set before execute, so the callback compares against the final, possibly converted path.
		gifView.setTag(imgPath);

		GifImageLoader.getInstance(gifView.getContext()).execute(imgPath, new GifLoadingListener() {
			@Override
			public void onLoadSucc(String url, Drawable drawable) {
				// only apply if the view still shows this image
				if(gifView != null && gifView.getTag() != null && gifView.getTag().equals(url)){
					gifView.setImageDrawable(drawable);
				}
			}
		});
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

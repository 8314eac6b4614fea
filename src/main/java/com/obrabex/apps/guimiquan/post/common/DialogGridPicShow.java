/*
 * Shows one picture from a file path in a dialog and closes when the picture is tapped. The
 * constructor decodes the file at once, either scaled to the screen width through BitmapUtil or at
 * full size, and shows a tip instead of a picture when decoding yields null. show() widens the
 * window to the full width after the base show.
 */
package com.obrabex.apps.guimiquan.post.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;

public class DialogGridPicShow extends Dialog implements OnClickListener {
	public DialogGridPicShow(Context context,String filePath,boolean convert) {
		super(context, R.style.post_grid_pic_dialog);
		
		initView(context,filePath,convert);
	}
	
	private void initView(Context context,String filePath,boolean convert) {
		View view = LayoutInflater.from(context).inflate(R.layout.post_grid_pic_show_dialog, null);		
		ImageView imageShow = (ImageView) view.findViewById(R.id.id_post_grid_pic_show);
		this.setContentView(view);
		
		Bitmap bitmap = null;
		// convert picks decoding sized to the screen width; without it the file is decoded at full
		// size, which can need far more memory for a large photo.
		if (convert) {
			bitmap = BitmapUtil.getBitmapForImageViewer(filePath, DeviceInfo.getScreenWidth(context));
		} else {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		if (null != bitmap) {
			imageShow.setImageBitmap(bitmap);
		} else {
			Tip.show(context, "未成功加载...");
		}
		imageShow.setOnClickListener(this);
	}
	
	@Override
	public void show() {
		super.show();
		// Set after super.show() so the match-parent width applies to the window that is now
		// shown.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View view) {
		// The picture view is the only view given this dialog as its listener, so tapping the
		// picture dismisses the dialog.
		switch (view.getId()) {
		case R.id.id_post_grid_pic_show:
			this.dismiss();
			break;
		default:
			break;
		}
	}
}

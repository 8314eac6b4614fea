/*
 * Callbacks for pager item taps; showOriginalPic passes a drawable, its URL and position.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.graphics.drawable.Drawable;

public interface PictureBrowserItemClickLinstener {
	public void onClick();
	public void showOriginalPic(Drawable drawable, String url, int position);
}

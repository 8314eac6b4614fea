/*
 * Sticker tag click: the browser's fromGatherId plus the tag's gather and sticker ids.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

public interface PictureBrowserStickerClickListener {
	public void onClick(String fromGatherId, String gatherId, String stickerId);
}

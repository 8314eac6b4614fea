/*
 * Holds one browser picture's data for PictureBrowserAdapter; every field is fixed at construction
 * except pictureSign. The adapter rewrites pictureSign as the detail picture loads. It reads the
 * sign on each tap to choose between opening the original and closing, so this is the one field
 * shared by the load callbacks and the tap handler.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.graphics.drawable.Drawable;

import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

/**
 * One picture of the browser: its small, detail (big) and original addresses, or drawables at
 * hand, its type (0 plain, 1 gif, 2 wide long picture, 3 tall long picture), its stickers and
 * author, and its load sign (1 big picture shown, 2 nothing more to offer, 3 big picture loading).
 */
public class PictureBrowserDataEntity {

	/**
	 * Null for entities built from drawables, as are the other url and data fields.
	 */
	private String smallUrl;
	private String detailUrl;
	private String originalUrl;
	/**
	 * Left at 0 by the drawable constructor.
	 */
	private int imageType;
	private int imageSize;
	private WebCache webCache;
	private String picAuthor;
	private List<StickerEntity> stickerList;
	private Drawable smallDrawable;
	private Drawable detailDrawable;
	/**
	 * Starts at 3 for url entities and at 2 for drawable ones. The adapter sets 3 again when it
	 * starts a load, then 1 on success or 2 on failure.
	 */
	private int pictureSign;

	public PictureBrowserDataEntity(String smallUrl, String detailUrl, String originalUrl, int imageType,
			int imageSize, WebCache webCache, String picAuthor) {
		// Without stickers the list stays null, not empty.
		this(smallUrl, detailUrl, originalUrl, imageType, imageSize, webCache, picAuthor, null);
	}

	public PictureBrowserDataEntity(String smallUrl, String detailUrl, String originalUrl, int imageType,
			int imageSize, WebCache webCache, String picAuthor, List<StickerEntity> stickerList) {
		this.smallUrl = smallUrl;
		this.detailUrl = detailUrl;
		this.originalUrl = originalUrl;
		this.imageType = imageType;
		this.imageSize = imageSize;
		this.webCache = webCache;
		this.picAuthor = picAuthor;
		this.stickerList = stickerList;
		this.pictureSign = 3;
	}

	/** A picture already loaded; the detail drawable is shown, the small one meanwhile. */
	public PictureBrowserDataEntity(Drawable smallDrawable, Drawable detailDrawable) {
		this.smallDrawable = smallDrawable;
		this.detailDrawable = detailDrawable;
		this.pictureSign = 2;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public int getImageType() {
		return imageType;
	}

	public int getImageSize() {
		return imageSize;
	}

	public WebCache getWebCache() {
		return webCache;
	}

	public String getPicAuthor() {
		return picAuthor;
	}

	public List<StickerEntity> getStickerList() {
		return stickerList;
	}

	public Drawable getSmallDrawable() {
		return smallDrawable;
	}

	public Drawable getDetailDrawable() {
		return detailDrawable;
	}

	public int getPictureSign() {
		return pictureSign;
	}

	/**
	 * Called from the adapter when a page starts loading and from its load callbacks.
	 */
	public void setPictureSign(int pictureSign) {
		this.pictureSign = pictureSign;
	}
}

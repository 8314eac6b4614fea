/*
 * Groups the layout and view ids a browser page is built from. The whole set is passed once to
 * PictureBrowserAdapter and read for every page, and all ids are fixed at construction.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

/**
 * The layout of one browser page and the ids of its views: the scroll view, the picture, the
 * progress bar and text, the gif view, and the long picture's layout and picture.
 */
public class PictureBrowserItemViewEntity {

	/**
	 * Inflated into the pager container for every page.
	 */
	private final int layoutId;
	private final int scrollViewId;
	/**
	 * Must name an ImageView in the layout: the adapter casts it and sets listeners on it without
	 * a null check.
	 */
	private final int imageViewId;
	/**
	 * The progress view and its text may be absent from the layout; the adapter checks both for
	 * null.
	 */
	private final int progressId;
	/**
	 * When present it must be a TextView, since the adapter casts it.
	 */
	private final int progressTxtId;
	private final int gifImageViewId;
	private final int longPicLayoutId;
	private final int longPicImageId;

	public PictureBrowserItemViewEntity(int layoutId, int scrollViewId, int imageViewId, int progressId,
			int progressTxtId, int gifImageViewId, int longPicLayoutId, int longPicImageId) {
		this.layoutId = layoutId;
		this.scrollViewId = scrollViewId;
		this.imageViewId = imageViewId;
		this.progressId = progressId;
		this.progressTxtId = progressTxtId;
		this.gifImageViewId = gifImageViewId;
		this.longPicLayoutId = longPicLayoutId;
		this.longPicImageId = longPicImageId;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public int getScrollViewId() {
		return scrollViewId;
	}

	public int getImageViewId() {
		return imageViewId;
	}

	public int getProgressId() {
		return progressId;
	}

	public int getProgressTxtId() {
		return progressTxtId;
	}

	public int getGifImageViewId() {
		return gifImageViewId;
	}

	public int getLongPicLayoutId() {
		return longPicLayoutId;
	}

	public int getLongPicImageId() {
		return longPicImageId;
	}
}

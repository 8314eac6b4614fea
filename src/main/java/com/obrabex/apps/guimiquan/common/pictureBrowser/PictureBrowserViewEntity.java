/*
 * Bundles the views a PictureBrowser needs so they travel as one constructor argument; it only
 * stores references and exposes getters for them.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.view.FlowLayout;

import java.io.Serializable;

public class PictureBrowserViewEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private ViewPager viewPager = null;
	private TextView currentText = null;
	private FlowLayout stickerLayout = null;
	private RelativeLayout bottomLayout = null;
	private ImageView replyImageView = null;
	private ImageView likeImageView = null;
	private TextView textVisibilityTxt = null;
	
	
	/**
	 * Stores every argument as given without null checks. initpager later calls methods on the
	 * pager, tag layout, bottom layout and toggle text, and setCurrentDot on the counter, so those
	 * must be non-null by then.
	 */
	public PictureBrowserViewEntity(ViewPager viewPager, TextView currentText,
			FlowLayout stickerLayout, RelativeLayout bottomLayout,
			ImageView replyImageView, ImageView likeImageView,
			TextView textVisibilityTxt) {
		super();
		this.viewPager = viewPager;
		this.currentText = currentText;
		this.stickerLayout = stickerLayout;
		this.bottomLayout = bottomLayout;
		this.replyImageView = replyImageView;
		this.likeImageView = likeImageView;
		this.textVisibilityTxt = textVisibilityTxt;
	}

	
	public ViewPager getViewPager() {
		return viewPager;
	}
	public TextView getCurrentText() {
		return currentText;
	}
	public FlowLayout getStickerLayout() {
		return stickerLayout;
	}
	public RelativeLayout getBottomLayout() {
		return bottomLayout;
	}
	public TextView getTextVisibilityTxt() {
		return textVisibilityTxt;
	}
}

/*
 * Drives a picture pager: it builds the pager adapter from the data list, tracks the selected
 * index, and for that picture shows a position counter and a row of clickable sticker tags that a
 * toggle text can hide or show. Views come from the PictureBrowserViewEntity given to the
 * constructor. initpager creates and wires the adapter, so the item click listener must be set
 * before it, while setMoreClickListener and setDialogClosed need it to have run. Each page change
 * goes through onPageSelected into setCurrentDot.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.StickerEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.FlowLayout;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class PictureBrowser implements ViewPager.OnPageChangeListener {

	public static interface ViewPageCallback {
		public void onViewPageSelected(int pos);
	}

	private final String TAG = PictureBrowser.class.getSimpleName();

	private Context context = null;
	private ViewPager viewPager = null;
	private TextView currentText = null;
	private FlowLayout stickerLayout = null;
	private RelativeLayout bottomLayout = null;
	private TextView textVisibilityTxt = null;

	private List<PictureBrowserDataEntity> listEntity = new ArrayList<PictureBrowserDataEntity>();

	/**
	 * Index whose counter and tags are shown; setCurrentDot updates it only for in-range
	 * positions.
	 */
	private int currentIndex = -1;

	private PictureBrowserAdapter pagerAdapter = null;
	private PictureBrowserItemViewEntity browserItemEntity = null;
	/**
	 * Passed as the first argument of every sticker click; empty until setFromGatherId is called.
	 */
	private String fromGatherId = "";
	/**
	 * Handed to setOffscreenPageLimit; ViewPager raises values below 1 to its default of 1.
	 */
	private int cacheLimit = -1;
	private PictureBrowserItemClickLinstener itemClickLinstener = null;
	private PictureBrowserStickerClickListener stickerClickListener = null;
	private DoNothingClickListener doNothingClickListener = null;
	private ViewPageCallback viewPageCallback;

	public PictureBrowser(Context context, PictureBrowserViewEntity entity,
			List<PictureBrowserDataEntity> listEntity, int currentIndex,
			PictureBrowserItemViewEntity item) {
		super();
		this.context = context;
		this.viewPager = entity.getViewPager();
		this.currentText = entity.getCurrentText();
		this.stickerLayout = entity.getStickerLayout();
		this.textVisibilityTxt = entity.getTextVisibilityTxt();
		this.bottomLayout = entity.getBottomLayout();
		this.listEntity = listEntity;
		this.currentIndex = currentIndex;
		this.browserItemEntity = item;
		this.doNothingClickListener = new DoNothingClickListener();
	}

	public void setItemClickLinstener(
			PictureBrowserItemClickLinstener itemClickLinstener) {
		this.itemClickLinstener = itemClickLinstener;
	}

	public void setStickerClickListener(
			PictureBrowserStickerClickListener stickerClickListener) {
		this.stickerClickListener = stickerClickListener;
	}
	
	public void setMoreClickListener(PictureBrowserMoreClickListener linstener) {
		pagerAdapter.setMoreClickListener(linstener);
	}

	/**
	 * setCurrentDot is also called directly so the counter and tags are filled for the starting
	 * page, not only after a page change.
	 */
	public void initpager() {
		pagerAdapter = new PictureBrowserAdapter(context, listEntity,
				browserItemEntity);
		viewPager.setOffscreenPageLimit(cacheLimit);
		pagerAdapter.setItemClickLinstener(itemClickLinstener);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentIndex);
		// The label text doubles as the shown/hidden state: the click handler compares it with
		// this first label to pick the direction, and setCurrentDot checks the other label, so the
		// strings must match in every place.
		textVisibilityTxt.setText("隐藏文字");
		textVisibilityTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (textVisibilityTxt.getText().equals("隐藏文字")) {
					textVisibilityTxt.setText("显示文字");
					stickerLayout.setVisibility(View.GONE);
				} else {
					textVisibilityTxt.setText("隐藏文字");
					stickerLayout.setVisibility(View.VISIBLE);
					// Tags must be rebuilt here because setCurrentDot skips building them while
					// they are hidden.
					setCurrentDot(currentIndex);
				}
			}
		});
		setCurrentDot(currentIndex);
		
		// Both areas get a listener that does nothing, so taps on them are consumed there instead
		// of passing to the views below.
		bottomLayout.setOnClickListener(doNothingClickListener);
		stickerLayout.setOnClickListener(doNothingClickListener);
	}

	public void setDialogClosed(boolean dialogClosed) {
		pagerAdapter.setDialogClosed(dialogClosed);
	}

	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Refreshes counter and tags for the new page, then notifies viewPageCallback when it is
	 * non-null.
	 */
	public void onPageSelected(int arg0) {
		SwitchLogger.d(TAG, TAG + " onPageSelected arg0 :" + arg0);
		setCurrentDot(arg0);
		if(viewPageCallback != null) {
			viewPageCallback.onViewPageSelected(arg0);
		}
	}

	/**
	 * Out-of-range positions, such as -1 or any position on an empty list, only hide the counter
	 * and leave currentIndex unchanged. Otherwise the counter shows position+1 over the total,
	 * e.g. position 2 of 5 reads 3/5. With no stickers the tag area and toggle are hidden;
	 * otherwise the bottom bar and toggle are shown and, unless the user hid the tags, they are
	 * rebuilt from scratch.
	 */
	public void setCurrentDot(int position) {
		SwitchLogger.d(TAG, "setCurrentDot position ：" + position);

		if (position < 0 || position > listEntity.size() - 1) {
			if (null != currentText) {
				currentText.setVisibility(View.GONE);
			}
			return;
		}
		currentIndex = position;
		currentText.setText((currentIndex + 1) + "/" + listEntity.size());

		if (stickerLayout == null) {
			return;
		}
		List<StickerEntity> stickerList = listEntity.get(position)
				.getStickerList();

		if (stickerList == null || stickerList.size() <= 0) {
			stickerLayout.setVisibility(View.GONE);
			textVisibilityTxt.setVisibility(View.GONE);
			return;
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			textVisibilityTxt.setVisibility(View.VISIBLE);
		}
		// When the user has hidden the text, the chips are not rebuilt; they are rebuilt when
		// they are shown again.
		if (textVisibilityTxt.getText().equals("显示文字")) {
			return;
		}
		// Clearing first keeps tags from the previous page from piling up.
		stickerLayout.setVisibility(View.VISIBLE);
		stickerLayout.removeAllViews();
		TextView stickerIterm = null;
		for (int i = 0; i < stickerList.size(); i++) {
			stickerIterm = new TextView(context);
			ViewGroup.MarginLayoutParams lpt = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int padding = 0;
			int padding2 = 0;
			// 9 dp horizontal and 5 dp vertical padding, converted to pixels for this context.
			padding = GmqUtil.dp2px(context, 9);
			padding2 = GmqUtil.dp2px(context, 5);

			stickerIterm.setLayoutParams(lpt);

			stickerIterm.setText(stickerList.get(i).getName());
			stickerIterm.setTextColor(Color.WHITE);
			stickerIterm.setTextSize(12);
			stickerIterm.setPadding(padding, padding2, padding, padding2);
			Drawable nav_up = context.getResources().getDrawable(
					R.drawable.picture_sticker_tag_icon);
			nav_up.setBounds(0, 0, nav_up.getIntrinsicWidth(),
					nav_up.getIntrinsicHeight());
			// setCompoundDrawables draws the icon only with bounds already set, which is why
			// setBounds runs just above.
			stickerIterm.setCompoundDrawables(nav_up, null, null, null);
			stickerIterm.setCompoundDrawablePadding(5);
			stickerIterm.setOnClickListener(new StickerOnClickListener(
					stickerList.get(i).getGatherId(), stickerList.get(i)
							.getId()));
			stickerLayout.addView(stickerIterm);
		}
	}

	/**
	 * Captures a tag's gather and sticker ids when the tag is built; clicks are dropped while no
	 * sticker listener is set, and fromGatherId is read at click time.
	 */
	private class StickerOnClickListener implements View.OnClickListener {
		private String gatherId;
		private String stickerId;

		public StickerOnClickListener(String gatherId, String stickerId) {
			this.gatherId = gatherId;
			this.stickerId = stickerId;
		}

		@Override
		public void onClick(View v) {
			if (null == stickerClickListener) {
				return;
			}
			stickerClickListener.onClick(fromGatherId, gatherId, stickerId);
		}

	}

	public void setFromGatherId(String fromGatherId) {
		this.fromGatherId = fromGatherId;
	}

	// Swallows clicks so they don't reach the views underneath
	private class DoNothingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			return;
		}
		
	}
	
}

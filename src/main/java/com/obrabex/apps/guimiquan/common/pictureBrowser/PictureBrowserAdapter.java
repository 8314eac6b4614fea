/*
 * Builds one page per PictureBrowserDataEntity from the layout and view ids in
 * PictureBrowserItemViewEntity, and passes taps and long presses to the listeners set on it. A
 * page either shows drawables already held by the entity, or loads its detail picture through
 * BitmapLoader with the cached small picture shown meanwhile. The entity's picture sign is the
 * state shared between the load callbacks and the tap handler, and it decides whether a tap opens
 * the original. Every instantiateItem inflates a fresh page, and destroyItem only removes it.
 */
package com.obrabex.apps.guimiquan.common.pictureBrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingProgressListener;

import java.util.List;

/**
 * The pages of the picture browser: each shows its picture (the small one first, then the detail
 * one with the loading progress), a tap closes the browser or, on a gif or long picture, opens the
 * original, and a long press offers the picture's actions.
 */
public class PictureBrowserAdapter extends PagerAdapter {

	private final Context context;
	private final List<PictureBrowserDataEntity> listEntity;
	private final PictureBrowserItemViewEntity itemViewEntity;
	private PictureBrowserItemClickLinstener itemClickLinstener;
	private PictureBrowserMoreClickListener moreClickListener;
	/**
	 * Only checked before progress text updates; once it is true, further percentages are not
	 * written.
	 */
	private boolean dialogClosed = false;

	public PictureBrowserAdapter(Context context, List<PictureBrowserDataEntity> listEntity,
			PictureBrowserItemViewEntity itemViewEntity) {
		this.context = context;
		this.listEntity = listEntity;
		this.itemViewEntity = itemViewEntity;
	}

	public void setItemClickLinstener(PictureBrowserItemClickLinstener itemClickLinstener) {
		this.itemClickLinstener = itemClickLinstener;
	}

	public void setMoreClickListener(PictureBrowserMoreClickListener moreClickListener) {
		this.moreClickListener = moreClickListener;
	}

	/** Once the browser is closed, pictures that finish loading are no longer shown. */
	public void setDialogClosed(boolean dialogClosed) {
		this.dialogClosed = dialogClosed;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return listEntity == null ? 0 : listEntity.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object that instantiateItem returns.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final PictureBrowserDataEntity entity = listEntity.get(position);
		View page = LayoutInflater.from(context).inflate(itemViewEntity.getLayoutId(), container, false);
		final ImageView imageView = (ImageView) page.findViewById(itemViewEntity.getImageViewId());
		final View progress = page.findViewById(itemViewEntity.getProgressId());
		final TextView progressTxt = (TextView) page.findViewById(itemViewEntity.getProgressTxtId());

		// Drawables already given win over loading: the detail one if present, else the small one,
		// and the progress views are hidden.
		if (entity.getDetailDrawable() != null || entity.getSmallDrawable() != null) {
			imageView.setImageDrawable(entity.getDetailDrawable() != null ? entity.getDetailDrawable() : entity.getSmallDrawable());
			hide(progress, progressTxt);
		} else {
			showSmallThenDetail(entity, imageView, progress, progressTxt);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickLinstener == null) {
					return;
				}
				// Only a non-plain picture (type not 0) whose detail picture has finished loading
				// (sign 1) opens the original. While loading, after a failure, or for plain
				// pictures, the tap goes to onClick. Entities built from drawables have type 0, so
				// they always take onClick.
				if (entity.getImageType() != 0 && entity.getPictureSign() == 1) {
					itemClickLinstener.showOriginalPic(imageView.getDrawable(), entity.getOriginalUrl(), entity.getImageType());
				} else {
					itemClickLinstener.onClick();
				}
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false when there is no listener lets the long press fall through to
				// other handling.
				if (moreClickListener == null) {
					return false;
				}
				// Passes whatever BitmapLoader has cached for the detail url and the small url.
				moreClickListener.onClick(entity, BitmapLoader.getCacheImageFile(entity.getDetailUrl()),
						BitmapLoader.getCacheImageFile(entity.getSmallUrl()));
				return true;
			}
		});
		container.addView(page);
		return page;
	}

	private void showSmallThenDetail(final PictureBrowserDataEntity entity, final ImageView imageView,
			final View progress, final TextView progressTxt) {
		Bitmap small = BitmapLoader.getCahceImageBitmap(entity.getSmallUrl());
		// If the small picture is not in the cache, the view stays as inflated until the detail
		// picture arrives.
		if (small != null) {
			imageView.setImageBitmap(small);
		}
		// Sets the sign to loading each time a page is built, since a detail load starts here
		// every time.
		entity.setPictureSign(3);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
		BitmapLoader.execute(entity.getDetailUrl(), imageView, "type_origin", new BitmapLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				entity.setPictureSign(1);
				hide(progress, progressTxt);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				entity.setPictureSign(2);
				hide(progress, progressTxt);
			}
		}, new BitmapLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// A total of 0 or less would divide by zero, and the layout may have no progress
				// text view.
				if (dialogClosed || progressTxt == null || total <= 0) {
					return;
				}
				// Integer percent: current 512 and total 2048 show "25%".
				progressTxt.setText(current * 100 / total + "%");
			}
		});
	}

	/**
	 * Either view may be absent from the layout, so each one is checked for null.
	 */
	private static void hide(View progress, TextView progressTxt) {
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
		if (progressTxt != null) {
			progressTxt.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page view returned by instantiateItem.
		container.removeView((View) object);
	}
}

/*
 * Shows a rotating banner of system adverts in an AdvertView, which stands in for an inflated
 * layout. onCreate builds and sizes the banner once. setData wraps the bound advert list in a new
 * adapter and starts rotation. When a banner image is tapped, it records an analytics count,
 * reports the banner id to the server and then opens the banner's link.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertSystemItemEntity;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.scrolladvert.AdvertGalleryAdapter;
import com.obrabex.libs.scrolladvert.AdvertView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertItemView extends BaseItemView<AdvertItemEntity> {
	protected AdvertView advertView;
	protected int advertWidth;
	protected int advertHeight;
	
	public AdvertItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onCreate() {
		advertView = new AdvertView(activity);
		advertView.setProgressPoint(R.drawable.advert_point, R.drawable.advert_point_hl);
		advertView.setProgressGravity(Gravity.BOTTOM | Gravity.RIGHT);
		
		advertWidth = DeviceInfo.getScreenWidth(activity);
		// Uses the same 5:2 ratio, computed in float and then truncated; for example, 1080 * 1.0f
		// * 2 / 5 = 432.0 gives 432 px.
		advertHeight = (int)(advertWidth * 1.0f * 2 / 5);
		
		advertView.setAdvertSize(advertWidth, advertHeight);
		advertView.setHashCode(from.hashCode());
	}
	
	@Override
	protected void setData() {
		List<AdvertSystemItemEntity> entities = itemEntity.getAdvertEntities();
		// A null list leaves the banner untouched: no adapter is set and rotation is not started.
		if (entities == null) return;
		if (entities.size() > 0) {
			// The 5000 ms rotation interval is set only when at least one advert exists.
			advertView.setInterval(5000L);
		}
		
		AdvertAdapter adapter = new AdvertAdapter(activity, entities);
		advertView.setGalleryAdapter(adapter);
		
		advertView.start();
	}

	@Override
	public View getView() {
		return advertView;
	}
	
	protected class AdvertAdapter extends AdvertGalleryAdapter
	{
		public AdvertAdapter(Context context, List<AdvertSystemItemEntity> data) {
			super(context, data);
		}

		@Override
		protected View initView(int position, View convertView, ViewGroup parent) {
			
			View contentView;
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(activity);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				Gallery.LayoutParams params = new Gallery.LayoutParams(advertWidth, advertHeight);
				imageView.setLayoutParams(params);
				
				// The tag points at the ImageView itself, so the recycled branch below can get it
				// back from convertView with a cast.
				imageView.setTag(imageView);
				contentView = imageView;
			}
			else {
				imageView = (ImageView) convertView.getTag();
				contentView = convertView;
			}
			
			setImgData(imageView, position);
			return contentView;
		}
		
		private void setImgData(final ImageView imageView, int position) {
			// The position wraps around the list size; for example, position 7 with three adverts
			// shows the advert at 7 % 3 = 1.
			final AdvertSystemItemEntity entity = (AdvertSystemItemEntity) data.get(position % data.size());
			BitmapLoader.execute(entity.getPinFigure(), imageView, "type_rect");
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					advertClick(entity);
				}
			});
		}
		
		private void advertClick(AdvertSystemItemEntity entity) {
			MtaNewCfg.count(activity, "v180_ad_shouye");
			reportBanner(entity.getId());
			LinkFactory.execute(activity, entity.getLink());
		}

		private void reportBanner(String id) {
			// A null id skips the report. The request is sent with no callback, so its result is
			// ignored.
			if (id == null) return;
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);

			HttpRequestHelper httpRequestHelper = new HttpRequestHelper(activity, null);
			httpRequestHelper.startGetting("/mobi/v6/banner/click_report.json", map);
		}
	}
}

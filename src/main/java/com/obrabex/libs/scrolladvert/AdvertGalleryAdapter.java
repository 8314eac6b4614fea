/*
 * Feeds advert views to a gallery. getView always delegates to initView, which subclasses
 * override, while getItem already wraps any position back onto the list.
 */
package com.obrabex.libs.scrolladvert;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of an advert gallery. With more than one advert the gallery scrolls without end: it
 * counts Integer.MAX_VALUE positions, which subclasses map back onto the adverts (position %
 * size) in initView.
 */
public class AdvertGalleryAdapter extends BaseAdapter {

	protected Context context;
	protected List<?> data;

	public AdvertGalleryAdapter(Context context, List<?> data) {
		this.context = context;
		this.data = data;
	}

	/** Number of adverts. */
	public int getSize() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getCount() {
		int size = getSize();
		// With one advert or none the true count is kept, so the gallery doesn't scroll. With two
		// or more the count is Integer.MAX_VALUE: with three adverts, position 7 shows item 7 % 3
		// = 1.
		return size > 1 ? Integer.MAX_VALUE : size;
	}

	@Override
	public Object getItem(int position) {
		// Checking the size first avoids a modulo by zero when data is null or empty.
		return getSize() == 0 ? null : data.get(position % getSize());
	}

	@Override
	public long getItemId(int position) {
		// The raw position is the id, so repeats of the same advert get different ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	/** The view of the advert at position; a blank view unless overridden. */
	protected View initView(int position, View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}
}

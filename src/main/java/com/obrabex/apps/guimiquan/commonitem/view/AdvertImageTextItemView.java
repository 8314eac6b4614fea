/*
 * Adds no behaviour of its own: the constructor passes activity, from and parent unchanged to
 * AdvertItemView.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The advert carousel as a list header (the topic album's banner); its entries carry an image and
 * a link, shown as AdvertItemView shows them.
 */
public class AdvertImageTextItemView extends AdvertItemView {

	public AdvertImageTextItemView(Activity activity, String from, ViewGroup parent) {
		super(activity, from, parent);
	}
}

/*
 * Inflates the v2_view_post_ys_comment_list_tittle layout once, without attaching it, and hands it
 * out through getView. It binds no data.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;

/**
 * 精选回复item
 */
public class HeartReplyBestItemView {

	private View view = null;
	
	public HeartReplyBestItemView(ViewGroup parent) {
		view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_post_ys_comment_list_tittle, parent, false);
	}
	
	public View getView() {
		return view;
	}
}

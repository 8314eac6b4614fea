/*
 * Chooses one of three row views by the runtime class of each list entry: best-title entries,
 * latest-title entries, and every other entry as a reply. A recycled row can be cast back because
 * ListView hands a convertView only to a position of the same view type, so its tag is always the
 * matching item-view object. The callback goes to the latest and reply views so likes, the
 * no-reply click and long presses on content reach the owner.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyBestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyLatestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.IHeartReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.view.HeartReplyBestItemView;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.view.HeartReplyItemView;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.view.HeartReplyLatestItemView;

import java.util.List;

/**
 * The reply list of an article: the best-replies title, the latest-replies title and the replies,
 * each shown by its own item view.
 */
public class HeartReplyAdapter extends BaseAdapter {

	public interface HeartReplyItemEventCallback {
		public void onLike(HeartReplyItemEntity entity);

		public void onNoReplyClick();

		public void onContentLongClick(HeartReplyItemEntity entity);
	}

	private static final int TYPE_BEST = 0;
	private static final int TYPE_LATEST = 1;
	private static final int TYPE_REPLY = 2;

	private List<IHeartReplyItemEntity> list;
	private HeartReplyItemEventCallback callback;

	public HeartReplyAdapter(List<IHeartReplyItemEntity> list, HeartReplyItemEventCallback callback) {
		this.list = list;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public IHeartReplyItemEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three TYPE_ values, which run from 0 to 2 as ListView requires.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		IHeartReplyItemEntity item = list.get(position);
		if (item instanceof HeartReplyBestItemEntity) {
			return TYPE_BEST;
		}
		// Any entry that is neither title kind counts as a reply and is later cast to
		// HeartReplyItemEntity, so the list may hold only these three entity kinds.
		return item instanceof HeartReplyLatestItemEntity ? TYPE_LATEST : TYPE_REPLY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
		case TYPE_BEST:
			// The best-title row binds no data, so a recycled one is returned unchanged.
			return convertView != null ? convertView : new HeartReplyBestItemView(parent).getView();
		case TYPE_LATEST: {
			HeartReplyLatestItemView itemView;
			if (convertView == null) {
				itemView = new HeartReplyLatestItemView(parent);
				convertView = itemView.getView();
				// The item view is stored as the tag so that later recycles skip creating it.
				convertView.setTag(itemView);
			} else {
				itemView = (HeartReplyLatestItemView) convertView.getTag();
			}
			itemView.setup((HeartReplyLatestItemEntity) list.get(position), callback);
			return convertView;
		}
		default: {
			HeartReplyItemView itemView;
			if (convertView == null) {
				itemView = new HeartReplyItemView(parent, callback);
				convertView = itemView.getView();
				convertView.setTag(itemView);
			} else {
				itemView = (HeartReplyItemView) convertView.getTag();
			}
			itemView.setData((HeartReplyItemEntity) list.get(position));
			return convertView;
		}
		}
	}
}

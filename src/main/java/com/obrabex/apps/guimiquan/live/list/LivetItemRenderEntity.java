/*
 * Holds a live broadcast row for the list adapter. The constructor takes display values already
 * copied out of a LiveItemEntity plus two click handlers, the getters give them to the view, and
 * createView builds a LiveItemView. No setters exist, so a changed broadcast needs a new row.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;

class LivetItemRenderEntity implements RenderEntity {

	private String name;
	private String desc;
	private long timestamp;
	private String cover;
	private String avatar;
	/**
	 * Taken straight from the live brief's state; no parsing happens here.
	 */
	private String status;
	private int audienceNum;
	private View.OnClickListener avatarClickListener;
	/**
	 * Unlike the avatar listener, it receives the row itself, which lets the presenter remove this
	 * exact row from its list.
	 */
	private OnItemClickListener itemClickLietenr;
	
	LivetItemRenderEntity(String name, String avatar, String status, int audienceNum, String desc, long timestamp, String cover, View.OnClickListener avatarClickListener,
			OnItemClickListener itemClickLietenr) {
		super();
		this.name = name;
		this.avatar = avatar;
		this.status = status;
		this.audienceNum = audienceNum;
		this.desc = desc;
		this.timestamp = timestamp;
		this.cover = cover;
		this.avatarClickListener = avatarClickListener;
		this.itemClickLietenr = itemClickLietenr;
	}
	
	@Override
	public CommonItemView createView(ViewGroup parent) {
		return new LiveItemView(parent);
	}
	
	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getCover() {
		return cover;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getStatus() {
		return status;
	}

	public int getAudienceNum() {
		return audienceNum;
	}

	public View.OnClickListener getAvatarClickListener() {
		return avatarClickListener;
	}

	public LivetItemRenderEntity.OnItemClickListener getItemClickLietenr() {
		return itemClickLietenr;
	}

	/**
	 * Hands over the row entity rather than a View, so callers can find and act on that row in the
	 * list.
	 */
	public static interface OnItemClickListener {
		void onItemClick(LivetItemRenderEntity livetItemRenderEntity);
	}
}

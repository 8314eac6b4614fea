/*
 * Inflates one friend request row and keeps direct references to its child views, so the adapter
 * can refill a recycled row without repeated lookups. The adapter stores the instance as the root
 * view's tag and reads it back in getView.
 */
package com.obrabex.apps.guimiquan.message.friendRequest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class MFRItemView {
	
	public ImageView icon;
	public TextView name;
	public ImageView vipTag;
	public TextView msg;
	public TextView accept;
	public RadioButton more;
	public View dropView;
	public TextView ignore;
	public TextView black;
	public TextView report;
	public TextView stateTxt;
	public ImageView iconMark;
	
	public View voiceView;
	public Button voiceBtn;
	public TextView voiceTxt;
	public ImageView voiceImg;
	
	/**
	 * Root of the inflated row; the adapter returns it from getView.
	 */
	public View view;
	public RelativeLayout layout;
	public ImageView onLineImgv;
	private Context _context;
	
	public MFRItemView(Context context) {
		_context = context;
		init();
	}
	
	private void init() {
		// Inflated without a parent; the list view attaches it when getView returns it.
		view = LayoutInflater.from(_context).inflate(R.layout.friend_request_listview_item, null);
		// Each cast must match the widget type declared in the row layout, or the lookup throws
		// ClassCastException.
		layout = (RelativeLayout) view.findViewById(R.id.layout);
		icon = (ImageView) view.findViewById(R.id.icon);
		name = (TextView) view.findViewById(R.id.name);
		vipTag = (ImageView) view.findViewById(R.id.vipTag);
		msg = (TextView) view.findViewById(R.id.msg);
		accept = (TextView) view.findViewById(R.id.accept);
		more = (RadioButton) view.findViewById(R.id.more);
		dropView = view.findViewById(R.id.drop_view);
		ignore = (TextView) view.findViewById(R.id.ignore);
		black = (TextView) view.findViewById(R.id.black);
		report = (TextView)view.findViewById(R.id.report);
		stateTxt = (TextView) view.findViewById(R.id.state);
		
		iconMark = (ImageView) view.findViewById(R.id.icon_mark);
		voiceView = view.findViewById(R.id.voiceView);
		voiceBtn = (Button) view.findViewById(R.id.voiceBtn);
		voiceTxt = (TextView) view.findViewById(R.id.voiceTxt);
		voiceImg = (ImageView) view.findViewById(R.id.voiceImg);
		
		onLineImgv = (ImageView) view.findViewById(R.id.online);
	}
	
}

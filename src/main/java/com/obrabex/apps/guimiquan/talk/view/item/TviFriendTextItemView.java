/*
 * Holds one inflated chat row for a friend's text message: the message and name SmileTextViews
 * plus the avatar and send status. reset, which the constructor does not call, clears the texts
 * and hides the status views so the row can be reused.
 */
package com.obrabex.apps.guimiquan.talk.view.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileTextView;

public class TviFriendTextItemView {
	public View         view;
	public ImageView    iconView;
	public ProgressBar  sendingBar;
	public ImageView    resendView;
	
	public SmileTextView msgText;
	public SmileTextView nameTxt;
	
	private Context _context;
	
	public TviFriendTextItemView(Context context, ViewGroup root) {
		_context = context;
		init(root);
	}

	private void init(ViewGroup root) {
		view = LayoutInflater.from(_context).inflate(R.layout.talk_view_item_friend_text, root, false);
		
		msgText = (SmileTextView)view.findViewById(R.id.messageTxt);
		iconView = (ImageView)view.findViewById(R.id.iconImg);
		resendView = (ImageView)view.findViewById(R.id.resendImg);
		sendingBar = (ProgressBar)view.findViewById(R.id.sendingBar);
		nameTxt = (SmileTextView)view.findViewById(R.id.nameTxt);
	}
	
	/**
	 * The name stays hidden after reset, so a bind that needs it must make it visible again.
	 */
	public void reset(){
		iconView.setImageResource(R.drawable.ic_my_default_head);
		msgText.setText("");
		resendView.setVisibility(View.GONE);
		sendingBar.setVisibility(View.GONE);
		nameTxt.setVisibility(View.GONE);
		nameTxt.setText("");
	}
}

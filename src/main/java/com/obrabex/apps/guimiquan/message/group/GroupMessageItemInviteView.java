/*
 * Row for an invitation to join a group. It shows ignore and accept buttons until the message is
 * marked handled, then shows only the accepted label. Clicks are logged through MtaNewCfg and then
 * forwarded to the callback with the row position and message.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;

/**
 * 群消息 被邀请-对应界面
 */
public class GroupMessageItemInviteView extends GroupMessageItemBaseView {

	/**
	 * Holds the ignore and accept buttons; it is always shown opposite acceptedTxt.
	 */
	private RelativeLayout actionLayout = null;
	private TextView acceptedTxt = null;
	
	public GroupMessageItemInviteView(Activity activity, View view, GroupMessageCallBack callBack) {
		super(activity, view, callBack);
		
		// Runs after the base constructor has bound the shared header, so view is already set.
		initView();
	}
	
	private void initView() {
		acceptedTxt = (TextView)view.findViewById(R.id.message_groupNews_item_inviteLayout_acceptedTxt);
		
		actionLayout = (RelativeLayout)view.findViewById(R.id.message_groupNews_item_inviteLayout_actionLayout);
		 
		TextView ignoreTxt = (TextView)view.findViewById(R.id.message_groupNews_item_inviteLayout_ignoreTxt);
		ignoreTxt.setOnClickListener(this);
		
		TextView acceptTxt = (TextView)view.findViewById(R.id.message_groupNews_item_inviteLayout_acceptTxt);
		acceptTxt.setOnClickListener(this);
	}
	
	private void showActionLayout() {
		actionLayout.setVisibility(View.VISIBLE);
		acceptedTxt.setVisibility(View.GONE);
	}
	private void hideActionLayout() {
		actionLayout.setVisibility(View.GONE);
		acceptedTxt.setVisibility(View.VISIBLE);
	}
	
	public void setData(int position, GroupMessage groupMessage) {
		super.setData(position, groupMessage);
		
		// Rows are reused, so both branches set visibility explicitly; hadAccepted 1 means the
		// request was handled, accepted or refused.
		if (groupMessage.hadAccepted == 1) {
			hideActionLayout();
		} else {
			showActionLayout();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Runs first so that icon and group-name taps still work. The ids below differ from those,
		// so at most one branch acts.
		super.onClick(view);
		
		int id = view.getId();
		if (id == R.id.message_groupNews_item_inviteLayout_ignoreTxt) {
			// The event is counted even when no callback is set.
			MtaNewCfg.count(activity, "v210_group_news_inviteIgnore");
			if (callBack != null) {
				callBack.onIgnore(position, groupMessage);
			}
		} else if (id == R.id.message_groupNews_item_inviteLayout_acceptTxt) {
			MtaNewCfg.count(activity, "v210_group_news_inviteAccept");
			if (callBack != null) {
				callBack.onAcceptInvite(position, groupMessage);
			}
		}
	}
}

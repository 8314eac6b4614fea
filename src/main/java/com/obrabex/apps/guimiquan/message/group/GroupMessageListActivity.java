/*
 * Shows a pull-to-refresh, paged list of group notices and carries out the row actions the adapter
 * reports back: ignore, blacklist, report, accept invite and accept request. Pages come from
 * GroupMessageLogic: a top refresh replaces the groupMessages rows, and a bottom load appends the
 * page that follows the last row's msgId. Ignore, blacklist and report each end in a delete
 * request, and DelGroupMsgCallback then removes the row by its position. Accepts instead mark the
 * row in place. A PageDataTipsViewBusiness covers the list with a loading, empty or error state.
 */
package com.obrabex.apps.guimiquan.message.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.MediaPlayerHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.friendRequest.ReportMFRDialog;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageListActivity extends BaseActivity {
	
	private GroupMessageLogic logic;
	
	private ScrollListView listView = null;
	private GroupMessageListAdapter adapter = null;
	/**
	 * Rows shown by the list. refresh replaces its contents, getMoreData appends to it, delete
	 * callbacks remove by index and accept callbacks find rows by msgId.
	 */
	private ArrayList<GroupMessage> groupMessages = new ArrayList<GroupMessage>();
	/**
	 * Created in initListView and handed to the adapter. cancelPlayer checks it for null, since it
	 * is unset until then.
	 */
	private MediaPlayerHelper mediaPlayerHelper;
	
	/**
	 * Stays null if its constructor throws in initGetDataTipsShow, which is why every show helper
	 * checks it first.
	 */
	private PageDataTipsViewBusiness dataTipsBusiness;
	
	/**
	 * No extras are put on the intent, so the screen always opens on the first page.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, GroupMessageListActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_message_list_activity);
		
		// logic and initView must both be set up before refresh, which uses logic, listView and
		// adapter.
		logic = new GroupMessageLogic(this);
		initView();
		
		// The loading cover is cleared by showIfNull when refresh succeeds. On failure with no
		// rows it is replaced by the error state.
		this.showLoading();
		refresh();
		MtaNewCfg.count(this, "v310_groupnotice_pv");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops any playback started from a row once the screen leaves the foreground.
		cancelPlayer();
	}
	
	private void cancelPlayer() {
		if (null != mediaPlayerHelper) {
			mediaPlayerHelper.cancelPlaying();
		}
	}
	
	private void initView() {
		this.initTitleView();
		this.initGetDataTipsShow();
		this.initListView();
		this.initTitleClick();
	}
	
	private void initTitleView() {
		this.findViewById(R.id.back_bar_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton rightBtn = (ImageButton)this.findViewById(R.id.back_bar_right_btn);
		rightBtn.setImageResource(R.drawable.back_bar_et_delete_bg_selector);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMsg();
			}
		});
		((TextView)this.findViewById(R.id.back_bar_title)).setText("群通知");
	}
	
	private void initListView() {
		listView = (ScrollListView)this.findViewById(R.id.group_message_listview);
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){

			@Override
			public void onTopAction() {
				refresh();
			}

			@Override
			public void onBottomAction() {
				getMoreData();
			}
			
		});
		
		// The same helper serves every adapter row and is cancelled on pause and before each
		// loaded page changes the rows.
		mediaPlayerHelper = new MediaPlayerHelper(this);
		adapter = new GroupMessageListAdapter(this, groupMessages, mediaPlayerHelper, new GroupMessageListener());
		listView.getRefreshableView().setAdapter(adapter);
	}
	
	/*
	 *	点击群通知列表回调
	 */
	private class GroupMessageListener implements GroupMessageItemBaseView.GroupMessageCallBack {

		@Override
		public void onIgnore(int position, GroupMessage gm) {
			// Type 0 means a successful ignore shows no tip. No loading dialog is opened here,
			// though the callback still cancels one.
			logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 0));
		}

		@Override
		public void onInBlack(int position, GroupMessage gm) {
			addInBlack(position, gm);
		}

		@Override
		public void onReport(int position, GroupMessage gm) {
			report(position, gm);
		}

		@Override
		public void onAcceptInvite(int position, GroupMessage gm) {
			acceptInvite(position, gm.msgId);
		}

		@Override
		public void onAcceptRequest(int position, GroupMessage gm) {
			acceptRequest(position, gm.msgId);
		}
		
	}
	
	/**
	 * Ends every delete started on this screen. type picks the success tip: 1 shows the
	 * blacklisted text, 2 shows report success, any other value shows none. position is the row
	 * index removed from groupMessages.
	 */
	private class DelGroupMsgCallback implements HttpRequestHelper.Callback {

		private int position = 0;
		private int type = 0; 
		public DelGroupMsgCallback(int position, int type) {
			this.position = position;
			this.type = type;
		}
		@Override
		public void onSuccess(Object data) {
			GmqLoadingDialog.cancel();
			
			switch (type) {
				case 1: 
					Tip.show(GroupMessageListActivity.this, "已拉黑");
					break;
				case 2:
					Tip.show(GroupMessageListActivity.this, R.string.group_message_msg_report_success);
					break;
				default: 
					break;
			}
			
			// position was captured when the row was tapped. If the list has shrunk since then,
			// nothing is removed: with 3 rows left, position 5 returns here after the tip.
			if (position < 0 || position >= groupMessages.size()) {
				return;
			}
			
			groupMessages.remove(position);
			// Row indexes after the removed one have shifted down by one, so the adapter's
			// selected position is reset to -1 before redrawing.
			adapter.setSelectedPosition(-1);
			adapter.notifyDataSetChanged();
			// Only when the row at index 0 is removed is the latest-message text that TalkModel
			// keeps under "00001" set to empty.
			if (0 == position) {
				TalkModel.instance().updateLatestMsg("00001", "");
			}
			
			// Switches to the empty state once the last row is gone.
			showIfNull();
		}

		@Override
		public void onError(int errorType) {
			GmqLoadingDialog.cancel();
			Tip.show(GroupMessageListActivity.this, R.string.get_data_failed);
		}

		@Override
		public Object doParse(JSONObject jsonObj) throws JSONException {
			return null;
		}
		
	}
	
	private void addInBlack(final int position, final GroupMessage gm) {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.netunavailable);
			return;
		}
		GmqLoadingDialog.create(this);
		// On success a type-1 delete is chained. The loading dialog stays open until that delete's
		// callback cancels it.
		logic.addBlack(gm.groupId, gm.userId, new NHttpRequestHelper.Callback<Object>() {

			@Override
			public void onSuccess(Object data) {
				logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 1));
			}

			@Override
			public void onError(int code, JSONObject jsonResp) {
				// With no "msg" in the response the loading dialog is closed and the callback
				// returns early.
				if (null == jsonResp || !jsonResp.has("msg")) {
					GmqLoadingDialog.cancel();
					return;
				}
				String msg = jsonResp.optString("msg", "");
				// Code 140 still leads to a delete, but with type 0. The server's msg, or a fixed
				// fallback text, is the only tip, and the dialog is left for the delete callback
				// to close.
				if (code == 140) {
					if (msg.length() > 0) {
						Tip.show(GroupMessageListActivity.this, msg);
					} else {
						Tip.show(GroupMessageListActivity.this, "已经在黑名单中");
					}
					logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 0));
					return;
				}
				// Any other code closes the dialog and shows the server's msg, or
				// add_in_black_failed when msg is empty.
				GmqLoadingDialog.cancel();
				if (msg.length() > 0) {
					Tip.show(GroupMessageListActivity.this, msg);
				} else {
					Tip.show(GroupMessageListActivity.this, R.string.add_in_black_failed);
				}
			}

			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return null;
			}
			
		});
	}
	
	private void report(final int position, final GroupMessage gm) {
		// Nothing is sent until the dialog returns a reason. The network check happens only in
		// submitReport.
		ReportMFRDialog reportDlg = new ReportMFRDialog(this,  new ReportMFRDialog.CallBack() {
			
			@Override
			public void onReport(String reason) {
				submitReport(position, gm, reason);
			}
			
		});
		reportDlg.show();
	}
	
	private void submitReport(final int position, final GroupMessage gm, String reason) {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.netunavailable);
			return;
		}
		GmqLoadingDialog.create(this);
		// The report carries only the sender's userId and the reason. On success a type-2 delete
		// removes the row and shows the success tip.
		logic.report(gm.userId, reason, new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object data) {
				logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 2));
			}

			@Override
			public void onError(int errorType) {
				// 38: the same user was already reported today
				if (38 == errorType) {
					// A repeated report still removes the row, through a type-0 delete, so the
					// repeated tip is the only one shown.
					Tip.show(GroupMessageListActivity.this, R.string.group_message_reportuser_repeated);
					logic.delGroupMsg(gm.msgId, new DelGroupMsgCallback(position, 0));
					return;
				}
				GmqLoadingDialog.cancel();
				Tip.show(GroupMessageListActivity.this, R.string.group_message_reportuser_failed);
			}

			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return null;
			}
			
		});
	}
	
	private void acceptInvite(final int position, final String targetId) {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.netunavailable);
			return;
		}
		GmqLoadingDialog.create(this);
		// targetId is the row's msgId, as passed in from onAcceptInvite.
		logic.accpetInvite(targetId, new NHttpRequestHelper.Callback<Object>() {

			@Override
			public void onSuccess(Object data) {
				GmqLoadingDialog.cancel();
				// The row is looked up by its msgId, since the list may have changed since the
				// accept was tapped.
				GroupMessage msg = findGroupMessage(targetId);
				if (null == msg) {
					// The group list is reloaded even when the row is gone, since the accept
					// itself succeeded.
					MineGroupModel.getInstance(GroupMessageListActivity.this).getFromNetWork(null);
					return;
				}
				refreshView(msg);
				// Sets both show flags for this group in the habit model of the logged-in
				// account's uid.
				TalkUserHabitModel userHabitModel = TalkUserHabitModel.getInstance(GroupMessageListActivity.this, LoginBusiness.getInstance().getAccount().getUid());
				userHabitModel.setDelayGroupFlowerShow(msg.groupId, true);
				userHabitModel.setGroupAnnounceShow(msg.groupId, true);
				MineGroupModel.getInstance(GroupMessageListActivity.this).getFromNetWork(null);
			}

			@Override
			public void onError(int code, JSONObject jsonResp) {
				GmqLoadingDialog.cancel();
				if (null == jsonResp || !jsonResp.has("msg")) {
					return;
				}
				String msg = jsonResp.optString("msg", "");
				// For code 143 the row is marked accepted, as on success, before the tip is shown.
				if (code == 143) {
					refreshView(findGroupMessage(targetId));
				}
				if (msg.length() > 0) {
					Tip.show(GroupMessageListActivity.this, msg);
				} else {
					Tip.show(GroupMessageListActivity.this, R.string.group_message_op_failed);
				}
			}

			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return null;
			}
			
		});
	}
	
	private GroupMessage findGroupMessage(String msgId) {
		// Linear scan that returns the first match. Rows with a null msgId are skipped, and a null
		// argument finds nothing because equals(null) is false.
		for (GroupMessage m : groupMessages) {
			if (null != m.msgId && m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Sets hadAccepted to 1 on the shared object, which the adapter reads, then clears selection
	 * and redraws. A row no longer listed (null) is left as it is.
	 */
	private void refreshView(GroupMessage groupMessage) {
		if (null == groupMessage) {
			return;
		}
		groupMessage.hadAccepted = 1;
		adapter.setSelectedPosition(-1);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Works like acceptInvite, but success only marks the row. There is no group reload and no
	 * habit flags.
	 */
	private void acceptRequest(final int position, final String targetId) {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.netunavailable);
			return;
		}
		
		GmqLoadingDialog.create(this);
		logic.accpetRequest(targetId, new NHttpRequestHelper.Callback<Object>() {

			@Override
			public void onSuccess(Object data) {
				GmqLoadingDialog.cancel();
				refreshView(findGroupMessage(targetId));
			}

			@Override
			public void onError(int code, JSONObject jsonResp) {
				GmqLoadingDialog.cancel();
				if (null == jsonResp || !jsonResp.has("msg")) {
					return;
				}
				String msg = jsonResp.optString("msg", "");
				if (code == 144) {
					refreshView(findGroupMessage(targetId));
				}
				if (msg.length() > 0) {
					Tip.show(GroupMessageListActivity.this, msg);
				} else {
					Tip.show(GroupMessageListActivity.this, R.string.group_message_op_failed);
				}
			}

			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return null;
			}
			
		});
	}
	
	private void refresh() {
		// Puts the list into its top-loading state before the request; onTopActionSuccess or
		// onTopActionFailed ends it.
		listView.onTopAction();
		
		// A null lastMsgId asks for the first page.
		logic.getGroupMessageListData(null, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// Playback is stopped before the rows it may belong to are replaced.
				cancelPlayer();
				groupMessages.clear();
				List<GroupMessage> list = (List<GroupMessage>)data;
				groupMessages.addAll(list);
				adapter.notifyDataSetChanged();
				listView.onTopActionSuccess(list.size());
				showIfNull();
			}
			
			@Override
			public void onError(int errorType) {
				listView.onTopActionFailed();
				// With rows already shown, they are kept and only a tip appears. With none, the
				// error state offers a retry through initGetDataTipsShow's action.
				if (null != groupMessages && groupMessages.size() > 0) {
					Tip.show(GroupMessageListActivity.this, R.string.get_data_failed);
				} else {
					showError();
				}				
			}
			
			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return logic.parseGroupMessages(jsonObj);
			}
		});
	}
	
	private void getMoreData() {
		listView.onBottomAction();
		
		// The cursor is the last row's msgId, so rows a, b, c ask for the page after "c". With no
		// rows it stays null, which is the same request refresh makes.
		String lastMsgId = null;
		if (null != groupMessages && groupMessages.size() > 0) {
			lastMsgId = groupMessages.get(groupMessages.size() - 1).msgId;
		}
		logic.getGroupMessageListData(lastMsgId, new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object data) {
				cancelPlayer();
				List<GroupMessage> list = (List<GroupMessage>)data;
				groupMessages.addAll(list);
				adapter.notifyDataSetChanged();
				// showIfNull is not needed here, because appending cannot empty the list.
				listView.onBottomActionSuccess(list.size());
			}

			@Override
			public void onError(int errorType) {
				listView.onBottomActionFailed();
				Tip.show(GroupMessageListActivity.this, R.string.get_data_failed);
			}

			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return logic.parseGroupMessages(jsonObj);
			}
			
		}); 
	}
	
	private void initGetDataTipsShow() {
		View dataContainer = this.findViewById(R.id.group_message_list_data_container);
		// If the constructor throws, no retry action or empty text is set and the list shows
		// without any tips cover.
		try {
			dataTipsBusiness = new PageDataTipsViewBusiness(dataContainer);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		dataTipsBusiness.setNullTips(getString(R.string.group_message_null_msg));
		dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			@Override
			public void onAction() {
				// Retry from the error state: show loading again, then reload the first page.
				showLoading();
				refresh();
			}
			
		});
	}
	
	private void showData() {
		if (null != dataTipsBusiness) {
			dataTipsBusiness.hide();
		}
	}
	
	private void showLoading() {
		if (null != dataTipsBusiness) {
			dataTipsBusiness.showLoading();
		}
	}
	
	private void showError() {
		if (null != dataTipsBusiness) {
			dataTipsBusiness.showError();
		}
	}
	
	private void showIfNull() {
		// Non-empty hides the tips cover. Empty with no tips view leaves the list as it is.
		// Otherwise the list is hidden and the empty text shown.
		if (groupMessages.size() > 0) {
			showData();
			return;
		}
		if (null == dataTipsBusiness) {
			return;
		}
		listView.setVisibility(View.GONE);
		dataTipsBusiness.showNull();
	}
	
	private void clearMsg() {
		if (!NetUtil.isConnected(this)) {
			Tip.show(this, R.string.netunavailable);
			return;
		}
		
		// clear runs only from onOk. The network is checked once, before the dialog opens, and not
		// again in clear.
		GmqAlertDialog alrdlg =  new GmqAlertDialog(GroupMessageListActivity.this, "清空群消息后所有记录将被清除，是否确认操作？", "确认", "取消", new GmqAlertDialog.Callback() {

			@Override
			public boolean onOk() {
				clear();
				return false;
			}

			@Override
			public void onCancel() {
			}
		});
		alrdlg.show();
	}
	
	private void clear() {
		GmqLoadingDialog.create(this);
		logic.clearGroupMsg(new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				MtaNewCfg.count(GroupMessageListActivity.this, "v210_group_news_delete");
				GmqLoadingDialog.cancel();
				// All local rows are dropped and the "00001" latest-message text is reset,
				// whatever row was first.
				groupMessages.clear();
				TalkModel.instance().updateLatestMsg("00001", "");
				showIfNull();
			}
			
			@Override
			public void onError(int errorType) {
				GmqLoadingDialog.cancel();
				Tip.show(GroupMessageListActivity.this, R.string.get_data_failed);
			}
			
			@Override
			public Object doParse(JSONObject jsonObj) throws JSONException {
				return null;
			}
		});
	}
	
	private void initTitleClick() {
		this.findViewById(R.id.group_message_list_title_clickview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToTop();
			}
		});
	}
	
	/**
	 * Time of the last click that started a double-click window. Because it starts at 0, curTime -
	 * 0 exceeds the threshold, so the first click only records its time.
	 */
	private long beforeClickTime = 0;
	// scrolls to the top only on a second click within 350 ms
	private void moveToTop() {
		long curTime = System.currentTimeMillis();
		// A click that comes more than DOUBLE_CLICK_TIME after the stored time just records itself
		// and returns. A click inside the window scrolls. The stored time is not updated on a
		// scroll, so a third quick click scrolls again.
		if(curTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME){
			beforeClickTime = curTime;
			return;
		}
		if(listView!=null){
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}
	}
}

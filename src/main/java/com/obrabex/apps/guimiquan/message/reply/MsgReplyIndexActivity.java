/*
 * Shows the signed-in user's reply and comment notices in a pull-to-refresh list, first filled
 * from a per-account DeadList cache before the network answers. A top pull calls getRefreshData,
 * which restarts paging from an empty track and replaces both msgList and the cache. A bottom pull
 * calls getDataMore, which sends the saved track and appends the results. Response handlers check
 * isFinishing, hide the loading tips and choose between the list, the empty view and the error
 * view. Taps open post or topic details, long presses confirm and delete a message through
 * MsgReplyLogic, and a double tap on the toolbar arrow scrolls to the top.
 */
package com.obrabex.apps.guimiquan.message.reply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsPostsReplyEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

public class MsgReplyIndexActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Drives the loading, empty and error tips view. It stays null if its constructor throws, and
	 * the null checks in the show helpers allow for that.
	 */
	private PageDataTipsViewBusiness dataTipsBusiness;

	private final String TAG = MsgReplyIndexActivity.class.getSimpleName();

	private ScrollListView listView = null;
	private List<MsgReplyDetailEntity> msgList = null;

	private MsgReplyAdapter msgAdapter = null;

	private Context context = null;

	/**
	 * Per-account cache mirroring msgList. It is null when no user is signed in, so every write to
	 * it is guarded.
	 */
	private DeadList<MsgReplyDetailEntity> deadCache = null;

	/**
	 * While true, initData locks pull-down until the first request answers.
	 */
	private boolean lockFistPullDown = true;

	private String track = "";// paging cursor from the last notice list response
    /**
     * Time of the last toolbar-arrow tap that did not scroll; moveToTop uses it to detect a double
     * tap.
     */
    private long beforeClickTime = 0l;

	public static void start(Context currentContext) {
		currentContext.startActivity(new Intent(currentContext, MsgReplyIndexActivity.class));
	}

	private void initCacheData() {
		LoginBusiness lb = LoginBusiness.getInstance();
		// Without a signed-in user no cache is opened and deadCache stays null.
		if (!lb.isLogon()) {
			return;
		}

		String uid = lb.getAccount().getUid();
		// The uid prefix keeps each account's cached notices apart.
		String fileName = uid + "_dead_list_cache_message_data";
		deadCache = new DeadList<MsgReplyDetailEntity>(context, fileName, 200,
				null);
		List<MsgReplyDetailEntity> tmpList = deadCache.getList();

		// Only a non-empty cache replaces msgList. This runs before dataTipsBusiness exists, so
		// showData here only changes the list's visibility.
		if(tmpList.size() > 0) {
			msgList.clear();
			msgList.addAll(tmpList);
			showData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.activity_msg_reply_index);

		// initView must run before initData: it creates msgList, loads the cache and builds the
		// tips view that initData's loading and empty views rely on.
		initView();

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();

		MtaNewCfg.count(MsgReplyIndexActivity.this, "v180_comments_pv");
	}

	private void initView() {
		// Created before initListView because initCacheData fills this list and the adapter is
		// built on it.
		msgList = new ArrayList<MsgReplyDetailEntity>();

		listView = (ScrollListView) findViewById(R.id.message_reply_list_lv);
		initListView();

		initGetDataTipsShow();

		findViewById(R.id.toolbar_back).setOnClickListener(this);
		findViewById(R.id.toolbar_arrow_top).setOnClickListener(this);
	}

	private void initListView() {

		initCacheData();

		// The adapter gets msgList itself, so each change to the list needs notifyDataSetChanged
		// afterwards.
		msgAdapter = new MsgReplyAdapter(context, msgList, new MessageReplyCallback());

		// Pulling down reloads from the first page, and reaching the bottom loads the next page.
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

			@Override
			public void onTopAction() {
				getRefreshData();
			}

			@Override
			public void onBottomAction() {
				getDataMore();
			}
		});

		listView.getRefreshableView().setAdapter(msgAdapter);
		listView.getRefreshableView().setOnItemClickListener(new MessageItemClick());
		listView.getRefreshableView().setOnItemLongClickListener(new MessageLongItemClick());//长按删除
	}

	private void initGetDataTipsShow() {
		View dataTipsView = findViewById(R.id.data_tips_root);
		try {
			dataTipsBusiness = new PageDataTipsViewBusiness(dataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		dataTipsBusiness.setNullTips(getString(R.string.message_reply_nullTips));
		dataTipsBusiness.setNullTips1(getString(R.string.message_reply_nullTips1));

		// The retry action shows the loading tips (only over an empty list) and reloads from the
		// first page.
		dataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

			@Override
			public void onAction() {
				showLoadingDialog();
				getRefreshData();
			}
		});
	}

	private void showError() {
		// if has data, don't show error view
		if (msgList != null && msgList.size() > 0) {
			return;
		}
		if (dataTipsBusiness != null) {
			dataTipsBusiness.showError();
		}
		// if set error action call back, then hide list view
		if (dataTipsBusiness.hasErrorActionCallBack()) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void showNullView() {
		if (dataTipsBusiness != null) {
			dataTipsBusiness.showNull();
		}

		listView.setVisibility(View.GONE);
	}

	private void showListView() {
		if (dataTipsBusiness != null) {
			dataTipsBusiness.hide();
		}
		listView.setVisibility(View.VISIBLE);
	}

	private void showData() {
		if (msgList.size() <= 0) {
			showNullView();
		} else {
			showListView();
		}
	}

	private void showLoadingDialog() {
		// Full-page loading tips appear only when nothing is on screen yet. With data showing, the
		// list's own refresh indicator serves instead.
		if (msgList != null && msgList.size() > 0) {
			return;
		}
		if (dataTipsBusiness != null) {
			dataTipsBusiness.showLoading();
		}
	}

	private void hideLoadingDialog() {
		if (dataTipsBusiness != null) {
			dataTipsBusiness.hide();
		}
	}

	private void initData() {
		LoginBusiness lb = LoginBusiness.getInstance();
		if (!lb.isLogon()) {// not login
			showData();// show null view
		} else {
			// An empty list gets full-page loading tips, while a list filled from the cache gets
			// the pull-to-refresh indicator.
			if (msgList.size() <= 0) {
				showLoadingDialog();
			} else {
				showRefreshView();
			}
			if (lockFistPullDown) {
				listView.lockPullDownUntilRequestBack();
			}
			getRefreshData();
		}
	}

	private void getRefreshData() {
		// Marks the top action as started before the connectivity check; the offline branch ends
		// it at once with onTopActionFailed.
		listView.onTopAction();

		if (!NetUtil.isConnected(this)) {
			Tip.show(this, getResources().getString(R.string.not_netconnect));
			hideLoadingDialog();
			showError();
			listView.onTopActionFailed();
			return;
		}

		// Resetting track makes the request start at the first page. The newTrack from the
		// response is saved for the next getDataMore call.
		track = "";
		MsgReplyLogic.initMsgLogic().messageNoticeList(this, track, new MsgReplyLogic.NoticeCallback() {
			@Override
			public void onNoticeListSuccess(List<MsgReplyDetailEntity> entityList, boolean hasMore, String newTrack) {
				track = newTrack;
				refreshDataSuccess(entityList, hasMore);
			}
			@Override
			public void onNoticeListFail(int errorCode) {
				refreshDataFail(errorCode);
			}
		});

	}

	private void refreshDataSuccess(List<MsgReplyDetailEntity> entityList, boolean hasMore) {
		// The response can arrive after the screen is closing, and in that case no views are
		// touched.
		if (isFinishing()) {
			return;
		}

		hideLoadingDialog();
		// A null list only hides the loading tips; msgList, the cache and the list's pull state
		// stay as they were.
		if (entityList == null) {
			return;
		}

		refreshSetData(entityList);

		showData();

		msgAdapter.notifyDataSetChanged();

		// hasMore is passed as 1 when true and 0 when false.
		listView.onTopActionSuccess(hasMore ? 1 : 0);
	}

	/**
	 * Replaces msgList's contents in place, because the adapter holds this list object, then
	 * rewrites the cache to match it.
	 */
	private void refreshSetData(List<MsgReplyDetailEntity> entityList) {
		msgList.clear();
		msgList.addAll(entityList);

		if (deadCache != null) {
			deadCache.clear();
			deadCache.addAll(msgList);
		}
	}

	private void refreshDataFail(int errorCode) {
		if (isFinishing()) {
			return;
		}

		hideLoadingDialog();

		showError();

		Tip.show(this, R.string.get_refresh_data_fail);

		listView.onTopActionFailed();
	}

	private void getDataMore() {
		listView.onBottomAction();

		if (!NetUtil.isConnected(this)) {
			Tip.show(this, getResources().getString(R.string.not_netconnect));
			hideLoadingDialog();
			showError();
			listView.onBottomActionFailed();
			return;
		}

		// Sends the track saved from the previous response to fetch the page after it.
		MsgReplyLogic.initMsgLogic().messageNoticeList(this, track, new MsgReplyLogic.NoticeCallback() {
			@Override
			public void onNoticeListSuccess(List<MsgReplyDetailEntity> entityList, boolean isHasMore, String newTrack) {
				track = newTrack;
				dataMoreSuccess(entityList, isHasMore);
			}

			@Override
			public void onNoticeListFail(int errorCode) {
				dataMoreFail(errorCode);
			}
		});
	}

	private void dataMoreSuccess(List<MsgReplyDetailEntity> entityList, boolean isHasMore) {
		if (isFinishing()) {
			return;
		}

		hideLoadingDialog();
		if (entityList == null) {
			return;
		}

		// Appends the new page after the entries already shown.
		msgList.addAll(entityList);

		if (deadCache != null) {
			deadCache.addAll(msgList);
		}

		showData();

		msgAdapter.notifyDataSetChanged();

		listView.onBottomActionSuccess(isHasMore ? 1 : 0);
	}

	private void dataMoreFail(int errorCode) {
		if (isFinishing()) {
			return;
		}

		hideLoadingDialog();
		showError();

		listView.onBottomActionFailed();
	}

	private class MessageItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or beyond msgList's size carry no entry and are ignored.
			if (msgList == null || position >= msgList.size()) {
				return;
			}
			MsgReplyDetailEntity entity = msgList.get(position);
			// A deleted post, or a deleted @-mention made in a reply, shows a tip instead of
			// opening anything.
			if (entity.isDeletePost() 
					|| (entity.isAtFriendscontentDelete() && entity.getAtFriendsType() == MsgReplyDetailEntity.AT_FRIENDS_REPLY_TYPE)) {
				Tip.show(MsgReplyIndexActivity.this, "该帖子已删除了");
				return;
			}

			SwitchLogger.d(TAG, TAG + " MessageItemClick  post type:" + entity.getPostType());
			GmsPostsReplyEntity replyEntity = new GmsPostsReplyEntity(entity.getTid(), entity.getPid(), entity.getUserName());
			// msgType 2 with TYPE_TOPIC opens the topic screen. msgType 1 to 5 with postType 0, 2,
			// 4, 5, 6 or 7 opens the post detail with input closed. Any other postType, such as
			// msgType 1 with postType 1, runs the upgrade check, and msgType 0 or 6 does nothing.
			switch (entity.getMsgType()){
			case 2:
				if(entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC){
					startGmsTopicDetailActivity(replyEntity);
					break;
				}
				// not a topic: handled like the post message types below
			case 1:
			case 3:
			case 4:
			case 5:
				if(entity.getPostType() == MsgReplyDetailEntity.TYPE_POST || entity.getPostType() == MsgReplyDetailEntity.TYPE_TOPIC_POST || entity.getPostType() == MsgReplyDetailEntity.TYPE_VOTE_POST
						|| entity.getPostType() == MsgReplyDetailEntity.TYPE_PICTRURE_POST 
						|| entity.getPostType() == MsgReplyDetailEntity.TYPE_VIDEO_POST 
						|| entity.getPostType() == MsgReplyDetailEntity.TYPE_LIVE_VIDEO_POST){
					startGmsDetailActivity(replyEntity, false);
				}else {
					GmqUpgradeChecker.getInstance().check(MsgReplyIndexActivity.this);
				}
				break;
			default:
				break;
			}
		}
	}

	private class MessageLongItemClick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long arg3) {
			// Returning true consumes the long press so the item click does not also fire.
			// Out-of-range positions return false and get normal handling.
			if(msgList != null && position < msgList.size()) {
                deteteDialog(position);
                return true;
			}
			return false;
		}

	}

	private void deteteDialog(final int position){
		String okText = getString(R.string.menu_delete);
		String cancelText = getString(R.string.cancel);
        new GmqAlertDialog(MsgReplyIndexActivity.this, "确定删除这条消息吗？", okText, cancelText, new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                // Checks the position again when the user confirms, because the list can change
                // while the dialog is open.
                if(msgList == null || msgList.size() == 0 || msgList.size() <= position){
                    return true;
                }
                
                MsgReplyDetailEntity entity = msgList.get(position);
                if(entity == null){
                    return true;
                }
                
                // msgType is sent as its decimal string, so 3 becomes "3".
                deleteOk(""+entity.getMsgType() , entity.getMsgId(), position);
                return true;
            }
            
            @Override
            public void onCancel() {
                
            }
        }).show();
	}

	//确定删除消息
	private void deleteOk(String msgtype, String msgId, final int position){
		MsgReplyLogic.initMsgLogic().delMessage(MsgReplyIndexActivity.this, msgtype, msgId, new MsgReplyLogic.DelMessageCallback() {
			@Override
			public void onDelSuccess() {
				if (isFinishing()) return;

				Tip.show(MsgReplyIndexActivity.this, "删除成功");
				// Works on a copy of the list; refreshSetData then copies it back into msgList and
				// the cache, so the adapter keeps the same list object.
				List<MsgReplyDetailEntity> list = new ArrayList<MsgReplyDetailEntity>();
				list.addAll(msgList);
				// position is the one captured at the long press; if the list has shrunk past it,
				// nothing is removed.
				if(list.size() == 0 || position >= list.size()){
					return;
				}
				
				list.remove(position);
				refreshSetData(list);
				msgAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
			}

			@Override
			public void onDelFail(int errorCode) {
				Tip.show(MsgReplyIndexActivity.this, R.string.action_fail);
			}
		});
	}

	private void showRefreshView() {
		if (listView != null)
			listView.setRefreshShow();
	}

	private class MessageReplyCallback implements MsgReplyAdapter.Callback {
		
		@Override
		public void startDetailActivity(GmsPostsReplyEntity replyEntity){
			// Opens from the adapter callback show the reply input, while item taps pass false.
			startGmsDetailActivity(replyEntity, true);
		}
		
		@Override
		public void startZoneActivity(String acId, int threeLogin){
			startUserZoneActivity(acId, threeLogin);
		}

		@Override
		public void startTopicDetailActivity(GmsPostsReplyEntity replyEntity) {
			startGmsTopicDetailActivity(replyEntity);
		}
		
	}
	
	private void startGmsTopicDetailActivity(GmsPostsReplyEntity replyEntity) {
		Intent intent = new Intent();
		intent.setClass(this, TopicDetailActivity.class);
		// The topic screen gets only the tid, passed as topicId.
		intent.putExtra("topicId", replyEntity.getTid());
		startActivity(intent);
	}
	
	private void startGmsDetailActivity(GmsPostsReplyEntity replyEntity, boolean isOpenInput) {
		Intent intent = new Intent(this, GmsDetailActivity.class);
		Bundle bundle = new Bundle();
		// replyEntity goes into the bundle only when a pid exists. With an empty pid, only postId
		// and inputShow are passed.
		if(!TextUtils.isEmpty(replyEntity.getPid())){
			bundle.putSerializable("replyEntity", replyEntity);
		}
		bundle.putBoolean("inputShow", isOpenInput);
		intent.putExtra("postId", replyEntity.getTid());
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	private void startUserZoneActivity(String acId, int threeLogin){
		ZoneActivity.startActivityToZoneMain(MsgReplyIndexActivity.this,acId,10,threeLogin);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.toolbar_back:
				finish();
				break;
			case R.id.toolbar_arrow_top:
				moveToTop();
				break;
			default:
				break;
		}
	}

	private void moveToTop(){
		// A tap more than DOUBLE_CLICK_TIME after the last recorded tap only records its time; a
		// tap inside that window scrolls to the top. beforeClickTime is not updated when it
		// scrolls, so further quick taps keep scrolling until one falls outside the window.
		long nowTime =  System.currentTimeMillis();
		if (nowTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME) {
			beforeClickTime = nowTime;
			return;
		}
		if (listView != null) {
			GmqUtil.listviewScrollToTop(listView.getRefreshableView());
		}
	}
}

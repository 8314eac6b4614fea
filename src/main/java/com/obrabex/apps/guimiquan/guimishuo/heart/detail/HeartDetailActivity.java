/*
 * Shows one article with a header view above a paged list of replies, and lets the user reply,
 * like, delete, share and scroll to the top. onCreate reads the article id from the intent, builds
 * the views, then requests the article and the first reply page in parallel. The reply list is
 * ordered around latestItemEntity: an optional best-reply marker and best replies sit before it,
 * and latest replies sit after it. Paging state (track, hasMore) is written in the reply request's
 * doParse. Sending, liking and deleting replies update the list locally rather than reloading it.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.HeartReplyModel;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyAdapter;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyLikeModel;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.HeartReplyLongMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyBestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.HeartReplyLatestItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.reply.item.entity.IHeartReplyItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.HeartHoleShareUtil;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set from the "intent_key_id" extra; getStringExtra gives null when that extra is absent.
	 */
	private String articleId = "";// intent
	/**
	 * Until getData succeeds this holds only the id and category index from the intent; onSucc
	 * then replaces the whole object.
	 */
	private HeartDetailEntity entity = new HeartDetailEntity();
	
	// head view
	private HeartDetailHeadView headView;
	private HeartDetailLogic logic;
	
	private ScrollListView scrollListView;
	/**
	 * Always contains latestItemEntity, from initListView onward. Entries before it are the
	 * best-reply section and entries after it are latest replies, so sizes and positions are
	 * measured against its index.
	 */
	private List<IHeartReplyItemEntity> replyItemList = new ArrayList<IHeartReplyItemEntity>();
	
	/**
	 * Divider between the best and latest sections; it also carries the reply total and the "no
	 * reply" flag the adapter shows.
	 */
	private HeartReplyLatestItemEntity latestItemEntity;
	private HeartReplyAdapter replyAdapter;
	private DialogReply heartReplyDialog;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	private HeartReplyModel replyModel;
	private LoginBusiness loginBusiness;
	
	//用来验证下拉加载更多的词
	private String track;
	//用来验证下拉加载更多状态
	private boolean hasMore;
	
	//匿名
    private boolean isAnonymCheck = false;
	private ShareController shareController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_detail);
		
		// The order matters: init must build scrollListView and latestItemEntity before getData
		// and getReplyData use them.
		getIntentData();
		init();
		getData();
		// The first page of replies: the list asks for pages only when its end comes into view,
		// which the article above may keep out of view.
		getReplyData();
		
	}
	

	private void init() {
		replyModel = new HeartReplyModel(this);
		logic = new HeartDetailLogic(this);
		
		loginBusiness = LoginBusiness.getInstance();
		// Sends from the dialog are routed through ReplyCallback to sendReply.
		heartReplyDialog = new DialogReply(this, new ReplyCallback());
		
		initView();
		
	}
	

	private void getIntentData() {
		Intent intent = getIntent();
		if(intent != null){
			// -1 stands for a missing category extra.
			int categoryIndex = intent.getIntExtra("intent_key_category", -1);
			articleId = intent.getStringExtra("intent_key_id");
			entity.setId(articleId);
			entity.setCategoryBgIndex(categoryIndex);
		}
	}

	private void initView() {
		initDataTips();
		initTitleView();
		
		findViewById(R.id.heart_detail_reply_btn).setOnClickListener(this);
		findViewById(R.id.heart_detail_capture).setOnClickListener(this);
		findViewById(R.id.heart_reply_box_move_to_top).setOnClickListener(this);
		initListView();
	}

	private void initListView() {
		scrollListView = (ScrollListView) findViewById(R.id.heart_reply_list_view);
		scrollListView.disableHead(false);
		initHeadView();
		//增加头部
		scrollListView.getRefreshableView().addHeaderView(headView.getView());
		
		//滚动监听
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				//不需要顶部刷新
			}
			
			@Override
			public void onBottomAction() {
				getReplyData();
			}
		});
		
		scrollListView.setNoDataString(getResources().getString(R.string.list_no_data));
		
		// The marker is the first entry, so a list of size 1 means no replies have been loaded.
		latestItemEntity = new HeartReplyLatestItemEntity();
		replyItemList.add(latestItemEntity);
		
		replyAdapter = new HeartReplyAdapter(replyItemList, new RelyItemEvenCallback());
		scrollListView.getRefreshableView().setAdapter(replyAdapter);
	}
	
	private void initHeadView(){
		headView = new HeartDetailHeadView(this);
	}

	private void initTitleView() {
		findViewById(R.id.top_left_back_view).setOnClickListener(this);
		
		((TextView) this.findViewById(R.id.top_center_layout_title_txt)).setText("蜜悦读");
		ImageButton searchImgBtn = (ImageButton) findViewById(R.id.btn_top_right);
		searchImgBtn.setImageResource(R.drawable.ft_select_share_selector);
		searchImgBtn.setOnClickListener(this);
	}
	
	
	private void initDataTips() {
		View dataTipsView = findViewById(R.id.heart_dataTipsView);
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
			pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
			pageDataTipsViewBusiness.setErrorTips(getString(R.string.no_net_tips));
			pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

				@Override
				public void onAction() {
					// A retry reloads only the article, not the replies.
					getData();
				}
			});

		} catch (Exception e) {
			// If construction fails the field stays null, which is why the show*View methods check
			// it.
			e.printStackTrace();
		}
	}
	
	private void getData() {
		showLoadingView();
		HeartDetailModel.getHeartDetail(this, articleId, new HeartDetailModel.Callback() {

			@Override
			public void onSucc(HeartDetailEntity entityTmp) {
				entity = entityTmp;
				showDataView();
				setView();
			}

			@Override
			public void onFail(int ret) {
				// 124 is handled as a deleted article: the screen closes instead of showing the
				// error view.
				if (ret == 124) {
					Tip.show(HeartDetailActivity.this, "该内容已被删除~");
					finish();
					return;
				}
				
				showErrorView();
			}
		});
		
	}
	
	private void setView() {
		// Leaves the header untouched if the callback delivered no entity.
		if(entity == null){
			return;
		}
		headView.setData(entity);
	}
	
	
	private void getReplyData(){
		scrollListView.onBottomAction();
		
		//找到末尾所在点，一定要放在上面
		final int footPosition = replyItemList.indexOf(latestItemEntity);
		
		//列表尚无回复时，从头开始加载
		if(replyItemList.size() == footPosition + 1){
			this.track = "";
			this.hasMore = true;
		}
		
		replyModel.getReplyData(this, articleId, track, new NHttpRequestHelper.Callback<HeartReplyEntity>() {

			@Override
			public void onSuccess(HeartReplyEntity data) {
				// Drops results that arrive after the activity is closing, so finished views are
				// not touched.
				if (isFinishing() || isFinished()) {
					return;
				}
				
				loadMoreRelpySucc(data);
			}

			@Override
			public void onError(int ret, JSONObject response) {
				if (isFinishing() || isFinished()) {
					return;
				}
				
				scrollListView.onBottomActionFailed();
				Tip.show(HeartDetailActivity.this, R.string.no_net_tips);
			}
			
			//注意TotalCount与hasMore的取值范围
			@Override
			public HeartReplyEntity doParse(JSONObject response) throws JSONException {
				// 状态
				int replyTotal = response.optInt("total");
				// doParse runs before onSuccess, so the reply total and paging state are already
				// stored when loadMoreRelpySucc reads hasMore. optInt gives 0 when the key is
				// missing, so a missing "hasMore" means no more pages, and optString gives "" for
				// a missing track.
				latestItemEntity.setReplyNum(replyTotal);
				
				int status = response.optInt("hasMore");
				hasMore = status == 1 ? true : false;
				track = response.optString("track");
				
				// 解析
				return HeartReplyEntity.parse(response.getJSONObject("data"));
				
			}
		});
	}
	/**
	 * 加载更多回复成功
	 */
	private void loadMoreRelpySucc(HeartReplyEntity data) {
		// Counts the best and latest items added by this page, which is passed on as the page
		// size.
		int size = 0;

		//热门回复；为了避免重复获取，每次都只在第一个插入
		if (data.getBestReplyList() != null) {
			
			//去除已有的热门评论
			for (int i = replyItemList.indexOf(latestItemEntity) - 1; i >= 0; i--)  
			{    
				// Removing from the marker's index minus one down to 0 keeps the lower indices
				// valid. For example, [best, b1, b2, marker, r1] loses indices 2, 1 and 0 and
				// becomes [marker, r1]. The new best block then goes back in front.
				replyItemList.remove(i);  
			}  
			
			//insert热门评论需要的实例
			HeartReplyBestItemEntity entity = new HeartReplyBestItemEntity();
			replyItemList.add(0, entity);
			replyItemList.addAll(1,data.getBestReplyList());
			size = size + data.getBestReplyList().size();
		}
		
		//最新回复
		if (data.getLatestReplyList() != null) {
			// Latest replies are appended after every existing entry, i.e. after the marker and
			// earlier pages.
			replyItemList.addAll(data.getLatestReplyList());
			size = size + data.getLatestReplyList().size();
		}
		
		// Reporting 0 when the server says there is no more data tells the list the last page has
		// arrived.
		if(hasMore){
			//接口是否还有数据可以加载
			scrollListView.onBottomActionSuccess(size);
		}else{
			scrollListView.onBottomActionSuccess(0);
		}
		
		refreshList();
	}
	
	public void refreshList(){
		// Size above 1 means at least one best or latest entry exists besides the marker.
		if(replyItemList != null && replyItemList.size() > 1){
			//有回复时不显示“暂无回复”的item
			latestItemEntity.setIsShowNoReply(false);
			//进行下一次刷新的设置
			scrollListView.onBottomActionSuccess(hasMore? 1:0);
		}else{
			// With only the marker left, the footer is hidden and the marker row shows the "no
			// reply" state instead.
			scrollListView.setiInVisibleFootView();
			latestItemEntity.setIsShowNoReply(true);
		}
		
		replyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		case R.id.heart_detail_capture:
			headView.captureViewToBitmap();
			break;
			
		case R.id.top_left_back_view:
			finish();
			break;
		case R.id.btn_top_right:
			share();
			break;

		case R.id.heart_detail_reply_btn:
			reply();
			break;
		case R.id.heart_reply_box_move_to_top:
			moveToTop();
		default:
			break;
		}
		
	}

	
	
	private void share() {
		// Sharing is skipped until the entity has a title, such as before the article has loaded.
		if (TextUtils.isEmpty(entity.getTitle())) {
			return;
		}

		// The controller is built once and the share content is prepared only here, so later
		// changes to entity do not alter what is shared.
		if(shareController == null){
			shareController = new ShareController(this,"v190_heart");
			shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
			String desc = HeartDetailLogic.getShareDesc(entity.getContentEntityList());
			HeartHoleShareUtil.prepareToShare(shareController, entity, desc);
			shareController.setShareListener(new ShareListener() {
				
				@Override
				public void onShareSucc(SharePlatform platform) {
					ReportClient.report(getApplicationContext(), "heart_article_share_succ");
				}
				
				@Override
				public void onShareFail(SharePlatform platform) {
					
				}
				
				@Override
				public void onShareClick(SharePlatform platform) {
					
				}
				
				@Override
				public void onShareCancel(SharePlatform platform) {
					
				}
			});
		}
		
		shareController.showShareBoard();
	}
	
	private void reply() {
		// 是否登录
		if (!loginBusiness.isLogon()) {
			// Logged-out users get the login dialog instead of the reply box.
			GmqLoginDialog.show(HeartDetailActivity.this, null);
			return;
		}
		
		if(!heartReplyDialog.isShowing()){
			heartReplyDialog.show();
		}
	}

	private void showLoadingView() {
		// The list stays hidden while loading or on error, so only the tips view is visible.
		scrollListView.setVisibility(View.GONE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
	}

	private void showDataView() {
		scrollListView.setVisibility(View.VISIBLE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
	}

	private void showErrorView() {
		Tip.show(HeartDetailActivity.this, R.string.no_net_tips);
		
		scrollListView.setVisibility(View.GONE);
		if (pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
	}
	
	
	/**
	 * 发送回复
	 */
	private void sendReply(final String content) {
		replyModel.sendReply(articleId, content, isAnonymCheck,new NHttpRequestHelper.Callback<HeartReplyItemEntity>() {

			@Override
			public void onSuccess(HeartReplyItemEntity data) {
				// Runs only after the server accepts the reply; the anonymity flag and dialog text
				// are reset for the next reply.
				MtaNewCfg.count(HeartDetailActivity.this, "v310_write_all", "reply");
				MtaNewCfg.count(HeartDetailActivity.this, "v200_heart_reply");
				
				GmqLoadingDialog.cancel();
				Tip.show(HeartDetailActivity.this, "评论成功");
				
				//匿名状态恢复
				isAnonymCheck = false;
				heartReplyDialog.resetDialog();
				heartReplyDialog.dismiss();
				
				// Called on both success and error, after each send request completes.
				replyModel.setSendReply();
				
				//回复已全部加载时，才在本地添加
				if(replyItemList.size() - replyItemList.indexOf(latestItemEntity) - 1 >= entity.getReplyCount()){
					entity.setReplyCount(entity.getReplyCount() + 1);
					latestItemEntity.setReplyNum(entity.getReplyCount());
					replyItemList.add(data);
					
					refreshList();
				}
			}

			@Override
			public void onError(int ret, JSONObject response) {
				GmqLoadingDialog.cancel();
				replyModel.setSendReply();
				
				if(ret == 124){
					Tip.show(HeartDetailActivity.this, "该内容已被删除~");
					return;
				}
				
				// Maps the ret code to a message and falls back to the generic network error when
				// none is found or it is blank.
				String tip = ResponseRetTips.resRet(HeartDetailActivity.this, ret + "");
				if (tip == null || tip.trim().equals("")) {
					tip = getString(R.string.net_error);
					Tip.show(HeartDetailActivity.this, tip);
				} else {
					Tip.show(HeartDetailActivity.this, tip);
				}
			}

			@Override
			public HeartReplyItemEntity doParse(JSONObject response)
					throws JSONException {
				// isAnonymCheck is read here, before onSuccess resets it to false, so the parsed
				// reply keeps the state it was sent with.
				return replyModel.parseReply(content, isAnonymCheck, response);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MtaNewCfg.count(this, "v200_heart_pv");
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (heartReplyDialog != null) {
			// Hides the soft keyboard the reply dialog may have open before the screen loses
			// focus.
			heartReplyDialog.hideInputSoft();
		}
	}
	
	private class ReplyCallback implements ReplyMsgView.ReplyViewCallback{

		@Override
		public void onSend(String msg) {
			sendReply(msg);
		}

		@Override
		public void onAnonym(boolean isAnonym) {
			// The flag is only stored here and is used by the next sendReply.
			isAnonymCheck = isAnonym;
		}

		@Override
		public void onCancel(String editString) {
		}
	}
	
	private class RelyItemEvenCallback implements HeartReplyAdapter.HeartReplyItemEventCallback{

		@Override
		public void onLike(final HeartReplyItemEntity entity) {
			if(entity == null){
				return;
			}
			
			// The scan skips marker entries. A matching pid that does not meet the like conditions
			// does not end the loop; only a successful increase stops it.
			for (IHeartReplyItemEntity e : replyItemList) {
				// 去掉“添加表情”的ItemView等非列表ItemView
				if (!(e instanceof HeartReplyItemEntity)) {
					continue;
				}

				HeartReplyItemEntity replyItemEntity = (HeartReplyItemEntity) e;
				if (entity.getPid().equals(replyItemEntity.getPid())) {

					// 刷新当前回复心语数据，适合连赞
					if (entity.getLikeNum() > replyItemEntity.getLikeNum()) {

						// 点赞状态不为 -1 时才增加本地赞数
						HeartReplyLikeModel likeModel = HeartReplyLikeModel.getInstance();
						int likeState = likeModel.getLikeState(replyItemEntity.getPid());
						if (likeState != -1) {

							replyItemEntity.increaseLikeNum();
							replyAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}

			
		}

		@Override
		public void onNoReplyClick() {
			reply();
		}

		@Override
		public void onContentLongClick(HeartReplyItemEntity entity) {
			longClick(entity);
		}
		
		/**
		 * 长按
		 */
		private void longClick(HeartReplyItemEntity entity) {
			// 未登录，长按的时候，弹出登录框
			if (!LoginBusiness.getInstance().isLogon()) {
				GmqLoginDialog.show(HeartDetailActivity.this, null);
				return;
			}
			// 完成删除的回调
			HeartReplyLongMenuDialog.Callback callback = new HeartReplyLongMenuDialog.Callback(){
				@Override
				public void OnDeleteReplySuccess(final String pid) {
					// 直接删除本地数据
					int size = replyItemList.size();
					// The size is cached and the loop breaks right after the removal, so indices
					// shifted by remove are never visited. The reply count is decremented but
					// never goes below 0.
					for (int i = 0; i < size; i++) {

						IHeartReplyItemEntity e = replyItemList.get(i);
						// 去掉“添加表情”的ItemView等非列表ItemView
						if (!(e instanceof HeartReplyItemEntity)) {
							continue;
						}

						HeartReplyItemEntity replyItemEntity = (HeartReplyItemEntity) e;
						if (pid.equals(replyItemEntity.getPid())) {
							replyItemList.remove(i);
							int newReplyCount = (HeartDetailActivity.this.entity.getReplyCount() > 0) ? (HeartDetailActivity.this.entity.getReplyCount() - 1) : 0;
							HeartDetailActivity.this.entity.setReplyCount(newReplyCount);
							refreshList();
							
							break;
						}
					}
				}
			};	

			
			// 弹出长菜单
			HeartReplyLongMenuDialog dialog = new HeartReplyLongMenuDialog(HeartDetailActivity.this, articleId, entity, callback);
			dialog.show();
		}
		
	}
	

    //双击返回顶部
	private long beforeClickTime = 0;
	/**
	 * Acts as a double tap: a first tap only records its time, and a second tap within 350 ms
	 * scrolls. For example, taps at 1000 and 1200 ms give 200 <= 350 and scroll; the time is not
	 * updated on a scrolling tap.
	 */
	private void moveToTop() {
		long currentTime = System.currentTimeMillis();
		if (currentTime - beforeClickTime > 350) {
			beforeClickTime = currentTime;
			return;
		}

		if (scrollListView != null) {
			final ListView listView = scrollListView.getRefreshableView();
			if (listView == null) {
				return;
			}
			// Positions are read now and used inside the delayed run.
			final int currentPostion = listView.getFirstVisiblePosition();
			final int lastPostion = listView.getLastVisiblePosition();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// SDK 11 及以上才使用平滑移动
					if (Build.VERSION.SDK_INT < 11) {
						listView.setSelection(0);
					} else {
						if (currentPostion == 0 && lastPostion == 0) {
							listView.smoothScrollToPositionFromTop(currentPostion, 0);
						} else {
							listView.setSelection(0);
						}
					}
				}
			}, 10);
		}
	}

}

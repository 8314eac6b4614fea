/*
 * Drives a screen that lists live broadcasts and playback recordings. It fetches pages through
 * LiveListModel, turns each parsed item into a render entity in mList, and tells the adapter to
 * redraw. onTopAction replaces the list with the first page and onBottomAction appends the next
 * one. Both read the paging cursor mTrack and the mHasMore flag that doParse stores from each
 * response. Every callback checks hasDestroy first, so a torn-down view is never touched. Tapping
 * a live item fetches its detail before opening it, and results from a detail screen patch or drop
 * the matching playback row.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.live.create.LiveCreateActivity;
import com.obrabex.apps.guimiquan.live.im.LiveDetailEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveListPrestener {
	
	private ILiveListView mLiveListView;
	private Activity mActivity;
	/**
	 * Stays empty when not logged in and is read only in the constructor, so list requests do not
	 * see a later login.
	 */
	private String mAuth = "";
	/**
	 * Rows handed to mAdapter at construction; each change to this list below is followed by
	 * notifyDataSetChanged.
	 */
	private List<RenderEntity> mList = new ArrayList<RenderEntity>();
	/**
	 * Built with the two render entity classes that genRenderList can produce.
	 */
	private CommonBaseAdapter mAdapter = new CommonBaseAdapter<RenderEntity>(mList,
				new Class[] {LivetItemRenderEntity.class, LivePlaybackItemRenderEntity.class});
	/**
	 * Cursor from the last response's track field; onTopAction always sends an empty cursor,
	 * onBottomAction sends this one.
	 */
	private String mTrack = "";
	private boolean mHasMore = false;
	/**
	 * Static, so a flag set through setmIsNeedRefreshList is seen by whichever presenter next
	 * calls refreshListIfNeed, which clears it.
	 */
	private static boolean mIsNeedRefreshList;
	private final String mUid;
	
	/**
	 * Reads the login token, hands the adapter to the view, then starts the first load at once, so
	 * the view must already accept initList and the loading tip calls.
	 */
	LiveListPrestener(Activity activity, ILiveListView liveListView, String uid) {
		mLiveListView = liveListView;
		mActivity = activity;
		
		mUid = uid;
		
		if (LoginBusiness.getInstance().isLogon()) {
			mAuth = LoginBusiness.getInstance().getAccount().getAuth();
		}
		
		mLiveListView.initList(mAdapter);
		
		onTopAction();
		
	}
	
	/**
	 * Opens the create screen only when verifyLivePerssion passes; each failed check shows its own
	 * tip.
	 */
	void startLive() {
		if (verifyLivePerssion()) {
			LiveCreateActivity.start(mActivity);
		}
	}

	/**
	 * Checks stop at the first failure, so a logged-out user sees only the login tip even if later
	 * checks would also fail.
	 */
	private boolean verifyLivePerssion() {
		if (!LoginBusiness.getInstance().isLogon()) {
			Tip.show(mActivity, mActivity.getString(R.string.please_login_first));
			return false;
		}
		if (!checkMineStatus()) {
			return false;
		}
		if (isSWVideoEncodeNotSupportToLive()) {
			Tip.show(mActivity, mActivity.getString(R.string.able_to_watch_live_only));
			return false;
		}
		return true;
	}
	
	/**
	 * punishStatus 1 and 2 give different tips and take priority over ipForbidden; for example
	 * punishStatus 0 with ipForbidden 1 shows the forbidden tip, and any other values pass.
	 */
	private boolean checkMineStatus() {
		int punishStatus = MineInfoModel.instance().getPunishStatus();
		int ipForbidden = MineInfoModel.instance().getIpForbidden();
		
		if (1 == punishStatus) {
			GmqTip.show(mActivity, R.string.mine_live_punished_tip);
			return false;
		} 
		else if (2 == punishStatus) {
			GmqTip.show(mActivity, R.string.mine_live_forbidden_tip);
			return false;
		} 
		else if (1 == ipForbidden) {
			GmqTip.show(mActivity, R.string.mine_forbidden_tip);
			return false;
		}
		
		return true;
	}
	
	/**
	 * True below API level 15, where starting a live is refused with a watch-only tip.
	 */
	private boolean isSWVideoEncodeNotSupportToLive() {
		return Build.VERSION.SDK_INT < 15;
	}

	/**
	 * Shows the full-screen loading tip when nothing is listed yet, otherwise the refresh
	 * indicator, then requests the first page.
	 */
	void onTopAction() {
		if(mList.isEmpty()){
			mLiveListView.showDataTipLoading();
		}else{
			mLiveListView.showListRefreshing();
		}
		
		LiveListModel.getLiveList(GmqApplication.applicationContext, "", mUid, mAuth, new NHttpRequestHelper.Callback<List<BaseItemEntity>>() {
			
			@Override
			public void onSuccess(List<BaseItemEntity> retList) {
				if(mLiveListView.hasDestroy()){
					return ;
				}
				// An empty result shows the no-data tip but still falls through, so the old rows
				// are cleared below.
				if(retList.isEmpty()){
					mLiveListView.showDataTipNull();
				}else{
					if(mList.isEmpty()){
						mLiveListView.hideDataTip();
					}
					// doParse has already stored the new mHasMore; for example hasMore 1 with 20
					// items passes 20, and hasMore 0 passes 0 to signal the last page.
					mLiveListView.hideListRefreshing(mHasMore ? retList.size() : 0);
				}
				
				List<RenderEntity> renderEntityList = genRenderList(retList);
				// Replaces rather than appends because this response is the first page.
				mList.clear();
				mList.addAll(renderEntityList);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int ret, JSONObject data) {
				if(mLiveListView.hasDestroy()){
					return ;
				}
				// With nothing shown the error takes over the screen; otherwise the old rows stay
				// and only a tip explains.
				if(mList.isEmpty()){
					mLiveListView.showDataTipError();
				}else{
					mLiveListView.showListRefreshError();
					GmqTip.show(GmqApplication.applicationContext, R.string.network_not_well);
				}
				
			}
			
			@Override
			public List<BaseItemEntity> doParse(JSONObject obj) throws JSONException {
				// Sets paging state before the items are parsed; a missing hasMore or track key
				// throws JSONException.
				mHasMore = obj.getInt("hasMore") == 1;
				mTrack = obj.getString("track");
				return CommonItemParser.parseList(obj);
			}
		});
	}
	
	void onBottomAction() {
		
		// Appends the page that follows mTrack and never clears existing rows.
		mLiveListView.showListGetMore();
		
		LiveListModel.getLiveList(GmqApplication.applicationContext, mTrack, mUid,  mAuth, new NHttpRequestHelper.Callback<List<BaseItemEntity>>() {
			
			@Override
			public void onSuccess(List<BaseItemEntity> retList) {
				if(mLiveListView.hasDestroy()){
					return ;
				}
				// Same rule as refresh: the count passed is 0 once the server reports no more
				// pages.
				mLiveListView.hideListGetMore(mHasMore ? retList.size() : 0);
				
				List<RenderEntity> renderEntityList = genRenderList(retList);
				mList.addAll(renderEntityList);
				mAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int ret, JSONObject data) {
				if(mLiveListView.hasDestroy()){
					return ;
				}
				mLiveListView.showListGetMoreError();
				GmqTip.show(GmqApplication.applicationContext, R.string.network_not_well);
			}
			
			@Override
			public List<BaseItemEntity> doParse(JSONObject obj) throws JSONException {
				mHasMore = obj.getInt("hasMore") == 1;
				mTrack = obj.getString("track");
				return CommonItemParser.parseList(obj);
			}
		});
	}
	
	/**
	 * Keeps the response order and skips any item that is neither live nor playback, so the row
	 * count can be lower than the item count.
	 */
	private List<RenderEntity> genRenderList(List<BaseItemEntity> entityList) {
		List<RenderEntity> renderEntityList = new ArrayList<RenderEntity>();
		
		for (int i = 0; i < entityList.size(); i++) {
			BaseItemEntity item = entityList.get(i);
			
			if (item instanceof LiveItemEntity) {
				renderEntityList.add(covertToLiveItemRenderEntity((LiveItemEntity) item));
			}
			else if (item instanceof LivePlaybackItemEntity) {
				renderEntityList.add(covertToLivePlaybackItemRenderEntity((LivePlaybackItemEntity) item));
			}
		}
		
		return renderEntityList;
	}
	
	/**
	 * Always builds the row with isShowFrom false; a click opens playback detail with the argument
	 * 1.
	 */
	private LivePlaybackItemRenderEntity covertToLivePlaybackItemRenderEntity(final LivePlaybackItemEntity livePlaybackItemEntity) {
		LivePlaybackItemRenderEntity livePlaybackItemRenderEntity = new LivePlaybackItemRenderEntity(
				livePlaybackItemEntity, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mLiveListView.gotoLivePlaybackDetail(livePlaybackItemEntity, 1);
					}
				}, false);
		
		return livePlaybackItemRenderEntity;
	}
	
	/**
	 * Copies author and brief fields into the row; avatar taps open the author's zone and row taps
	 * go through goLive.
	 */
	private LivetItemRenderEntity covertToLiveItemRenderEntity(final LiveItemEntity liveItemEntity) {
		LivetItemRenderEntity livetItemRenderEntity = new LivetItemRenderEntity(
				liveItemEntity.getAuthorEntity().getName(),
				liveItemEntity.getAuthorEntity().getIcon(), 
				liveItemEntity.getLiveBriefEntity().getState(), 
				liveItemEntity.getLiveBriefEntity().getTotalOnline(), 
				liveItemEntity.getLiveBriefEntity().getTitle(),
				liveItemEntity.getTimestamp(),
				liveItemEntity.getLiveBriefEntity().getCover(), 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mLiveListView.gotoUserZone(liveItemEntity.getAuthorEntity().getId(), liveItemEntity.getAuthorEntity().getStatus());
					}
				}, 
				new LivetItemRenderEntity.OnItemClickListener() {
					
					@Override
					public void onItemClick(LivetItemRenderEntity livetItemRenderEntity) {
						goLive(liveItemEntity, livetItemRenderEntity);
					}
				});
		
		return livetItemRenderEntity;
	}
	
	/**
	 * Fetches fresh detail before opening a live item so an ended broadcast is caught; the Handler
	 * binds to the calling thread's Looper, which the click callback provides.
	 */
	private void goLive(final LiveItemEntity liveItemEntity, final LivetItemRenderEntity liveItemRenderEntity) {
		final Handler handler = new Handler();
		
		// Only show the loading view if the request takes longer than a second
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLiveListView.showLoading();
			}
		}, 1000L);
		
		// Read fresh here, unlike mAuth, so a login after construction is used.
		String auth = LoginBusiness.getInstance().isLogon() ? LoginBusiness.getInstance().getAccount().getAuth() : "";
		LiveListModel.getLiveDetail(GmqApplication.applicationContext, auth, liveItemEntity.getId(), new NHttpRequestHelper.Callback<LiveDetailEntity>() {
			
			@Override
			public void onSuccess(LiveDetailEntity liveDetailEntity) {
				// Cancels the pending delayed loading display first, even when the view is gone,
				// so it cannot fire later.
				handler.removeCallbacksAndMessages(null);
				
				if(mLiveListView.hasDestroy()){
					return ;
				}
				
				mLiveListView.hideLoading();
				
				// A closed broadcast is removed by matching its render row object, and the list is
				// redrawn instead of navigating.
				if (liveDetailEntity.isClosed()) {
					GmqTip.show(GmqApplication.applicationContext, "来晚啦，直播已经结束了");
					mList.remove(liveItemRenderEntity);
					mAdapter.notifyDataSetChanged();
				} else {
					// Attaches the detail to the entity so the live screen receives both together.
					liveItemEntity.setLiveDetailEntity(liveDetailEntity);
					
					mLiveListView.gotoLive(liveItemEntity);
				}
			}
			
			@Override
			public void onError(int ret, JSONObject data) {
				handler.removeCallbacksAndMessages(null);
				
				if(mLiveListView.hasDestroy()){
					return ;
				}
				
				GmqLoadingDialog.cancel();
				GmqTip.showWithRet(GmqApplication.applicationContext, ret);
			}
			
			@Override
			public LiveDetailEntity doParse(JSONObject obj) throws JSONException {
				// Only the data object of the response is parsed.
				return LiveDetailEntity.parse(obj.getJSONObject("data"));
			}
		});
	}
	
	public static void setmIsNeedRefreshList() {
		mIsNeedRefreshList = true;
	}
	
	void refreshListIfNeed() {
		if (mIsNeedRefreshList) {
			// Cleared before loading so each setmIsNeedRefreshList call causes at most one reload.
			mIsNeedRefreshList = false;
			
			onTopAction();
		}
	}

	/**
	 * Acts only on RESULT_OK for request code 1 with a playback entity under entityKey; any other
	 * result is ignored.
	 */
	void returnMainEntity(int requestCode, int resultCode, Intent data, String entityKey) {
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		
		if (1 != requestCode) {
			return;
		}
		
		if (null == data) {
			return;
		}
			
		BaseItemEntity mainEntity = (BaseItemEntity) data.getExtras().get(entityKey);
		if (null == mainEntity) {
			return;
		} 
		
		if (!(mainEntity instanceof LivePlaybackItemEntity)) {
			return;
		}
			
		// true drops the matching row; false replaces it at the same index with a row built from
		// the returned entity.
		boolean isItemDelete = data.getBooleanExtra("deleteEntity", false);
			
		int size = mList.size();
		// Matches by id and breaks after the first hit, so removing inside the loop never shifts
		// an index that is still to be visited.
		for (int i = 0; i < size; i++) {
			RenderEntity entity = mList.get(i);
				
			if (!(entity instanceof LivePlaybackItemRenderEntity)) {
				continue;
			}
				
			LivePlaybackItemRenderEntity renderEntity = (LivePlaybackItemRenderEntity) entity;
			if (renderEntity.getLivePlaybackItemEntity().getId().equals(mainEntity.getId())) {
				mList.remove(i);
					
				if (!isItemDelete) {
					LivePlaybackItemRenderEntity livePlaybackItemRenderEntity = covertToLivePlaybackItemRenderEntity((LivePlaybackItemEntity) mainEntity);
					mList.add(i, livePlaybackItemRenderEntity);
				}
					
				if (null != mAdapter) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

}

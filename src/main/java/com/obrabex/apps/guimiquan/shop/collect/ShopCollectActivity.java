/*
 * Shows the logged-in user's collected shops in a pull-to-refresh list, and pairs server pages
 * with a per-user DeadList cache so the list can show entries before the first request returns.
 * onCreate binds the views and calls initScrollListView, which builds the adapter over the shared
 * shopEntities list, fills it from the cache and then starts dataRefresh. A top pull reloads from
 * the start, and a bottom pull pages backward from the last shop id. Each response is parsed by
 * parseJson inside the callback's doParse and merged by setData, which also switches the empty,
 * loading and network overlays. Removals come from the adapter's unfavorite callback or from
 * ShopDetailActivity's result, and both go through notifyAdapter, which rewrites the cache.
 */
package com.obrabex.apps.guimiquan.shop.collect;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.shop.detail.ShopDetailActivity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCollectActivity extends BaseActivity {
	private final String TAG = ShopCollectActivity.class.getSimpleName();
	/**
	 * The adapter holds this same list object, so every change must be followed by
	 * notifyDataSetChanged. It is cleared and refilled in place rather than reassigned so the
	 * adapter keeps seeing it.
	 */
	private List<ShopEntity> shopEntities = new ArrayList<ShopEntity>();// 要显示的列表
	private ScrollListView scrollListView = null;// 店铺列表
	private LinearLayout collectEmptyLayout = null;// 列表为空时显示的自定义页面
	private LinearLayout collectNetLayout = null;// 网络异常时显示的自定义页面
	private LinearLayout collectLoadingLayout = null;// 加载时显示的自定义页面
	private TextView collectNetTipText = null;// 提示网络异常的文字
	private TextView collectLoadingText = null;// 显示加载动画
	private TextView collectNetAgainText = null;// 网络异常的再次加载
	private ShopCollectAdapter collectAdapter = null;
	/**
	 * Created in initCacheData only when a user is logged in and left null otherwise. setData,
	 * resetCacheData and notifyAdapter keep it in step with shopEntities.
	 */
	private DeadList<ShopEntity> deadCache = null;// 本地缓存显示的列表
	/**
	 * Tells setData whether to append a page (GET_MORE_FLAG) or replace the whole list
	 * (REFRESH_FLAG).
	 */
	private final int GET_MORE_FLAG = 1;
	private final int REFRESH_FLAG = 2;
	
	/**
	 * Set on item click and checked in onActivityResult, so a removal is applied only when the
	 * result comes from a detail screen opened from this list.
	 */
	private boolean goToShopDetail = false;// 为true时，从ShopCollectActivity进入ShopDetailActivity
	/**
	 * Index of the row that was opened. It is reset to -1 once the result is handled, and
	 * notifyAdapter bounds-checks it before removing.
	 */
	private int goToShopPosition = -1;// 进入ShopDetailActivity时那一个Item
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_collect_layout);
		
		scrollListView = (ScrollListView) findViewById(R.id.collect_scroll_list_view);
		collectEmptyLayout = (LinearLayout) findViewById(R.id.collect_empty_layout);
		collectLoadingLayout = (LinearLayout) findViewById(R.id.collect_loading_layout);
		collectNetLayout = (LinearLayout) findViewById(R.id.collect_net_layout);
		collectNetTipText = (TextView) findViewById(R.id.collect_net_tip_text);
		collectLoadingText = (TextView) findViewById(R.id.collect_loading_text);
		collectNetAgainText = (TextView) findViewById(R.id.collect_loading_again_text);

		// Must run after the views are bound, because it fills the adapter from the cache and
		// triggers the first request, and both of these toggle the overlay layouts.
		initScrollListView();
		backImgClick();
		loadingAgainClick();
	}

	/** 显示异常网络界面 */
	private void showNetLayout(boolean isConnect) {
		// An offline device gets the not-connected text. A device that is connected but whose
		// request failed gets the abnormal-network text.
		int stringId = R.string.collect_net_not_connect;
		if(isConnect) {
			stringId = R.string.collect_net_abnormal;
		}
		Resources resources = getResources();
		collectNetTipText.setText(resources.getString(stringId));
		collectNetLayout.setVisibility(View.VISIBLE);
	}
	
	/** 隐藏异常网络界面 */
	private void hideNetLayout() {
		collectNetLayout.setVisibility(View.GONE);
	}
	
	/** 显示正在加载界面 */
	private void showLoadingLayout() {
		collectLoadingLayout.setVisibility(View.VISIBLE);
		// The loading text's background must be an AnimationDrawable or the cast throws. start()
		// is needed because frame animations do not run on their own.
		AnimationDrawable animation = (AnimationDrawable) collectLoadingText.getBackground();
		animation.start();
	}
	
	/** 隐藏正在加载界面 */
	private void hideLoadingLayout() {
		collectLoadingLayout.setVisibility(View.GONE);
	}
	
	/** 初始化数据及处理缓存数据 */
	private void initCacheData() {
		LoginBusiness loginBusiness = new LoginBusiness(this);
		// For a logged-out user no cache is read or created, and the list stays empty until the
		// server responds.
		if(loginBusiness.isLogon()) {
			Account account = loginBusiness.getAccount();
			// The cache name combines the account uid with a shared constant, so cached lists of
			// different users are kept apart.
			deadCache = new DeadList<ShopEntity>(this, 
					account.getUid() + "_" + GmqConst.DEAD_LIST_CACHE_COLLECT_SHOP_DATA, 200, null);
			List<ShopEntity> entities = deadCache.getList();
			if(entities != null && entities.size() > 0) {
				shopEntities.clear();
				shopEntities.addAll(entities);
				entities.clear();
				// Cached entries hide the loading overlay at once, before the network refresh
				// finishes.
				showScrollView();
				collectAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 拉取的 数据处理
	 * @param entities
	 * @param flag 为GET_MORE_FLAG时是向后拉取，REFRESH_FLAG时向前拉取。
	 */
	private void setData(List<ShopEntity> entities, int flag) {
		// A null list changes nothing. An empty list still clears the data on a refresh and then
		// shows the empty view: a refresh that returns 0 shops after 5 were shown leaves 0 and
		// shows collectEmptyLayout.
		if(entities != null) {
			if(REFRESH_FLAG == flag) {
				shopEntities.clear();
				// The cache is cleared together with the list so that a refresh replaces the old
				// pages instead of being appended to them.
				deadCache.clear();
			}
			shopEntities.addAll(entities);
			deadCache.addAll(entities);
			
			if(shopEntities.size() > 0) {
				showScrollView();
			} else {
				showCollectEmptyView();
			}
		}
	}
	
	/**
	 * Rebuilds the cache from the current list after an in-place removal, keeping the order the
	 * list shows.
	 */
	private void resetCacheData() {
		deadCache.clear();
		deadCache.addAll(shopEntities);
	}
	
	/** 初始化ScrollListView */
	private void initScrollListView() {
		// The adapter must exist before initCacheData, which calls notifyDataSetChanged on it.
		collectAdapter = new ShopCollectAdapter(this, shopEntities, new CollectCallback());
		initCacheData();
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				dataRefresh();
			}
			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
		scrollListView.getRefreshableView().setAdapter(collectAdapter);
		scrollListView.lockPullDownUntilRequestBack();
		scrollListView.getRefreshableView().setOnItemClickListener(new ItemClickListener());
		
		// The first load runs even when the cache already filled the list, and server data
		// replaces the cached entries on success.
		dataRefresh();
	}
	
	/** 向前拉取数据 */
	private void dataRefresh() {
		// With no connection no request is sent, but the failure path still runs so the list's top
		// action is ended and an overlay is shown if the list is empty.
		if(!NetUtil.isConnected(ShopCollectActivity.this)) {
			String tips = getResources().getString(R.string.shop_net_error_tip);
			Tip.show(ShopCollectActivity.this, tips);
			dataRefreshFailed();
		} else {
			// Paired with the later onTopActionSuccess or onTopActionFailed call from the response
			// handlers.
			scrollListView.onTopAction();
			HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
				
				@Override
				public void onSuccess(Object response) {
					SwitchLogger.d(TAG, " refresh onSuccess");
					// Responses that arrive after the activity has started finishing are dropped,
					// so the views of a closing screen are never touched.
					if(!isFinishing()) {
						if(response == null) {
							// A null parse result is handled exactly like a request error.
							onError(-1);
						} else {
							@SuppressWarnings("unchecked")
							List<ShopEntity> entities = (List<ShopEntity>)response;
							dataRefreshSuccess(entities);
						}
					}
				}
				
				@Override
				public void onError(int ret) {
					if(!isFinishing()) {
						dataRefreshFailed();
					}
				}
				
				@Override
				public Object doParse(JSONObject jsonObject) throws JSONException {
					// onSuccess casts its response to the same List<ShopEntity> type that this
					// method returns.
					List<ShopEntity> entities = parseJson(jsonObject);
					return entities;
				}
			};
			// Passes an empty beforeid, unlike dataGetMore, which passes the id of the last shop
			// shown.
			ShopCollectModel.initCollectModel().getCollectShop(this, listener, "");
		}
	}
	
	/**
	 * 向前拉取成功
	 * @param entities
	 */
	private void dataRefreshSuccess(List<ShopEntity> entities) {
		setData(entities, REFRESH_FLAG);
		collectAdapter.notifyDataSetChanged();
		// Reports the page size to the list, for example 0 when the user has no collected shops.
		scrollListView.onTopActionSuccess(entities.size());
	}
	
	/** 请求失败处理 */
	private void dataRefreshFailed() {
		scrollListView.onTopActionFailed();
		// When items are on screen the failure is only a toast. When there are none, the loading
		// overlay gives way to a network overlay whose text depends on whether the device is
		// connected.
		if(shopEntities.size() > 0) {
			String tips = getResources().getString(R.string.shop_net_error_tip);
			Tip.show(ShopCollectActivity.this, tips);
		} else {
			hideLoadingLayout();
			if(!NetUtil.isConnected(this)) {
				showNetLayout(false);
			} else {
				showNetLayout(true);
			}
		}
	}
	
	/** 向后拉取数据 */
	private void dataGetMore() {
		if(!NetUtil.isConnected(ShopCollectActivity.this)) {
			String tips = getResources().getString(R.string.shop_net_error_tip);
			Tip.show(ShopCollectActivity.this, tips);
			dataGetMoreFailed();
		} else {
			scrollListView.onBottomAction();
			
			// Paging cursor. With shops A, B and C loaded, beforeid is C's id, and with an empty
			// list an empty id is sent.
			String beforeId = "";
			if(shopEntities.size() > 0) {
				beforeId = shopEntities.get(shopEntities.size() - 1).getShopId();
			}
			HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
				@Override
				public void onSuccess(Object response) {
					if(!isFinishing()) {
						if(response == null) {
							// A null result takes the failure path; the ret value passed here is
							// not read by onError.
							onError(1);
						} else {
							@SuppressWarnings("unchecked")
							List<ShopEntity> entities = (List<ShopEntity>)response;
							dataGetMoreSuccess(entities);
						}
					}
				}

				@Override
				public void onError(int ret) {
					if(!isFinishing()) {
						dataGetMoreFailed();
					}
				}
				
				@Override
				public Object doParse(JSONObject jsonObject)
						throws JSONException {
					List<ShopEntity> entities = parseJson(jsonObject);
					return entities;
				}
			};
			ShopCollectModel.initCollectModel().getCollectShop(this, listener, beforeId);
		}
	}

	
	/**
	 * 向后拉取成功
	 * @param entities
	 */
	private void dataGetMoreSuccess(List<ShopEntity> entities) {
		setData(entities, GET_MORE_FLAG);
		collectAdapter.notifyDataSetChanged();
		// Reports how many shops this page added so the list can end its bottom action.
		scrollListView.onBottomActionSuccess(entities.size());
	}
	
	private void dataGetMoreFailed() {
		scrollListView.onBottomActionFailed();
		// This method shows no toast of its own. It keeps the list when items exist and only hides
		// the overlays.
		if(shopEntities.size() > 0) {
			showScrollView();
		} else {
			if(!NetUtil.isConnected(this)) {
				showNetLayout(false);
			} else {
				showNetLayout(true);
			}
		}
	}
	
	/** 显示空的收藏列表 */
	private void showCollectEmptyView() {
		collectEmptyLayout.setVisibility(View.VISIBLE);
		hideLoadingLayout();
		hideNetLayout();
	}
	
	/** 显示收藏列表不为空的列表 */
	private void showScrollView() {
		// Hides the loading and network overlays just as showCollectEmptyView does; the two differ
		// only in the empty layout's visibility.
		collectEmptyLayout.setVisibility(View.GONE);
		hideLoadingLayout();
		hideNetLayout();
	}
	
	/**
	 * Maps each element of the data array to a ShopEntity. A missing data key makes getJSONArray
	 * throw JSONException, which reaches doParse's caller, and an empty array yields an empty
	 * list.
	 */
	private List<ShopEntity> parseJson(JSONObject jsonObject) throws JSONException {
		List<ShopEntity> entities = new ArrayList<ShopEntity>();
		String shopId;
		String shopName;
		String shopIcon;
		String shopDesc;
		JSONArray jsonArray = jsonObject.getJSONArray("data");
		if(jsonArray != null && jsonArray.length() > 0) {
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				shopId = JsonParamAnalyze.getString(object, "id");
				shopName = JsonParamAnalyze.getString(object, "name");
				shopIcon = JsonParamAnalyze.getString(object, "icon");
				shopDesc = JsonParamAnalyze.getString(object, "introduce");
				// The constructor takes the icon first, then id, name and description, which
				// differs from the order in which the JSON fields are read.
				ShopEntity entity = new ShopEntity(shopIcon, shopId, shopName, shopDesc, true);
				entities.add(entity);
			}
		}
		return entities;
	}
	
	/** 返回按钮操作 */
	private void backImgClick() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.collect_back_imageBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** 再次加载按钮响应处理 */
	private void loadingAgainClick() {
		collectNetAgainText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the network overlay for the animated loading overlay before retrying. If
				// the retry fails and the list is still empty, the network overlay comes back.
				hideNetLayout();
				showLoadingLayout();
				dataRefresh();
			} 
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		SwitchLogger.d(TAG, TAG + " onActivityResult requestCode：" + requestCode 
		+ "，resultCode：" + resultCode + "，intent：" + intent);
		// 如果是从本界面跳入ShopDetailActivity的，则从ShopDetailActivity返回本界面时判断是否取消收藏
		if(1000 == requestCode 
		&& RESULT_OK == resultCode && goToShopDetail) {
			if(null != intent && goToShopPosition >= 0) {
				goToShopDetail = false;
				// The flag is read from the result intent and defaults to false, so a result
				// without the extra keeps the row.
				boolean isRemove = intent.getBooleanExtra("key_activity_result_is_remove", false);
				SwitchLogger.d(TAG, TAG + " onActivityResult isRemove：" + isRemove);
				if(isRemove) {
					notifyAdapter(goToShopPosition);
				}
				goToShopPosition = -1;
			}
		}
	}
	
	/**
	 * 移除已收藏的店铺，刷新列表
	 * @param position
	 */
	private void notifyAdapter(int position) {
		// Positions at or past the end are ignored: with 3 items, position 3 does nothing.
		if(shopEntities != null && shopEntities.size() > position) {
			shopEntities.remove(position);
			List<ShopEntity> tempEntities = new ArrayList<ShopEntity>();
			tempEntities.addAll(shopEntities);
			shopEntities.clear();
			shopEntities.addAll(tempEntities);
			tempEntities.clear();
			// The cache is rewritten from the shortened list so it matches what is shown, and then
			// the adapter is told to redraw.
			resetCacheData();
			collectAdapter.notifyDataSetChanged();
		}
	}
	
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(shopEntities != null && shopEntities.size() > 0 && shopEntities.size() > position) {
				// Records which row was opened before starting the detail screen, so
				// onActivityResult can remove that row if the shop was uncollected there.
				goToShopDetail = true;
				goToShopPosition = position;
				ShopEntity entity = shopEntities.get(position);
				Intent intent = new Intent(ShopCollectActivity.this, ShopDetailActivity.class);
				intent.putExtra("shop_detail_id_key", entity.getShopId());
				startActivityForResult(intent, 1000);
			}
		}

	}
	
	
	/**
	 * 取消收藏操作的回调接口
	 */
	private class CollectCallback implements ShopCollectAdapter.Callback {

		@Override
		public void onSuccess(int position) {
			// position is the row whose button opened the confirm dialog, and notifyAdapter uses
			// it as an index into the current list.
			Tip.show(ShopCollectActivity.this, "取消收藏成功");
			notifyAdapter(position);
		}

		@Override
		public void onFail(int ret) {
			String tips = "取消收藏失败";
			// Only ret 17 gets a specific message from ResponseRetTips; every other code shows the
			// generic failure text.
			if(ret == 17) {
				tips = ResponseRetTips.resRet(ShopCollectActivity.this, ret + "");
			}
			Tip.show(ShopCollectActivity.this, tips);
		}
		
	}
}

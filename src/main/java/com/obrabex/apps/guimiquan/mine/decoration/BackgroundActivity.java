/*
 * Shows a two-column grid of profile backgrounds below a rotating advert banner, filled from a
 * paged server list. onCreate builds the views, shows whatever the two DeadList stores already
 * hold, then either refreshes over that content or does a first load behind a loading tip. Each
 * request's doParse saves the paging cursor track and the hasMore flag in fields. A full reload
 * replaces the banner, the grid list and both stores, while loading more appends only grid items.
 * Tapping an item or the title bar's right button opens another screen, and an OK result from it
 * updates item status and the selected background in place.
 */
package com.obrabex.apps.guimiquan.mine.decoration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.storage.SolifyCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.container.DeadList;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.scrolladvert.AdvertGalleryAdapter;
import com.obrabex.libs.scrolladvert.AdvertView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own title-bar button clicks and grid item clicks, which are registered in
 * setupTitleBar and setupGrid.
 */
public class BackgroundActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private final static String TAG = BackgroundActivity.class.getSimpleName();

	private LinearLayout headLayout;
	private ScrollGridView gridView;
	private AdvertView advertView;
	private View tipsLayout;
	private ImageButton backBtn;
	private ImageButton mineBtn;
	private TextView titleTxt;

	private LoginBusiness loginBusiness;
	private MineInfoModel mineInfoModel;
	/**
	 * Set from each response's hasMore. Only the value 1 lets a successful load report its item
	 * count to the grid; any other value reports zero.
	 */
	private int hasMore = 1;
	/**
	 * Paging cursor from the last parsed response. It stays null until a response is parsed, and a
	 * bottom pull while it is null reloads from the start instead of loading more.
	 */
	private String track;
	/**
	 * Backing list for the grid adapter. Full reloads clear and refill this same object, and
	 * showCache is the only place it is replaced.
	 */
	private List<BackgroundItemEntity> list = new ArrayList<BackgroundItemEntity>();
	private BackgroundGridViewAdapter adapter;
	private BackgroundNewModel backgroundNewMode;

	/**
	 * Stores keyed by SolifyCfg constants. Their contents at startup are shown before any request,
	 * and every successful load writes back into them.
	 */
	private DeadList<BackgroundAdvertItemEntity> deadAdvertItemList;
	private DeadList<BackgroundItemEntity> deadItemList;
	/**
	 * Computed in setupGrid and used as the size of each banner image.
	 */
	private int advertWidth;
	private int advertHeight;

	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.background_main);
		
		initData();
		findView();
		setupView();
		
		// Cached content is shown first, so the screen has content while getData's request runs.
		showCache();
		getData();
	}

	private void showCache() {
		if (deadAdvertItemList.size() > 0) {
			setAdvertAdapter(deadAdvertItemList.getList());
		}
		
		if (deadItemList.size() > 0) {
			list = new ArrayList<BackgroundItemEntity>(deadItemList.getList());
			setGridAdapter(list);
		}
	}

	private void getData() {
		// If anything is cached, a refresh runs only when connected and shows the grid's top
		// indicator; offline, the cached content stays as it is. If nothing is cached, the
		// full-page loading tip is used instead.
		if(deadItemList.size() > 0 || deadAdvertItemList.size() > 0){
			if(NetUtil.isConnected(this)){
				gridView.setRefreshShow();
				this.refresh();
			}
		}else{
			this.getDataFirstTime();
		}
	}

	private void initData() {
		loginBusiness = LoginBusiness.getInstance();
		backgroundNewMode = new BackgroundNewModel(this, loginBusiness.getAccount().getUid());
		mineInfoModel = MineInfoModel.instance();
		
		// Both stores are created here, so initData must run before showCache and getData read
		// their sizes.
		deadItemList = new DeadList<BackgroundItemEntity>(this, SolifyCfg.DECORATION_BACKGROUND_LIST, 100, null);
		deadAdvertItemList = new DeadList<BackgroundAdvertItemEntity>(this, SolifyCfg.DECORATION_BACKGROUND_ADVERT_LIST, 100, null);
	}

	private void findView() {
		tipsLayout = findViewById(R.id.tips_layout);
		titleTxt = (TextView) findViewById(R.id.app_title);
		backBtn = (ImageButton) findViewById(R.id.btn_bar_left);
		mineBtn = (ImageButton) findViewById(R.id.btn_bar_right);
		gridView = (ScrollGridView) findViewById(R.id.background_gridview);
		// Inflated without a parent so setupGrid can add it to the grid as a header.
		headLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.decoration_background_item_head, null);
	}

	private void setupView() {
		setupTitleBar();
		setupPageDataTips();
		setupGrid();
	}

	private void setupPageDataTips() {
		// If creating the tips helper throws, the click blocker and the empty and error setup
		// below are skipped.
		try{
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsLayout);
			// swallow clicks so they don't reach the views below the tips
			tipsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}catch(Exception e){
			e.printStackTrace();
			return;
		}
		pageDataTipsViewBusiness.setNullTips(getString(R.string.background_null_info));
		// The retry action on the error tip repeats the first-time load.
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			@Override
			public void onAction() {
				getDataFirstTime();
			}
		});
	}

	public void setupGrid() {
		advertView = new AdvertView(this);
		advertView.setProgressPoint(R.drawable.advert_dot_normal, R.drawable.advert_dot_focused);
		advertView.setProgressGravity(Gravity.BOTTOM | Gravity.RIGHT);
		advertWidth = DeviceInfo.getScreenWidth(this);
		// Banner height is two fifths of screen width; for example, a 1080-pixel screen gives 432.
		advertHeight = (int)(2F * advertWidth * 1F / 5F);
		advertView.setAdvertSize(advertWidth, advertHeight);
		advertView.setInterval(5000L);
		
		// The banner goes in at index 0, above whatever the header layout already holds.
		headLayout.addView(advertView, 0);
		gridView.getRefreshableView().addHeaderView(headLayout);
		gridView.getRefreshableView().setNumColumns(2);
		gridView.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.getRefreshableView().setSelector(android.R.color.transparent);
		
		gridView.getRefreshableView().setOnItemClickListener(this);
		gridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				refresh();
			}
			
			@Override
			public void onBottomAction() {
				// Without a cursor there is no page to continue from, so a bottom pull reloads the
				// first page.
				if(track == null){
					refreshWhenTrackIsNull();
				} else {
					dataGetMore();
				}
			}
		});
	}

	/**
	 * Does the same full reload as refresh but drives the grid's bottom indicator. It passes an
	 * empty cursor, replaces the banner, the list and both stores, and shows the empty tip when
	 * the advert and item lists both come back empty.
	 */
	private void refreshWhenTrackIsNull(){
		gridView.onBottomAction();
		BackgroundModel.getBackgroundList(this, loginBusiness, "", new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				// A callback that arrives while the screen is finishing is dropped, so no view or
				// store is touched.
				if(isFinishing() || isFinished()){
					return;
				}
				BackgroundEntity entity = (BackgroundEntity)data;
				List<BackgroundAdvertItemEntity> advertList = entity.getAdvertItemList();
				List<BackgroundItemEntity> itemList = entity.getItemList();
				
				deadAdvertItemList.clear();
				deadAdvertItemList.addAll(advertList);
				
				setAdvertAdapter(advertList);
				// Reports the new item count only when hasMore is 1; for example, 20 items with
				// hasMore 0 reports 0.
				gridView.onBottomActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.clear();
				list.addAll(itemList);
				
				deadItemList.clear();
				deadItemList.addAll(itemList);
				
				// The adapter does not exist yet if nothing was cached, so the first full load
				// creates it and later loads only redraw.
				if(adapter == null){
					setGridAdapter(list);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				if(advertList.size() == 0 && itemList.size() == 0){
					pageDataTipsViewBusiness.showNull();
				} else {
					pageDataTipsViewBusiness.hide();
				}
			}
			
			@Override
			public void onError(int ret) {
				if(isFinishing() || isFinished()){
					return;
				}
				gridView.onBottomActionFailed();
				GmqTip.showWithRet(BackgroundActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				// getString and getInt throw JSONException if track or hasMore is missing, so
				// every page must carry both.
				track = jsonObject.getString("track");
				hasMore = jsonObject.getInt("hasMore");
				return BackgroundModel.parseBackground(jsonObject);
			}
		});
	}

	/**
	 * Used for pull-to-refresh and for reloading over cached content. It matches
	 * refreshWhenTrackIsNull except that it drives the grid's top indicator.
	 */
	private void refresh() {
		gridView.onTopAction();
		BackgroundModel.getBackgroundList(this, loginBusiness, "", new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				if(isFinishing() || isFinished()){
					return;
				}
				BackgroundEntity entity = (BackgroundEntity)data;
				List<BackgroundAdvertItemEntity> advertList = entity.getAdvertItemList();
				List<BackgroundItemEntity> itemList = entity.getItemList();
				
				deadAdvertItemList.clear();
				deadAdvertItemList.addAll(advertList);
				
				setAdvertAdapter(advertList);
				gridView.onTopActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.clear();
				list.addAll(itemList);
				
				deadItemList.clear();
				deadItemList.addAll(itemList);
				
				if(adapter == null){
					setGridAdapter(list);
				} else {
					adapter.notifyDataSetChanged();
				}
				
				if(advertList.size() == 0 && itemList.size() == 0){
					pageDataTipsViewBusiness.showNull();
				} else {
					pageDataTipsViewBusiness.hide();
				}
			}
			
			@Override
			public void onError(int ret) {
				if(isFinishing() || isFinished()){
					return;
				}
				gridView.onTopActionFailed();
				GmqTip.showWithRet(BackgroundActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				track = jsonObject.getString("track");
				hasMore = jsonObject.getInt("hasMore");
				return BackgroundModel.parseBackground(jsonObject);
			}
		});
	}

	/**
	 * Loads the page after track and appends it. The response is parsed with parseItemList, so
	 * onSuccess receives only an item list and the banner is left as it is.
	 */
	private void dataGetMore() {
		gridView.onBottomAction();
		BackgroundModel.getBackgroundList(this, loginBusiness, track, new HttpRequestHelper.Callback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				if(isFinishing() || isFinished()){
					return;
				}
				List<BackgroundItemEntity> itemList = (List<BackgroundItemEntity>)data;
				gridView.onBottomActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.addAll(itemList);
				
				// Appended pages also go into the store, so the cache grows with each page loaded.
				deadItemList.addAll(itemList);
				
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int ret) {
				if(isFinishing() || isFinished()){
					return;
				}
				gridView.onBottomActionFailed();
				GmqTip.showWithRet(BackgroundActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				track = jsonObject.getString("track");
				hasMore = jsonObject.getInt("hasMore");
				return BackgroundModel.parseItemList(jsonObject);
			}
		});
	}

	/**
	 * Initial load when nothing is cached, also called by the error tip's retry. It passes the
	 * current track and always builds a new grid adapter.
	 */
	private void getDataFirstTime() {
		pageDataTipsViewBusiness.showLoading();
		
		BackgroundModel.getBackgroundList(this, loginBusiness, track, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object data) {
				if(isFinishing() || isFinished()){
					return;
				}
				// Makes the grid visible on a successful first load.
				gridView.setVisibility(View.VISIBLE);
				BackgroundEntity entity = (BackgroundEntity)data;
				List<BackgroundAdvertItemEntity> advertList = entity.getAdvertItemList();
				
				deadAdvertItemList.clear();
				deadAdvertItemList.addAll(advertList);
				
				setAdvertAdapter(advertList);
				
				List<BackgroundItemEntity> itemList = entity.getItemList();
				gridView.onBottomActionSuccess(hasMore == 1 ? itemList.size() : 0);
				
				list.clear();
				list.addAll(itemList);
				
				deadItemList.clear();
				deadItemList.addAll(itemList);
				
				setGridAdapter(list);
				
				if (advertList.size() == 0 && itemList.size() == 0) {
					pageDataTipsViewBusiness.showNull();
				} else {
					pageDataTipsViewBusiness.hide();
				}
			}
			
			@Override
			public void onError(int ret) {
				if(isFinishing() || isFinished()){
					return;
				}
				// On failure the full-page error tip is shown, and its action calls this method
				// again.
				pageDataTipsViewBusiness.showError();
				GmqTip.showWithRet(BackgroundActivity.this, ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				track = jsonObject.getString("track");
				hasMore = jsonObject.getInt("hasMore");
				return BackgroundModel.parseBackground(jsonObject);
			}
		});
	}

	/**
	 * Banner adapter whose images are sized advertWidth by advertHeight; data is the list given to
	 * setAdvertAdapter.
	 */
	private class AdvertAdapter extends AdvertGalleryAdapter{

		public AdvertAdapter(Context ct, List<BackgroundAdvertItemEntity> data) {
			super(ct, data);
		}

		@Override
		protected View initView(int position, View convertView, ViewGroup parent) {
			ImageView imgView = null;
			if(convertView == null){
				imgView = new ImageView(BackgroundActivity.this);
				
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				ViewGroup.LayoutParams params = new Gallery.LayoutParams(advertWidth, advertHeight);
				imgView.setLayoutParams(params);
				// The view tags itself, so a recycled convertView yields its ImageView through
				// getTag.
				imgView.setTag(imgView);
				convertView = imgView;
			} else {
				imgView = (ImageView)convertView.getTag();
			}
			setImageData(imgView, position);
			return convertView;
		}
	
		private void setImageData(ImageView imgView, int position) {
			if(data.size() == 0){
				return;
			}
			// The modulo maps any position onto the list; for example, position 7 with 3 adverts
			// shows item 1. The empty check above prevents a division by zero.
			BackgroundAdvertItemEntity adItem = (BackgroundAdvertItemEntity) data.get(position % data.size());
			
			BitmapLoader.execute(adItem.getImg(), imgView, "type_rect");
			
			final BackgroundAdvertItemEntity advertItemEntity = adItem;
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MtaNewCfg.count(BackgroundActivity.this, "v320_pro_homebackground_bannerclick");
					// The click report runs on its own. Its outcome is only logged, and the link
					// opens right away without waiting for it.
					BackgroundModel.reportBannerClick(BackgroundActivity.this, advertItemEntity.getId(), new HttpRequestHelper.Callback() {

						@Override
						public void onSuccess(Object data) {
							SwitchLogger.e(TAG, "background report banner click success");
						}

						@Override
						public void onError(int ret) {
							SwitchLogger.e(TAG, "background report banner click error:" + ret);
						}

						@Override
						public Object doParse(JSONObject jsonObject) throws JSONException {
							return null;
						}
					});
	            	LinkFactory.execute(BackgroundActivity.this, advertItemEntity.getLink());
				}
			});
		}
	}

	/**
	 * Builds a new adapter and restarts the banner on every call, including calls with an empty
	 * list.
	 */
	public void setAdvertAdapter(List<BackgroundAdvertItemEntity> data) {
		advertView.setGalleryAdapter(new AdvertAdapter(this, data));
		advertView.start();
	}

	/**
	 * Builds a new adapter over the given list and marks the background id currently held by
	 * MineInfoModel as selected.
	 */
	private void setGridAdapter(List<BackgroundItemEntity> list) {
		adapter = new BackgroundGridViewAdapter(this, list, backgroundNewMode);
		adapter.setSelectedBackgroundId(mineInfoModel.getBackgroundId());
		gridView.getRefreshableView().setAdapter(adapter);
	}

	private void setupTitleBar() {
		titleTxt.setText("\u4e3b\u9875\u80cc\u666f");
		
		mineBtn.setImageResource(R.drawable.background_mine_drawable);
		backBtn.setOnClickListener(this);
		mineBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_bar_left:
			finish();
			break;
		// Opens BackgroundMineActivity; its OK result comes back to onActivityResult under request
		// code 1135.
		case R.id.btn_bar_right:{
			Intent intent = new Intent(this, BackgroundMineActivity.class);
			startActivityForResult(intent, 1135);
		} break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first two grid positions do not map to list entries. Position 2 is list item 0 and
		// position 5 is item 3, and any position outside the list is ignored.
		int pos = position - 2;
		if(pos < 0 || pos >= list.size()){
			return;
		}
		if(!NetUtil.isConnected(this)){
			GmqTip.show(this, R.string.network_no);
			return;
		}
		BackgroundItemEntity background = list.get(pos);
		// Redraws only when record returns true for this id.
		if(backgroundNewMode.record(background.getId())){
			adapter.notifyDataSetChanged();
		}
		
	
		Intent intent = new Intent(this, BackgroundDetailActivity.class);
		intent.putExtra("from", 1);
		// The tapped entity goes under the same key that updateSelectedBackground reads back from
		// the result.
		intent.putExtra("backgroundItemEntity", background);
		startActivityForResult(intent,  1134);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes, from the detail screen and from BackgroundMineActivity, are handled
		// the same way.
		if(requestCode == 1134 
				&& resultCode == RESULT_OK){
			updateSelectedBackground(data);
		}
		if(requestCode == 1135 
				&& resultCode == RESULT_OK){
			updateSelectedBackground(data);
		}
	}

	private void updateSelectedBackground(Intent data) {
		BackgroundItemEntity background = (BackgroundItemEntity) data.getSerializableExtra("backgroundItemEntity");
		// Every list entry whose id matches takes the returned status.
		for(int i = 0; i < list.size(); i++){
			BackgroundItemEntity entity = list.get(i);
			if(background.getId().equals(entity.getId())){
				entity.setStatus(background.getStatus());
			}
		}
		String backgroundId = mineInfoModel.getBackgroundId();
		// With no stored background id the method returns without updating or redrawing the
		// adapter.
		if(backgroundId == null || backgroundId.trim().equals("")){
			return;
		}
		if(adapter != null){
			adapter.setSelectedBackgroundId(backgroundId);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes the banner started by setAdvertAdapter before the activity is torn down.
		if (advertView != null) {
			advertView.close();
		}
		super.onDestroy();
	}
}

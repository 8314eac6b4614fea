/*
 * Shows a scrolling list of discount goods under a category header, loading pages from
 * ShopChannelModel and keeping a per-account DeadList copy so the list has content before the
 * network answers. onCreate runs in a fixed order: the ShopChannelHead must exist before initView
 * adds its view as the list header, initCache needs the list and adapter from initView, and
 * initScrollListView then starts the first refresh. Pull-down calls dataRefresh, which fetches
 * with an empty track and replaces both list and cache; reaching the bottom calls dataGetMore,
 * which sends the stored track and appends. The adapter reads the same discountEntities list, so
 * every change ends with notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.shop.goods.GoodsActivity;
import com.obrabex.libs.common.container.DeadList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ShopChannelActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Suffix of the DeadList key; initCache prefixes it with the user id so each account keeps its
	 * own cached list.
	 */
	private final String DEAD_LIST_CACHE_SHOP_CHANNEL = "dead_cache_cache_shop_channel";
	
	private ShopChannelHead channelHead = null;
	private ScrollListView listView = null;
	private RelativeLayout layoutContainer = null;
	
	private List<ShopDiscountEntity> discountEntities = null;
	private DeadList<ShopDiscountEntity> deadCache = null;
	private ShopDiscountChannelAdapter discountAdapter = null;
	/**
	 * Count of header views above the adapter rows, subtracted from click positions to get an
	 * index into discountEntities.
	 */
	private int headViewNumber = 0;
	
	/**
	 * 请求列表的钥匙，首次请求为空，之后取自返回数据中的track
	 */
	String track = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Built before setContentView because it inflates its own header layout, and initView
		// needs that head view.
		channelHead = new ShopChannelHead(this);
		
		setContentView(R.layout.activity_shopchannel_index);
		initView();
		
		//获取数据
		channelHead.getConfig();
		
		showFirstTipsShopActivity();
		
		initCache();
		initScrollListView();
	}
	
	private void initView(){
		
		discountEntities = new ArrayList<ShopDiscountEntity>();
		layoutContainer = (RelativeLayout)findViewById(R.id.shopchannel_activity_back_layout_container);
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.shopchannel_activity_title_btn_back);
		ImageButton menuBtn = (ImageButton)findViewById(R.id.shopchannel_activity_menu);
		listView = (ScrollListView)findViewById(R.id.shopchannel_activity_scrollListView);

		// The header is added before setAdapter in addListViewHead, which is why headViewNumber is
		// set to 1.
		listView.getRefreshableView().addHeaderView(channelHead.getHeadView());
		
		// The adapter holds this same list instance, so later clear and addAll calls appear after
		// notifyDataSetChanged.
		discountAdapter = new ShopDiscountChannelAdapter(this, discountEntities);
		addListViewHead();
		
		backBtn.setOnClickListener(this);
		menuBtn.setOnClickListener(this);
	}
	
	/**
	 * 有数据时，隐藏没有网络的布局
	 */
	private void hideLayoutContainer(){
		
		layoutContainer.setVisibility(View.GONE);
	}
	
	/**
	 * 没有数据时，展示没有网络的布局
	 */
	private void showLayoutContainer(){
		
		layoutContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置适配器，并记录头部个数
	 */
	private void addListViewHead(){

		listView.getRefreshableView().setAdapter(discountAdapter);
		
		//计算头部个数，便于点击时节点的获取
		headViewNumber = 1;
	}
	
	private void initScrollListView(){

		//刷新类型 
		listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				dataRefresh();
			}
			
			@Override
			public void onBottomAction() {
				dataGetMore();
			}
		});
		
		//第一次刷新完成，后解锁，下拉刷新动作
		listView.lockPullDownUntilRequestBack();
		dataRefresh();
		
		listViewItemClick();
	}
	
	public void dataRefresh(){

		// Puts the scroll widget into its top-loading state before the request starts.
		listView.onTopAction();
		
		if (null == discountEntities) {
			discountEntities = new ArrayList<ShopDiscountEntity>();
		}
		
		ShopChannelModel channelModel = ShopChannelModel.getInstance();
		// Passes "" as track so the first page is requested; doParse stores the new track from the
		// response.
		channelModel.getDiscountGoodsModel(this, new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object ret) {
				
				// The response can arrive after the activity is closing; returning here keeps the
				// callback from touching its views.
				if (isFinishing()) {
					return;
				}
				
				if (null == ret) {
					// A null parse result goes through the same path as a network error.
					onError(1);
				} else {
					// This local shadows the field: it is the freshly parsed page, which
					// dataRefreshSuccess copies into the field.
					List<ShopDiscountEntity> discountEntities = (List<ShopDiscountEntity>) ret;
					dataRefreshSuccess(discountEntities);
				}
			}

			@Override
			public void onError(int errorCode) {
				
				if(isFinishing()){
					return;
				}
				
				dataRefreshFailed();
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				
				//取出钥匙 
				track = JsonParamAnalyze.getString(json, "track");
				
				List<ShopDiscountEntity> entities = channelModel.parseDiscountGoods(json);
				return entities;
			}
		}, "");
	}
	
	public void dataRefreshSuccess(List<ShopDiscountEntity> list){
		
		// A refresh replaces rather than appends, for both the shown items and the cache, so the
		// cache mirrors what the list holds.
		discountEntities.clear();
		discountEntities.addAll(list);
		
		//缓存数据
		deadCache.clear();
		deadCache.addAll(list);
		
		discountAdapter.notifyDataSetChanged();
		// Passes the page size; an empty first page gives 0 and the no-data layout is shown below.
		listView.onTopActionSuccess(list.size());
		
		if (discountEntities.size() > 0) {
			hideLayoutContainer();
		} else {	
			showLayoutContainer();
		}
	}
	
	public void dataRefreshFailed(){
		
		// The current items, possibly loaded from cache, stay visible; the no-network layout
		// appears only if the list is empty.
		GmsDataMaker.showConnectedErrorTip(this);
		listView.onTopActionFailed();
		
		if (discountEntities.size() > 0) {
			hideLayoutContainer();
		} else {	
			showLayoutContainer();
		}
	}
	
	public void dataGetMore(){
		
		// Puts the scroll widget into its bottom-loading state before the request starts.
		listView.onBottomAction();
		
		if (null == discountEntities) {
			discountEntities = new ArrayList<ShopDiscountEntity>();
		}
		
		ShopChannelModel channelModel = ShopChannelModel.getInstance();
		// Sends the track saved from the previous response as the key for the next page.
		channelModel.getDiscountGoodsModel(this, new HttpRequestHelper.Callback(){

			@Override
			public void onSuccess(Object ret) {
				
				if (isFinishing()) {
					return;
				}
				
				if (null == ret) {
					onError(1);
				} else {
					List<ShopDiscountEntity> discountEntities = (List<ShopDiscountEntity>) ret;
					dataGetMoreSuccess(discountEntities);
				}
			}

			@Override
			public void onError(int errorCode) {
				
				if(isFinishing()){
					return;
				}
				
				dataGetMoreFailed();
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				
				//取出钥匙
				track = JsonParamAnalyze.getString(json, "track");
				
				List<ShopDiscountEntity> entities = channelModel.parseDiscountGoods(json);
				return entities;
			}
		}, track);
	}
	
	public void dataGetMoreSuccess(List<ShopDiscountEntity> list){
		
		// Appends the next page to both the shown list and the cache; e.g. a 20-item refresh
		// followed by a 20-item page leaves 40 entries in each.
		discountEntities.addAll(list);
		
		//缓存数据
		deadCache.addAll(list);
		
		discountAdapter.notifyDataSetChanged();
		listView.onBottomActionSuccess(list.size());
		
		if (discountEntities.size() > 0) {
			hideLayoutContainer();
		} else {	
			showLayoutContainer();
		}
	}
	
	public void dataGetMoreFailed(){
		
		GmsDataMaker.showConnectedErrorTip(this);
		listView.onBottomActionFailed();
		
		if (discountEntities.size() > 0) {
			hideLayoutContainer();
		} else {	
			showLayoutContainer();
		}
	}
	
	/**
	 * 初始化缓存数据
	 */
	private void initCache(){
		
		// When logged out uid stays "", so the key is "_" plus the suffix and all logged-out
		// sessions share one cache.
		String uid = "";
		LoginBusiness loginBusiness = new LoginBusiness(this);
		boolean isLogin = loginBusiness.isLogon();
		if(isLogin){
			uid = loginBusiness.getAccount().getUid();
		}
		deadCache = new DeadList<ShopDiscountEntity>(
				this, uid + "_" + DEAD_LIST_CACHE_SHOP_CHANNEL, 100, null);
		
		List<ShopDiscountEntity> entities = deadCache.getList();
		// initView has just created an empty list, so at startup the cached items are copied in;
		// the check keeps the cache from overwriting items already loaded.
		if(discountEntities.size() == 0){
			discountEntities.clear();
			discountEntities.addAll(entities);
		}
		
		// Shows the cached items and resets the scroll widget before the first network request.
		refresh();
	}
	
	private void refresh(){
		
		if(discountAdapter != null)
			discountAdapter.notifyDataSetChanged();
		//滚动控件复位
		listView.onRefreshComplete();
	}
	
	/**
	 * 统计页面打开次数
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Counted on each resume, so returning from the goods details screen counts again.
		MtaNewCfg.count(this, "v180_taohuo_pv");
		
		//无论论如何都是第一个页面
		if (channelHead.getCurrentIndex() != 0) {
			channelHead.setCurrentIndex(0);
		}
	}
	
	/**
	 * 首次进入淘货弹出的提示对话框
	 */
	public void showFirstTipsShopActivity() {
		
		final SharedPerferencesUtils utils = SharedPerferencesUtils.initPerferencesUtils(this);
		// The flag stays true until OK is pressed, so the tip shows on every visit until then.
		boolean show = utils.getTaohuoShowDialog();
		
		if(show){
			String content = getResources().getString(R.string.gms_shop_first_enter_tips);
			String okBtn = getResources().getString(R.string.ok);
			
			GmqAlertDialog alertDialog = new GmqAlertDialog(this, content, okBtn, null, new GmqAlertDialog.Callback() {
				
				// onCancel does nothing, so only onOk clears the flag.
				@Override
				public void onCancel() {
					
				}
				
				@Override
				public boolean onOk() {
					
					utils.setTaohuoShowDialog(false);
					return false;
				}
			});
			
			alertDialog.setCancelble(false);
			alertDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回
		case R.id.shopchannel_activity_title_btn_back:
			this.finish();
			break;
		//发布	
		case R.id.shopchannel_activity_menu:
			
			LoginBusiness loginBusiness = new LoginBusiness(this);
	    	// Logged-out users get the login dialog instead of the publish flow, and no event is
	    	// counted.
	    	if (loginBusiness.isLogon()) {
	    		MtaNewCfg.count(this, "v180_post_button", "button_taohuo");
	    		ShopAddPostLogic.initShopAddPostLogic().publishPostBusiness(this, null, false, null);
			} else {
				loginBusiness.showLoginDialog(null);
			}
			break;
		}
	}
	
	/**
	 * 列表点击事件控制
	 */
	private void listViewItemClick(){
		
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Example: with one header, tapping list position 3 opens discountEntities.get(2);
				// tapping the header gives -1 and is ignored.
				position = position - headViewNumber;
				if(position >= 0 && discountEntities != null && discountEntities.size() > position){
					
					ShopDiscountEntity discountEntity = discountEntities.get(position);
					
					// Null entries are skipped, so no event is counted and nothing opens.
					if(discountEntity != null){
						MtaNewCfg.count(ShopChannelActivity.this, "v180_taohuo_buyAd");
						String goodsId = discountEntity.getId();
						startGoodsDetailActivity(goodsId);
					}
				}
			}
		});
	}
	
	/**
	 * 进入淘货详情
	 * @param goodsId
	 */
	private void startGoodsDetailActivity(String goodsId){
		
		// Passes the goods id and a fixed source tag as extras.
		Intent intent = new Intent(this, GoodsActivity.class);
		intent.putExtra("goods_id", goodsId);
		intent.putExtra("from", "from_discount_shopping");
		this.startActivity(intent);
	}
}

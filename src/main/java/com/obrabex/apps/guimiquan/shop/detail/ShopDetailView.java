/*
 * Builds the shop detail screen from its layout and drives what it shows. The constructor inflates
 * the layout, looks up the widgets and routes clicks to one onClick, which finishes the activity
 * on back and forwards the other buttons to a ShopDetailClickListener. The show and hide methods
 * switch between the full-page loading animation, the network error panel, the shop info header,
 * the goods grid, the goods tips panel and the more-goods footer states. setDetailInfo fills the
 * header text and loads the shop icon asynchronously through a WebCache.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.post.common.PostGridView;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.webCache.WebCache;
import com.obrabex.libs.webCache.WebCache.GetCallback;

import java.io.File;

public class ShopDetailView implements OnClickListener{
	
	private final String TAG = ShopDetailView.class.getSimpleName();
	private ShopDetailActivity activity = null;
	/**
	 * Cache instance obtained for the "type_shop" category; setDetailInfo uses it to download and
	 * store the shop icon.
	 */
	private WebCache webCache = null;
	/**
	 * Receiver for the non-back buttons; until setClickListener is called those clicks are
	 * ignored.
	 */
	private ShopDetailClickListener clickListener = null;
	
	private View view = null;
	private ImageView shopImg = null;
	private TextView shopName = null;
	private TextView shopDescript = null;
	private PostGridView goodsList = null;
	private TextView shopCollectText = null;
	private RelativeLayout shopDetailInfo = null;
	
	private LinearLayout goodsEmptyLayout = null;
	private TextView goodsTipsText = null;
	private TextView moreGoodsEmpty = null;
	private TextView moreGoods = null;
	private LinearLayout shopNetLayout = null;
	private TextView shopNetTipsText = null;
	private TextView shopNetLoadingAgain = null;

	private LinearLayout shopLoadingLayout = null;
	private TextView shopLoadingText = null;
	private ScrollView detailScrollView = null;
	private LinearLayout moreLoadingLayout = null;
	private TextView moreGoodsLoadingText = null;
	
	@SuppressWarnings("unused")
	private ShopDetailView(){}
	
	public ShopDetailView(ShopDetailActivity activity){
		this.activity = activity;
		// The cache is taken before inflation because setDetailInfo relies on it being non-null.
		this.webCache = WebCacheCfg.getInstance().getWebCache(activity,"type_shop");
		
		view = LayoutInflater.from(activity).inflate(R.layout.shop_detail_main_layout,null);
		shopImg = (ImageView)view.findViewById(R.id.shop_detail_img);
		shopName = (TextView)view.findViewById(R.id.shop_detail_shopname_text);
		shopDescript = (TextView)view.findViewById(R.id.shop_detail_descript_text);
		goodsList = (PostGridView)view.findViewById(R.id.shop_detail_goods_gridview);
		shopCollectText = (TextView)view.findViewById(R.id.shop_detail_collect_text);
		goodsTipsText = (TextView)view.findViewById(R.id.shop_detail_goods_tips_text);
		goodsEmptyLayout = (LinearLayout)view.findViewById(R.id.shop_detail_empty_layout);
		shopDetailInfo = (RelativeLayout)view.findViewById(R.id.shop_detail_info_layout);
		shopNetLayout = (LinearLayout)view.findViewById(R.id.shop_net_tips_layout);
		shopNetTipsText = (TextView)view.findViewById(R.id.shop_net_tips_text);
		shopNetLoadingAgain = (TextView)view.findViewById(R.id.shop_net_loading_again);
		detailScrollView = (ScrollView)view.findViewById(R.id.shop_detail_scrollview);
		shopLoadingLayout = (LinearLayout)view.findViewById(R.id.shop_detail_loading_layout);
		shopLoadingText = (TextView)view.findViewById(R.id.shop_detail_loading_text);
		moreGoods = (TextView)view.findViewById(R.id.shop_detail_more_goods);
		moreGoodsEmpty = (TextView)view.findViewById(R.id.shop_detail_more_goods_empty);
		moreLoadingLayout = (LinearLayout)view.findViewById(R.id.shop_detail_more_loading_layout);
		moreGoodsLoadingText = (TextView)view.findViewById(R.id.shop_detail_more_loading_text);
		
		ImageButton backBtn = (ImageButton)view.findViewById(R.id.shop_detail_back);
		LinearLayout collectLayout = (LinearLayout)view.findViewById(R.id.shop_detail_collect_layout);
		TextView shareLayout = (TextView)view.findViewById(R.id.shop_detail_share_text);
		TextView sendMsgLayout = (TextView)view.findViewById(R.id.shop_detail_send_text);
		
		// All six clickable views share this object as listener, and onClick tells them apart by
		// view id.
		shareLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		moreGoods.setOnClickListener(this);
		shopNetLoadingAgain.setOnClickListener(this);
		
		detailScrollView.setSmoothScrollingEnabled(true);
		// Starts the page at its top.
		detailScrollView.smoothScrollTo(0, 0);
	}
	
	public void setClickListener(ShopDetailClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public View getView(){
		return view;
	}
	
	public PostGridView getGoodsList(){
		return goodsList;
	}
	
	protected void collectStatusChoosed(){
		shopCollectText.setBackgroundResource(R.drawable.collect_choosed);
	}
	
	protected void collectStatusUnChoose(){
		shopCollectText.setBackgroundResource(R.drawable.collect_unchoose);
	}
	
	/**
	 * isConnect selects the text: true means the device is online so the server-error tip is
	 * shown, false shows the no-connection tip; the loading panel is hidden first so the two never
	 * show together.
	 */
	protected void showNetLayout(boolean isConnect){
		shopLoadingLayout.setVisibility(View.GONE);
		int resId = R.string.no_connect_server_tips;
		if(isConnect){
			resId = R.string.shop_server_error_tips;
		}
		Resources resources = activity.getResources();
		shopNetTipsText.setText(resources.getString(resId));
		shopNetLayout.setVisibility(View.VISIBLE);
	}
	
	protected void showLoadingLayout(){
		shopNetLayout.setVisibility(View.GONE);
		shopLoadingLayout.setVisibility(View.VISIBLE);
		// The loading text's background must be an AnimationDrawable in the layout, otherwise this
		// cast throws at runtime.
		AnimationDrawable rocketAnimation = (AnimationDrawable)shopLoadingText.getBackground();
		rocketAnimation.start();
	}
	
	protected void showGoodsLoadingLayout(){
		// Only acts when the footer spinner is GONE, so repeated calls during one load do not
		// restart the animation; it also hides the "more goods" button so it cannot be clicked
		// again.
		if(moreLoadingLayout.getVisibility() == View.GONE){
			moreLoadingLayout.setVisibility(View.VISIBLE);
			moreGoods.setVisibility(View.GONE);
			AnimationDrawable moreLoadingAnimation = (AnimationDrawable)moreGoodsLoadingText.getBackground();
			moreLoadingAnimation.start();
		}
	}
	
	protected void hideGoodsLoadingLayout(){
		moreLoadingLayout.setVisibility(View.GONE);
	}
	
	protected void hideTipsLayout() {
		shopLoadingLayout.setVisibility(View.GONE);
		shopNetLayout.setVisibility(View.GONE);
	}

	protected void hideShopGoodsList(){
		goodsList.setVisibility(View.GONE);
	}
	
	protected void showShopInfoLayout(){
		shopDetailInfo.setVisibility(View.VISIBLE);
	}
	
	protected void hideShopInfoLayout(){
		shopDetailInfo.setVisibility(View.GONE);
	}
	
	protected void showShopGoodsList() {
		goodsList.setVisibility(View.VISIBLE);
	}
	
	/**
	 * isEmpty true shows the fixed empty-shop tip; otherwise the trimmed errMsg is shown, and a
	 * null or blank errMsg, e.g. "  ", falls back to the second built-in tip.
	 */
	protected void showTipsGoodsLayout( boolean isEmpty ,String errMsg){
		goodsEmptyLayout.setVisibility(View.VISIBLE);
		String tips = "";
		Resources resources = activity.getResources();		
		if(isEmpty){
			tips = resources.getString(R.string.shop_detail_empty_tips1);
			goodsTipsText.setText(tips);
		}else{
			tips = errMsg == null ?"":errMsg.trim();
			if(tips.equals("")){
				tips = resources.getString(R.string.shop_detail_empty_tips2);		
			}			
			goodsTipsText.setText(tips);
		}
	}
	
	/**
	 * Swaps the "more goods" button for the no-more-goods text; hideMoreEmpty reverses the swap.
	 */
	protected void showMoreEmpty(){
		moreGoods.setVisibility(View.GONE);
		moreGoodsEmpty.setVisibility(View.VISIBLE);
	}
	
	protected void hideMoreEmpty(){
		moreGoods.setVisibility(View.VISIBLE);
		moreGoodsEmpty.setVisibility(View.GONE);
	}
	
	/**
	 * Hiding the tips panel also makes the goods grid visible, so callers do not need a separate
	 * showShopGoodsList call.
	 */
	protected void hideEmptyGoodsLayout(){
		goodsEmptyLayout.setVisibility(View.GONE);
		showShopGoodsList();
	}
	
	protected void setCollectedStatus(boolean isCollected){
		if(isCollected){
			collectStatusChoosed();
		}else{
			collectStatusUnChoose();			
		}
	}
	
	/**
	 * Shows the header, fills name and description and the collect icon from infoEntity, then
	 * starts the icon download; shopIcon is passed separately rather than read from infoEntity.
	 */
	protected void setDetailInfo(ShopDetailInfoEntity infoEntity ,String shopIcon){
		
		showShopInfoLayout();		
		shopName.setText(infoEntity.getShopName());
		String desc = infoEntity.getShopIntroduce();
		// A null or whitespace-only introduction becomes a fixed placeholder text so the
		// description line is never blank.
		desc  = desc == null ?"":desc.trim();
		if(desc.equals("")){
			desc = "暂无描述";
		}
		shopDescript.setText(desc);
		setCollectedStatus(infoEntity.isCollectedStatus());
		SwitchLogger.d(TAG , TAG +" img icon :"+ shopIcon +"，shopName："+infoEntity.getShopName()+"，desc："+desc);
		// shopImg is passed as the request parameter and comes back as param in each callback,
		// which casts it back to an ImageView.
		webCache.get(shopIcon, new GetCallback(){
			
			@Override
			public void onProgress(String url, int progress, Object param) {
			}

			@Override
			public void onFail(String url, int reason, Object param) {
				ImageView img = (ImageView)param;
				// On a failed download the default shop image is shown instead.
				img.setImageResource(R.drawable.default_shop_img);
			}
			
			@Override
			public void onDone(String url, File file, Object param) {
				// If the cached file is null or missing, the image view is left as it was.
				if(file != null && file.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					ImageView img = (ImageView)param;
					img.setImageBitmap(bitmap);
				}
			}
		}, shopImg ,false);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shop_detail_back:
			// Back closes the activity directly and does not go through clickListener.
			activity.finish();
			break;
		case R.id.shop_detail_send_text:
			if(clickListener != null){
				clickListener.shopSendMsgClick();
			}
			break;
		case R.id.shop_detail_collect_layout:
			if(clickListener != null){
				clickListener.shopCollectClick();
			}		
			break;
		case R.id.shop_detail_share_text:
			if(clickListener != null){
				clickListener.shopShareClick();
			}
			break;
		case R.id.shop_detail_more_goods:
			if(clickListener != null){
				clickListener.shopGoodsGetMoreClick();
			}
			break;
		case R.id.shop_net_loading_again:
			if(clickListener != null){
				clickListener.shopGoodsLoadingAgainClick();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callbacks the owning screen implements for the buttons this view does not handle itself:
	 * more goods, retry after a network error, send message, collect and share.
	 */
	protected interface ShopDetailClickListener{
		public void shopGoodsGetMoreClick();
		public void shopGoodsLoadingAgainClick();		
		public void shopSendMsgClick();
		public void shopCollectClick();
		public void shopShareClick();
	}

}

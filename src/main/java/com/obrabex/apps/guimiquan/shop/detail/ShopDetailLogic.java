/*
 * Fetches a shop's details and its goods through ShopDetailModel, parses the JSON into
 * ShopDetailInfoEntity and ShopGoodsEntity objects, and hands them to caller callbacks. It also
 * adds or removes the shop from the user's collection through ShopCollectLogic. Every network
 * callback first checks that the activity still exists and is not finishing, and drops the result
 * if it is. Goods requests are serialized by a busy flag, so at most one is outstanding at a time.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.JsonParamAnalyze;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.post.common.ResponseRetTips;
import com.obrabex.apps.guimiquan.shop.collect.ShopCollectLogic;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailLogic{

	private final String TAG = ShopDetailLogic.class.getSimpleName();
	private ShopDetailActivity activity = null;
	private ShopCollectLogic collectLogic = null;
	/**
	 * True while a goods request is outstanding; set before the request and cleared in both result
	 * callbacks, so repeated "more goods" clicks do not start parallel pages.
	 */
	private boolean detailGoodsOperate = false;
	
	@SuppressWarnings("unused")
	private ShopDetailLogic(){
		
	}
	
	public ShopDetailLogic(ShopDetailActivity activity){
		this.activity = activity;
		this.collectLogic = new ShopCollectLogic(activity);
	}

	
	/**
	 * Requests the shop's info; success delivers a parsed entity, a non-zero ret delivers ret with
	 * the response's "msg", and transport or parse failure delivers -10 with an empty message.
	 */
	public void shopDetailInfo(final String shopId,final ShopInfoCallback infoCallback){
		SwitchLogger.d(TAG ,TAG + " shopDetailInfo shopid；"+shopId);
		ShopDetailModel.initCollectModel().detailShop(activity, new HttpListener() {
			
			@Override
			public void onReceive(int ret, JSONObject response) {
				// Once the activity is gone nothing is reported, so the caller receives no
				// callback at all in this case.
				if(activity == null || activity.isFinishing()){
					return;
				}
				if(infoCallback == null){
					return;
				}
				
				try{
					// Only ret 0 counts as success; any other value, including negatives, goes to
					// onFail with the server's message.
					if(ret == 0){
						ShopDetailInfoEntity infoEntity = parseShopInfo(response);
						infoCallback.onSuccess(infoEntity);
					}else{
						String errMsg = JsonParamAnalyze.getString(response, "msg");
						infoCallback.onFail(ret,errMsg);
					}
					
				}catch(JSONException e){
					// A JSONException, for example when "data" is not an object, is folded into
					// the same path as a network error, so the caller sees -10 and an empty
					// message.
					onError();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError() {
				if(activity == null || activity.isFinishing()){
					return;
				}
				if(infoCallback == null){
					return;
				}
				
				infoCallback.onFail(-10,"");
			}
		},shopId);
	}
	
	/**
	 * beforeId is the paging cursor passed to the model, where null becomes an empty string; a
	 * call made while a previous one is still running returns without any callback.
	 */
	public void shopDetailGoods(final String shopId,String beforeId,final ShopGoodsCallback goodsCallback){
		if(detailGoodsOperate){
			return;
		}
		detailGoodsOperate = true;
		ShopDetailModel.initCollectModel().detailShopGoods(activity, new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				// Cleared before the activity check so the flag is released even when the result
				// is discarded.
				detailGoodsOperate = false;
				if(activity == null || activity.isFinishing()){
					return;
				}
				if(goodsCallback == null){
					return;
				}
				
				// A null parsed result, such as the one doParse returns after the activity has
				// finished, is reported as failure code 1.
				if(response == null){
					SwitchLogger.e(TAG , TAG + " Detail goods error。。。");
					goodsCallback.onFail(1);
				}else{
					@SuppressWarnings("unchecked")
					List<ShopGoodsEntity> shopGoodsEntities = (List<ShopGoodsEntity>)response;
					goodsCallback.onSuccess(shopGoodsEntities);					
				}
			}
			
			@Override
			public void onError(int ret) {
				detailGoodsOperate = false;
				if(activity == null || activity.isFinishing()){
					return;
				}
				if(goodsCallback == null){
					return;
				}
				
				goodsCallback.onFail(ret);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				if(activity == null || activity.isFinishing()){
					return null;
				}
				return parseShopGoods(jsonObject);
			}
		}, shopId,beforeId);
	}
	
	/**
	 * Reads everything from the "data" object; getJSONObject throws if it is missing, which the
	 * caller turns into a -10 failure.
	 */
	private ShopDetailInfoEntity parseShopInfo(JSONObject jsonObject) throws JSONException{

			JSONObject jsonObject1 = jsonObject.getJSONObject("data");
			
			String shopIcon = JsonParamAnalyze.getString(jsonObject1 ,"shopIcon");
	
			String shopName = JsonParamAnalyze.getString(jsonObject1, "shopName");
	
			String shopIntroduce = JsonParamAnalyze.getString(jsonObject1, "shopIntroduce");
	
			// The server's "chatAvai" and "isCollected" keys become the entity's chat and
			// collected flags, which the constructor does not take.
			boolean	chatAvaliable = JsonParamAnalyze.getBoolean(jsonObject1, "chatAvai");
			
			boolean shopCollected = JsonParamAnalyze.getBoolean(jsonObject1, "isCollected");
			
			String sellerId = JsonParamAnalyze.getString(jsonObject1, "sellerId");
			String sellerName = JsonParamAnalyze.getString(jsonObject1, "sellerName");
			String sellerIcon = JsonParamAnalyze.getString(jsonObject1, "sellerIcon");
			
			ShopDetailInfoEntity detailInfoEntity = new ShopDetailInfoEntity(shopIcon,shopName,shopIntroduce
					,sellerId ,sellerName ,sellerIcon);
			detailInfoEntity.setChatAvali(chatAvaliable);
			detailInfoEntity.setCollectedStatus(shopCollected);			
			return detailInfoEntity;
	}
	
	/**
	 * Builds one entity per element of the "data" array; an empty array yields an empty list
	 * rather than null, so callers get onSuccess with no items.
	 */
	private List<ShopGoodsEntity> parseShopGoods(JSONObject jsonObject) throws JSONException{

		JSONArray jsonArray = jsonObject.getJSONArray("data");
		List<ShopGoodsEntity> goodsEntities = new ArrayList<ShopGoodsEntity>();
		if (jsonArray.length() > 0) {
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject jsonObject1 = jsonArray.getJSONObject(index);
				String goodsId = JsonParamAnalyze.getString(jsonObject1,"id");
				String goodsName = JsonParamAnalyze.getString(jsonObject1,"name");
				String goodsIcon = JsonParamAnalyze.getString(jsonObject1,"icon");
				int tempGoodsMaxPrice = JsonParamAnalyze.getInt(jsonObject1,"maxPrice");
				int tempGoodsMinPrice = JsonParamAnalyze.getInt(jsonObject1,"minPrice");
				boolean isDiscount = JsonParamAnalyze.getBoolean(jsonObject1,"inDiscountActivity");
				//以元为单位保存商品价格
				float goodsMaxPrice = tempGoodsMaxPrice/100f ;
				float goodsMinPrice = tempGoodsMinPrice/100f  ;
					
				ShopGoodsEntity goodsEntity = new ShopGoodsEntity(goodsId,
						goodsName,goodsIcon,goodsMinPrice ,goodsMaxPrice);
				goodsEntity.setDiscountStatus(isDiscount);
				goodsEntities.add(goodsEntity);
			}
		}
		return goodsEntities;
	}
	
	/**
	 * isCollected is the current state, so true removes the shop from the collection and false
	 * adds it; on success the activity's collected state is flipped and a fixed message is shown.
	 */
	public void collectedShop(boolean isCollected,String shopId){
		if(isCollected){
			collectLogic.deleteCollectShop(shopId, new ShopCollectLogic.Callback() {
				
				@Override
				public void onSuccess() {
					activity.setCollectedStatus(false);
					Tip.show(activity, "取消收藏成功");
				}
				
				@Override
				public void onFail(int ret) {
					String tips = "取消收藏失败";
					// Only code 17 is mapped to a server-specific message through ResponseRetTips;
					// any other code shows the fixed failure text.
					if(ret == 17){
						tips = ResponseRetTips.resRet(activity, ret + "");
					}
					Tip.show(activity, tips);
				}
			});
		}else{
			collectLogic.addCollectShop(shopId, new ShopCollectLogic.Callback() {
				
				@Override
				public void onSuccess() {
					activity.setCollectedStatus(true);
					Tip.show(activity, "收藏成功");
				}
				
				@Override
				public void onFail(int ret) {
					String tips = "收藏失败";
					// Adding maps both codes 17 and 19 to ResponseRetTips messages, one more than
					// the remove path.
					if(ret == 17 || ret == 19){
						tips = ResponseRetTips.resRet(activity, ret + "");
					}
					Tip.show(activity, tips);
				}
			});
		}		
	}
	
	public interface ShopInfoCallback{
		public void onSuccess(ShopDetailInfoEntity infoEntity);
		public void onFail(int errCode,String errMsg);
	}
	
	public interface ShopGoodsCallback{
		public void onSuccess(List<ShopGoodsEntity> goodsEntities);
		public void onFail(int errCode);
	}
	

}

/*
 * Handles the sticker shop grid: it fetches and parses sticker pages and decides what happens when
 * one is tapped. The list fragment calls dataRefresh or dataGetMore, and both go through
 * requestNetWork, which sends the category and paging track to the sticker list endpoint.
 * parseLabelList turns the "data" array into entities and stamps each with its parse time.
 * labelItemClick filters out stickers that are off sale or above the user's level. It then either
 * uses the sticker at once or, for a sticker the user does not own yet, opens PhotoLabelHousePopup
 * with a callback that comes back to useLabelToPhotoOperateView.
 */
package com.obrabex.apps.guimiquan.photooperate.house;

import android.app.Activity;
import android.content.Intent;

import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.threads.photo.PhotoPublishActivity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLabelHouseLogic {
	
	/**
	 * 点击表情列表中的一个表情时的逻辑处理
	 * 用户拥有该表情 直接带回上一界面（from==1时）或者跳转到PhotoPublishActivity
	 * 用户不拥有该表情 弹出Dialog
	 * @param activity
	 * @param from  1表示把贴纸带回上一界面，其他值表示启动发布界面
	 * @param fromWhichTab 从所属大类中的哪一项打开的
	 * @param entity
	 */
	public static void labelItemClick(Activity activity, int from, int fromWhichTab, PhotoLabelEntity entity) {
		// Any status other than 1 is treated as off sale and stops here, before the level check.
		if(entity.getStatus() != 1) {
			Tip.show(activity, "来晚啦~该贴纸已经下架啦~");
    		return;
		}
		// The user's level must be at least the sticker's level. For example, level 3 against a
		// sticker level of 5 only shows the tip.
		if(MineInfoModel.instance().getLevel() < entity.getLevel()) {
			GmqTip.show(activity, "蜜的等级不够，还不能使用这个贴纸哦");
		} else {
			// getWay 1 and 2 need ownership before use, and getWay 0 is free to use; any other
			// getWay value does nothing on tap.
			if(entity.getGetWay() == 1 ||
				entity.getGetWay() == 2) {
				if(entity.getIsOwn() == 0) {//还不拥有该贴纸
					showActionDialog(activity, from, fromWhichTab, entity);
				} else {
					useLabelToPhotoOperateView(activity, from, entity);
				}
			} else if(entity.getGetWay() == 0){
				useLabelToPhotoOperateView(activity, from, entity);
			}
		}
	}
	
	/**
	 * 显示一个Dialog
	 * @param activity
	 * @param from 从哪里
	 * @param entity 
	 */
	private static void showActionDialog(final Activity activity, final int from, int fromWhichTab, PhotoLabelEntity entity) {
		new PhotoLabelHousePopup(activity, fromWhichTab, entity, new PhotoLabelHousePopup.ActionCallback() {
			
			@Override
			public void userLabel(PhotoLabelEntity entity) {
				useLabelToPhotoOperateView(activity, from, entity);
			}
		}).show();
	}
	
	/**
	 * 使用贴纸
	 * @param activity
	 * @param from 1表示把贴纸带回上一界面，其他值表示启动发布界面
	 * @param entity
	 */
	private static void useLabelToPhotoOperateView(Activity activity, int from, PhotoLabelEntity entity) {
		// Only from == 1 hands the sticker back to the caller; every other value, including 0,
		// opens the publish screen.
		switch (from) {
		case 1:
			returnToPhotoOperateActivity(activity, entity);
			break;
		
		default:
			startPhotoOperateActivity(activity, entity);
			break;
		}
	}
	
	/**
	 * 带着选中的贴纸结束当前界面
	 * @param activity
	 * @param entity
	 */
	private static void returnToPhotoOperateActivity(Activity activity, PhotoLabelEntity entity) {
		Intent _intent = new Intent();
		_intent.putExtra("label_entity", entity);
		// The caller that started this screen for a result reads the entity from the
		// "label_entity" extra under result code 12289, so both the key and the code must match on
		// its side.
		activity.setResult(12289, _intent);
		activity.finish();
	}
	
	/**
	 * 启动发布界面
	 * @param activity
	 * @param entity
	 */
	private static void startPhotoOperateActivity(Activity activity, PhotoLabelEntity entity) {
		PhotoPublishActivity.start(activity, entity, 0);
	}
	
	/**
	 * 刷新数据集
	 */
	public static void dataRefresh(Activity activity, ScrollGridView view, String labelType, PhotoLabelHouseFragment.LabelListRefreshHttpCallback callback) {
		// The grid is told a top refresh is running before the request goes out, and the empty
		// track asks the server for the first page.
		view.onTopAction();
		requestNetWork(activity, labelType, "", callback);
	}
	
	/**
	 * 获取数据集
	 * @param view
	 * @param labelType 从服务器获取哪个列表的表情
	 * @param flag 从哪个位置继续获取
	 * @param callback
	 */
	public static void dataGetMore(Activity activity, ScrollGridView view, String labelType, String flag, PhotoLabelHouseFragment.LabelListAddMoreHttpCallback callback) {
		// The flag is passed through unchanged as the "track" parameter, so the server's paging
		// cursor decides where the next page starts.
		view.onBottomAction();
		requestNetWork(activity, labelType, flag, callback);
	}
	
	/**
	 * 执行网络请求
	 * @param activity
	 * @param labelType  哪个表情列表
	 * @param flag 从哪个位置获取，刷新时为空
	 * @param callback
	 */
	public static void requestNetWork(Activity activity, String labelType, String flag, NHttpRequestHelper.Callback<List<PhotoLabelEntity>> callback) {
		String url = "/mobi/v6/sticker/category_list.json";
		HashMap<String, String> params = new HashMap<String, String>();
		LoginBusiness loginBusiness = new LoginBusiness(activity);
		Account account = loginBusiness.getAccount();
		params.put("auth", account.getAuth());
		params.put("pauth", account.getPauth());
		params.put("cate", labelType);
		// An empty flag means a refresh from the start, and a non-empty one continues from that
		// point.
		params.put("track", flag);
		new NHttpRequestHelper<List<PhotoLabelEntity>>(activity, callback).startGetting(url, params);
	}
	
	/**
	 * 解析JSON数据
	 * @param jsonDataObj
	 * @throws JSONException 
	 */
	public static List<PhotoLabelEntity> parseLabelList(JSONObject jsonDataObj) throws JSONException {
		// getJSONArray throws JSONException if "data" is missing, and that exception reaches the
		// HTTP callback's caller.
		JSONArray dataArray = jsonDataObj.getJSONArray("data");
		List<PhotoLabelEntity> entityList = new ArrayList<PhotoLabelEntity>();
		for(int i = 0, len = dataArray.length(); i < len; i++) {
			JSONObject jsonEntityObj = dataArray.getJSONObject(i);
			PhotoLabelEntity entity = parseLabelEntity(jsonEntityObj);
			if(entity != null) {
				entityList.add(entity);
			}
		}
		return entityList;
	}
	
	private static PhotoLabelEntity parseLabelEntity(JSONObject jsonEntityObject) throws JSONException {
		// Every key read with getString, getLong or getInt is required, and a missing one throws
		// and aborts the whole page.
		String id = jsonEntityObject.getString("id");
		String name = jsonEntityObject.getString("name");
		String detail = jsonEntityObject.getString("detail");
		String about = jsonEntityObject.getString("about");
		String img = jsonEntityObject.getString("img");
		String bgImg = jsonEntityObject.getString("bgImg");
		String label = jsonEntityObject.getString("label");
		long leftTime = jsonEntityObject.getLong("leftTime");
		int getWay = jsonEntityObject.getInt("getWay");
		int level = jsonEntityObject.getInt("level");
		int isGather = jsonEntityObject.getInt("isGather");
		int isOwn = jsonEntityObject.getInt("isOwn");
		String link = jsonEntityObject.getString("link");
		int status = jsonEntityObject.getInt("status");
		PhotoLabelEntity entity = new PhotoLabelEntity(id, name, detail, about, img, label, leftTime, getWay, 
				level, isGather, isOwn, bgImg, link, status);
		// The local parse time lets PhotoLabelHousePopup.show subtract the seconds elapsed since
		// loading from leftTime, which is counted in seconds.
		entity.setInitTime(System.currentTimeMillis());
		// optString returns an empty string when "shortId" is absent, so a missing shortId never
		// aborts parsing.
		String shortId = jsonEntityObject.optString("shortId");
		entity.setShortId(shortId);
		return entity;
	}
}

/*
 * Helpers for the medal screens. Medal list JSON is parsed into MedalEntity objects, with any
 * missing or unreadable field falling back to "" or 0 and entries of invalid type dropped. Static
 * helpers open the medal detail screen and wire action buttons to other screens. Instance methods
 * send the reward, game-medal and detail requests, check installs and active downloads against a
 * medal's data, and show the cup dialog. The cup dialog's share button fetches backend config 1
 * and then opens a share popup, so the dialog field is shared between showAchievementCupDialog and
 * its own callback.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.photoAppreciation.PhotoAppreciateActivity;
import com.obrabex.apps.guimiquan.mine.achievement.AchievementCupDialog;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.share.ShareParam;
import com.obrabex.apps.guimiquan.share.SharePopupWindow;
import com.obrabex.apps.guimiquan.topic.TopicRankListActivity;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalLogic {
	public static void clickMineMedal(Activity activity, MedalView view){
		// The "new" marker is hidden before the detail screen opens, so it is already gone when
		// the user returns.
		view.setNewInvisible();
		Intent intent = new Intent();
		intent.setClass(activity, MedalDetailActivity.class);
		// Passes "from" as 0 along with the whole entity; the caller's onActivityResult receives
		// the result under request code 6168.
		intent.putExtra("from", 0);
		intent.putExtra("data", view.getMedalEntity());
		activity.startActivityForResult(intent, 6168);
	}
	
	public static List<MedalEntity> parseMedalListJSON(JSONObject json) throws JSONException {
		JSONArray dataArray = json.getJSONArray("data");
		List<MedalEntity> list = new ArrayList<MedalEntity>();
		int len = dataArray.length();
		for(int i = 0; i < len; i++){
			JSONObject jsonEntity = dataArray.getJSONObject(i);
			MedalEntity medalEntity = parseMedalEntity(jsonEntity);
			// Entries that MedalEntity.isTypeValid rejects are skipped, so the returned list can
			// be shorter than the "data" array and is empty when no entry passes.
			if(medalEntity != null && MedalEntity.isTypeValid(medalEntity)) {
				list.add(medalEntity);
			}
		}
		
		return list;
	}

	/**
	 * Reads every field through the lenient getters, so a partial object still yields an entity
	 * with "" and 0 defaults rather than throwing.
	 */
	public static MedalEntity parseMedalEntity(JSONObject jsonEntity)throws JSONException {
		String id = jsonGetString(jsonEntity, "id");
		String title = jsonGetString(jsonEntity, "title");
		int type = jsonGetInt(jsonEntity, "type");
		String iconLight = jsonGetString(jsonEntity, "iconLight");
		String iconDark = jsonGetString(jsonEntity, "iconDark");
		String content = jsonGetString(jsonEntity, "content");
		String buttonGot = jsonGetString(jsonEntity, "buttonGot");
		String buttonUnGot = jsonGetString(jsonEntity, "buttonUnGot");
		int coin = jsonGetInt(jsonEntity, "coin");
		int needNum = jsonGetInt(jsonEntity,"needNum");
		int curNum = jsonGetInt(jsonEntity, "curNum");
		String urlGot = jsonGetString(jsonEntity,"urlGot");
		String urlUngot = jsonGetString(jsonEntity,"urlUngot");
		int status = jsonGetInt(jsonEntity, "status");
		int isReward = jsonGetInt(jsonEntity, "isReward");
		int label = jsonGetInt(jsonEntity, "label");
		String extra = jsonGetString(jsonEntity, "extra");

		MedalEntity medalEntity = new MedalEntity(id,title,type,iconLight,iconDark,content,buttonGot,buttonUnGot,coin,needNum,curNum,urlGot,urlUngot,status,isReward,label,extra);
		return medalEntity;
	}
	
	/**
	 * A key that is absent returns "" without logging; a present key that getString cannot read is
	 * logged and also returns "".
	 */
	private static String jsonGetString(JSONObject json, String name){
		try{
			if(!json.has(name)){
				return "";
			}
			
			return json.getString(name);
		}catch(JSONException err){
			SwitchLogger.w("System.err","MedalLogic JSON解析，此url无此字段，可忽略 ");
		}
		
		return "";
	}
	
	/**
	 * A present value that org.json cannot turn into an int is caught, logged and reported as 0,
	 * so callers cannot tell it apart from a real 0.
	 */
	private static int jsonGetInt(JSONObject json, String name){
		try{
			if(!json.has(name)){
				return 0;
			}
			
			return json.getInt(name);
		}catch(JSONException err){
			SwitchLogger.w("System.err","MedalLogic JSON解析有误，此url无此字段");
		}
		
		return 0;
	}
	
	/**
	 * The request goes to reward_recv.json with the medal id plus the current account's auth and
	 * pauth; the result goes only to the given callback.
	 */
	public void getReward(Activity activity,
			String medalId,
			HttpRequestHelper.Callback callback){
		GmqLoadingDialog.create(activity);
		Map<String,String> params=new HashMap<String, String>();
		params.put("id", medalId);
		params.put("auth",new LoginBusiness(activity).getAccount().getAuth());
		params.put("pauth",new LoginBusiness(activity).getAccount().getPauth());
		HttpRequestHelper request=new HttpRequestHelper(activity, callback);
		request.startGetting("/mobi/v6/medal/reward_recv.json", params);
	}

	/**
	 * Holds the current cup dialog so that the share callback, created before the assignment
	 * finishes, can dismiss it through this field.
	 */
	private AchievementCupDialog dialog = null;
	public void showAchievementCupDialog(final Activity activity, final MedalEntity medalEntity) {
		// Nothing is shown once the activity is null or finishing, so no dialog is attached to a
		// dead window.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		dialog = new AchievementCupDialog(activity, medalEntity.getCoin(), medalEntity.getTitle(),
				3, new AchievementCupDialog.ICallback() {
			@Override
			public void share() {
				dialog.dismiss();
				shareContent(activity,medalEntity);
			}
		});
		dialog.show();
	}
	
	private void shareContent(final Activity activity, final MedalEntity medalEntity) {
		// Backend config service 1 supplies the feed download URL that becomes the share target; a
		// failed fetch only shows a toast, and no popup opens.
		BackendCfgCenter.getInstance(activity).get(
				1,
				new BackendCfgCenter.Callback() {
					@Override
					public void onSucc(int service, IBackendCfg data) {
						BackendCfgMix bcm = (BackendCfgMix) data;
						BackendCfgMix.Feed feed = bcm.getFeed();
						showShareDialog(activity, feed.downloadUrl, medalEntity);
					}

					@Override
					public void onFail(int service) {
						GmqTip.show(activity, "分享失败啦！");
					}
				});
	}
	
	private void showShareDialog(final Activity activity,String targetUrl,MedalEntity medalEntity) {
		ShareParam shareParam  = new ShareParam();
		String shareTitle =	String.format("从今往后，闺蜜圈%s勋章就是我的了！", medalEntity.getTitle());
		
		shareParam.setTitle(shareTitle);
		String content =  "";
		// Type 3 and type 2 put curNum into their sentences through %d, while every other type
		// uses the title; for example curNum 30 on a type 2 medal gives the check-in text with 30.
		if(medalEntity.getType() == 3){
			content += String.format("我在闺蜜圈获得%d个爱心，快来挑战我！点击下载闺蜜圈！", medalEntity.getCurNum());
		}else if(medalEntity.getType() == 2){
			content += String.format("我在闺蜜圈签到%d天，快来挑战我！点击下载闺蜜圈！", medalEntity.getCurNum());
		}else{
			content += String.format("我获得了闺蜜圈%s勋章，快来挑战我！点击下载闺蜜圈！", medalEntity.getTitle());
		}
		
		shareParam.setContent(content);
		String url = medalEntity.getIconLight();  
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			if(!url.startsWith("/")){
				url = "/" + url;
			}
			url = ServerCfg.CDN + url;
		}
		shareParam.setImgUrl(url);
		shareParam.setTargetUrl(targetUrl);
		
		SharePopupWindow popup = new SharePopupWindow(activity, shareParam, "2", "");
		// Post type 6 with the medal id is set before showing, so the popup has it for its share
		// actions.
		popup.setPostType(6, medalEntity.getId());
		popup.setHasShareToFriendsItem(true);
		popup.showPopWindow();
	}	
	
	/**
	 * Changes the given entities in place, marking each one owned and setting it to STATUS_GET.
	 */
	public static void setMedalsOwned(List<MedalEntity> list){
		for(MedalEntity child : list){
			child.setOwned(true);
			child.setStatus(MedalEntity.STATUS_GET);
		}
	}
	
	public static void setupFocusTopicBtn(final Activity activity, TextView medalRewardBtn) {
			medalRewardBtn.setBackgroundResource(R.drawable.btn_green_rounded_75);
			medalRewardBtn.setText("发现热门圈子");
			medalRewardBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,TopicRankListActivity.class);
					// The three button helpers share the same green style and the same request
					// code, 16385, and differ only in label and target activity.
					activity.startActivityForResult(intent, 16385);
				}
			});
	}
	
    public static void setupProfileCompleteBtn(final Activity activity,TextView medalRewardBtn){
    	medalRewardBtn.setBackgroundResource(R.drawable.btn_green_rounded_75);
    	medalRewardBtn.setText("完善个人资料");
        medalRewardBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,MineInfoActivity.class);
                activity.startActivityForResult(intent, 16385);
            }
        });
    }
	
	public static void setupPhotoAppreciateBtn(final Activity activity, TextView medalRewardBtn) {
		medalRewardBtn.setBackgroundResource(R.drawable.btn_green_rounded_75);
		medalRewardBtn.setText("去鉴定美图啦");
		medalRewardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,PhotoAppreciateActivity.class);
				activity.startActivityForResult(intent, 16385);
			}
		});
	}
	
	/**
	 * The medal's extra field is compared with every installed package name, and the loop stops at
	 * the first exact match.
	 */
	protected boolean checkAppInstalled(Activity activity, MedalEntity entity) {
		boolean installed = false;
		PackageManager pm = activity.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (PackageInfo info : packageInfos) {
			if (info.packageName.equals(entity.getExtra())) {
				installed = true;
				break;
			}
		}
		return installed;
	}
		
	protected boolean isGameMedal(MedalEntity entity) {
		// A null entity counts as not a game medal.
		return entity != null && entity.getType() == 12;
	}
	
	protected void getGameMedal(Activity activity, String medalId) {
		// No callback is passed, so the special.json response is not handled here.
		NHttpRequestHelper<Object> request=new NHttpRequestHelper<Object>(activity, null);
		Map<String,String> params=new HashMap<String, String>();
		params.put("auth", new LoginBusiness(activity).getAccount().getAuth());
		params.put("pauth", new LoginBusiness(activity).getAccount().getPauth());
		params.put("id", medalId);
		if (activity == null || activity.isFinishing()) {
			return;
		}
		request.startGetting("/mobi/v6/medal/special.json", params);
	}
	
	protected boolean isApkDownloading(Activity activity, MedalEntity entity) {
		// Only pending, running or paused downloads are checked, so finished or failed downloads
		// of the same URL count as not downloading.
		DownloadManager downloadManager = (DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE);  
        DownloadManager.Query query = new DownloadManager.Query();  
        //等待、下载中或暂停
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);  
          
        Cursor c = downloadManager.query(query);  
        while (c.moveToNext()) {  
            String downUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));  
            if (isContainUrl(entity, downUrl)) {
            	// The cursor is closed before the early return as well as after the loop, so both
            	// exits release it.
            	c.close();
            	return true;
            }
        }  
        c.close(); 
        return false;
	}

	private boolean isContainUrl(MedalEntity entity, String downUrl) {
		Uri ungotUrl = Uri.parse(entity.getUrlUngot());
		String query = ungotUrl.getQuery();
		if (query == null) {
			return false;
		}
		String startUrl = "url=";
		String startTitle = "&title=";
		String startDesc = "&desc=";
		if (query.indexOf(startUrl) >= 0
				&& query.indexOf(startTitle) >= 0
				&& query.indexOf(startDesc) >= 0) {
			
			String url = "";
			// Splits on whichever of "&title=" and "&desc=" appears first, so the url value stops
			// at the nearest of the two.
			if (query.indexOf(startTitle) < query.indexOf(startDesc)) {
				String[] strs = query.split(startTitle);
	            url = strs[0].substring(startUrl.length());  
			} else {
				String[] strs = query.split(startDesc);
	            url = strs[0].substring(startUrl.length());  
			}
			if (url.equals(downUrl)) {
				return true;
			}
		}
        return false;
	}
	
	/**
	 * 获取他人（组件）勋章详情
	 *
	 * @param activity 引用上下文
	 * @param medalId 勋章ID
	 * @param userId 用户ID
	 * @param callback HttpRequest回调
	 */
	protected void getMedalDetail(Activity activity, String medalId, String userId, HttpRequestHelper.Callback callback) {
		Map<String,String> params=new HashMap<String, String>();
		params.put("id", medalId);	// 勋章ID
		params.put("userId", userId);	// 用户ID
		params.put("auth",new LoginBusiness(activity).getAccount().getAuth());
		params.put("pauth",new LoginBusiness(activity).getAccount().getPauth());

		// The account parameters are gathered before this check, and a request is sent only while
		// the activity is still alive.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		HttpRequestHelper request = new HttpRequestHelper(activity, callback);
		request.startGetting("/mobi/v6/medal/detail.json", params);
	}
}

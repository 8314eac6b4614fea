/*
 * Carries out the discovery screen's actions and manages its grid configuration. Each navigation
 * method optionally reports an event under "discover_entry", then starts a screen from the stored
 * activity. The grid config lives in the "find_config" preferences: getFindItems reads it, falling
 * back to a bundled asset, and loadFindConfig refreshes it from the server at most once per date
 * string. A refresh written by loadFindConfig only shows up on a later getFindItems call.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.fenHongBao.FenHongBaoEntranceModel;
import com.obrabex.apps.guimiquan.fenHongBao.FenHongBaoIdAndCertEntity;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleSetActivity;
import com.obrabex.apps.guimiquan.find.postranking.PostRankingActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.bridgeToPeriod.PeriodDataBridge;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.dueDate.PregnancyDueDateModel;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsNearActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimiquan.period.index.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.period.model.PeriodModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.TopicDigestActivity;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.LoadingDialog;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.fenhongbao.FenhongbaoLibFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindLogic {

 private static final String TAG = FindFragment.class.getSimpleName();
 /**
  * Every intent, dialog and preference lookup in this class uses this activity, so it must stay
  * the one hosting the discovery screen.
  */
 private Activity _activity;

 public FindLogic(Activity context) {
  _activity = context;
 }

 //跳转到评论排行界面
 void gotoPostRankingActivity() {
  report("article_hot_ranking");
  PostRankingActivity.start(_activity);
 }

 //跳转到周边圈圈
 //帖子按地理位置
 void goToGmsNearActivity() {
  report("article_by_nearby");
  Intent intent = new Intent(_activity, GmsNearActivity.class);
  _activity.startActivity(intent);
 }

 //跳转到帖子精华
 //精华
 void goToTopicDigestActivity() {
  Intent intent = new Intent(_activity, TopicDigestActivity.class);
  _activity.startActivity(intent);
 }

 //跳转到圈圈
 //话题列表
 void goToTopicClassificationActivity() {
  Intent intent = new Intent(_activity, TopicClassificationActivity.class);
  intent.putExtra("from", 2);
  _activity.startActivity(intent);
 }

 void goToTopicListActivity() {
  Intent intent = new Intent(_activity, TopicListActivity.class);
  _activity.startActivity(intent);
 }

 //亲子档案
 void goToPeriodIndexActivity() {
  report("period");
  Intent intent = new Intent(_activity, PeriodIndexActivity.class);
  _activity.startActivity(intent);
 }

 //3分钟阅读
 void goToHeartActivity() {
  report("reading");
  ActivityJump.startHeartHoleList(_activity);
 }

 //发型街
 void goToHairstyleSetActivity() {
  report("hair");
  Intent intent = new Intent(_activity, HairstyleSetActivity.class);
  _activity.startActivity(intent);
 }

 //应用推荐
 void goToAppWallActivity() {
  report("recommendation");
  Intent intent = new Intent(_activity, AppWallActivity.class);
  _activity.startActivity(intent);
 }

 //活动中心
 void goToActivityCenter() {
  ActivityJump.gotoH5Activity(_activity, H5URLConfig.ACTIVITY_CENTER, "活动中心");
 }

 //家族红包
 void preGoToFenHongBaoEntrance(){
  if (!LoginBusiness.getInstance().isLogon()) {
   GmqLoginDialog.show(_activity, null);
   return;
  }

  report("fen_hong_bao");

  LoadingDialog.create(_activity,"正在加载");
  FenHongBaoEntranceModel.getIdAndCert(_activity, new FenHongBaoEntranceModel.CallBack() {
   @Override
   public void onSuccess(FenHongBaoIdAndCertEntity entity) {
    LoadingDialog.cancel();
    if (entity == null) {
     return;
    }
    String cert = entity.getCert();
    FenhongbaoLibFacade.start(_activity, cert);
   }

   @Override
   public void onError(int code, JSONObject result) {
    LoadingDialog.cancel();
   }
  });
 }

 //跳转到链接
 void goToLinkFactory(String link, String id) {
  report("config");//统一上报
  report(id);//根据id详细上报
  LinkFactory.execute(_activity, link);
 }

 //孕期助手
 void goToPregancyHelperActivity() {
  PeriodModel.getInstance().init(_activity);
  if (PeriodModel.getInstance().getUserState() == 2) {
   if (PregnancyDueDateModel.hasSetupDueDate(_activity)
   && PregnancyDueDateModel.hasEnterDueDateActivity(_activity)) {
    PeriodDataBridge.importDuedateFromPeriod(_activity);
    PregnancyInfoActivity.start(_activity);
   } else {
    PregnancyDueDateActivity.start(_activity);
   }
  } else {
   PregnancyDueDateActivity.start(_activity);
  }

 }

 //跳转到桂米铺
 void goToShopChannelActivityV2() {
  report("eshop");
  Intent intent = new Intent(_activity, ShopChannelActivityV2.class);
  _activity.startActivity(intent);
 }

 //讨论组
 void goToGroupHotActivity() {
  report("groupchat");
  ActivityJump.startGroupHotActivity(_activity,"from_findList");
 }

 /**
  * All events go to the same "discover_entry" event, and only the "item" value tells entries
  * apart.
  */
 private void report(String item) {
  ReportClient.report(_activity, "discover_entry", "item", item);
 }


 //<editor-fold desc="查找配置文件和更新">
 public ArrayList<FindItem> getFindItems(Activity context) {

  SharedPreferences sharedPreferences = context.getSharedPreferences("find_config", Context.MODE_PRIVATE);
  int lastUpdateVersion = sharedPreferences.getInt("config_version", 0);
  int currentVersion = GmqUtil.getVersionCode(context);
  // When the app's version code has risen, the cached items and their update date are removed. The
  // asset default is then used, and because the date now reads as missing, loadFindConfig fetches
  // again on its next call.
  if (lastUpdateVersion < currentVersion) {
   SharedPreferences.Editor editor = sharedPreferences.edit();
   //如果本地缓存的升级配置不是最新版本，清空
   editor.remove("items");
   editor.remove("items_update_date");
   editor.putInt("config_version", currentVersion);
   editor.commit();
  }

  String deaultConfig = GmqUtil.getStringFromAssetsFile(context, "find_config.json");
  String cachedConfig = sharedPreferences.getString("items", deaultConfig);
  SwitchLogger.d(TAG, "update config : \n" + cachedConfig);
  ArrayList<FindItem> findItems = parseFindItems(cachedConfig);
  if (findItems.size() == 0) {
   findItems = parseFindItems(deaultConfig);
  }

  return findItems;
 }

 /**
  * The config must have "ret" equal to 0 and a "data" array whose objects carry id, icon, name,
  * link and login, with "name" becoming the label. Any exception, such as a missing key, throws
  * away everything parsed so far and returns an empty list, which getFindItems treats as a signal
  * to fall back.
  */
 private ArrayList<FindItem> parseFindItems(String itemConfig) {
  ArrayList<FindItem> returnResult = new ArrayList<>();
  try {
   JSONObject json = new JSONObject(itemConfig);
   int ret = json.getInt("ret");
   if (ret != 0) {
    return returnResult;
   }
   JSONArray array=json.getJSONArray("data");
   for (int i=0,count=array.length();i<count;i++){
    JSONObject obj=array.getJSONObject(i);
    String id=obj.getString("id");
    String icon=obj.getString("icon");
    String label=obj.getString("name");
    String link=obj.getString("link");
    int login=obj.getInt("login");
    FindItem item=new FindItem(id,icon,label,link,login);
    returnResult.add(item);
   }
  } catch (Exception e) {
   e.printStackTrace();
   return new ArrayList<>();
  }
  return returnResult;
 }

 /**
  * Skips the fetch when the stored update date is not earlier than today's date string. Otherwise
  * it posts on a new thread and stores the raw response, not parsed items, so parseFindItems can
  * read it later.
  */
 public void loadFindConfig() {
  if (_activity == null) {
   return;
  }
  SharedPreferences sharedPreferences = _activity.getSharedPreferences("find_config", Context.MODE_PRIVATE);
  final SharedPreferences.Editor editor = sharedPreferences.edit();
  String currentDate = GmqUtil.getDate(0);
  String lastUpdate = sharedPreferences.getString("items_update_date", "0");

  SwitchLogger.d(TAG, "update config : lastdate=" + lastUpdate + ";today=" + currentDate);
  // This is a plain string comparison, so it orders dates correctly only when GmqUtil.getDate
  // returns fixed-width strings with the year first. A missing date reads as "0".
  if (currentDate.compareTo(lastUpdate) <= 0) {
   return;
  }
  Runnable runnable = new Runnable() {
   @Override
   public void run() {
    Map<String, String> params = new HashMap<String, String>();
    params.put("version", ActivityUtil.getCurrentVersionName(_activity));
    String json = GmqHttpUtil.post(_activity, "/mobi/v6/config/search_page.json", params);
    try {
     JSONObject object = new JSONObject(json);
     int ret = object.getInt("ret");
     if (ret != 0) {
      return;
     }
     // The response is stored only when its ret is 0. A failed or malformed response leaves the
     // previous cache and its date unchanged, so another fetch is tried on a later call.
     editor.putString("items", json);
     editor.putString("items_update_date", GmqUtil.getDate(0));
     editor.commit();
    } catch (Exception e) {
     e.printStackTrace();
    }
   }
  };
  new Thread(runnable).start();
 }
 //</editor-fold>
}

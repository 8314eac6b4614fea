/*
 * Turns in-app link strings into screen launches, share actions and downloads, and builds such
 * links. execute is the single entry point: it stores the calling Activity in the static
 * mActivity, parses the link, and sends gmq or guimiquan links through gmq, which picks a handler
 * by authority, or sends any other link to http for the system browser. Every handler reads
 * mActivity, so it may only run while execute is on the stack. Callbacks that finish later capture
 * their own Activity reference, because execute clears the field when it returns. Many handlers
 * first call isLogon, which shows the login dialog and stops the jump when the user is logged out.
 */
package com.obrabex.apps.guimiquan.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfb.CfbActivity;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.UpgradeBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.download.FileLoader;
import com.obrabex.apps.guimiquan.find.FindFriendsIndexActivity;
import com.obrabex.apps.guimiquan.find.H5Activity;
import com.obrabex.apps.guimiquan.find.WebBrowserActivity;
import com.obrabex.apps.guimiquan.find.postranking.PostRankingActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.check.PregnancyCheckActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.info.PregnancyInfoActivity;
import com.obrabex.apps.guimiquan.find.pregnancy.wiki.PregnancyWikiArticleDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.CityTrendsActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsChannelCommonActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsNewActivity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.homeinfo.medal.detail.MedalDetailActivity;
import com.obrabex.apps.guimiquan.homeinfo.medal.my.MyMedalActivity;
import com.obrabex.apps.guimiquan.homeinfo.social.CitySocialActivity;
import com.obrabex.apps.guimiquan.live.LiveLinkPrestener;
import com.obrabex.apps.guimiquan.live.list.LiveListActivity;
import com.obrabex.apps.guimiquan.login.recommendTopic.RecommendTopicActivity;
import com.obrabex.apps.guimiquan.message.fans.FansNewActivity;
import com.obrabex.apps.guimiquan.message.friendRequest.MFRActivity;
import com.obrabex.apps.guimiquan.message.group.GroupMessageListActivity;
import com.obrabex.apps.guimiquan.message.reply.MsgReplyIndexActivity;
import com.obrabex.apps.guimiquan.message.reply.active.ReplyActiveActivity;
import com.obrabex.apps.guimiquan.message.topic.TopicMsgActivity;
import com.obrabex.apps.guimiquan.mine.MineAboutActivity;
import com.obrabex.apps.guimiquan.mine.achievement.SignActivity;
import com.obrabex.apps.guimiquan.mine.blackList.MBLActivity;
import com.obrabex.apps.guimiquan.mine.decoration.BackgroundActivity;
import com.obrabex.apps.guimiquan.mine.decoration.BackgroundDetailActivity;
import com.obrabex.apps.guimiquan.mine.friend.active.FriendActiveActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.mine.infoEdit.MineInfoActivity;
import com.obrabex.apps.guimiquan.mine.messageSetting.MMSActivity;
import com.obrabex.apps.guimiquan.mine.mySpeech.MySpeechActivity;
import com.obrabex.apps.guimiquan.mine.myTopic.MyTopicActivity;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimiquan.mine.setting.privacy.PrivacySettingActivity;
import com.obrabex.apps.guimiquan.period.index.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.photooperate.sticker.house.PhotoStickerHouseActivity;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.apps.guimiquan.share.content.ShareContent;
import com.obrabex.apps.guimiquan.share.logic.SinaShareLogic;
import com.obrabex.apps.guimiquan.shop.detail.ShopDetailActivity;
import com.obrabex.apps.guimiquan.shop.goods.GoodsActivity;
import com.obrabex.apps.guimiquan.sticker.StickerGatherActivity;
import com.obrabex.apps.guimiquan.talk.GroupTalkActivity;
import com.obrabex.apps.guimiquan.talk.TalkActivity;
import com.obrabex.apps.guimiquan.topic.TopicDigestActivity;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;
import com.obrabex.apps.guimiquan.topic.add.TopicAddActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.group.join.TopicGroupJoin;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.apps.guimiquan.upgrade.GmqBaseUpgradeCallback;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeManager;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.WxShareParam;
import com.obrabex.libs.upgrade.UpgradeParam;
import com.obrabex.libs.webCache.WebCache;
import com.obrabex.libs.weixin.WeixinLibFacade;
import com.obrabex.libs.weixin.entity.WeixinMinProgramEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class LinkFactory {
	/**
	 * Log tag for SwitchLogger, taken from the simple class name.
	 */
	private static final String TAG = LinkFactory.class.getSimpleName();
	
	/**
	 * Activity of the execute call in progress; it is set before dispatch and reset to null on
	 * both the success path and the exception path, so it is null at any other time.
	 */
	private static Activity mActivity;
	
	/**
	 * Used as a guard by handlers that need an account: when logged out it opens the login dialog
	 * on mActivity and returns false, and the caller then returns without launching anything.
	 */
	private static boolean isLogon() {
        boolean loginStatus = LoginBusiness.getInstance().isLogon(); 
        if(!loginStatus) {
            GmqLoginDialog.show(mActivity, null);
        }
        return loginStatus;
    }
	
	public static String getHost(String url) {
		if(null == url || "".equals(url)) {
			return "null";
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getAuthority();
		if(null == scheme || null == host) {
			return "null";
		}
		return scheme + "://" + host;
	}
	
	public static String create(String authority,Map<String, String> params) {
		if(null == authority || "".equals(authority)) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		builder.append("gmq://");
		builder.append(authority);
		if(null != params && params.size() > 0) {
			builder.append('?');
			for(String key : params.keySet()) {
				builder.append(key);
				builder.append("=");
				builder.append(params.get(key));
				builder.append("&");
			}
			// Every pair added a trailing '&', so cutting the last character removes only the
			// final separator.
			int len = builder.length();
			return builder.substring(0, len - 1);
		}else {
			return builder.toString();
		}
	}
	
	/**
	 * Returns false only for a null or empty link or when an exception escapes a handler. It
	 * returns true once dispatch finishes, even if gmq showed its error tip, a login check stopped
	 * the jump, or a guard returned early. Missing query values that reach URLDecoder.decode or
	 * Integer.parseInt, and malformed h5 or download queries, throw here and are caught below.
	 */
	public static boolean execute(Activity activity, String link) {
    	SwitchLogger.d(TAG, "LinkFactory.execute() link = " + link);
		if(null == link || "".equals(link)) {
			return false;
		}
		try {
			// Trimming first keeps stray whitespace around the link from spoiling the scheme, so
			// it still matches "gmq".
			link = link.trim();
			mActivity = activity;
			Uri uri = Uri.parse(link);
			String scheme = uri.getScheme();
			// Both in-app schemes share one handler; any other scheme, or a link with none, is
			// handed to the system as a browsable view intent.
			if("gmq".equals(scheme) || "guimiquan".equals(scheme)) {
				gmq(uri);
			}else {
				http(mActivity, link);
			}
			// Cleared so the static field does not keep the Activity alive after the call;
			// deferred callbacks use their own captured copies.
			mActivity = null;
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			mActivity = null;
			return false;
		}
	}
	
	/**
	 * Opens the URL with ACTION_VIEW in a new task with CLEAR_TOP. Only ActivityNotFoundException
	 * is handled, with a tip on the passed activity; other failures propagate to execute's catch
	 * when called from there. It is public, so it also works outside execute and does not read
	 * mActivity.
	 */
	public static void http(Activity activity, String url) {
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
	    	intent.addCategory(Intent.CATEGORY_DEFAULT);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.setData(Uri.parse(url));
	    	activity.startActivity(intent);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Tip.show(activity, "打开失败，未找到浏览器");
		}
	}

	/**
	 * Matches the link authority exactly, case-sensitively, against the known route names. Because
	 * the authority includes any port or user info, "thread:80" would not match "thread". An
	 * unmatched authority only shows the failure tip and does not throw, so execute still returns
	 * true.
	 */
	private static void gmq(Uri uri) {
		String host = uri.getAuthority();
		if("topics".equals(host)) {
			topics();
		}else if("new_thread".equals(host)) {
			newThread();
		}else if("hot_topic".equals(host)) {
			hotTopic();
		}else if("city_trend".equals(host)) {
			cityTrend();
		}else if("class_thread".equals(host)) {
			classThread(uri);
		}else if("thread".equals(host)) {
			thread(uri);
		}else if("topic".equals(host)) {
			topic(uri);
		}else if("business".equals(host)) {
			business();
		}else if("period".equals(host)) {
			period();
		}else if("upgrade".equals(host)) {
			upgrade();
		}else if("assistant".equals(host)) {
			assistant(uri);
		}else if("h5".equals(host)) {
			h5(uri);
		}else if("shop".equals(host)) {
			shop(uri);
		}else if("goods".equals(host)) {
			goods(uri);
		}else if("find_friend".equals(host)) {
			findFriend();
		}else if("city_social".equals(host)) {
			citySocial();
		}else if("profile".equals(host)) {
			profile(uri);
		}else if("setting_message".equals(host)) {
			settingMessage();
		}else if("setting_privacy".equals(host)) {
			settingPrivacy();
		}else if("setting_blacklist".equals(host)) {
			settingBlacklist();
		}else if("setting_about".equals(host)) {
			settingAbout();
		}else if("setting_appwall".equals(host)) {
			settingAppwall();
		}else if("beauty".equals(host)) {
			beauty();
		}else if("message_list".equals(host)){
			messageList();
		}else if("friend_request".equals(host)){
			//好友请求
			friendRequest();
		}else if("heart".equals(host)) {
			heart(uri);
		}else if("group_info".equals(host)) {
			groupInfo(uri);
		}else if("group_talk".equals(host)) {
			groupTalk(uri);
		}else if("group_notice".equals(host)) {
		    groupNotice(uri);
		}else if("chat_list".equals(host)) {
			chat(uri);
		}else if("hair_style_detail".equals(host)) {
			hairStyleDetail(uri);
		}else if("hair_style_list".equals(host)) {
			hairStyleList();
		}else if("heart_list".equals(host)) {
			heartHoleList();
		}else if("group_hot_list".equals(host)) {
			groupHotList();
		}else if("topic_transfer_list".equals(host)) {
			topicTransferList();
		}else if("market_rating_dialog".equals(host)) {
			marketRatingDialog();
		}else if("sign_wish".equals(host)){
			//签到许愿
			signWish();
		}else if("thread_add".equals(host)) {
			threadAdd();
		}else if("topic_add".equals(host)) {
			topicAdd();
		}else if("share_sina".equals(host)) {
			shareSina(uri);
		}else if("share_wx_timeline".equals(host)) {
			shareWx(uri,true);
		}else if("share_wx_session".equals(host)) {
			shareWx(uri,false);
		}else if("webview".equals(host)) {
			webview(uri);
		}else if("thread_add_vote".equals(host)) {
			threadAddVote();
		}else if("thread_add_photo".equals(host)) {
			threadAddPhoto();
		}else if("background".equals(host)) {
			backGround();
		}else if("background_detail".equals(host)) {
			backGroundDetail(uri);
		}else if("sticker_house".equals(host)) {
			stickerHouse();
		}else if("sticker_gather".equals(host)) {
			stickerGather(uri);
        }else if("reply_active".equals(host)) {
			//回复讨论消息
			replyActive();
		}else if("friend_active".equals(host)) {
			//好友动态
			friendActive();
		}else if("medal_detail".equals(host)) {
			//勋章详情
			medalDetail(uri);
		}else if("my_medal".equals(host)) {
			//我的勋章
			myMedal();
        }else if("download".equals(host)) {
        	//下载资源
        	downLoad(uri);
        }else if("my_topic".equals(host)) {
        	//我的频道
        	myTopic();
        }else if("my_speech".equals(host)) {
        	//我的发言
        	mySpeech();
        }else if("user_info".equals(host)) {
        	//个人资料编辑
        	mineInfo();
        }else if("recommend_topic".equals(host)) {
        	//推荐频道
        	recommendTopic();
        }else if("topic_notice".equals(host)) {
        	//频道消息
        	topicMsg();
        }else if("pregnancy_wiki".equals(host)) {
        	//孕育百科
        	pregnancyWiki(uri);
        }else if("pregnancy_check".equals(host)) {
        	//孕检知识
        	pregnancyCheck();
        }else if("pregnancy_info".equals(host)) {
        	//孕期信息
        	pregnancyInfo();
        }else if("topic_gruop_invite".equals(host)) {
        	// The route key is matched exactly as spelled here, so links must use this same
        	// spelling to reach the handler.
        	topicGroupInvite(uri);
        }else if("post_ranking".equals(host)) {
        	// 发帖排行榜
        	postRanking();
        }else if("fans_new_list".equals(host)) {
        	// 新增粉丝列表
        	fansNewList();
        }else if("live_list".equals(host)) {
        	// 直播列表
        	liveList(uri);
        }else if("live_audience".equals(host)) {
        	// 观看直播
        	liveAudience(uri);
        }else if("cfb_pingan".equals(host)) {
        	// 测保费
        	goCFB();
        }else if("face_merge".equals(host)) {
        	// 变脸
        	goWebBrowser(uri);
        }else if("launch_weapp".equals(host)) {
        	// 小程序
			goWechatMinProgram(uri);
		}else {
			// Unknown routes end here and show a failure tip; nothing is launched.
			showErrorTips();
		}
	}

	/**
	 * Launches a WeChat mini program from the id, page and type parameters, each URL-decoded as
	 * UTF-8. id and type must be present, because decoding a null parameter throws and execute
	 * then returns false; page is optional and defaults to an empty string.
	 */
	private static void goWechatMinProgram(Uri uri) {
    	try {
    		String minProgramId = URLDecoder.decode(uri.getQueryParameter("id"), "utf-8");
    		String pagePath = "";
            if (uri.getQueryParameter("page") != null) {
                pagePath = URLDecoder.decode(uri.getQueryParameter("page"), "utf-8");
            }
			String tempType = URLDecoder.decode(uri.getQueryParameter("type"), "utf-8");
			// Type mapping: "1" gives PREVIEW, "2" gives TEST, and any other value, such as "0" or
			// "abc", stays RELEASE.
			WeixinMinProgramEntity.MinProgramType type = WeixinMinProgramEntity.MinProgramType.RELEASE;
			if ("1".equals(tempType)) {
				type = WeixinMinProgramEntity.MinProgramType.PREVIEW;
			} else if ("2".equals(tempType)) {
				type = WeixinMinProgramEntity.MinProgramType.TEST;
			}
    		WeixinLibFacade.startMinProgram(mActivity, "YOUR_WEIXIN_APP_ID", new WeixinMinProgramEntity(minProgramId, pagePath, type));
    	} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens WebBrowserActivity on the decoded webUrl parameter, and returns silently when it
	 * decodes to an empty string. A missing parameter throws inside decode, and execute catches
	 * it.
	 */
	private static void goWebBrowser(Uri uri) {
		try {
			String webUrl = URLDecoder.decode(uri.getQueryParameter("webUrl"), "utf-8");
			if (TextUtils.isEmpty(webUrl)) {
				return;
			}
			WebBrowserActivity.start(mActivity, webUrl);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens CfbActivity; the link's query is ignored.
	 */
	private static void goCFB() {
		Intent intent = new Intent(mActivity, CfbActivity.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Shared fallback for unrecognised authorities.
	 */
	private static void showErrorTips(){
		Tip.show(mActivity, R.string.activity_link_factory_present_fail);
	}
	
	private static void topics(){
		Intent _jumpIntent = new Intent(mActivity, TopicListActivity.class);
		mActivity.startActivity(_jumpIntent);
	}
	
	private static void newThread() {
    	Intent jumpIntent = new Intent(mActivity, GmsNewActivity.class);
    	mActivity.startActivity(jumpIntent);
    }
    
    private static void hotTopic() {
    	Intent jumpIntent = new Intent(mActivity, TopicDigestActivity.class);
    	mActivity.startActivity(jumpIntent);
    }
    
    private static void cityTrend() {
    	Intent jumpIntent = new Intent(mActivity, CityTrendsActivity.class);
    	mActivity.startActivity(jumpIntent);
    }
    
    /**
     * Passes classId and name through unchanged; missing parameters arrive as null extras rather
     * than stopping the jump.
     */
    private static void classThread(Uri uri) {
    	String classId = uri.getQueryParameter("classId");
    	String name = uri.getQueryParameter("name");
    	Intent jumpIntent = new Intent(mActivity, GmsChannelCommonActivity.class);
    	jumpIntent.putExtra("classId", classId);
    	jumpIntent.putExtra("name", name);
    	mActivity.startActivity(jumpIntent);
    }
    
    /**
     * The link's "id" parameter is handed on under the extra key "postId".
     */
    private static void thread(Uri uri) {
    	String postId = uri.getQueryParameter("id");
    	Intent jumpIntent = new Intent(mActivity, GmsDetailActivity.class);
    	jumpIntent.putExtra("postId", postId);
    	mActivity.startActivity(jumpIntent);
    }
    
    /**
     * The link's "id" parameter is handed on under the extra key "topicId".
     */
    private static void topic(Uri uri) {
    	String topicId = uri.getQueryParameter("id");
		Intent jumpIntent = new Intent(mActivity, TopicDetailActivity.class);
    	jumpIntent.putExtra("topicId", topicId);
    	mActivity.startActivity(jumpIntent);
    }
	
	/**
	 * The detail screen reads the id under the key "shop_detail_id_key", not "id".
	 */
	private static void shop(Uri uri) {
		
		Intent jumpIntent = new Intent(mActivity, ShopDetailActivity.class);
		jumpIntent.putExtra("shop_detail_id_key", uri.getQueryParameter("id"));
		mActivity.startActivity(jumpIntent);
	}
	
	/**
	 * The link's "id" parameter is handed on under the extra key "goods_id".
	 */
	private static void goods(Uri uri) {
		
		Intent jumpIntent = new Intent(mActivity, GoodsActivity.class);
		jumpIntent.putExtra("goods_id", uri.getQueryParameter("id"));
		mActivity.startActivity(jumpIntent);
	}

	private static void business() {
		Intent _jumpIntent = new Intent(mActivity, ShopChannelActivityV2.class);
		mActivity.startActivity(_jumpIntent);
	}
	
	private static void period() {
		Intent _jumpIntent = new Intent(mActivity, PeriodIndexActivity.class);
		mActivity.startActivity(_jumpIntent);
	}
	
	/**
	 * Fetches the upgrade configuration asynchronously. mActivity is copied into a final local
	 * first, because the callbacks run after execute has already reset the static field to null.
	 */
	private static void upgrade(){
		final Activity activity = mActivity;
		new UpgradeBusiness(mActivity).getUpgradeCfg(new UpgradeBusiness.GetCfgCallback() {
			
			@Override
			public void onSucc(UpgradeBusiness.UpgradeCfg cfg) {
				SwitchLogger.d(TAG, "UpgradeBusiness.getUpgradeCfg onSucc");
				// The Activity may have closed while the request was in flight; once it is
				// finishing, no dialog or tip is shown.
				if(activity.isFinishing()) {
					return;
				}
				UpgradeBusiness.Version version = cfg.version;
				SwitchLogger.d(TAG, "version cfg,lowest=" + version.lowest + ",highest=" + version.highest + 
						",detail=" + version.detail + ",apkUrl=" + version.apkUrl);
				// Combines the installed version name with the server's lowest, highest, apkUrl
				// and detail values; GmqUpgradeManager.check then decides whether an upgrade is
				// offered.
				UpgradeParam upgradeParam = new UpgradeParam(ActivityUtil.getCurrentVersionName(activity), 
						version.lowest, version.highest, version.apkUrl, version.detail);
				
				new GmqUpgradeManager(activity, upgradeParam, new UpgradeCallback(activity)).check();
			}
			
			@Override
			public void onFail(int ret) {
				// A failed configuration request is reported to the user as already being on the
				// latest version, not as an error.
				SwitchLogger.e(TAG, "getUpgradeCfg fail, treat as latest version, ret=" + ret);
				if(activity.isFinishing()) {
					return;
				}
				
				Tip.show(activity, R.string.latest_version);
			}
		});	
	}
	
	/**
	 * Upgrade callback that drops download progress and completion UI once its Activity is
	 * finishing, and adds a latest-version tip to the base behaviour.
	 */
	private static class UpgradeCallback extends GmqBaseUpgradeCallback {
		private Activity _activity;
		
		public UpgradeCallback(Activity activity) {
			super(activity);
			_activity = activity;
		}
		
		@Override
		public void onDownloadStarted() {
			if(_activity.isFinishing()) {
				return;
			}
			super.onDownloadStarted();
		}
		
		@Override
		public void onDownloadProgress(long cur, long all) {
			if(_activity.isFinishing()) {
				return;
			}
			super.onDownloadProgress(cur, all);
		}
		
		@Override
		public void onComplete(int ret) {
			if(_activity.isFinishing()) {
				return;
			}
			super.onComplete(ret);
		}
		
		@Override
		public void onLatestVersion() {
			super.onLatestVersion();
			// Unlike the other overrides, this one has no isFinishing check, so the tip is shown
			// after the base handling whatever the Activity's state.
			Tip.show(_activity, R.string.latest_version);
		}
	}
	
	/**
	 * The "from" parameter must be a decimal integer; a missing or non-numeric value makes
	 * parseInt throw, so no screen opens and execute returns false.
	 */
	private static void assistant(Uri uri) {
		String source = uri.getQueryParameter("from");
		Intent intent = new Intent(mActivity, AssistantIndexActivity.class);
		intent.putExtra("assistant_source_key", Integer.parseInt(source));
		mActivity.startActivity(intent);
	}
	
	private static void h5(Uri uri){
		String scheme = "webUrl=";
		String query = uri.getQuery();
		String[] params = query.split("&webTitle=");
		String url = params[0].substring(scheme.length());
		String title = params[1];
		SwitchLogger.d(TAG, "h5() url = " + url + " ; title = " + title);
		Intent intent = new Intent(mActivity, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, url);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		mActivity.startActivity(intent);
	}
	
	private static void findFriend(){
		if(!isLogon()) {
			return;
		}
		Intent findFriendsIntent = new Intent(mActivity, FindFriendsIndexActivity.class);
    	// Started for a result, so the outcome is delivered to the onActivityResult of the
    	// Activity passed to execute.
    	mActivity.startActivityForResult(findFriendsIntent, 4614);
	}
	
	private static void citySocial(){
		Intent citySocialIntent = new Intent(mActivity, CitySocialActivity.class);
    	mActivity.startActivity(citySocialIntent);
	}
	
	/**
	 * Opens the user zone for the "id" parameter through ActivityJump, with no login check.
	 */
	private static void profile(Uri uri){
		String mine_user_id = uri.getQueryParameter("id");
		ActivityJump.startActivityToZoneMain(mActivity, mine_user_id, 0);
	}
	
	private static void settingMessage(){
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, MMSActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void settingPrivacy(){
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, PrivacySettingActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void settingBlacklist(){
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, MBLActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void settingAbout(){
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, MineAboutActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void settingAppwall(){
		Intent intent = new Intent(mActivity, AppWallActivity.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Opens a fixed relative H5 path with a fixed title; the link's query is ignored.
	 */
	private static void beauty(){
		Intent intent = new Intent(mActivity, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, "/static/h5/index_mobile.html?type=beauty");
		intent.putExtra(H5Activity.INTENT_TITLE, "美丽秘诀");
		mActivity.startActivity(intent);
	}
	
	private static void messageList(){
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, MsgReplyIndexActivity.class);
		mActivity.startActivity(intent);
	}
	
	private static void friendRequest() {
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, MFRActivity.class);
		mActivity.startActivity(intent);
    }

	/**
	 * Opens the heart-hole detail for the "id" parameter without requiring login.
	 */
	private static void heart(Uri uri){
		String postId = uri.getQueryParameter("id");
		ActivityJump.startHeartHoleDetailActivity(mActivity, postId);
	}
	
	/**
	 * Opens group info for the "id" parameter with the source tag "from_groupInvite".
	 */
	private static void groupInfo(Uri uri){
		if(!isLogon()) {
			return;
		}
		String groupId = uri.getQueryParameter("id");
		ActivityJump.startGroupInfoActivity(mActivity, groupId, "from_groupInvite");
	}
	
	/**
	 * Decides the route by membership: a group held in TopicGroupMineModel is joined through
	 * TopicGroupJoin, and a group held in MineGroupModel opens the group chat directly. The
	 * topic-group check runs first, so an id in both models takes the join path. An id in neither
	 * model, or a missing id, does nothing.
	 */
	private static void groupTalk(Uri uri){
		if(!isLogon()) {
			return;
		}
		String group_id = uri.getQueryParameter("id");
		
		if(TopicGroupMineModel.getInstance().contain(group_id)) {
			// 如果是频道群
			TopicGroupJoin.join(mActivity, group_id);
		} else if (MineGroupModel.getInstance(mActivity.getApplicationContext()).contain(group_id)) {
			// 如果是自己的群
			Intent intent = new Intent(mActivity, GroupTalkActivity.class);
			intent.putExtra("group_id", group_id);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * The uri is unused; the route always opens the full group message list.
	 */
	private static void groupNotice(Uri uri){
		if(!isLogon()) {
			return;
		}
		Intent intent = new Intent(mActivity, GroupMessageListActivity.class);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Forwards id, name and icon unchanged to TalkActivity; any that are missing become null
	 * extras.
	 */
	private static void chat(Uri uri){
		if(!isLogon()) {
			return;
		}
		String friend_id = uri.getQueryParameter("id");
		String friend_name = uri.getQueryParameter("name");
		String friend_icon = uri.getQueryParameter("icon");
		
		Intent intent = new Intent(mActivity, TalkActivity.class);
		intent.putExtra("friend_id", friend_id);
		intent.putExtra("friend_name", friend_name);
		intent.putExtra("friend_icon", friend_icon);
		mActivity.startActivity(intent);
	}
	
	private static void hairStyleDetail(Uri uri){
		String id = uri.getQueryParameter("id");
		String title = uri.getQueryParameter("title");
		ActivityJump.startHairStyleDetail(mActivity, id, title);
	}
	
	private static void hairStyleList(){
		ActivityJump.startHairStyleList(mActivity);
	}
	
	private static void heartHoleList(){
		ActivityJump.startHeartHoleList(mActivity);
	}
	
	/**
	 * Opens the hot group list with an empty string as its argument.
	 */
	private static void groupHotList(){
		ActivityJump.startGroupHotActivity(mActivity, "");
	}
	
	/**
	 * Despite the route name, this opens the topic message screen through
	 * ActivityJump.startTopicMsg, after a login check.
	 */
	private static void topicTransferList(){
		if(!isLogon()) {
			return;
		}
		ActivityJump.startTopicMsg(mActivity);
	}
	
	/**
	 * Shows the rating dialog directly on mActivity, with no login check.
	 */
	private static void marketRatingDialog(){
		MarketRatingDialog marketRatingDialog = new MarketRatingDialog(mActivity);
		marketRatingDialog.show();
	}

    private static void signWish() {
    	if(!isLogon()) {
			return;
		}
    	Intent jumpIntent = new Intent(mActivity, SignActivity.class);
    	mActivity.startActivityForResult(jumpIntent, 4614);
    }
    
    /**
     * threadAdd, threadAddPhoto and threadAddVote all build the same extras, the default topic
     * entity with 1 as the third argument, and open the same publish editor.
     */
    private static void threadAdd() {
    	if(!isLogon()) {
			return;
		}
    	PublishExtrasEntity extrasEntity = new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(), null, 
				1, null);
    	PublishEditActivity.start(mActivity, extrasEntity);
    }
    
    private static void topicAdd() {
    	if(!isLogon()) {
			return;
		}
    	// Opens the topic creation screen through TopicAddActivity.start with request code 4369.
    	TopicAddActivity.start(mActivity, 4369);
    }
    
    /**
     * title and content are used as getQueryParameter returns them, but targetUrl and imgUrl are
     * decoded once more. Links must therefore encode those two twice to keep reserved characters
     * in them. If either is missing, decode throws a NullPointerException, which the
     * UnsupportedEncodingException catch does not handle, so it reaches execute.
     */
    private static void shareSina(Uri uri) {
    	String title = uri.getQueryParameter("title");
    	String content = uri.getQueryParameter("content");
    	String targetUrl = uri.getQueryParameter("targetUrl");
    	String imgUrl = uri.getQueryParameter("imgUrl");
    	try {
			targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
			imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	ShareContent shareContent = new ShareContent();
    	shareContent.setTitle(title);
    	shareContent.setContent(content);
    	shareContent.setTargetUrl(targetUrl);
    	shareContent.setImgUrl(imgUrl);
    	new SinaShareLogic().shareToSina(mActivity, shareContent, null);
    }
    
    /**
     * Shares to WeChat as a timeline post when isTimeline is true, or to a chat session when
     * false. The thumbnail is fetched through the post small-image web cache first, so the share
     * happens in a later callback. Every value the callbacks need is copied into finals, because
     * mActivity is null by then.
     */
    private static void shareWx(Uri uri,final boolean isTimeline) {
    	final String title = uri.getQueryParameter("title");
    	final String content = uri.getQueryParameter("content");
    	String targetUrl = uri.getQueryParameter("targetUrl");
    	String imgUrl = uri.getQueryParameter("imgUrl");
    	try {
			// Only targetUrl gets the extra decode; imgUrl is passed to the cache exactly as
			// parsed from the link.
			targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	final Activity activity = mActivity;
    	final String shareTargetUrl = targetUrl;
		WebCacheCfg.getInstance().getWebCache(mActivity, "type_cache_post_small_img").get(imgUrl, new WebCache.GetCallback() {
			
			@Override
			public void onProgress(String url, int progress, Object param) {
				
			}
			
			@Override
			public void onFail(String url, int reason, Object param) {
				// 图片获取失败时不带缩略图分享
				WxShareParam shareParam = new WxShareParam("YOUR_WEIXIN_APP_ID", 
						title, content, shareTargetUrl, null, isTimeline);
				PlatformTencent.shareToWx(activity, shareParam);
			}
			
			@Override
			public void onDone(String url, File file, Object param) {
				try {
					// The cached file is decoded into the thumbnail bitmap. If the file has gone
					// missing, the exception is printed and nothing is shared.
					Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
					WxShareParam shareParam = new WxShareParam("YOUR_WEIXIN_APP_ID", 
							title, content, shareTargetUrl, bitmap, isTimeline);
					PlatformTencent.shareToWx(activity, shareParam);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		},null,false);
    }
    
    /**
     * Opens H5Activity on the "url" parameter, decoded once more; title is used as parsed. A
     * missing url makes decode throw and reach execute.
     */
    private static void webview(Uri uri){
    	String title = uri.getQueryParameter("title");
    	String targetUrl = uri.getQueryParameter("url");
    	try {
			targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	Intent intent = new Intent(mActivity, H5Activity.class);
		intent.putExtra(H5Activity.INTENT_URL, targetUrl);
		intent.putExtra(H5Activity.INTENT_TITLE, title);
		mActivity.startActivity(intent);
    }
    
    /**
     * The "id" parameter is passed as the argument to StickerGatherActivity.start.
     */
    private static void stickerGather(Uri uri){
    	String url = uri.getQueryParameter("id");
    	StickerGatherActivity.start(mActivity, url);
    }
    
    private static void backGround(){
    	if(!isLogon()) {
			return;
		}
    	Intent intent = new Intent(mActivity, BackgroundActivity.class);
    	mActivity.startActivity(intent);
    }
    
    private static void backGroundDetail(Uri uri){
    	if(!isLogon()) {
			return;
		}
    	String backgroundId = uri.getQueryParameter("id");
    	Intent intent = new Intent(mActivity, BackgroundDetailActivity.class);
    	intent.putExtra("backgroundId", backgroundId);
    	mActivity.startActivity(intent);
    }
    
    private static void replyActive() {
    	if(!isLogon()) {
			return;
		}
    	Intent intent = new Intent(mActivity, ReplyActiveActivity.class);
    	mActivity.startActivity(intent);
    }
    
    private static void friendActive() {
    	if(!isLogon()) {
			return;
		}
    	Intent intent = new Intent(mActivity, FriendActiveActivity.class);
    	mActivity.startActivity(intent);
    }
    
    private static void stickerHouse(){
    	if(!isLogon()) {
			return;
		}
    	PhotoStickerHouseActivity.start(mActivity);
    }
    
    private static void threadAddPhoto() {
    	if(!isLogon()) {
			return;
		}
    	PublishExtrasEntity extrasEntity = new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(), null, 
				1, null);
    	PublishEditActivity.start(mActivity, extrasEntity);
    }
    
    private static void threadAddVote() {
    	if (!isLogon()) {
            return;
        }
    	PublishExtrasEntity extrasEntity = new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(), null,
                1, null);
    	PublishEditActivity.start(mActivity, extrasEntity);
    }
    
    /**
     * Works without login, since the viewed user comes from "uid"; the activity also gets the
     * fixed extra "from" = 1.
     */
    private static void medalDetail(Uri uri) {
    	String id = uri.getQueryParameter("id");
        String uid = uri.getQueryParameter("uid");
        Intent intent = new Intent(mActivity, MedalDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("uid", uid);
        intent.putExtra("from", 1);
        mActivity.startActivity(intent);
    }
    
    private static void myMedal() {
    	if(!isLogon()) {
			return;
		}
        Intent intent = new Intent(mActivity, MyMedalActivity.class);
        mActivity.startActivity(intent);
    }
    
    /**
     * Parses the decoded query by markers rather than as parameters, so the URL may hold its own
     * '&' pairs. It needs "url=", "&title=" and "&desc=" all present and returns quietly
     * otherwise. url must come first, but title and desc may come in either order. A null query,
     * meaning a link with no '?', throws at indexOf and reaches execute.
     */
    private static void downLoad(Uri uri) {
    	String query = uri.getQuery();
    	if(!(query.indexOf("url=") >= 0 && query.indexOf("&title=") >= 0
    			&& query.indexOf("&desc=") >= 0)) {
    		return;
    	}
    	String urlQuery = "url=";
    	String titleQuery = "&title=";
    	String descQuery = "&desc=";
    	
    	String url;
    	String title;
    	String desc;
    	if(query.indexOf(titleQuery) < query.indexOf(descQuery)) {
    		String[] params1 = query.split(titleQuery);
            String[] params2 = params1[1].split(descQuery);
            url = params1[0].substring(urlQuery.length());
            title = params2[0];
            desc = params2[1];
    	}else {
    		String[] params1 = query.split(descQuery);
    		String[] params2 = params1[1].split(titleQuery);
    		url = params1[0].substring(urlQuery.length());
    		title = params2[1];
            desc = params2[0];
    	}
    	try {
			// The URL is decoded once more before the download; a decode failure is printed and
			// the undecoded value is used.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	FileLoader.load(mActivity, url, title, desc);
    }
    
    private static void myTopic() {
    	if(!isLogon()) {
			return;
		}
    	MyTopicActivity.start(mActivity);
    }
    
    private static void mySpeech() {
    	if(!isLogon()) {
			return;
		}
    	Intent intent = new Intent(mActivity, MySpeechActivity.class);
        mActivity.startActivity(intent);
    }
    
    private static void mineInfo() {
    	if(!isLogon()) {
			return;
		}
    	Intent intent = new Intent(mActivity, MineInfoActivity.class);
        // Opened for a result like findFriend and signWish, so the calling Activity receives the
        // outcome under request code 4614.
        mActivity.startActivityForResult(intent, 4614);
    }
    
    private static void recommendTopic() {
    	if(!isLogon()) {
			return;
		}
    	Intent intent = new Intent(mActivity, RecommendTopicActivity.class);
        mActivity.startActivityForResult(intent, 4614);
    }
    
    /**
     * Opens the topic message screen with no login check, unlike topicTransferList, which leads to
     * similar messages.
     */
    private static void topicMsg() {
    	Intent intent = new Intent(mActivity, TopicMsgActivity.class);
        mActivity.startActivity(intent);
    }
    
    private static void pregnancyWiki(Uri uri) {
    	String id = uri.getQueryParameter("id");
    	PregnancyWikiArticleDetailActivity.start(mActivity, id);
    }
    
    private static void pregnancyCheck() {
    	PregnancyCheckActivity.start(mActivity);
    }
    
    private static void pregnancyInfo() {
    	PregnancyInfoActivity.start(mActivity);
    }
    
    /**
     * Joins the topic group named by "id"; membership is not checked here, unlike groupTalk.
     */
    private static void topicGroupInvite(Uri uri) {
    	String groupId = uri.getQueryParameter("id");
    	TopicGroupJoin.join(mActivity, groupId);
    }
    
    private static void postRanking() {
    	PostRankingActivity.start(mActivity);
    }
    
    private static void fansNewList() {
    	if(!isLogon()) {
			return;
		}
    	FansNewActivity.start(mActivity);
    }
    
    /**
     * Returns without opening anything when "uid" is missing or empty.
     */
    private static void liveList(Uri uri) {
    	String uid = uri.getQueryParameter("uid");
    	if(TextUtils.isEmpty(uid)) {
    		return;
    	}
    	LiveListActivity.start(mActivity, uid);
    }
    
    /**
     * Returns without opening anything when "liveId" is missing or empty; otherwise
     * LiveLinkPrestener takes over starting the live view.
     */
    private static void liveAudience(Uri uri) {
    	String liveId = uri.getQueryParameter("liveId");
    	if(TextUtils.isEmpty(liveId)) {
    		return;
    	}
    	LiveLinkPrestener.goLive(mActivity, liveId);
    }
}

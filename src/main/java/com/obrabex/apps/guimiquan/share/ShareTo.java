/*
 * Handles one share action from start to end. startToShare picks a target by index, counts an
 * analytics event, and routes through onShare to a method for that target. It then reports the
 * share and notifies the static callback. When no ShareParam was given, getShareInfo builds one
 * from backend config and delivers it on the caller's Handler thread before routing. Each target
 * method rewrites title and content by postType, then hands off to the Tencent platform helpers,
 * or to SinaShareTransparentActivity through an Intent. QQ and Qzone completions call addCoin,
 * which posts to a coin endpoint on a worker thread and shows the reward on the Handler thread.
 */
package com.obrabex.apps.guimiquan.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.accountSystem.AccountSystem;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;
import com.obrabex.libs.platform.tencent.TencentSendStoryParam;
import com.obrabex.libs.platform.tencent.TencentShareToQqParam;
import com.obrabex.libs.platform.tencent.WxShareParam;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTo {
	private final String LOG_TAG = ShareTo.class.getSimpleName();
	
	private Context _context = null;
	
	private ShareParam _shareParam = null;
	private String _type = null;
	private PlatformTencent _platformTencent = null;
	private String _topicQRCodeImgUrl = "";	
	private boolean _isShareTopic = false;
	/**
	 * Static, so it is shared by every ShareTo instance: setShareCallback on any instance replaces
	 * it for all, and the static addCoin reads it too.
	 */
	private static ShareCallback shareCallback;
	private String from = "";
	private String id = "";
	/**
	 * Set only by initReportType. It stays null for any "from" value other than the two it knows,
	 * and report then sends nothing.
	 */
	private String reportType = null;
	// 2 带圈子话题 6 简单文字
	private int postType;
	
	/**
	 * A null param makes every share fetch its text and images from backend config. postType
	 * selects the title rewrites: 2 uses the topic invitation text, 3 uses Sina content, and 6
	 * copies content into the title.
	 */
	public ShareTo (final Context context, ShareParam param, String type, PlatformTencent platformTencent,String from,String id,int postType){
		_context = context;
		_shareParam = param;
		_type = type;
		_platformTencent = platformTencent;
		this.from = from;
		this.id = id;
		this.postType = postType;
		initReportType();
	}
	
	// 0 微信好友 1 朋友圈 2 QQ 3 新浪微博 4 QQ空间 6 保存二维码到相册
	public void startToShare(int platform) {
		// The report and onShareClick run for every index, including unknown ones that do nothing
		// else. They also run before any asynchronous share has finished, so onShareClick marks
		// the tap, not a result.
		Properties properties = new Properties();
		properties.put("position", from);
		switch (platform) {
		case 0:
			MtaNewCfg.count(_context, "v190_share_wx_session", properties);
			// isWX is true only for indexes 0 and 1, and it makes getShareInfo pick from the
			// WeChat text pool instead of the general one.
			onShare(platform, true, false);
			break;

		case 1:
			MtaNewCfg.count(_context, "v190_share_wx_timeline", properties);
			onShare(platform, true, true);
			break;

		case 2:
			MtaNewCfg.count(_context, "v190_share_qq", properties);
			onShare(platform, false, false);
			break;

		case 3:
			MtaNewCfg.count(_context, "v190_share_sina", properties);
			onShare(platform, false, false);
			break;

		case 4:
			MtaNewCfg.count(_context, "v190_share_qzone", properties);
			onShare(platform, false, false);
			break;
			
		// Index 6 skips onShare and counts no analytics event. An empty QR-code URL makes it a
		// no-op.
		case 6:
			onDownloadToAlbum(_topicQRCodeImgUrl);
			break;

		default:
			break;
		}
		report(_context,reportType,id);
		if (shareCallback != null) {
			shareCallback.onShareClick();
		}
	}
			
	/**
	 * When _shareParam is null, a fresh ShareParam is fetched on each call and never stored, so
	 * every later share fetches again. The fetched object goes through the same routing as a given
	 * one.
	 */
	private void onShare(final int platform, final boolean isWX, final boolean isWXCircle) {		
		if (_shareParam == null) { // 无分享参数时从后台配置获取
			getShareInfo(_context, isWX, isWXCircle, new GetInfoCallback() {

				@Override
				public void getSucc(ShareParam shareParam) {
					// This runs on the thread that called getShareInfo, because that is where its
					// Handler was created.
					switch (platform) {
					case 0:
						prepareShareToWx(false, shareParam);
						break;
	
					case 1:
						prepareShareToWx(true, shareParam);
						break;
	
					case 2:
						shareToQq(shareParam);
						break;
	
					case 3:
						startShareToSina(shareParam);
						break;
	
					case 4:
						shareToQzone(shareParam);
						break;
	
					default:
						break;
					}
				}

				@Override
				public void getFail() {
					Tip.show(_context, "获取分享信息失败，请稍后再试");
				}
				
			}, _type);
		}
		else {
			switch (platform) {
			case 0:
				prepareShareToWx(false, _shareParam);
				break;

			case 1:
				prepareShareToWx(true, _shareParam);
				break;

			case 2:
				shareToQq(_shareParam);
				break;

			case 3:
				startShareToSina(_shareParam);
				break;

			case 4:
				shareToQzone(_shareParam);
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * The order matters. postType 6 first copies content into the title. A topic share then swaps
	 * in a copy so the QR-code image can replace the image URL without touching the caller's
	 * object. Finally, postType 3 lets non-empty Sina content override the title.
	 */
	private void startShareToSina(ShareParam shareParam) {
	  	  	
		if(postType == 6){
			shareParam.title = shareParam.content;
		}
		
		if(_isShareTopic){
			// Only these five fields are carried over, so a Bitmap or Sina content on the original
			// is not present in the copy.
			ShareParam temp = new ShareParam();
			temp.setTitle(shareParam.getTitle());
			temp.setContent(shareParam.getContent());
			temp.setTargetUrl(shareParam.getTargetUrl());
			temp.setTopicName(shareParam.getTopicName());
			temp.setImgUrl(shareParam.getImgUrl());
			if(!TextUtils.isEmpty(_topicQRCodeImgUrl)){
				temp.setImgUrl(_topicQRCodeImgUrl);
			}
			
			shareParam = temp;
        }
		
		if (postType == 3 && !TextUtils.isEmpty(shareParam.getSinaContent())) {
			shareParam.setTitle(shareParam.getSinaContent());
		}
		// Stays "" when there is no Bitmap or the save fails, and the activity receives that empty
		// path.
		String local = "";
		if (shareParam.img != null) {
			long time1 = System.currentTimeMillis();
			local = saveBitmapToLocal(shareParam.img);
			long time2 = System.currentTimeMillis();
			SwitchLogger.i("parker", "time = " + (time2 - time1));
			// The Bitmap is cleared before the ShareParam goes into the Intent extras, so the
			// activity gets the image only through the file path.
			shareParam.img = null;

		}
		
		Intent intent = new Intent(_context, SinaShareTransparentActivity.class);
		intent.putExtra("share_params_key", shareParam);
		intent.putExtra("share_type_key", _type);
		intent.putExtra("share_params_img_local_path", local);
		
		_context.startActivity(intent);
	}
	
	/**
	 * Returns "" when storage is not ready or the write fails. Each call writes a new file named
	 * by a random UUID, with no extension, under the share cache directory. Nothing here deletes
	 * these files.
	 */
	private String saveBitmapToLocal(Bitmap img) {
		String local = "";		
		if (this.isSDReady()) {
			//分享产生的图片缓存到分享目录下
			File shareCacheDir = StorageUtils.getOwnCacheDirectory(_context, "data/" + _context.getPackageName() + "/share");						
			//取一个随机文件名
			File file = new File(shareCacheDir.getAbsolutePath(), String.valueOf(UUID.randomUUID()));
			local = file.getAbsolutePath();	
			boolean saveResult = BitmapUtil.saveBitmapToFile(img, local);
			if (saveResult == false) {
				local = "";
			}
		}
		return local;
	}

	/**
	 * The title must be non-null, because its length is read without a check. Type "1" sends text
	 * only. Otherwise the image source is chosen in this order: an attached Bitmap, then a
	 * download of the image URL, then the bundled share icon.
	 */
	private void prepareShareToWx(boolean toCircle, final ShareParam shareParam){
		SwitchLogger.d(LOG_TAG, "shareToWx，type:" + _type);
		
		if (postType == 2 && !TextUtils.isEmpty(shareParam.topicName)) {
			shareParam.title = "快来加入「" + _shareParam.topicName + "」圈子，这是" + "个女性聚集聊悄悄话的圈子哦，一起私密畅聊吧~";
		}
		else {
			shareParam.title = shareParam.title;
		}
		// 截断过长的标题和内容
		if(shareParam.title.length() > 50){
			// A 60-character title becomes its first 50 characters plus "...", which is 53 in
			// total. Content is cut to 150 characters with no marker.
			shareParam.title = shareParam.title.substring(0, 50) + "...";
		}
		if(shareParam.content != null && shareParam.content.length() > 150){
			shareParam.content = shareParam.content.substring(0, 150);
		}
		
		if(toCircle){
			// This runs after truncation, so a timeline share with postType 6 can carry a title of
			// up to 150 characters.
			if(postType == 6){
				shareParam.title = shareParam.content;
			}
		}
		
		// Mode 0 is a private preferences file. commit writes synchronously, so the type is stored
		// before the share call starts.
		SharedPreferences.Editor editor = _context.getSharedPreferences(_context.getPackageName() + "_share", 0).edit();
		editor.putString("current_type", _type);
		editor.commit();

		if (_type.equals("1")) {
			// The text-only variant passes only the content, with no title, URL or thumbnail.
			WxShareParam wxShareParam = new WxShareParam("YOUR_WX_APP_ID", null, shareParam.content, null, null, toCircle);
			shareToWx(wxShareParam, 0);			
		}
		else if (shareParam.getImg() != null) {
			SwitchLogger.d(LOG_TAG, "with img,wx share img:" + shareParam.getImg()
					+ ",content:" + shareParam.getContent() + ",utl:" + shareParam.targetUrl
					+ ",title:" + shareParam.getTitle());
			// The thumbnail is downscaled to 120 by 120 before it is passed on.
			shareParam.img = BitmapUtil.compressBitmapByResolution(shareParam.img, 120, 120);
			WxShareParam wxShareParam = new WxShareParam("YOUR_WX_APP_ID", shareParam.title, shareParam.content, shareParam.targetUrl, shareParam.img, toCircle);
			shareToWx(wxShareParam, 1);	
		}
		else if (shareParam.getImgUrl() != null) {
			SwitchLogger.d(LOG_TAG, "wx share img" + shareParam.getImgUrl());
						
			// The image is read through the small-post-image web cache. A download failure shows a
			// tip. A missing cached file only logs a stack trace, so no share happens and the user
			// is not told.
			WebCache webCache = WebCacheCfg.getInstance().getWebCache(_context, "type_cache_post_small_img");
			webCache.get(shareParam.getImgUrl(), new WebCache.GetCallback() {
				
				@Override
				public void onProgress(String url, int progress,
						Object targetView) {
				}
				
				@Override
				public void onFail(String url, int reason, Object targetView) {
					Tip.show(_context, "分享失败，请重试！");	
				}
				
				@Override
				public void onDone(String url, File destFile, Object targetView) {
					try {
						Bitmap bitmap  = BitmapFactory.decodeStream(new FileInputStream(destFile));
						shareParam.img = BitmapUtil.compressBitmapByResolution(bitmap, 120, 120);
						WxShareParam wxShareParam = new WxShareParam("YOUR_WX_APP_ID", shareParam.title, shareParam.content, shareParam.targetUrl, shareParam.img, toCircle);
						SwitchLogger.d(LOG_TAG, "wx share img:" + shareParam.getImg()
								+ ",content:" + shareParam.getContent() + ",utl:" + shareParam.targetUrl
								+ ",title:" + shareParam.getTitle());
						shareToWx(wxShareParam, 1);	
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}, null, false);
		}
		else {
			// Fallback when there is neither a Bitmap nor an image URL.
			shareParam.setImg(BitmapFactory.decodeResource(_context.getResources(), R.drawable.share_icon));
			WxShareParam wxShareParam = new WxShareParam("YOUR_WX_APP_ID", shareParam.title, shareParam.content, shareParam.targetUrl, shareParam.img, toCircle);
			shareToWx(wxShareParam, 1);	
		}
	}
	
	private void shareToWx(WxShareParam param, int type) {	
		SwitchLogger.e(LOG_TAG, "content:" + param.getDesc() + ",tocircle:" + param.isToCircle());
		
		// 0 分享纯文本，1 分享图文
		switch(type){
		// Type values other than 0 and 1 send nothing.
		case 0:
			PlatformTencent.shareTextToWx(_context, param);
			break;
			
		case 1:
			PlatformTencent.shareToWx(_context, param);
			break;
		}
	}
	
	/**
	 * Builds a fresh PlatformTencent from the factory (platform id 1), which hides the field of
	 * the same name. The context must be an Activity because of the cast. Completion goes to
	 * ShareListener(2), which grants coins.
	 */
	private void shareToQq(final ShareParam shareParam) {
		TencentCfg cfg = PlatformCfg.getTencentCfg();		
		PlatformTencent _platformTencent = (PlatformTencent) PlatformFacotry.createPlatform(_context, 1, cfg);
		
		if (postType == 2 && !TextUtils.isEmpty(shareParam.topicName)) {
			shareParam.title = "快来加入「" + _shareParam.topicName + "」圈子，这是" + "个女性聚集聊悄悄话的圈子哦，一起私密畅聊吧~";
		}
		else {
			shareParam.title = shareParam.title;
		}
		SwitchLogger.d(LOG_TAG, "qq share targetrul:" + shareParam.getTargetUrl());
		TencentShareToQqParam qqParam = new TencentShareToQqParam(shareParam.targetUrl, shareParam.title, shareParam.imgUrl);
		
		qqParam.setSummary(shareParam.getContent());
		_platformTencent.shareToQq((Activity) _context, qqParam, new ShareListener(2));
	}

	/**
	 * Without an image URL, this fetches general backend share info only to borrow its image URL,
	 * sets it on the same object, and calls itself again. A second fetch happens only if the URL
	 * comes back empty rather than null. The field _platformTencent from the constructor must be
	 * non-null here.
	 */
	private void shareToQzone(ShareParam shareParam) {
		if (shareParam.imgUrl == null || shareParam.imgUrl.equals("")) {
			getShareInfo(_context, false, false, new GetInfoCallback() {
				
				@Override
				public void getSucc(ShareParam sp) {
					if(sp.getImgUrl() != null){
						shareParam.setImgUrl(sp.getImgUrl());
						shareToQzone(shareParam);
					}
					else {
						Tip.show(_context, "分享参数错误，请重试！");
					}
				}
				
				@Override
				public void getFail() {
					Tip.show(_context, "分享参数错误，请重试！");
				}
			}, _type);
			return;
		}
		SwitchLogger.d(LOG_TAG, "share to qzone ,data:" + shareParam);
		TencentSendStoryParam sendStoryParam;
		// These are the same two origins that initReportType maps to report types. For them, the
		// title is used unchanged.
		if(from.equals("v190_heart") || from.equals("v220_faxing")){
			sendStoryParam = new TencentSendStoryParam(shareParam.getTitle(), shareParam.imgUrl, shareParam.targetUrl);
		}
		else {
			if(postType == 2 && !TextUtils.isEmpty(shareParam.topicName)){
				shareParam.title = "快来加入「" + _shareParam.topicName + "」圈子，这是" + "个女性聚集聊悄悄话的圈子哦，一起私密畅聊吧~";}		
			else{
				shareParam.title = shareParam.title;
			}
			// 标题为空时用空格占位
			if(TextUtils.isEmpty(shareParam.title)){
				// An empty title is replaced by a single space before the story parameters are
				// built.
				shareParam.title = " ";
			}
			sendStoryParam = new TencentSendStoryParam(shareParam.title, shareParam.imgUrl, shareParam.targetUrl);
		}
		
		// For example, 300 characters of content are cut to the first 250. The story object was
		// created earlier, so only the summary set below sees the cut.
		if(shareParam.getContent() != null && shareParam.getContent().length() > 250){
			SwitchLogger.d(LOG_TAG, "share to qzone , content too long,cut it------------");
			shareParam.setContent(shareParam.getContent().substring(0, 250));
		}		
		sendStoryParam.setSummary(shareParam.getContent());
		// The comment reuses the title, which for non-special origins is the rewritten or
		// placeholder one.
		sendStoryParam.setComment(shareParam.getTitle());
		sendStoryParam.setPlayUrl(shareParam.getTargetUrl());
		_platformTencent.sendStory((Activity) _context, sendStoryParam, new ShareListener(4));	
	}
	
	/**
	 * Does nothing when the URL is empty. The size-1 variant of the QR image is first loaded
	 * through BitmapLoader so that a cache file exists. A worker thread then copies that file, and
	 * the Handler turns what codes 0, 1 and 2 into toasts.
	 */
	@SuppressLint("HandlerLeak")
	private void onDownloadToAlbum(String topicQRCodeImgUrl) {
		if(!TextUtils.isEmpty(topicQRCodeImgUrl)){
			if(!this.isSDReady()){
				Toast.makeText(_context, "SD卡不存在，请插入SD后再下载",
						Toast.LENGTH_SHORT).show();
			}
			else{
				// Created on the calling thread, which must have a Looper. Message 0 carries the
				// album path in obj, 1 means the cached file is missing, and 2 means the copy
				// failed.
				Handler mHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (_context == null) {
							return;
						}

						switch (msg.what) {
						case 0:
							String albumPath = (String)msg.obj;							
							Toast.makeText(_context, "已下载到" + albumPath, Toast.LENGTH_SHORT).show();
							break;

						case 1:
							Toast.makeText(_context, "网络不给力，快检查下你的网络吧",
									Toast.LENGTH_SHORT).show();
							break;
							
						case 2:
							Toast.makeText(_context, "下载失败，请检查SD卡再下载",
									Toast.LENGTH_SHORT).show();
							break;

						default:
							break;
						}
						super.handleMessage(msg);
					}
				};
				
				String url = GmqUrlUtil.getSizeUrl(topicQRCodeImgUrl, 1);
				BitmapLoader.preExecute(url, new BitmapLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The copy runs off the calling thread. It gets the same sized URL that
						// was loaded, so the cache lookup finds the file just stored.
						new Thread(new DownloadToAlbumTask(url, mHandler)).start();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (_context != null) {
							Toast.makeText(_context, "网络不给力，快检查下你的网络吧",
									Toast.LENGTH_SHORT).show();
						}
						
					}
				});
			}
		}
	}
	
	/**
	 * Copies the cached QR image to "<topicName>.png" in the album cache directory, 1 KB at a
	 * time. Opening the output stream truncates any earlier file of that name. If the directory is
	 * unusable or there is no topic name, nothing is copied and no message is sent, so the user
	 * sees no toast.
	 */
	private class DownloadToAlbumTask implements Runnable {
		String topicQRCodeImgUrl;
		Handler handler;
		
		public DownloadToAlbumTask(String topicQRCodeImgUrl, Handler handler){
			this.topicQRCodeImgUrl = topicQRCodeImgUrl;
			this.handler = handler;
		}
		
		public void run(){
			File qrCodeImgFile = BitmapLoader.getCacheImageFile(topicQRCodeImgUrl);
			
			if(qrCodeImgFile == null){
				handler.obtainMessage(1).sendToTarget();
			}
			else{	
				File albumDir = StorageUtils.getOwnCacheDirectory(_context, "data/" + _context.getPackageName() + "/album");									 
			
				File saveQRCodeImgFile = null;			
				if(albumDir != null && albumDir.exists() && albumDir.isDirectory()){
					if(_shareParam != null && !TextUtils.isEmpty(_shareParam.topicName)){
						saveQRCodeImgFile = new File(albumDir, _shareParam.topicName + ".png");
					}
				}
				if(qrCodeImgFile != null && saveQRCodeImgFile != null){
					try {
						FileInputStream inputStream = new FileInputStream(qrCodeImgFile);
						FileOutputStream outputStream = new FileOutputStream(saveQRCodeImgFile);
						byte[] buffer = new byte[1024];
						int length;
						while((length = inputStream.read(buffer)) != -1){
							outputStream.write(buffer, 0, length);
						}
						outputStream.flush();
						inputStream.close();
						outputStream.close();
						
						// The message carries the directory path, not the full file path, and the
						// toast shows that.
						handler.obtainMessage(0, albumDir.getAbsolutePath()).sendToTarget();
					} catch (FileNotFoundException e) {
						handler.obtainMessage(2).sendToTarget();
						e.printStackTrace();
					} catch (IOException e) {
						handler.obtainMessage(2).sendToTarget();
						e.printStackTrace();
					}	
				}
			}
		}
	}
	
	/**
	 * Both methods run on the thread that created getShareInfo's Handler.
	 */
	public interface GetInfoCallback{
		void getSucc(ShareParam shareParam);
		void getFail();
	}
	
	/**
	 * The Handler is built on the caller's thread, so results come back there; the caller must
	 * have a Looper. For WeChat with type "1", the title and content are drawn independently from
	 * wx_desc and may match or differ. For WeChat with any other type, no field is set. Otherwise
	 * each field is drawn at random from its backend array: three titles give nextInt(3), an index
	 * from 0 to 2.
	 */
	public static void getShareInfo(Context context, final boolean isWX, boolean isWXCircle, final GetInfoCallback callBack, final String type) {	
		Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					callBack.getSucc((ShareParam)msg.obj);
				}
				else {
					callBack.getFail();
				}
			}
		};
		
		BackendCfgCenter bcc = BackendCfgCenter.getInstance(context);
		bcc.get(1, new BackendCfgCenter.Callback() {
			
			@Override
			public void onSucc(int cfgType, IBackendCfg iBackendCfg) {
				SwitchLogger.d("ShareTo", "get cfg info succ" + iBackendCfg);
				BackendCfgMix bcm = (BackendCfgMix)iBackendCfg;
				BackendCfgMix.Feed feed = bcm.getFeed();
				ShareParam shareParam = new ShareParam();
				Random rd = new Random();
				if (isWX) {
					if (type.equals("1")) {
						shareParam.title =  feed.wx_desc[rd.nextInt(feed.wx_desc.length)];
						shareParam.setContent(feed.wx_desc[rd.nextInt(feed.wx_desc.length)]);					
					}					
				}
				else {
					shareParam.title = feed.title[rd.nextInt(feed.title.length)];
					shareParam.setContent(feed.desc[rd.nextInt(feed.desc.length)]);
					shareParam.setImgUrl(feed.imgs[rd.nextInt(feed.imgs.length)]);
					shareParam.setTargetUrl(feed.downloadUrl);
				}
				
				SwitchLogger.d("ShareTo", "get cfg info succ url:" + shareParam.imgUrl);
				Message msg = mHandler.obtainMessage(); 
				msg.what = 0;
				msg.obj = shareParam;
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFail(int cfgType) {
				// Any failure of the config fetch becomes what 1, which calls getFail.
				mHandler.sendEmptyMessage(1);
			}
		});
	}

	
	/**
	 * onShareSucc fires right away, before the server answers. The worker thread posts auth, pauth
	 * and the share type to the coin endpoint. A null response sends no message, so nothing is
	 * shown.
	 */
	public static void addCoin(final Context context, final String type) {
		if(shareCallback != null){
			shareCallback.onShareSucc();
		}
		
		Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					SwitchLogger.d("ShareTo", "add coin call back,msg.arg1:" + msg.arg1);
					analyseCoinResponse((String)msg.obj, context);
					break;

				default:
					break;
				}				
				
				super.handleMessage(msg);
			}
		};
		
		new Thread () {
			public void run () {
				Map<String, String> map = new HashMap<String, String>();
				AccountSystem accountSystem = AccountSystem.instance(context.getApplicationContext());
				Account account = accountSystem.getAccount();
				map.put("auth", account.getAuth());
				map.put("pauth", account.getPauth());
				map.put("type", type);
				String responseMsg = GmqHttpUtil.post(context, "/mobi/v2/coin/get_feed_coin.json", map);
						
				if (responseMsg != null) {
					SwitchLogger.d("ShareTo", "responseMsg" + responseMsg);
					Message msg = mHandler.obtainMessage(); 
					msg.what = 0;
					msg.obj = responseMsg;
					mHandler.sendMessage(msg);
				}
				
			}
		}.start();	
		
	}
	
	/**
	 * The JSON is parsed only if the text contains "ret". ret 0 counts an event, reads data.coin
	 * and shows a tip: with the amount when coin is above 0, and without it otherwise. ret 17
	 * shows the not-logged-in tip. Any other ret, or a JSON error, returns 0.
	 */
	private static int analyseCoinResponse(String response, Context context) {

		if (response.contains("ret")) {
			JSONObject json;
			try {
				json = new JSONObject(response);
				if (json.getInt("ret") == 0) {
					MtaNewCfg.count(context, "v310_write_all", "share");
					int coin = json.getJSONObject("data").getInt("coin");
					if (coin > 0) {						
						Tip.show(context, "分享成功啦~奖励" + coin + "积分");						
					} else {
						Tip.show(context, "分享成功啦~");
					}
					return coin;
				} else if (json.getInt("ret") == 17) {
					Tip.show(context, "未登录无法增加积分");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Cancel only logs. Completion grants coins for this instance's type, and error notifies the
	 * static callback's onShareFail.
	 */
	private class ShareListener implements IPlatformListener {		
		private int sharePlatform = 0;
		
		public ShareListener(int platform) {
			sharePlatform = platform;
		}

		@Override
		public void onCancel() {
			switch (sharePlatform) {
			case 2:
				SwitchLogger.d(LOG_TAG, "libShareToQq cancel");
				break;

			case 4:
				SwitchLogger.d(LOG_TAG, "libSendStory cancel");
				break;
				
			case 3:
				SwitchLogger.d(LOG_TAG, "_platformSina.share text and url onCancel");
				break;
			}
		}

		@Override
		public void onComplete(JSONObject response) {
			switch (sharePlatform) {
			case 2:
				SwitchLogger.d(LOG_TAG, "libShareToQq succ");
				break;

			case 4:
				SwitchLogger.d(LOG_TAG, "libSendStory succ");
				break;
				
			case 3:
				SwitchLogger.d(LOG_TAG, "_platformSina.share text and url onComplete");
				break;
			}
			
			// ShareTo.this._type reaches the outer instance, so the coin request uses the type
			// this share was created with.
			addCoin(_context, ShareTo.this._type);
		}

		@Override
		public void onError() {
			switch (sharePlatform) {
			case 2:
				SwitchLogger.e(LOG_TAG, "libShareToQq error!!!");
				break;

			case 4:
				SwitchLogger.e(LOG_TAG, "libSendStory error");
				break;
				
			case 3:
				SwitchLogger.e(LOG_TAG, "_platformSina.share text and url onError");
				break;
			}
			if(shareCallback != null){
				shareCallback.onShareFail();
			}
		}
	}	
	
	/**
	 * Must be set before startToShare(6) or a Sina topic share; left empty, neither path uses a QR
	 * code.
	 */
	public void setTopicQRCodeImgUrl(String topicQRCodeImgUrl){
		_topicQRCodeImgUrl = topicQRCodeImgUrl;
	}
	
	/**
	 * Read only on the Sina path, where it decides whether the QR-code image replaces the share
	 * image.
	 */
	public void setIsShareTopic(boolean isShareTopic){
		_isShareTopic = isShareTopic;
	}
	
	/**
	 * Writes the static field, so the new callback applies to every instance.
	 */
	public void setShareCallback(ShareCallback shareCallback){
		ShareTo.shareCallback = shareCallback;
	}
	
	/**
	 * All three must hold: storage mounted, write permission granted, and more than 100 KB free,
	 * since getSDFreeSize returns kilobytes.
	 */
	private boolean isSDReady(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) 
				&& hasExternalStoragePermission(_context)
				&& getSDFreeSize() > 100;
	}
	
	private boolean hasExternalStoragePermission(Context context) {
		int perm = context
				.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
		// 0 is PackageManager.PERMISSION_GRANTED.
		return perm == 0;
	}
	
	private long getSDFreeSize(){
		long sdFreeSize = 0;
		
		File path = Environment.getExternalStorageDirectory();
		if(path != null && path.isDirectory()){
			StatFs sf = new StatFs(path.getPath());
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			// With 4096-byte blocks and 50 free blocks, the product is 204800 bytes, which gives
			// 200 KB. The multiplication is done in long before the division by 1024.
			sdFreeSize = freeBlocks*blockSize/1024;
		}
		
		return sdFreeSize;
	}

	/**
	 * Maps "v190_heart" to "2005" and "v220_faxing" to "2006". Any other origin leaves the type
	 * null, so no report is sent.
	 */
	private void initReportType() {
		if ("v190_heart".equals(from)) {
			reportType = "2005";
		}
		else if ("v220_faxing".equals(from)) {
			reportType = "2006";
		}
	}
	
	public static void report(Context context,String type,String id) {
		//未设置上报的类型和类型id，不作上报
		if (type == null || id == null) {
			return;
		}
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("type", type);
		parameters.put("id", id);
		// A GET with type and id. The helper is given a null listener, so the response is not used
		// here.
		new HttpRequestHelper(context, null).startGetting("/mobi/v6/share/report_center.json", parameters);
	}
	
}

/*
 * Runs one share to Sina Weibo from an invisible screen and closes itself when that share ends.
 * onCreate sets up the Sina platform object first, then reads the share parameters from the
 * launching intent and picks one of three paths: text only, text plus a downloaded image, or text
 * plus image plus webpage card. The image loads run asynchronously and call back into the share
 * methods. Each result from the platform goes to ShareToSinaPlatform, which finishes the activity
 * and deletes the local image file. onResume closes the screen the second time it runs.
 */
package com.obrabex.apps.guimiquan.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.PlatformCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.ShareHelper;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.sina.PlatformSina;
import com.obrabex.libs.platform.sina.SinaCfg;
import com.obrabex.libs.platform.sina.SinaWebpageShareParams;

import java.io.File;

import org.json.JSONObject;

//透明活动，用于接收新浪分享的回调
public class SinaShareTransparentActivity extends Activity implements IWeiboHandler.Response {
	
	/**
	 * Tag for every SwitchLogger call in this activity.
	 */
	private final String LOG_TAG 				= "SinaShareTransparentActivity";
	private PlatformSina _platformSina 			= null;
	private ShareParam shareParam 		    	= null;
	private String _shareType           		= null;
	private String _imgLocalPath		        = "";
	/**
	 * Makes onResume skip only its first call, the one made as the activity starts.
	 */
	private boolean _firstTimeOnResume      	= true;
	//默认分享类型为图文分享
	private int _shareToPlatformType			= 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// initSinaPlatform must run before initIntent, because initIntent calls shareToSina, which
		// finishes at once if _platformSina is still null.
		super.onCreate(savedInstanceState);
		//注册新浪sdk
		initSinaPlatform();
		initIntent();
		//onNewIntent不会被回调
		if (savedInstanceState != null && _platformSina != null) {
			// A non-null bundle means the activity was recreated, so the pending Weibo result is
			// read from the original launch intent instead.
			_platformSina.onShareResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//如果第一次onResume,则不做任何操作
		if (_firstTimeOnResume) {
			_firstTimeOnResume = false;
		} else {
			// Any later resume, after the activity was paused and shown again, closes the screen
			// even when no callback has arrived.
			finish();
		}
	}
	
	//初始化数据
	private void initIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		// share_params_key is the only required extra. A missing type falls back to 3, and a
		// missing local path leaves _imgLocalPath null, which deteleImgLocalFile treats as nothing
		// to delete.
		if (!intent.hasExtra("share_params_key")) {
			finish();
			return;
		}
		shareParam = intent.getParcelableExtra("share_params_key");
		_shareType = intent.getStringExtra("share_type_key");
		//分享到新浪的类型: 纯文本分享，文字+图片分享，图文分享
		_shareToPlatformType = intent.getIntExtra("share_to_platform_type_key", 3);
		_imgLocalPath = intent.getStringExtra("share_params_img_local_path");
		
		if (shareParam == null) {
			finish();
		} else {
			shareToSina();
		}
	}
	
	//新浪微博关联
	private void initSinaPlatform() {
		SinaCfg sinaCfg = PlatformCfg.getSinaCfg();
		_platformSina = (PlatformSina) PlatformFacotry.createPlatform(this,
				2, sinaCfg);
	}
	//仅当sdk被写在当前Activity中时才能被回调
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (_platformSina != null) {
			_platformSina.onShareResponse(intent, this);
		}
	}
	
	// 分享到新浪
	private void shareToSina() {
		if (_platformSina == null) {
			finish();
			return;
		}
		String msg = shareParam.title;
		String topicTitle = shareParam.getTopicName();
		
		if (!TextUtils.isEmpty(topicTitle)) {
			// The topic is wrapped in # marks and put first. For example, topic "abc" and title
			// "hi" give "#abc# hi".
			msg = "#" + topicTitle + "# " + msg;
		}
		
		//超过100个字时截断
		if (msg != null && msg.length() > 100) {
			// The length check runs after the topic is added, so the prefix counts toward the
			// limit. A 130-character message keeps its first 100 characters plus " ...", which
			// gives 104.
			msg = msg.substring(0, 100) + " ...";
		}
		
		//根据分享的类型进行下一步
		switch (_shareToPlatformType) {
		//纯文本分享
		case 1:
			shareText(msg);
			break;
		//文字+图片分享
		case 2:
			shareTextAndImg(msg);
			break;
		//文字+图片+链接
		case 3:
			shareTextImgWebpage(msg);
			break;
		// Any type other than 1 to 3 starts no share and does not finish the activity here.
		default:
			break;
		}
	}

	//纯文本分享
	private void shareText (String msg) {
		_platformSina.share(msg, new ShareToSinaPlatform());
	}
	
	//文本+图片
	private void shareTextAndImg(final String msg) {
		//需要先下载图片
		String imageUrl = shareParam.getImgUrl();

		if (TextUtils.isEmpty(imageUrl)) {
			// With no image URL in the params, the default image path from the string-array
			// resource is appended to the CDN base.
			imageUrl = ServerCfg.CDN + ShareHelper.getFeedFromArray(this,
					R.array.share_default_img_url);
		}
		
		GmsUtil.getShareImg(SinaShareTransparentActivity.this, imageUrl, new GmsUtil.GetBitmapCallback() {
			
			@Override
			public void onsucc(Bitmap bmp) {
				// The download may end after the activity has started finishing, and in that case
				// the share is skipped.
				if (!isFinishing()) {
					_platformSina.share(msg, bmp, new ShareToSinaPlatform());
				}
			}
			
			@Override
			public void onFail() {
				// If the image cannot be fetched, the screen closes without sharing anything.
				SinaShareTransparentActivity.this.finish();
			}
		});

	}
	
	/**
	 * Needs two bitmaps. The local file at _imgLocalPath becomes the webpage thumbnail, with the
	 * default CDN image when it cannot be loaded, and imgUrl is then loaded in shareAllToSina as
	 * the main picture. description, title and defMsg are passed as empty strings.
	 */
	private void shareTextImgWebpage(final String msg) {
		final String actionUrl = shareParam.getTargetUrl();
		final String description = "";
		String tempImgUrl = shareParam.getImgUrl();
		if (TextUtils.isEmpty(tempImgUrl)) {
			tempImgUrl = ServerCfg.CDN + ShareHelper.getFeedFromArray(this,
					R.array.share_default_img_url);
		}
		final String imgUrl = tempImgUrl;
		final String title = "";
		final String defMsg = "";	//默认值
		
		SwitchLogger.d(LOG_TAG, LOG_TAG + " description=" +"" + ",_shareType=" + _shareType
				+ ",imgUrl=" + imgUrl + ",targetUrl=" + actionUrl + ","
				+ "title=" + "" + ",topicName=" + shareParam.getTopicName()
				+ ",img=" + shareParam.getImg() + ",content=" + msg);
		
		//网页分享的图片不一定为缩略图，可能为裁剪后的图
		BitmapLoader.executeLocal(_imgLocalPath, new BitmapLoadingListener() {
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				shareWithNoImage(msg, description, title, defMsg, actionUrl, imgUrl);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				if(loadedImage == null) {
					shareWithNoImage(msg, description, title, defMsg, actionUrl, imgUrl);
				} else {
					SinaWebpageShareParams sinaWebpageShareParams =  new SinaWebpageShareParams(loadedImage, title, description, actionUrl, defMsg);
					shareAllToSina(sinaWebpageShareParams, imgUrl, msg);
					// Runs right after shareAllToSina has only started its asynchronous load, and
					// passes the launch intent to the platform's response handling.
					_platformSina.onShareResponse(getIntent(), SinaShareTransparentActivity.this);
				}
				
			}
			
		});

	}
	
	//当分享图片不存在时获取默认图片
	private void shareWithNoImage(final String msg, final String description, final String title, final String defMsg , final String actionUrl, final String imgUrl) {
		// The thumbnail always comes from the default CDN image here, while imgUrl is still passed
		// through for the main picture.
		String defImg = ServerCfg.CDN
				+ ShareHelper.getFeedFromArray(this, R.array.share_default_img_url);
		
		GmsUtil.getShareImg(SinaShareTransparentActivity.this, defImg, new GmsUtil.GetBitmapCallback() {
			
			@Override
			public void onsucc(Bitmap bmp) {
				SinaWebpageShareParams sinaWebpageShareParams =  new SinaWebpageShareParams(bmp, title, description, actionUrl, defMsg);
				shareAllToSina(sinaWebpageShareParams, imgUrl, msg);
				_platformSina.onShareResponse(getIntent(), SinaShareTransparentActivity.this);
			}
			
			@Override
			public void onFail() {
				SinaShareTransparentActivity.this.finish();
			}
		});
		
	}
	
	private void shareAllToSina(final SinaWebpageShareParams sinaWebpageShareParams, String detailImg, final String content) {
		// detailImg (a web address: the param's picture or the default one on the CDN) is loaded as
		// the share's main image, while the webpage params already carry the thumbnail bitmap. If
		// this load fails, the activity closes without sharing.
		BitmapLoader.executeWithPrefix(detailImg, new BitmapLoadingListener() {
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				finish();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				
				if (!isFinishing()) {
					_platformSina.share(content, loadedImage, sinaWebpageShareParams, new ShareToSinaPlatform());
				}
			}
		});
	}
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Hands the Weibo SDK response to PlatformSina, which handles it with its own listener
		// logic.
		if (_platformSina != null) {
			_platformSina.onResponse(baseResp);
		}
	}

	//删除分享的本地图片文件
	public void deteleImgLocalFile() {
		if (TextUtils.isEmpty(_imgLocalPath)) {
			return;
		}
		File file = new File(_imgLocalPath);
		// Deletes only a regular file, so a path that does not exist or points to a directory is
		// left alone.
		if (file != null && file.isFile()) {
			file.delete();
		}
	}

	//分享到新浪微博
	private class ShareToSinaPlatform implements IPlatformListener {
		/**
		 * Every outcome finishes the activity and then removes the local image, so the file is
		 * gone after cancel, success or error alike.
		 */
		@Override
		public void onCancel() {
			SwitchLogger.i(LOG_TAG, "_platformSina  " + "text and url onCancel");
			//点击取消按钮
			SinaShareTransparentActivity.this.finish();
			deteleImgLocalFile();
		}

		@Override
		public void onComplete(JSONObject json) {
			SwitchLogger.i(LOG_TAG, "_platformSina " + "text and url onComplete");
			//加活力币
			ShareTo.addCoin(getApplicationContext(), _shareType);
			SinaShareTransparentActivity.this.finish();
			deteleImgLocalFile();
		}
		@Override
		public void onError() {
			//失败时toast
			SwitchLogger.e(LOG_TAG, "_platformSina text and url onError");
			Tip.show(SinaShareTransparentActivity.this, "分享失败了");
			SinaShareTransparentActivity.this.finish();
			deteleImgLocalFile();
		}
	}
}

package com.obrabex.apps.guimiquan.common.bitmaploader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;

/**
 * <b>异步下载图片的类</b> <br/>
 * 设置头像，图片defaultpic跟随模式
 * <ul>
 * <li>为空    -->显示默认图 （调用者设置）
 * <li>加载错误 -->显示默认图 （调用者设置）
 * </ul>
 */
public class BitmapLoader {


	/**
	 * 加载url图片到imageview
	 * 
	 * @param urlOrPath
	 *            URL或绝对路径
	 * @param imageView
	 *            pic视图容器
	 * @param cfgKey
	 *            配置标记位，如 "type_circle"
	 */
	public static void execute(String urlOrPath, ImageView imageView,
			String cfgKey) {
		execute(urlOrPath, imageView, cfgKey, null, null);
	}

	/**
	 * 加载url图片到imageview
	 * 
	 * @param urlOrPath
	 *            URL或绝对路径
	 * @param imageView
	 *            pic视图容器
	 * @param cfgKey
	 *            配置标记位，如 "type_circle_head"
	 * @param listener
	 *            加载回调接口
	 */
	public static void execute(String urlOrPath, ImageView imageView,
			String cfgKey, BitmapLoadingListener listener) {
		execute(urlOrPath, imageView, cfgKey, listener, null);
	}

	/**
	 * 加载url图片到imageview
	 * 
	 * @param urlOrPath
	 *            URL或绝对路径
	 * @param imageView
	 *            pic视图容器
	 * @param cfgKey
	 *            配置标记位，如 "type_circle_head"
	 * @param listener
	 *            加载回调接口
	 * @param progressListener
	 *            加载进度回调接口
	 */
	public static void execute(String urlOrPath, ImageView imageView,
			String cfgKey, BitmapLoadingListener listener,
			BitmapLoadingProgressListener progressListener) {
		// Empty or null input is dropped here, so the view keeps whatever the caller last set and
		// no default image is shown.
		if (TextUtils.isEmpty(urlOrPath)) {
			return;
		}
		// Relative paths get the CDN host, then may be turned into a webp URL, so the cache key
		// differs from the plain URL.
		String fullUrl = getCompatibleUrl(urlOrPath);
		// An unknown cfgKey gives null options, which leaves the choice of defaults to the image
		// loader.
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		// Loader failures are only logged, so callers get no exception and rely on the listener
		// for errors.
		try {
			ImageLoader.getInstance().displayImage(fullUrl, imageView, options,
					listener , progressListener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}
	/**
	 * 加载url图片到imageview，不支持webp格式
	 * 
	 * @param urlOrPath
	 *            URL或绝对路径
	 * @param imageView
	 *            pic视图容器
	 * @param cfgKey
	 *            配置标记位
	 * @param listener
	 *            加载回调接口
	 * @param progressListener
	 *            加载进度回调接口
	 */
	public static void executeWithoutWebp(String urlOrPath, ImageView imageView,
			String cfgKey, BitmapLoadingListener listener ,
			BitmapLoadingProgressListener progressListener) {
		if (TextUtils.isEmpty(urlOrPath)) {
			return;
		}
		// Only the host is added here; skipping the webp step keeps the URL in its original
		// format.
		String fullUrl = addHostIfNeed(urlOrPath);
		
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		try {
			ImageLoader.getInstance().displayImage(fullUrl, imageView, options,
					listener , progressListener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}
	
	/**
	 * 预加载一张图，不支持webp格式
	 * @param urlOrPath  图片路径
	 * @param size 大小
	 * @param cfgKey
	 * @param listener
	 */
	public static void preExecuteWithoutWebp(String urlOrPath, ImageSize size, String cfgKey, BitmapLoadingListener listener){
		preExecuteWithoutWebp(urlOrPath, size, cfgKey, listener, null);
	}
	/**
	 * 预加载一张图，不支持webp格式
	 * @param urlOrPath
	 * @param size
	 * @param cfgKey
	 * @param listener
	 * @param progressListener
	 */
	public static void preExecuteWithoutWebp(String urlOrPath, ImageSize size, String cfgKey, BitmapLoadingListener listener, BitmapLoadingProgressListener progressListener){
		// Unlike execute, there is no empty check here, so a null path fails in addHostIfNeed
		// before the try block.
		String fullUrl = addHostIfNeed(urlOrPath);
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		try {
			ImageLoader.getInstance().loadImage(fullUrl, size, options, listener, progressListener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}
	
	public static void preExecute(String urlOrPath){
		preExecute(urlOrPath, null);
	}
	/**
	 * 预加载一图
	 * @param urlOrPath
	 * @param listener
	 */
	public static void preExecute(String urlOrPath, BitmapLoadingListener listener){
		preExecute(urlOrPath, listener, null);
	}
	/**
	 * 预加载一图
	 * @param urlOrPath
	 * @param listener
	 * @param progressListener
	 */
	public static void preExecute(String urlOrPath, BitmapLoadingListener listener, BitmapLoadingProgressListener progressListener){
		// No options are passed, so the loader's global defaults decide caching and decoding for
		// the preload.
		String fullUrl = getCompatibleUrl(urlOrPath);
		try {
			ImageLoader.getInstance().loadImage(fullUrl, null, null, listener, progressListener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	/**
	 * 加载url图片到imageview
	 * 
	 * @param urlOrPath
	 *            URL或绝对路径
	 * @param imageView
	 *            图片容器
	 * @param defResId
	 *            默认图资源id
	 */
	public static void executeWithDefaultImgRes(String urlOrPath,
			ImageView imageView, int defResId) {

		// A null path is passed on as null, so the loader shows the default image.
		String fullUrl = urlOrPath == null ? null : getCompatibleUrl(urlOrPath);

		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getCustomDefImgResOptions(defResId);

		try {
			ImageLoader.getInstance().displayImage(fullUrl, imageView, options);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	/**
	 * 加载本地图片
	 * <p>
	 * 
	 * @param absPath
	 *            绝对路径
	 * @param imageView
	 *            老PIC视图容器
	 * @param cfgKey
	 *            配置标记位
	 */
	public static void executeLocal(String absPath, ImageView imageView,
			String cfgKey) {
		executeLocal(absPath, imageView, cfgKey, null);
	}

	/**
	 * 加载本地图片
	 * <p>
	 * 
	 * @param absPath
	 *            绝对路径
	 * @param imageView
	 *            PIC视图容器
	 * @param cfgKey
	 *            配置标记位
	 * @param listener
	 *            加载回调接口
	 */
	public static void executeLocal(String absPath, ImageView imageView,
			String cfgKey, BitmapLoadingListener listener) {
		executeLocal(absPath, imageView, cfgKey, listener, null);
	}

	/**
	 * 加载本地图片
	 * <p>
	 * 
	 * @param absPath
	 *            绝对路径
	 * @param imageView
	 *            PIC视图容器
	 * @param cfgKey
	 *            配置标记位
	 * @param listener
	 *            加载回调接口
	 * @param progressListener
	 *            加载进度回调接口
	 */
	public static void executeLocal(String absPath, ImageView imageView,
			String cfgKey, BitmapLoadingListener listener,
			BitmapLoadingProgressListener progressListener) {
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		try {
			// Wraps the absolute path in the file scheme, so no CDN host or webp rewrite is
			// applied.
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(absPath), imageView,
					options, listener, progressListener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	public static void executeLocal(String absPath, BitmapLoadingListener listener) {
		try{
			ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(absPath), listener);
		} catch(Exception e) {
			SwitchLogger.e(e);
		}
	}

	/**
	 * 加载drawable资源图片
	 * <p>
	 * 
	 * @param imgRes
	 *            图片资源id
	 * @param target
	 *            PIC视图容器
	 * @param cfgKey
	 *            配置标记位
	 */
	public static void executeDrawable(int imgRes, ImageView target,
			String cfgKey) {
		executeDrawable(imgRes, target, cfgKey, null, null);
	}

	/**
	 * 加载drawable资源图片
	 * <p>
	 * 
	 * @param imgRes
	 *            图片资源id
	 * @param target
	 *            PIC视图容器
	 * @param cfgKey
	 *            配置标记位
	 * @param listener
	 *            加载回调接口
	 * @param progressListener
	 *            加载进度回调接口
	 */
	public static void executeDrawable(int imgRes, ImageView target,
			String cfgKey, BitmapLoadingListener listener,
			BitmapLoadingProgressListener progressListener) {
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);

		try {
			// The resource id is turned into text and wrapped in the drawable scheme so the loader
			// reads it from resources.
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.DRAWABLE.wrap(imgRes + ""), target,
					options, listener, progressListener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	/**
	 * 同步加载drawable资源图片
	 * <p>
	 * 
	 * @param imgRes
	 *            图片资源id
	 * @param cfgKey
	 *            配置标记位
	 * @param inDensity
	 *            图片原始密度
	 */
	public static Bitmap loadDrawableBitmapSync(int imgRes, String cfgKey,
			int inDensity) {
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		// This changes the decoding options shared by every user of the same cfgKey, and a missing
		// key makes options null and throws here.
		options.getDecodingOptions().inDensity = inDensity;
		// Setting the target density to the screen density scales the bitmap from inDensity, for
		// example 240 to 480 doubles its size.
		options.getDecodingOptions().inTargetDensity = GmqApplication.applicationContext
				.getResources().getDisplayMetrics().densityDpi;

		Bitmap result = null;

		try {
			// Blocks the calling thread until decoding finishes; returns null on failure.
			result = ImageLoader.getInstance().loadImageSync(
					ImageDownloader.Scheme.DRAWABLE.wrap(imgRes + ""), options);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}

		return result;
	}

	/**
	 * The URI is passed as given, so it must already carry its scheme prefix.
	 */
	public static void executeLocalWithPrefix(String complexUri,
			ImageView imageView, String cfgKey) {
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		try {
			ImageLoader.getInstance().displayImage(complexUri, imageView,
					options);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	/**
	 * 
	 * @param pathOrUri
	 *            绝对路径或者网络地址
	 * @param imageView
	 *            PIC视图
	 * @param cfgKey
	 *            配置标记位
	 * @param listener
	 *            加载回调接口
	 */
	public static void executeWithoutSuffix(String pathOrUri,
			ImageView imageView, String cfgKey,
			BitmapLoadingListener listener) {
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		try {
			ImageLoader.getInstance().displayImage(pathOrUri, imageView,
					options, listener , null);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}

	}

	public static void executeWithPrefix(String complexUri,final BitmapLoadingListener listener) {
		try {
			ImageLoader.getInstance().loadImage(complexUri, listener);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	public static void executeWithPrefix(String complexUri, ImageView imageView,
			String cfgKey) {
		DisplayImageOptions options = DisplayImageCfg.getInstance()
				.getDisplayImageOptions(cfgKey);
		try {
			ImageLoader.getInstance().displayImage(complexUri, imageView,
					options , null , null);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	public static File getCacheImageFile(String Urlpath) {
		File file = null;

		try {

			String fullUrl = getCompatibleUrl(Urlpath);

			// The lookup uses the same compatible URL as execute, so it finds files cached by
			// execute but not by the without-webp methods.
			file = ImageLoader.getInstance().getDiskCache().get(fullUrl);
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
		return file;
	}

	public static Bitmap getCahceImageBitmap(String Urlpath) {
		// Returns whatever BitmapUtil gives for a null file when nothing is cached or the lookup
		// failed.
		Bitmap bitmap = BitmapUtil.getSuitableBitmap(getCacheImageFile(Urlpath));
		return bitmap;
	}

	/**
	 * 删除缓存
	 */
	public static void clearDiskCache() {
		try {
			ImageLoader.getInstance().clearDiskCache();
		} catch (Exception e) {
			SwitchLogger.e(e);
		}
	}

	/**
	 * 链接兼容包装
	 * @param urlOrPath
	 * @return
	 */
	public static String getCompatibleUrl(String urlOrPath) {
		// Order matters: the host must be added first so the webp rewrite sees a full URL.
		String fullUrl = addHostIfNeed(urlOrPath);
		
		fullUrl = QiniuUtil.toWebpUrlIfSupport(fullUrl);

		return fullUrl;
	}

	/**
	 * 相对地址添加host头
	 * @param urlOrPath
	 * @return
	 */
	public static String addHostIfNeed(String urlOrPath) {
		String fullUrl = urlOrPath;

		if (!fullUrl.startsWith("http://") && !fullUrl.startsWith("https://")) {
			if (!fullUrl.startsWith("/")) {
				// Adds the missing slash, so "a/b.jpg" becomes CDN + "/a/b.jpg".
				fullUrl = "/" + fullUrl;
			}

			fullUrl = ServerCfg.CDN + (fullUrl);
		}

		return fullUrl;
	}
	
	

}

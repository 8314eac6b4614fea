package com.obrabex.apps.guimiquan.common.bitmaploader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.util.QiniuUtil;
import com.obrabex.libs.common.util.BitmapUtil;

import java.io.File;

/**
 * 图片加载，提供适合的缓存处理策略
 * 封装 ImageLoader
 *
 */
public class NBitmapLoader {

	/**
	 * 
	 * @param imgUrl
	 * @param imgv
	 * @param aniType which DisplayOptions
	 */
	public static void execute(String imgUrl, ImageView imgv, String aniType){
		execute(imgUrl,imgv,aniType,null,null);
	}
	
	/**
	 * 
	 * @param imgUrl
	 * @param imgv
	 * @param aniType which DisplayOptions
	 */
	public static void execute(String imgUrl, ImageView imgv, String aniType,ImageLoadingListener loadingListener){
		execute(imgUrl,imgv,aniType,loadingListener,null);
	}
	
	/**
	 * 
	 * @param imgUrl
	 * @param imgv
	 * @param aniType which DisplayOptions
	 * @param loadingListener
	 * @param progressListener
	 * 
	 * 注意：progressListener 回调并非是在ui线程中执行
	 */
	public static void execute(String imgUrl, ImageView imgv, String aniType,
			ImageLoadingListener loadingListener, ImageLoadingProgressListener progressListener){
		// Remote urls are normalized here, so callers may pass server-relative paths.
		imgUrl = getCompatibleUrl(imgUrl);
		DisplayImageOptions options = DisplayImageCfg.getInstance().getDisplayImageOptions(aniType);
		ImageLoader.getInstance().displayImage(imgUrl, imgv, options, loadingListener, progressListener);
	}
	
	/**
	 * 本地文件的选择，不增加兼容性处理，即absurl格式,增加缓存机制
	 * 
	 * @param absUrl
	 * @param imgv
	 * @param aniType
	 */
	public static void executeLocal(String absUrl, ImageView imgv, String aniType){
		// Local paths skip getCompatibleUrl, since prefixing the CDN would break an absolute file
		// url.
		DisplayImageOptions options = DisplayImageCfg.getInstance().getDisplayImageOptions(aniType);
		ImageLoader.getInstance().displayImage(absUrl, imgv, options);
	}
	
	/**
	 * 本地文件的选择，不增加兼容性处理，即absurl格式,增加缓存机制
	 * 
	 * @param absUrl
	 * @param imgv
	 * @param aniType
	 */
	public static void executeLocal(String absUrl, ImageView imgv, String aniType,ImageLoadingListener loadingListener){
		DisplayImageOptions options = DisplayImageCfg.getInstance().getDisplayImageOptions(aniType);
		ImageLoader.getInstance().displayImage(absUrl, imgv, options, loadingListener, null);
	}
	
	/**
	 * 带有复用图片处理的，本地加载
	 * @param absUrl
	 * @param imgv
	 * @param imgResId
	 */
	public static void executeLocal(String absUrl, ImageView imgv, int imgResId){
		DisplayImageOptions options = DisplayImageCfg.getInstance().getCustomDefImgResOptions(imgResId);
		ImageLoader.getInstance().displayImage(absUrl, imgv, options);
	}
	
	
	/**
	 * 使用指定的默认图资源加载网络图片
	 * @param imgUrl
	 * @param imgv
	 * @param imgResId
	 */
	public static void execute(String imgUrl, ImageView imgv,int imgResId){
		imgUrl = getCompatibleUrl(imgUrl);
		DisplayImageOptions options = DisplayImageCfg.getInstance().getCustomDefImgResOptions(imgResId);
		ImageLoader.getInstance().displayImage(imgUrl, imgv, options);
	}
	
	
	/**
	 * 预加载图片，会更新缓存，以便下次显示读取快速
	 * 注意：和{@link #execute} ImageView 不能同时使用，不然图片加载错误
	 *   
	 * @param imageUrl
	 */
	public static void preExecute(String imageUrl){
		preExecute(imageUrl,null);
	}
	
	/**
	 * 预加载图片，会更新缓存，以便下次显示读取快速
	 * 注意：和{@link #execute} ImageView 不能同时使用，不然图片加载错误
	 *   
	 * @param imageUrl
	 */
	public static void preExecute(String imageUrl, ImageLoadingListener loadingListener) {
		// Uses the same normalized url as execute, so the cached entry matches a later display
		// call.
		imageUrl = getCompatibleUrl(imageUrl);
		ImageLoader.getInstance().loadImage(imageUrl,loadingListener);
	}
	
	
	
	/**
	 * 获取硬盘中缓存图片对应的文件，若不存在返回 null
	 * @param imageUrl
	 * @return
	 */
	public static File getCacheImageFile(String imageUrl){
		// The cache key is the normalized url, so lookups must go through getCompatibleUrl just as
		// loads do.
		return ImageLoader.getInstance().getDiskCache().get(getCompatibleUrl(imageUrl));
	}
	
	/**
	 * 获取硬盘中缓存图片的bitmap
	 * 谨慎使用
	 *
	 */
	public static Bitmap getCahceImageBitmap(String imageUrl){
		// The file may be null when nothing is cached; what then reaches BitmapUtil is up to that
		// method.
		return BitmapUtil.getSuitableBitmap(getCacheImageFile(imageUrl));
	}
	
	/**
	 * 关联正在加载的imageview ,中止正在加载的Task
	 * @param imgv
	 */
	public static void cancelDisplayTask(ImageView imgv){
		ImageLoader.getInstance().cancelDisplayTask(imgv);
	}
	
	/**
	 * 中止正在加载任务
	 *
	 */
	public static void pauseAllDisplyTask(){
		ImageLoader.getInstance().pause();
	}
	
	/**
	 * 恢复所有中止的加载任务
	 */
	public static void resumeAllDisplayTask(){
		ImageLoader.getInstance().resume();
	}
	
	/**
	 * 清空硬盘缓存
	 * 不可在UI线程调用
	 */
	public static void clearDiskCache(){
		ImageLoader.getInstance().clearDiskCache();
	}
	
	
	/**
	 * 清空内存缓存
	 */
	public static void clearMemoryCache(){
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	
	private static String getCompatibleUrl(String imgUrl) {
		if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
			if (!imgUrl.startsWith("/")) {
				imgUrl = "/" + imgUrl;
			}
			imgUrl = ServerCfg.CDN + imgUrl;
		}
		return QiniuUtil.toWebpUrlIfSupport(imgUrl);
	}
}

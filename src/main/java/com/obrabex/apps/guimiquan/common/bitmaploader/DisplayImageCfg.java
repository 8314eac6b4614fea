/*
 * Builds a fixed table of image-loader display options keyed by strings such as
 * "type_circle_head", which BitmapLoader looks up by cfgKey. The first getInstance call creates
 * the single instance and runs init, which fills the static map once. Later lookups hand back
 * those same option objects. Entries differ in placeholders, caching, EXIF handling and the
 * displayer that draws the finished bitmap.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.displayer.CircleFadeInBitmapDisplayer;
import com.obrabex.apps.guimiquan.common.bitmaploader.displayer.FadeInBitmapDisplayer;
import com.obrabex.apps.guimiquan.common.bitmaploader.displayer.RectFadeInBitmapDisplayer;
import com.obrabex.apps.guimiquan.common.bitmaploader.displayer.RoundedFadeInBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示配置 <br/>
 * <b>说明：</b><br/>
 * 存储各个类型的<br/>
 */
public class DisplayImageCfg {

	private DisplayImageCfg() {

	}

	private static DisplayImageCfg _instance;

	/**
	 * Static and written only by init, so it stays null until getInstance has run once and is not
	 * changed afterwards.
	 */
	private static Map<String, DisplayImageOptions> _optionsMap;

	/**
	 * Creation and init happen only on the call that finds _instance null; the method has no
	 * synchronization.
	 */
	public static DisplayImageCfg getInstance() {
		if (_instance == null) {
			_instance = new DisplayImageCfg();
			_instance.init();
		}

		return _instance;
	}

	/**
	 * Returns the stored object for cfgKey, or null for a key init did not register. Every caller
	 * gets the same object, so a change to it, such as to its decoding options, carries over to
	 * later loads with that key.
	 */
	public DisplayImageOptions getDisplayImageOptions(String cfgKey) {
		return _optionsMap.get(cfgKey);
	}

	/**
	 * Registers fifteen keys, each built once here. A new style needs a builder method and a put
	 * under a new key.
	 */
	private void init() {
		_optionsMap = new HashMap<String, DisplayImageOptions>();
		_optionsMap.put("type_circle_head",
				getCircleHeadOptions());
		_optionsMap.put("type_circle", getCircleOptions());
		_optionsMap.put("type_round_8", getRound8Options());
		_optionsMap.put("type_rect", getRectOptions());
		_optionsMap.put("type_no_default_image",
				getNoDefaultImageOptions());
		_optionsMap.put("type_no_anim", getNoAnimImageOptions());
		_optionsMap.put("type_round_16", getRound16Options());
		_optionsMap.put("type_medal", getMedalOptions());
		_optionsMap.put("type_sticker",getStickerOptions());
		_optionsMap.put("type_topic_round",getTopicRoundOptions());
		_optionsMap.put("type_cache_memory_only",getCacheMemoryOnlyOption());
		_optionsMap.put("type_none_cache",getNoneCache());
		_optionsMap.put("type_disk_only", getCacheDiskOnlyOption());
		_optionsMap.put("type_round_5",getRound5Options());
		_optionsMap.put("type_origin",getOriginImageOptions());
	}

	/**************************************** 直接返回图片Options **********************************************/
	/**
	 * 原图策略，不缩放
	 * 
	 * @return
	 */
	private DisplayImageOptions getOriginImageOptions() {
		// SimpleBitmapDisplayer shows the bitmap at once, and considerExifParams applies EXIF
		// orientation while decoding.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.NONE)
		.build();
	}
	
	/**
	 * 头像图片策略
	 * 
	 * @return
	 */
	private DisplayImageOptions getCircleHeadOptions() {
		// head_default is used while loading, for an empty URI and on failure, so the slot shows
		// it until a real image is drawn.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleFadeInBitmapDisplayer(600, true, true, false))
				.build();
	}

	/**
	 * Same circular displayer and caching as getCircleHeadOptions; only the placeholder drawable
	 * differs.
	 */
	private DisplayImageOptions getCircleOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default_rect)
				.showImageForEmptyUri(R.drawable.pic_default_rect)
				.showImageOnFail(R.drawable.pic_default_rect).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleFadeInBitmapDisplayer(600, true, true, false))
				.build();
	}
	/**
	 * 无缓存配置
	 * @return
	 */
	private DisplayImageOptions getNoneCache(){
		// Both caches are off, so each display under "type_none_cache" loads the image from its
		// source again.
		return new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false)
		.build();
	}
	
	/**
	 * getRound5Options, getRound8Options and getRound16Options differ only in the first
	 * RoundedFadeInBitmapDisplayer argument, which matches the number in their keys.
	 */
	private DisplayImageOptions getRound5Options() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default_rect_1x1)
				.showImageForEmptyUri(R.drawable.pic_default_rect_1x1)
				.showImageOnFail(R.drawable.pic_default_rect_1x1)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedFadeInBitmapDisplayer(5, 600, true, true, false))
				.considerExifParams(true)
				.build();
	}
	
	private DisplayImageOptions getRound8Options() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default_rect_1x1)
				.showImageForEmptyUri(R.drawable.pic_default_rect_1x1)
				.showImageOnFail(R.drawable.pic_default_rect_1x1)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedFadeInBitmapDisplayer(8, 600, true, true, false))
				.considerExifParams(true)
				.build();
	}

	private DisplayImageOptions getRound16Options() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default_rect_1x1)
				.showImageForEmptyUri(R.drawable.pic_default_rect_1x1)
				.showImageOnFail(R.drawable.pic_default_rect_1x1)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedFadeInBitmapDisplayer(16, 600, true, true, false))
				.considerExifParams(true)
				.build();
	}

	private DisplayImageOptions getRectOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default_rect_2x1)
				.showImageForEmptyUri(R.drawable.pic_default_rect_2x1)
				.showImageOnFail(R.drawable.pic_default_rect_2x1)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RectFadeInBitmapDisplayer(600, true, true ,false))
				.considerExifParams(true)
				.build();
	}
	/**
	 * 无默认图，淡入动画
	 * @return
	 */
	private DisplayImageOptions getNoDefaultImageOptions() {
		// With no placeholder, resetViewBeforeLoading clears the ImageView first, so a reused view
		// does not keep its previous image while the new one loads.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(600,true,true ,false))
				.considerExifParams(true).resetViewBeforeLoading(true)
				.build();
	}
	/**
	 * 无动画配置
	 */
	private DisplayImageOptions getNoAnimImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.considerExifParams(true).build();
	}
	
	/**
	 * Has placeholders but uses SimpleBitmapDisplayer, so the image replaces the placeholder
	 * without the fade-in the other placeholder styles use.
	 */
	private DisplayImageOptions getMedalOptions(){
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.pic_default_rect)
		.showImageForEmptyUri(R.drawable.pic_default_rect)
		.showImageOnFail(R.drawable.pic_default_rect)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.considerExifParams(true)
		.build();
	}
	
	/**
	 * Builds a new object on each call instead of storing it. executeWithDefaultImgRes uses it so
	 * that one resource id serves as the loading, empty and failure image.
	 */
	public DisplayImageOptions getCustomDefImgResOptions(int resImgid) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resImgid)
				.showImageForEmptyUri(resImgid)
				.showImageOnFail(resImgid).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(600,true,true ,false))
				.build();
	}
	
	
	/**
	 * The loading placeholder is a color resource, while empty and failed URIs show the 2x1
	 * drawable.
	 */
	private DisplayImageOptions getStickerOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.pic_default)
				.showImageForEmptyUri(R.drawable.pic_default_rect_2x1)
				.showImageOnFail(R.drawable.pic_default_rect_2x1)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new FadeInBitmapDisplayer(600,true,true ,false))
				.build();
	}
	
	/**
	 * Built like "type_round_8", with the same displayer argument, but with pic_default_photowall
	 * as every placeholder.
	 */
	private DisplayImageOptions getTopicRoundOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_default_photowall)
				.showImageForEmptyUri(R.drawable.pic_default_photowall)
				.showImageOnFail(R.drawable.pic_default_photowall)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedFadeInBitmapDisplayer(8, 600, true, true, false))
				.considerExifParams(true)
				.build();
	}
	
	/**
	 * Sets only cacheInMemory; the displayer, placeholders and other settings stay at the
	 * builder's defaults.
	 */
	private DisplayImageOptions getCacheMemoryOnlyOption(){
		return new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.build();
	}
	private DisplayImageOptions getCacheDiskOnlyOption(){
		// Memory caching is off and disk caching on, and this entry gets its own
		// BitmapFactory.Options with default decoding values.
		BitmapFactory.Options option = new BitmapFactory.Options();
		return new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.decodingOptions(option)
		.build();
	}
	
	
}

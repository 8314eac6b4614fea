/*
 * Lays out one to nine post images inside a RelativeLayout, placing each ImageView by its top and
 * left margins and following it with a small corner badge for GIF or long images. show records the
 * post, author and click setting, picks cell sizes from the style, screen width and density,
 * clears old children and adds new ones, then starts asynchronous loading through BitmapLoader. A
 * single image gets a box sized from its reported dimensions, and a long one is resized again once
 * its bitmap loads; several images fill a grid of square cells.
 */
package com.obrabex.apps.guimiquan.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class ImageViewContainer extends RelativeLayout{
	/**
	 * Called after the default image click has run, and only when the default listener is in use.
	 */
	public static interface OnAfterDefaultImageViewClickListener{
		void onClick();
	}
	/**
	 * 点击图片监听器
	 * */
	private OnAfterDefaultImageViewClickListener onAfterDefaultImageViewClickListener;
	/**
	 * 默认图片展示数据
	 * */
	private List<PostImgEntity> images = null;
	/**
	 * 默认图片点击事件监听是否开启,默认开启
	 * */
	private boolean useDefaultImgClickListener = true;
	/**
	 * 需要展示的图片数量
	 * */
	private int size = 0;
    /** 
     * 设备像素密度 
     */  
    private float density = 1.0f;
    /**
     * 屏幕宽度
     * */
    private int screenWidth ;
    /**图片宽度*/
    private int imageWidth;
    /**大图最大宽度*/
    private int imageMaxSize;
    /**大图最小宽度*/
    private int imageMinSize;
    /**图片所属贴子id，用于进入图片浏览使用*/
    private String postId;
    /**图片所属贴子作者，用于进入图片浏览使用*/
    private String picAuthor;

    public ImageViewContainer(Context context) {
        super(context);
    }

    public ImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 展示图片
     * 默认使用imageView点击事件
     * @param images 图片数据
     * @param style 图片风格
     * @param picAuthor 图片所属贴子作者，用于进入图片浏览使用
     * @param postId 图片所属贴子id，用于进入图片浏览使用
     * */
	public void show(List<PostImgEntity> images, short style, String picAuthor, String postId) {
        boolean useDefaultImgClickListener = true;
        show(images, style, picAuthor, postId, useDefaultImgClickListener);
    }
	/**
     * 展示图片
     * @param images 图片数据
     * @param style 图片风格
     * @param picAuthor 图片所属贴子作者，用于进入图片浏览使用
     * @param postId 图片所属贴子id，用于进入图片浏览使用
     * @param useDefaultImgClickListener 是否使用默认点击事件
     * */
	public void show(List<PostImgEntity> images, short style, String picAuthor, String postId, boolean useDefaultImgClickListener) {
		this.postId = postId;

		this.useDefaultImgClickListener = useDefaultImgClickListener;
		
		// The count is the full list size; a null list throws here.
		int size = images.size();
		show(images, size, style, picAuthor);
	}
	/**
     * 展示图片
     * @param images 图片数据
	 * */
	private void show(List<PostImgEntity> images,int size, short style, String picAuthor) {
		this.images = images;
		this.picAuthor = picAuthor;
		// Caps the requested count at the list length.
		this.size = Math.min(images.size(),size);
		//获取屏幕宽度
		screenWidth = DeviceInfo.getScreenWidth(getContext());
		initDensity();
		//根据不同风格配置图片显示尺寸,默认使用大图
		initSize(style);
		//先清后加
		removeAllViews();
		//添加视图
		addViews();
	}
	/**
	 * 设置默认点击事件之后的回调
	 * */
	public void setOnAfterDefaultImageViewClickListener(OnAfterDefaultImageViewClickListener l){
		onAfterDefaultImageViewClickListener = l;
	}
	/**
	 *根据不同风格配置图片显示尺寸,默认使用大图
	 * @param style 图片风格
	 * */
	private void initSize(short style){
		// Style 1 is the small layout; every other value uses large sizes. E.g. small style with a
		// screen width above 480 at density 2 gives 150 px cells, a 300 px maximum and a 200 px
		// minimum.
		if(style == 1){//小图
			if(screenWidth <= 480){
				imageWidth = (int) (65 * density);
			}else{
				imageWidth = (int) (75 * density);
			}
			imageMaxSize = (int) (150 * density);
			imageMinSize = (int)(100 * density);
		}else{//大图风格
			if(screenWidth <= 480){
				imageWidth = (int) (85 * density);
			}else{
				imageWidth = (int) (105 * density);
			}
			imageMaxSize = (int) (270 * density);
			imageMinSize = (int) (180 * density);
		}
	}
	/**
	 * 按图片个数布置控件：
	 * 1.先使用默认适配规格并指定显示角标及角标位置
	 * 2.异步加载完图片后再处理动态调整
	 * */
	private void addViews(){
		// Counts outside 1 to 9 are only logged; since children were already removed, the
		// container is left empty.
		if(size < 1 || size > 9 ){
			SwitchLogger.e("ImageViewContainer", 
					"image size is illegal : size > 9 || size <1");
			return ;
		}
		if(size == 1){
			addImageViewOne();
			loadOneBitmap();
		}else{
			// Four images form a 2x2 grid; other counts from 2 to 9 use three columns.
			if(size == 4){
				/*四张图，只需要两列*/
				addImageViews(2);
			}else{
				addImageViews(3);
			}
			loadBitmap();
		}
	}
	/**
	 * 添加多张图片
	 * */
	private void addImageViews(int columns){
		int width = imageWidth, height = imageWidth;
		int margin = (int) (5 * density);
		// E.g. index 4 in three columns lands in row 1, column 1; with 150 px cells and a 10 px
		// gap its left and top are both 160.
		for(int index = 0; index < size; index++){
			int rowIndex = index / columns;
			int columnIndex = index % columns;
			
			int left = (width + margin) * columnIndex;
			int top = (height + margin) * rowIndex;
			
			ImageView imageView = createImageView(index, width, height, left, top);
			// Images sit at even child positions with their badges right after at odd ones;
			// loadBitmap reads images back from 2 * index.
			int imageViewIndex = 2 * index;
			addView(imageView, imageViewIndex);
			
			// The 24x13 dp badge is placed inside the cell's bottom-right corner.
			int textLeft = (int) (left + width - 24 * density);
			int textTop = (int) (top + height - 13 * density);
			TextView textView = createTextView(textLeft, textTop, getTagText(index));
			addView(textView, imageViewIndex+1);
		}
	}
	/**
	 * 添加单张图
	 * */
	private void addImageViewOne(){
		PostImgEntity img = images.get(0);
		int oneBitmapWidth = img.getWidth();
		int oneBitmapHeight = img.getHeight();
		// Long images get a fixed box; other images get a box scaled to the reported size.
		if(img.isLong()){//长图布局
			addOneLongImageView(oneBitmapWidth,oneBitmapHeight);
		}else{//普通图片布局
			addOneNormalImageView(oneBitmapWidth,oneBitmapHeight);
		}
	}

	/**
	 * 添加长图布局
	 * @param bitmapWidth 原始图片宽度
	 * @param  bitmapHeight 原始图片高度
	 * */
	private void addOneLongImageView(int bitmapWidth, int bitmapHeight) {
		int width;// 控件宽度
		int height;// 控件高度
		// 长图计算宽高
		if (bitmapWidth > bitmapHeight) {
			width = imageMaxSize;
			height = imageMinSize;
		} else {
			width = imageMinSize;
			height = imageMaxSize;
		}
		
		int margin = 0;
		ImageView imageView = createImageView(0, width, height, margin, margin);
		addView(imageView, 0);
		
		int textLeft = (int) (width - 24 * density);
		int textTop = (int) (height - 13 * density);
		TextView textView = createTextView(textLeft, textTop, getTagText(0));
		addView(textView, 1);
	}

	/**
	 * 添加普通图
	 * @param bitmapWidth 原始图片宽度
	 * @param  bitmapHeight 原始图片高度
	 * */
	private void addOneNormalImageView(int bitmapWidth, int bitmapHeight) {
		// 不是长图计算宽高
		int width;// 控件宽度
		int height;// 控件高度
		// Portrait images get the minimum width, others the maximum; the height follows the aspect
		// ratio, e.g. 540 px wide for an 800x600 image gives 405, and a non-positive side falls
		// back to the minimum height so nothing is divided by zero.
		if (bitmapWidth < bitmapHeight) {
			// 定宽
			width = imageMinSize;
		} else {
			width = imageMaxSize;
		}
		if (bitmapWidth > 0 && bitmapHeight > 0) {
			height = bitmapHeight * width / bitmapWidth;
		} else {
			height = imageMinSize;
		}
		int margin = 0;
		ImageView imageView = createImageView(0, width, height, margin, margin);
		addView(imageView, 0);
		
		int textLeft = (int) (width - 24 * density);
		int textTop = (int) (height - 13 * density);
		TextView textView = createTextView(textLeft, textTop, getTagText(0));
		addView(textView, 1);
	}
	/**
	 * 创建imageView,设置点击监听器
	 * @param index 显示图片顺序
	 * @param width 布局的宽度
	 * @param  height 布局的高度
	 * @param marginLeft 左边距
	 * @param marginTop 顶边距
	 * */
	private ImageView createImageView(final int index, int width, int height, 
			int marginLeft, int marginTop) {
		
		ImageView imageView = new ImageView(getContext());
		// This LayoutParams is RelativeLayout's nested class; with no rules set, the margins alone
		// place the view from the top-left corner.
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.setMargins(marginLeft, marginTop, 0, 0);
		imageView.setLayoutParams(layoutParams);
		// CENTER_CROP fills the box and crops the overflow, so grid cells stay square whatever the
		// image shape.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The context must be an Activity when the default listener is on, because it is cast for
		// the click handler.
		if(useDefaultImgClickListener){
			ImageView.OnClickListener onDefaultImageClickListener = new 
					ImageViewClickListener((Activity)getContext(), images, index, picAuthor, postId);
			imageView.setOnClickListener(onDefaultImageClickListener);
		}
		return imageView;
	}
	/**
	 * Runs the inherited click handling first, then the optional callback.
	 */
	private class ImageViewClickListener extends ImageClickListener{

		public ImageViewClickListener(Activity activity, List<PostImgEntity> imgs,
				int position, String authorId, String postId) {
			super(activity, imgs, position, authorId, postId);
		}

		@Override
		public void onClick(View v) {
			super.onClick(v);
			if(onAfterDefaultImageViewClickListener != null){
				onAfterDefaultImageViewClickListener.onClick();
			}
		}
		
	}
	/**
	 * 创建角标
	 * @param  marginLeft 左边距
	 * @param  marginTop 上边距
	 * @param  text 角标类型
	 * */
	private TextView createTextView(int marginLeft, int marginTop, String text) {
		TextView textView = new TextView(getContext());
		int width = (int) (24 * density);
		int height = (int) (13 * density);
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.setMargins(marginLeft, marginTop, 0, 0);
		textView.setLayoutParams(layoutParams);
		
		// An empty tag still adds a hidden badge, which keeps every image paired with the child
		// right after it.
		int visibility = TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE;
		textView.setVisibility(visibility);

		if(!TextUtils.isEmpty(text)){
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
	        textView.setTextSize(8);
	        textView.setText(text);
	        // Alpha 102 of 255 gives a translucent black backing.
	        textView.setBackgroundColor(Color.argb(102, 0, 0, 0));
		}
		return textView;
	}
	/**
	 * 获取显示密度
	 * */
	private void initDensity(){
		Context context = getContext(); 
		Context applicationContext = context.getApplicationContext(); 
		DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics(); 
		density = metrics.density;
	}
	/**
	 * 根据 不同长图、gif图 类型确定显示不同角标
	 * */
	private String getTagText(int index){
		String tagText = "";
		// The GIF tag takes precedence when an image is both GIF and long.
		if(images.get(index).isGif()){
			tagText = "GIF";
		}else if(images.get(index).isLong()){
			tagText = "长图";
		}
		return tagText;
	}
	/**
	 * 加载最简单布局图片
	 * */
	private void loadBitmap(){
		ImageView imageView = null;
		int margin = 0;
		for(int index = 0; index < size; index++){
			// margin here holds the image's child position, 2 * index.
			margin = 2 * index;
			imageView = (ImageView) getChildAt(margin);
			PostImgEntity img = images.get(index); 
			// Grid cells load the small image URL.
			String imgUrl = img.getImage_small();
			BitmapLoader.execute(imgUrl, imageView, "type_rect");
		}
	}
	
	/**
	 * 加载单张图
	 * 长图加载完成后再调整尺寸
	 * */
	private void loadOneBitmap(){
		ImageView imageView = (ImageView) getChildAt(0);
		PostImgEntity img = images.get(0);
		String imgUrl = img.getOneBitmapImagePath();
		// Long images load without WebP and are resized once the bitmap arrives; others load
		// straight into the box built by addOneNormalImageView.
		if(img.isLong()){//长图加载完成后按原图比例调整
			BitmapLoader.executeWithoutWebp(imgUrl, imageView, "type_rect",
					new BitmapLoadingListener(){
		        		@Override
		        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
		        			super.onLoadingComplete(imageUri, view, loadedBitmap);
		                    setLongBitmap((ImageView)view,loadedBitmap);
		                }
			}, null);
		}else{
			BitmapLoader.execute(imgUrl, imageView, "type_rect");
		}
	}
	/**
	 * 根据加载后图片的宽高，动态调整图片显示位置、角标显示位置
	 * */
	private void setLongBitmap(ImageView imageView, Bitmap bitmap) {
		if(imageView == null || bitmap == null){
			return;
		}
		try{
			int width = 0;
			int height = 0;
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			// A bitmap with a non-positive side leaves the view unchanged.
			if(bitmapWidth > 0 && bitmapHeight > 0){
				// 计算宽高
				if (bitmapWidth > bitmapHeight) {
					width = imageMaxSize;
					if(bitmapHeight < imageMinSize && bitmapWidth > imageMaxSize){
						height = bitmapHeight;
					}else{
						height = bitmapHeight * width / bitmapWidth;
					}
				} else {
					height = imageMaxSize;
					if(bitmapWidth < imageMinSize && bitmapHeight > imageMaxSize){
						width = bitmapWidth;
					}else{
						width = bitmapWidth * height / bitmapHeight;
					}
				}
			}else{
				return;
			}
			
			// Fresh params carry no margins, matching the zero margins the single image was added
			// with.
			imageView.setLayoutParams(new LayoutParams(width, height));
			imageView.setImageBitmap(bitmap);
			
			//按显示尺寸调整角标位置
			TextView textView = (TextView) getChildAt(1);
			int textLeft = (int) (width - 24 * density);
			int textTop = (int) (height - 13 * density);

			LayoutParams layoutParams = (LayoutParams) textView.getLayoutParams();
			layoutParams.setMargins(textLeft, textTop, 0, 0);
			textView.setLayoutParams(layoutParams);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	}
}

/*
 * Lays out and loads a post's images inside a relative layout. show stores the list, reads the
 * screen width and density, picks pixel sizes for the list style, clears the old children and adds
 * new views. One image gets its own sized view, four images get a two-column grid, and other
 * counts get a three-column grid; each image is followed by a tag label. Children therefore
 * alternate image, label, and the loading methods find image i at child index 2*i. Clicks reach
 * ImageClickListener only while the container is enabled, then go to an optional callback.
 */
package com.obrabex.apps.guimiquan.threads.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoadingListener;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

/**普通发帖图片容器
 */
public class ImagePublishContainer extends RelativeLayout {

	private List<PostImgEntity> images = null;
	/**
	 * Number of images laid out, clamped to the list length; addViews accepts only 1 to 9.
	 */
	private int size = 0;
	private int screenWidth;
	private String picAuthor,postId;
	
	/** 屏幕密度 */
	private float density = 1.0f;
	/**
	 * 图片显示宽度尺寸
	 */
	private int imageWidth;
	
	/** 图片最长边宽度 */
	private int imageMaxSize;
	
	/** 图片最短边宽度 */
	private int imageMinSize;

	public ImagePublishContainer(Context context) {
		super(context);
	}
	
	/**
	 * maxCount is the full list size, so size equals data.size(); data must be non-null.
	 */
	public void show(List<PostImgEntity> data, short listLargerThan,	String picAuthor, String postId) {
		this.postId = postId;
		this.show( data, data.size(), listLargerThan, picAuthor);
	}
	
	/**
	 * Density and sizes must be set before addViews, since every view size derives from them;
	 * removeAllViews keeps the image/label index pairing right when the container is reused.
	 */
	private void show(List<PostImgEntity> data, int maxCount, short listLargerThan, String picAuthor){
		this.images = data;
		this.size = Math.min(images.size(), maxCount);
		
		this.screenWidth = DeviceInfo.getScreenWidth(this.getContext());
		this.picAuthor = picAuthor;
		initDensity();
		initSize(listLargerThan);
		this.removeAllViews();
		addViews();
	}
	
	/**
	 * Each size is a dp value times density; for example, density 2.0 on a screen wider than 480
	 * px in the normal list gives 180 px thumbnails, a 540 px long edge and a 360 px short edge.
	 */
	private void initSize(short listLargerThan) {
		// 1 表示小图列表，其余为普通列表
		if (listLargerThan != 1) {
			if (screenWidth <= 480) {
				imageWidth = (int) (85 * density);
			} else {
				imageWidth = (int) (90 * density);
			}
			
			imageMaxSize = (int) (270 * density);
			imageMinSize = (int) (180 * density);
		} else {
			if (screenWidth <= 480) {
				imageWidth = (int) (65 * density);
			} else {
				imageWidth = (int) (75 * density);
			}
			
			imageMaxSize = (int) (150 * density);
			imageMinSize = (int) (100 * density);
		}
	}
	
	private void addViews(){
		// A count outside 1 to 9 leaves the container empty, because the children were already
		// removed.
		if(size<1||size>9){
			SwitchLogger.e("ImageViewContainer", "image size is illegal : size > 9 || size <1");
			return;
		}
		
		if(size==1){
			addImageViewOne();
			loadOneBitmap();
		}else if(size == 4){
			addImageViews(2);
			loadBitmap();
		} else {
			addImageViews(3);
			loadBitmap();
		}
	}
	
	private void addImageViews(int columns){
		int imageSize = imageWidth;
		int gap = (int) (5 * density);
		// columnPosition is the row index and rowPosition the column index; with 3 columns,
		// imageWidth 180 and gap 10, i=4 lands at left 190, top 190.
		for(int i = 0;i < size;i++){
			int columnPosition = i / columns;
			int rowPosition = i % columns;
			int left,top;
			
			left = rowPosition*(imageSize + gap);
			top = columnPosition*(imageSize + gap);
			
			ImageView imageView = createImageView(i,imageSize,imageSize,left,top);
			// Inserting at 2*i and 2*i+1 keeps each image at an even child index, which loadBitmap
			// relies on.
			addView(imageView,2*i);
			
			// The 24x13 dp label is placed so that its bottom-right corner meets the image's
			// corner.
			int textLeft = (int) (left + imageSize - 24*density);
			int textTop = (int) (top + imageSize - 13*density);
			String text = getTagText(i);
			TextView textView = createTextView(textLeft,textTop,text);
			addView(textView, 2*i+1);
		}
	}

	private void addImageViewOne(){
		PostImgEntity item = images.get(0);
		int width = item.getWidth();
		int height = item.getHeight();
		if(item.isLong()){
			addOneLongImageView(width, height);
		}else{
			addOneNormalImageView(width,height);
		}
	}
	
	/**
	 * 加入单张长图ImageView
	 * @param width
	 * @param height
	 */
	private void addOneLongImageView(int width,int height){
		int imgWidth;
		int imgHeight;
		// Landscape long images get a wide long-by-short box and all others a tall one; for long
		// images, loadOneBitmap's listener later resizes this view from the decoded bitmap.
		if(width > height){
			imgWidth = imageMaxSize;
			imgHeight = imageMinSize;
		}else{
			imgWidth = imageMinSize;
			imgHeight = imageMaxSize;
		}
		
		ImageView imageView = createImageView(0, imgWidth, imgHeight, 0, 0);
		addView(imageView,0);

		int left = (int) (imgWidth - 24*density);
		int top = (int) (imgHeight - 13*density);
		String text = getTagText(0);
		TextView textView = createTextView(left,top,text);
		addView(textView, 1);
	}
	
	/**
	 * 加入单张普通图片ImageView
	 * @param width
	 * @param height
	 */
	private void addOneNormalImageView(int width,int height){
		int maxWidth = 0;
		int maxHeight = 0;
		// Portrait images take the short edge as width and others the long edge, and height
		// follows the aspect ratio: 800x600 with imageMaxSize 540 gives 540x405. If either
		// dimension is not positive, the height falls back to imageMinSize.
		if(width < height){
			maxWidth = imageMinSize;
		}else{
			maxWidth = imageMaxSize;
		}
		if(width>0&&height>0){
			maxHeight = height*maxWidth/width;
		}else{
			maxHeight = imageMinSize;
		}
		
		ImageView imageView = createImageView(0, maxWidth, maxHeight, 0, 0);
		addView(imageView,0);
		
		int left = (int) (maxWidth - 24*density);
		int top = (int) (maxHeight - 13*density);
		String text = getTagText(0);
		TextView textView = createTextView(left,top,text);
		addView(textView, 1);		
	}

	private ImageView createImageView(int index,int width,int height,int left,int top){
		ImageView imageView = new ImageView(getContext());
		LayoutParams lp = new LayoutParams(width, height);
		lp.setMargins(left, top, 0, 0);
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cast requires the view's context to be an Activity.
        imageView.setOnClickListener(new ImageViewClickListener((Activity)getContext(), images, index, picAuthor, postId));
		return imageView;
	}
	
	private TextView createTextView(int left,int top,String content){
		TextView textView = new TextView(getContext());
		int textWidth = (int) (24*density);
		int textHeight = (int) (13*density);
		LayoutParams lp = new LayoutParams(textWidth,textHeight);
		lp.setMargins(left, top, 0, 0);
		textView.setLayoutParams(lp);
		// An empty tag hides the label, but the label is still added so the child index pairing
		// stays fixed.
		if(TextUtils.isEmpty(content)){
			textView.setVisibility(View.GONE);
		}else{
			textView.setVisibility(View.VISIBLE);
	        textView.setGravity(Gravity.CENTER);
	        textView.setTextColor(Color.WHITE);
	        textView.setTextSize(8.f);
	        textView.setText(content);
	        textView.setBackgroundColor(Color.argb(102, 0, 0, 0));
		}
		
		return textView;
	}
	
	private void initDensity(){
		this.density = this.getContext().getApplicationContext().getResources().getDisplayMetrics().density;
	}
	
	/**
	 * 载入图片
	 */
	private void loadBitmap(){
		SwitchLogger.e("LYN", "loadBitmp size="+size);
		for(int i = 0;i < size;i++){
			SwitchLogger.e("LYN", "url="+images.get(i).getImage());
			// Even child indexes hold the images, as addImageViews inserted them.
			ImageView imageView = (ImageView) getChildAt(i*2);
			BitmapLoader.executeLocal(images.get(i).getImage(), imageView, "type_rect");
		}
	}
	
	private void loadOneBitmap(){
		ImageView imageView = (ImageView) getChildAt(0);
		// Long images get a listener that crops and resizes after loading; other images load
		// directly into the view.
		if(images.get(0).isLong()){
			BitmapLoader.executeLocal(images.get(0).getImage(), imageView, "type_rect", new BitmapLoadingListener() {
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					setLongBitmap(images.get(0).getImage(), (ImageView)view, loadedImage);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					SwitchLogger.e("LYN", "load long failed,fallReason="+failReason);
				}
			});
		}else{
			BitmapLoader.executeLocal(images.get(0).getImage(), imageView, "type_rect");
		}
	}
	
	/**
	 * Decodes imageUrl as a file path to read the original dimensions from opts; if either is not
	 * positive, the view is left unchanged.
	 */
	private void setLongBitmap(String imageUrl,ImageView image,Bitmap loadedImage){
		if(image==null||loadedImage==null){
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		BitmapFactory.decodeFile(imageUrl, opts);
		Double percent = 0.0;
		int width = opts.outWidth;
		int height = opts.outHeight;
		if(width>0&&height>0){
			int sourceWidth;
			int sourseHeight;
			
			int legalWidth = ImageSize.MAX_EDGE;
			
			// Landscape 2000x400: fix 400 < 720, so percent is 1.8, the crop is 1.8 times the
			// loaded height wide and full height, and width becomes 720. Portrait 400x2000:
			// percent is 400/720, the crop is full width and 1.8 times that width tall, and height
			// becomes 720.
			int fix = Math.min(width, height);
			if(width>height){
				if(fix < legalWidth){
					percent = legalWidth * 1.0 /fix;
				}else{
					percent = 1.0;
					height = legalWidth;
				}
				sourceWidth = (int) (loadedImage.getHeight()*percent);
				sourseHeight = loadedImage.getHeight();
				width = legalWidth;
			}else{
				if(fix < legalWidth){
					percent = fix * 1.0 /legalWidth;
				}else{
					percent = 1.0;
					width = legalWidth;
				}
				sourceWidth = loadedImage.getWidth();
				sourseHeight = (int) (loadedImage.getWidth()/percent);
				height = legalWidth;
			}
			
			// The crop is taken from the top-left corner of the loaded bitmap.
			Bitmap b = Bitmap.createBitmap(loadedImage, 0, 0, sourceWidth, sourseHeight);
			int viewWidth=0;
			int viewHeight=0;

			// The long edge is fitted to imageMaxSize and the short edge scaled to match, unless
			// it is already under imageMinSize. For example, 720x400 with max 540 and min 360
			// gives a 540x300 view.
			if(width > height){
				viewWidth = imageMaxSize;
				if(height < imageMinSize && width > imageMaxSize){
					viewHeight = height;
				}else{
					viewHeight = imageMaxSize*height/width;
				}
			}else{
				viewHeight = imageMaxSize;
				if(width < imageMinSize && height > imageMaxSize){
					viewWidth = width;
				}else{
					viewWidth = imageMaxSize*width/height;
				}
			}
			// Fresh params carry no margins, which matches the single image at the origin.
			LayoutParams lp = new LayoutParams(viewWidth,viewHeight);
			image.setLayoutParams(lp);
			image.setImageBitmap(b);
			
			//设置GIF,或者长图右下角标记
			TextView textView = (TextView) getChildAt(1);
			int left = (int) (viewWidth - 24*density);
			int top = (int) (viewHeight - 13*density);
			LayoutParams lpt = (LayoutParams) textView.getLayoutParams();
			lpt.setMargins(left, top, 0, 0);
			textView.setLayoutParams(lpt);
		}else{
			return;
		}			
	}
	
	private String getTagText(int position){
		String gifString = "GIF";
		String longString = "长图";
		// GIF takes precedence over the long-image tag, and plain images get no tag.
		if(images.get(position).isGif()){
			return gifString;
		}
		
		if(images.get(position).isLong()){
			return longString;
		}
		return "";
	}
	
	private static class ImageSize{
		/**
		 * The edge length that setLongBitmap scales the original's shorter side against.
		 */
		private static final int MAX_EDGE = 720;
	}

	private class ImageViewClickListener extends ImageClickListener{

		public ImageViewClickListener(Activity activity, 
				List<PostImgEntity> images, int position,
				String picAuthor, String postId) {
			super(activity, images, position, picAuthor, postId);
		}

		@Override
		public void onClick(View view) {
			// A disabled container swallows the click before any default handling runs.
			if(! ImagePublishContainer.this.isEnabled()){
				return;
			}
			
			super.onClick(view);
			// The external callback runs only after the default image click handling.
			if(null != onImageViewClickListener){
				onImageViewClickListener.onClick();
			}
		}		
	}
	
    private OnImageViewClickListener onImageViewClickListener;
    public void setOnImageViewClickListener(OnImageViewClickListener listener){
        onImageViewClickListener = listener;
    }
    public interface OnImageViewClickListener{
        public void onClick();
    }    
}

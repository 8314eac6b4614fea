/*
 * Lays out one to nine local post images as absolutely positioned children, each image followed by
 * a small corner tag. show records the images and count, reads screen width and density, picks
 * sizes from the size type, clears the children and rebuilds them. One image gets a single sized
 * view. Two or more form a grid of two columns for four images and three columns otherwise.
 * Children alternate image then tag, so image i is child 2i, which loadBitmap and setLongBitmap
 * rely on. A single long image is cropped and resized once its bitmap has loaded.
 */
package com.obrabex.apps.guimiquan.threads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ImageClickListener;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class ImagePublishContainer extends RelativeLayout {
	
	private static final String	PROFIX_FILE						= "file://";
	/**
	 * Cell widths in dp; initSize multiplies them by density.
	 */
	private static final int	LAGER_IMAGEVIEW_WIDTH_IN_DP		= 90;
	private static final int	SMALL_IMAGEVIEW_WIDTH_IN_DP		= 75;
	private static final int	XSMALL_IMAGEVIEW_WIDTH_IN_DP		= 65;
	private static final int	MIDDLE_IMAGEVIEW_WIDTH_IN_DP	= 85;
	private static final int	ONE_IMAGE_MAX_SIZE				= 270; // * density
	private static final int	ONE_IMAGE_MIN_SIZE				= 180; // * density
	/**
	 * Bounds for a single image in the small type, also scaled by density in initSize.
	 */
	private static final int	SMALL_ONE_IMAGE_MAX_SIZE		= 150;
	private static final int	SMALL_ONE_IMAGE_MIN_SIZE		= 100;
	private static final int	MARGIN_IN_DP					= 5;
	/**
	 * Crop limits in bitmap pixels, used only by setLongBitmap.
	 */
	private static final int	CLIP_WIDTH						= 720;
	private static final int	CLIP_HEIGHT						= 720;

	/**
	 * Any size type other than SIZE_SMALL falls to the big sizes in initSize.
	 */
	public static final short	SIZE_SMALL						= 1;
	public static final short	SIZE_BIG						= 0;	
	private List<PostImgEntity>	images							=null;
	private OnImageViewClickListener onImageViewClickListener;

	/**
	 * size is the number of images actually shown, which can be fewer than the list holds.
	 */
	private int size=0,
			screenWidth,
			imageWidth,
			imageMaxSize,
			imageMinSize;
	
	
	private float density = 1f;


	public ImagePublishContainer(Context context) {
		super(context);
	}

	public ImagePublishContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImagePublishContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public void show(List<PostImgEntity> images, short sizeType) {
		show(images, images.size(), sizeType);
	}
	
	public void show(List<PostImgEntity> images, int imageSize, short sizeType) {
		this.images = images;
		// imageSize can only lower the count. For example, 12 images with imageSize 9 shows 9.
		// Counts outside 1..9 are rejected later in addViews.
		this.size = Math.min(images.size(), imageSize);
		screenWidth = DeviceInfo.getScreenWidth(getContext());
		// Density must be read before initSize, because every size is multiplied by it.
		initDensity();
		initSize(sizeType);
		// Children are cleared first so the rebuilt views start at index 0, as the image/tag
		// pairing expects.
		this.removeAllViews();
		addViews();
	}
	
	public void setOnImageViewClickListener(
			OnImageViewClickListener onImageViewClickListener) {
		this.onImageViewClickListener = onImageViewClickListener;
	}

	private void initSize(short sizeType) {
		switch(sizeType){
		case SIZE_SMALL:
				// A screen 480 wide or narrower gets the smaller cell. For example, at density 2
				// the small type gives 130 instead of 150.
				if (screenWidth <= 480) {
					imageWidth = (int) (XSMALL_IMAGEVIEW_WIDTH_IN_DP * density);
				} else {
					imageWidth = (int) (SMALL_IMAGEVIEW_WIDTH_IN_DP * density);
				}
				
				imageMaxSize = (int) (SMALL_ONE_IMAGE_MAX_SIZE * density);
				imageMinSize = (int) (SMALL_ONE_IMAGE_MIN_SIZE * density);
				break;
		default:
				if (screenWidth <= 480) {
					imageWidth = (int) (MIDDLE_IMAGEVIEW_WIDTH_IN_DP * density);
				} else {
					imageWidth = (int) (LAGER_IMAGEVIEW_WIDTH_IN_DP * density);
				}
				imageMaxSize = (int) (ONE_IMAGE_MAX_SIZE * density);
				
				imageMinSize = (int) (ONE_IMAGE_MIN_SIZE * density);
				break;
		}

	}


	private void addViews() {
		// An empty list or more than nine images only logs, leaving the container with no
		// children.
		if(size>9||size<1){
			SwitchLogger.e("ImageViewContainer", "image size is illegal : size > 9 || size <1");
			return;
		}else if(size==1) {
			addImageViewOne();
			loadOneBitmap();
		}else {
			// Four images form a 2x2 square instead of a row of three plus one.
			int colCount=size==4?2:3;
			addImageViews(colCount);
			loadBitmap();
		}
		

	}

	private void addImageViews(int colCount) {
		int len = imageWidth;
		int margin=(int) (MARGIN_IN_DP*density);
		for(int i=0;i<size;i++){
				int rowIndex = i/colCount;
				int colIndex=i%colCount;
				// Example with three columns, len 180 and margin 10: image 4 is row 1, column 1,
				// at left 190 and top 190.
				int leftMargin = colIndex * (len+margin);
				int topMargin = rowIndex * (len+margin);
				int viewIndex=i*2;
				addView(createImageView(i,len, len, leftMargin, topMargin),viewIndex);
				// The 24x13 dp tag is offset so its bottom-right corner meets the image's
				// bottom-right corner.
				leftMargin = (int) (leftMargin+len-24*density);
				topMargin = (int) (topMargin+len-13*density);
				addView(createTextView(leftMargin, topMargin,getTagText(i)),viewIndex+1);
		}
	}



	private void addImageViewOne() {
		PostImgEntity imgEntity = images.get(0);
		int w = imgEntity.getWidth();
		int h = imgEntity.getHeight();
		if(imgEntity.isLong()){
			addOneLongImageView(w, h);
		}else {
			addOneNormalImageView(w, h);
		}
	}


	private void addOneLongImageView(int w, int h) {
		// A wide long image gets the max width and min height, and a tall one the reverse. At
		// density 2 with big sizes, a wide one is 540x360.
		int longSide=w>h?imageMaxSize:imageMinSize;
		int shortSide=w>h?imageMinSize:imageMaxSize;
		addView(createImageView(0,longSide, shortSide, 0, 0),0);
		int textleft = (int) (longSide-24*density);
		int textTop = (int) (shortSide-13*density);
		addView(createTextView(textleft, textTop,getTagText(0)),1);
	}



	private void addOneNormalImageView(int w, int h) {
		// A portrait image gets the min width, any other the max. Height keeps the aspect ratio,
		// so width 540 for a 1000x500 image gives 270. With unknown size (zero), the height falls
		// back to imageMinSize.
		int imgW=w<h?imageMinSize:imageMaxSize;
		int imgH=w>0&&h>0?imgW*h/w:imageMinSize;
		addView(createImageView(0, imgW, imgH, 0, 0),0);
		int textleft = (int) (imgW-24*density);
		int textTop = (int) (imgH-13*density);
		addView(createTextView(textleft, textTop,getTagText(0)),1);
	}



	private ImageView createImageView(int i,int w, int h, int x, int y) {
		ImageView imageView = new ImageView(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				w, h);
		layoutParams.setMargins(x, y, 0, 0);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The cast requires the context to be an Activity.
		imageView.setOnClickListener(new ImageViewClickListener((Activity)getContext(), images, i));
		return imageView;
	}

	private TextView createTextView(int x, int y,String tag)
	{
		TextView textView = new TextView(getContext());
		int w = (int) (24 * density);
		int h = (int) (13 * density);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w,h);
		layoutParams.setMargins(x, y, 0, 0);
		textView.setLayoutParams(layoutParams);
		// An empty tag still adds a hidden view, which keeps each image at an even child index.
		if (TextUtils.isEmpty(tag)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(8f);			
			textView.setText(tag);
			// Alpha 102 of 255 gives roughly 40% black behind the white text.
			textView.setBackgroundColor(Color.argb(102, 0, 0, 0));
		}
		return textView;
	}

	
	private void initDensity() {
		DisplayMetrics dm = getContext().getApplicationContext()
				.getResources().getDisplayMetrics();
		density = dm.density;
	}

	private class ImageViewClickListener extends ImageClickListener
	{

		public ImageViewClickListener(Activity context, List<PostImgEntity> list, int position) {
			super(context, list, position);
		}
		
		public void onClick(View v) {
			// While the container is disabled, a tap neither opens the image nor notifies
			// onImageViewClickListener.
			if (!ImagePublishContainer.this.isEnabled()) { return; }
			
			super.onClick(v);
			if( ImagePublishContainer.this.onImageViewClickListener != null)
			{
				ImagePublishContainer.this.onImageViewClickListener.onClick();
			}
		}
	}
	
	public interface OnImageViewClickListener
    {
        void onClick();
    }


	private static final String	TAG_LONG		= "长图";
	private static final String	TAG_GIF			= "GIF";

	private void loadBitmap() {
		SwitchLogger.e("LYN", "loadBitmp size=" + this.size);
		for (int i = 0; i < size; i++) {
			SwitchLogger.e("LYN", "url=" + images.get(i).getImage());
			// Even child indices hold the image views; odd ones hold their tags.
			ImageView imageView = (ImageView) getChildAt(i * 2);
			NBitmapLoader.executeLocal(PROFIX_FILE+ images.get(i).getImage(), imageView, "type_rect");
		}
	}
	
	private void loadOneBitmap() {
		ImageView imageView = (ImageView) getChildAt(0);
		PostImgEntity imgEntity = images.get(0);
		if(imgEntity.isLong()){	
			NBitmapLoader.executeLocal(PROFIX_FILE+  images.get(0).getImage(), imageView, "type_rect", new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The stored image path, not imageUri, is passed on so that setLongBitmap can
                    // read the file's own size.
                    setLongBitmap(images.get(0).getImage(), (ImageView) view, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    SwitchLogger.e("LYN", "load long failed,fallReason=" + failReason );
                }
            
            });
		}else{
			NBitmapLoader.executeLocal(PROFIX_FILE+  images.get(0).getImage(), imageView, "type_rect");
		}
	}
	
	private void setLongBitmap(String url, ImageView imageView, Bitmap bitmap) {
         if (null != imageView && null != bitmap) {
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	// only the bounds are decoded here
        	BitmapFactory.decodeFile(url, opts);
        	
            Double rate = 0.0;
            // These dimensions come from the file, while the crops below use the loaded bitmap's
            // size.
            int bitmapWidth = opts.outWidth;
            int bitmapHeight = opts.outHeight;

            if(bitmapWidth>0&&bitmapHeight>0){
            	int twoSide=Math.min(bitmapWidth, bitmapHeight);
            	Bitmap resultBitmap;
            	int w,h;
                // Wide case: for a 2000x500 file, the short side 500 < 720 gives rate 1.44, so a
                // strip 1.44 times the bitmap height wide is cut from the left. From 720 up, rate
                // 1 cuts a left square.
                if(bitmapWidth>bitmapHeight){
                	if(twoSide<CLIP_WIDTH){
                		rate=CLIP_WIDTH*1.0d/twoSide;
                		w=CLIP_WIDTH;
                		h=bitmapHeight;
                	}else{
                		rate=1d;
                		w=CLIP_WIDTH;
                		h=CLIP_HEIGHT;
                	}
                	resultBitmap =Bitmap.createBitmap(bitmap, 0, 0, (int)(bitmap.getHeight()*rate), bitmap.getHeight());
                }else{
                	// Tall case: for a 500x2000 file, rate is 500/720 ≈ 0.694, so the top strip is
                	// width / 0.694 ≈ 1.44 times the width tall. From 720 up, a top square is cut.
                	if(twoSide<CLIP_WIDTH){
                		rate=twoSide*1d/CLIP_WIDTH;
                		w=bitmapWidth;
                		h=CLIP_HEIGHT;
                	}else{
                		rate=1d;
                		w=CLIP_WIDTH;
                		h=CLIP_HEIGHT;
                	}
                	resultBitmap =Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int)(bitmap.getWidth()/rate));	
                }
                int width,height;
                // The longer of w and h is set to imageMaxSize and the other side follows the
                // ratio. Example with max 540: w=720, h=500 gives 540x375. The other side keeps h
                // or w as-is only when it is below imageMinSize and the long side exceeds
                // imageMaxSize.
                if(w>h){
                	width=imageMaxSize;
                	if(h<imageMinSize&&w>imageMaxSize){
                		height=h;
                	}else{
                		height=width*h/w;
                	}
                }else{
                	height=imageMaxSize;
                	if(w<imageMinSize&&h>imageMaxSize){
                		width=w;
                	}else{
                		width=height*w/h;
                	}
                }    
                // Fresh layout params carry no margins, which matches the single image's position
                // at 0,0.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
                imageView.setImageBitmap(resultBitmap);
              //set longTv margins
                TextView txt = (TextView)getChildAt(1);
                int textleft = (int) (width-24*density);
				int textTop = (int) (height-13*density);
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)txt.getLayoutParams();
                layoutParams.setMargins(textleft, textTop, 0, 0);
                txt.setLayoutParams(layoutParams);
            }
         }
    }
	
	private String getTagText(int i) {
		// GIF takes precedence over the long-image tag; a plain image gets an empty tag.
		return images.get(i).isGif() ? TAG_GIF : (images.get(i).isLong() ? TAG_LONG: "");
		
	}
}

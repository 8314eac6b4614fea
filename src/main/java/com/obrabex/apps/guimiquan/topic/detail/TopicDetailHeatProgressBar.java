/*
 * A frame layout that shows a topic's heat as a progress bar, a pulsing icon and a count label.
 * Raw heat counts are first mapped by getHeatProgress into fixed buckets from 0 to 100. Both
 * setProgress, which applies the value at once, and setProgressWithAnimation feed that bucket to
 * the inner CustomProgressBar and use it to pick the background drawable. heat() sets a flag that
 * makes later non-zero updates use the animated background, so call it before setting progress to
 * get that look. The animated path runs the bar up to 100 and back down to the target while the
 * icon scales about its own centre.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.CustomProgressBar;

public class TopicDetailHeatProgressBar extends FrameLayout{
	
	private View contenView;
	private CustomProgressBar progressbar;
	private TextView txt;
	private ImageView imageView,bgImageView;
	/**
	 * Base icon size in px and the left margin that centres an icon of that width in a 30dp slot:
	 * with an 18dp icon the margin is (30 - 18) / 2, that is 6dp in px.
	 */
	private int heatOriginWidth,heatOriginHeight,heatOriginLeftMargin;
	/**
	 * Set only by heat() and never cleared; for any non-zero progress it selects the animated
	 * background instead of the static one.
	 */
	private boolean isHeat;
	
	public TopicDetailHeatProgressBar(Context context) {
        super(context);
        init();
    }
    
    public TopicDetailHeatProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicDetailHeatProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
    	heatOriginWidth = GmqUtil.dp2px(getContext(), 18);
    	heatOriginHeight = (int) (heatOriginWidth * 1.0);
    	heatOriginLeftMargin = (GmqUtil.dp2px(getContext(), 30) - heatOriginWidth)/2;
        // With attachToRoot true, inflate returns this frame itself, so the lookups below search
        // this view's own children.
        contenView = LayoutInflater.from(getContext()).inflate(R.layout.topic_detail_heat_progress_bar, this,true);
        imageView = (ImageView) contenView.findViewById(R.id.topic_detail_heat_progress_bar_heat_action_ImageView);
        // These are the base sizes that the scale animation in smoothProgress multiplies each
        // frame.
        imageView.getLayoutParams().height = heatOriginHeight;
        imageView.getLayoutParams().width = heatOriginWidth;
        bgImageView = (ImageView) contenView.findViewById(R.id.topic_detail_heat_progress_bar_progress_ImageView);
        ((LayoutParams) imageView.getLayoutParams()).leftMargin = heatOriginLeftMargin;
        progressbar = (CustomProgressBar) contenView.findViewById(R.id.topic_detail_heat_progress_bar_CustomProgressBar);
        txt = (TextView) contenView.findViewById(R.id.topic_detail_heat_progress_bar_heat_num_TextView);
        ((AnimationDrawable) imageView.getDrawable()).start();
    }
    
    /**
     * The animation starts from the bar's current count, truncated to int, and ends at the bucket
     * for the new heat value.
     */
    public void setProgressWithAnimation(long progress) {
    	long mProgress = getHeatProgress(progress);
    	setHeatIconBackground(mProgress);
    	smoothProgress((int)progressbar.getCurrentCount(),mProgress);
    }
    
    public void setHeatIconBackground(long progress) {
    	// Progress is 0 only when the raw heat was 0 or negative; every positive heat maps to at
    	// least 15.
    	if(progress == 0) {
    		bgImageView.setBackgroundResource(R.drawable.top_detail_heat_progress_bar_bg_normal);
    	} else {
    		bgImageView.setBackgroundResource(isHeat ? R.drawable.top_detail_heat_progress_bar_bg_animation : R.drawable.top_detail_heat_progress_bar_bg_2);
    	}
    }
    
    public void setHeatNum(String text) {
    	// The text must not be null; a literal "0" hides the label, but the text is still set so a
    	// later non-zero value only has to change visibility.
    	if(text.equals("0")) {
    		txt.setVisibility(View.GONE);
    	} else {
    		txt.setVisibility(View.VISIBLE);
    	}
    	txt.setText(text);
    }
    
    public void setProgress(long progress) {
    	long mProgress = getHeatProgress(progress);
    	setHeatIconBackground(mProgress);
    	progressbar.setProgress(mProgress);
    }
    
    private void smoothProgress(long srcProgress,long dstProgress) {
    	// fills up to 100 first, then settles at the target value
    	ObjectAnimator animator = ObjectAnimator.ofFloat(progressbar, "progress", srcProgress,100,dstProgress);
    	// The animator drives the "progress" property through three keyframes in 1000 ms, for
    	// example 30 to 100 and then down to 60.
    	animator.setDuration(1000);
    	animator.start();
    	
    	// TopicDetailHeatAnimator supplies a "size" factor each frame, which is applied to the
    	// base width and height.
    	new TopicDetailHeatAnimator(new TopicDetailHeatAnimator.Callback() {
			
			@Override
			public void onAnimaionUpdate(ValueAnimator animation) {
				int height = (int)((Float)animation.getAnimatedValue("size") * heatOriginHeight);
				imageView.getLayoutParams().height = height;
				int width = (int)((Float)animation.getAnimatedValue("size") * heatOriginWidth);
				// The next line moves the margin left by half the growth, so the icon stays
				// centred: a factor of 1.5 on an 18px base gives width 27, and the margin drops by
				// 9 / 2 = 4 px.
				imageView.getLayoutParams().width = width;
				((LayoutParams) imageView.getLayoutParams()).leftMargin = heatOriginLeftMargin - (width -heatOriginWidth)/2;
				imageView.requestLayout();
			}
			
			@Override
			public void onAnimationEnd() {
				
			}
		}).start();
    }
    
    public void heat() {
    	isHeat = true;
    	bgImageView.setBackgroundResource(R.drawable.top_detail_heat_progress_bar_bg_animation);
    	progressbar.setProgressColor(getResources().getColor(R.color.top_detail_heat_bg));
    }
    
    /**
     * Bucket bounds are inclusive: 10 maps to 15, 11 maps to 20, 250 maps to 40, and anything
     * above 50000 maps to 100.
     */
    private int getHeatProgress(long numHeat) {
    	if(numHeat <= 0) {
    		return 0;
    	}
    	if(numHeat <= 10) {
    		return 15;
    	}
    	if(numHeat <= 50) {
    		return 20;
    	}
    	if(numHeat <= 200) {
    		return 30;
    	}
    	if(numHeat <= 500) {
    		return 40;
    	}
    	if(numHeat <= 1000) {
    		return 50;
    	}
    	if(numHeat <= 3000) {
    		return 60;
    	}
    	if(numHeat <= 5000) {
    		return 70;
    	}
    	if(numHeat <= 10000) {
    		return 80;
    	}
    	if(numHeat <= 50000) {
    		return 90;
    	}
    	return 100;
    }
    
}

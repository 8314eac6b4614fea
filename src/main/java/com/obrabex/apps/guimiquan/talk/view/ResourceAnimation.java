/*
 * Rains copies of one bitmap down the view. Each FlowerEntity starts above the top edge at a
 * random x. A ValueAnimator repeating without end serves only as a frame clock: each update moves
 * every copy down by speed times the seconds elapsed, then redraws. onDraw paints each copy and
 * raises its speed once it is below the top, so the fall accelerates. When every copy has passed
 * the view's height the animator is cancelled; its end listener hides the view, notifies the
 * callback and regenerates the copies for the next startResAnimation().
 */
package com.obrabex.apps.guimiquan.talk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

public class ResourceAnimation extends View {
    final String TAG = "ResourceAnimation";

    /**
     * Told when an animation starts and when it ends; it may stay null.
     */
    private AnimationCallback callback;
    
    public interface AnimationCallback{
        public void startAnimation();
        public void cancelAnimation();
    }
    
    /*
     * flower bitmap
     */
    Bitmap flower = null;

    /*
     * number of flowers
     */
    int numFlowers = 40;
    /*
     * store the x, y and velocity of each flowers
     */
    List<FlowerEntity> flowers = new ArrayList<FlowerEntity>();

    /**
     * The 0..1 values are never read. With a 1000 ms duration and infinite repeat it only supplies
     * update ticks until cancelled.
     */
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    /*
     * screen width
     */
    int width = 0;
    
    long startTime;  
    long prevTime;

    Matrix matrix = new Matrix();
    
    public ResourceAnimation(Context context, int drawableId) {
        super(context);
        flower = BitmapFactory.decodeResource(getResources(), drawableId);
        initData();
        initFlowerData();
    }
    
    /**
     * No bitmap is set here, so the list stays empty. setResouceId must be called before
     * startResAnimation, because the update listener reads numFlowers entries from flowers.
     */
    public ResourceAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }
    
    public void setCallback(AnimationCallback back){
    	callback = back;
    }
    
    public void setResouceId(int drawableId) {
        flower = BitmapFactory.decodeResource(getResources(), drawableId);
        initFlowerData();
    }

    /*
     * set up the animator listeners
     */
    private void initData() {
        /*
         * move each flower by its speed; stop once all have left the view
         */
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long curTime = System.currentTimeMillis();

                // Elapsed seconds since the last tick. For example, a 16 ms frame at speed 180
                // moves a copy 0.016 × 180 = 2.88 px.
                float td = (curTime - prevTime) / 1000.0f;

                prevTime = curTime;
                boolean isEnd = true;
                for (int i = 0; i < numFlowers; i++) {
                    FlowerEntity flower = flowers.get(i);
                    flower.y += flower.speed * td;
                    // isEnd survives only if every copy's y is past the view's height.
                    if (flower.y <= getHeight()) {
                        isEnd = false;
                    }
                }
                invalidate();
                if (isEnd == true) {
                    animation.cancel();
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onAnimationStart(Animator animation) {
            	if(callback != null)
            		callback.startAnimation();
                ResourceAnimation.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onAnimationEnd(Animator animation) {
            	if(callback != null)
                    callback.cancelAnimation();
                ResourceAnimation.this.setVisibility(GONE);
                // Rebuilds the copies with the same count so the next run starts above the top
                // with fresh positions and the initial speed.
                setNumResource(numFlowers);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
    }

    public void setNumResource(int numResource) {
        this.numFlowers = numResource;
        initFlowerData();
    }
    /*
     * init flower data
     */
    private void initFlowerData() {
        // Uses the display width, not this view's width, to spread the x positions.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        flowers.clear();
        // Without a bitmap the list is left empty and the error is logged.
        if (flower == null) {
            Log.e(TAG, "ResourceAnimation set data is null");
            return;
        }
        for (int i = 0; i < numFlowers; i++) {
            flowers.add(new FlowerEntity(width, flower));
        }
    }
    /**
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < flowers.size(); i++) {
            FlowerEntity flower = flowers.get(i);
            // Shifting by minus half the size and then by plus half the size cancels out, so the
            // net effect is drawing the bitmap with its top-left corner at (x, y).
            matrix.setTranslate(-flower.width / 2, -flower.height / 2);
            matrix.postTranslate(flower.width / 2 + flower.x, flower.height / 2 + flower.y);
            canvas.drawBitmap(ResourceAnimation.this.flower, matrix, null);         
            // Adds 14 px/s per draw once a copy is below the top edge, so the acceleration depends
            // on how often the view is drawn.
            if (flower.y > 0) {
                flower.speed += 14; 
            }
        }
    }

    public void startResAnimation() {
        // Cancelling a running animation fires the end listener, which hides the view and
        // regenerates the copies before the restart.
        if (animator.isRunning()) {
            animator.cancel();
        }
        startTime = System.currentTimeMillis();
        // Resetting prevTime makes the first tick's elapsed time near zero, so copies do not jump.
        prevTime = startTime;
        animator.start();
    }
    
    private class FlowerEntity {
        float x;
        float y;
        float speed;
        int width;
        int height;
        public FlowerEntity(float screenWidth, Bitmap bm) {
            width = bm.getWidth();
            height = bm.getHeight();
            float noise = (float) Math.random();
            // x lies in [0, screenWidth − width). y starts above the top edge, between −height and
            // −(height + 200); for example, height 50 gives y in (−250, −50].
            x = (float)(Math.random() * (screenWidth - width));
            y = -1 * (height + noise * 200.0f);
            speed = 180.0f;
        }
    }
}

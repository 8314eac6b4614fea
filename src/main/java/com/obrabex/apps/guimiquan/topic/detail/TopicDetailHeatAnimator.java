/*
 * Runs a one-second, linear scale animation on a float named "size" that pulses between 1.3 and
 * 1.5 before settling at 1.25. Each animation frame and the end of the run are forwarded to a
 * replaceable Callback.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;

public class TopicDetailHeatAnimator {
    private Callback callback;
    private ValueAnimator animator;
    
    public TopicDetailHeatAnimator(Callback callback){
        setCallback(callback);
        init();
    }
    
    public interface Callback{
        void onAnimaionUpdate(ValueAnimator animator);
        void onAnimationEnd();
    }
    
    private void init(){
        // The seven values are spread evenly over the duration, so each of the six segments lasts
        // about 167ms.
        PropertyValuesHolder scaleForBigger = PropertyValuesHolder.ofFloat(
                "size", 1f, 1.3f, 1.5f, 1.3f, 1.5f,1.3f, 1.25f);
        animator = ValueAnimator.ofPropertyValuesHolder(scaleForBigger);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The callback may be set to null through setCallback, so each forward checks it
                // first.
                if(callback != null){
                    callback.onAnimaionUpdate(animator);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                if(callback != null){
                    callback.onAnimationEnd();
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });
        // Duration and interpolator are fixed once here; start() only replays this one animator.
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
    }
    
    public void start(){
        animator.start();
    }
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}

/*
 * Slides a view vertically between translationY 0 and the given offset with one accelerating
 * ObjectAnimator: flyOut plays it forward and flyIn plays it backward. A call made while it is
 * running only sets isReverse, and the next frame update then reverses the running animation.
 */
package com.obrabex.apps.guimiquan.common;

import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class FlyAnimationLogic implements ValueAnimator.AnimatorUpdateListener  {
    
    private View view;
    private ObjectAnimator animator;
    private boolean isReverse = false;
    
    public FlyAnimationLogic(View v, int offset, int duration) {
        view = v;
        
        // Puts the view at 0 before the animator exists, since 0 is the value the forward run
        // starts from.
        reset();
        animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0F, offset});
        animator.addUpdateListener(this);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(duration);
    }
    
    public void reset() {
        ViewHelper.setTranslationY(view, 0F);
    }
    
    public void flyIn() {
        if (animator.isRunning()) {
            isReverse = true;
            return;
        }
        
        animator.reverse();
    }
    
    public void flyOut() {
        if (animator.isRunning()) {
            isReverse = true;
            return;
        }
        
        animator.start();
    }
    

    @Override
    public void onAnimationUpdate(ValueAnimator ani) {
        if (isReverse) {
            // Cleared first so one pending request causes one reversal.
            isReverse = false;
            ani.reverse();
        }
    }
}

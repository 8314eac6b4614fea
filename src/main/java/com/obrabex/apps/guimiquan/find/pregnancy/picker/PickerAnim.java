/*
 * Fades the given activity's window alpha between full and half over 200 ms on an accelerating
 * curve, writing the animated value into the window's layout params on each frame. darken goes
 * from 1.0 to 0.5 and is called when a picker shows; lighten goes back from 0.5 to 1.0 when the
 * picker is dismissed. Each call starts a new animator and keeps no state, so two calls close
 * together both write to the window.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.picker;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;

public class PickerAnim {
    public static void lighten(final Activity activity) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                Window window = activity.getWindow();
                // The attributes are read, changed and written back, because the window applies a
                // new alpha only through setAttributes.
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = alpha;
                window.setAttributes(params);
            }
        });
        alphaAnimator.start();
    }
    
    public static void darken(final Activity activity) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        alphaAnimator.setDuration(200);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float alpha = (Float) animation.getAnimatedValue();
                Window window = activity.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = alpha;
                window.setAttributes(params);
            }
        });
        alphaAnimator.start();
    }
}

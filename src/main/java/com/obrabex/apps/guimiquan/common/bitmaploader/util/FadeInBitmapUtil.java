/*
 * Holds the two fade effects the displayers use: an alpha animation on the whole view, and a
 * colour-to-bitmap cross-fade on an ImageView.
 */
package com.obrabex.apps.guimiquan.common.bitmaploader.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public class FadeInBitmapUtil {
    /** 默认的colorDrawable，过渡动画的起始底色 */
    private static final ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#fafafa"));

    /** 执行渐显效果，动画是整体透明度0.3-1 */
    public static void animate(View view, int durationMillis) {
        // A null view is ignored. The animation is applied to the view itself, so everything the
        // view draws fades, not only the bitmap.
        if (view != null) {
            AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
            alphaAnim.setDuration(durationMillis);
            alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            view.startAnimation(alphaAnim);
        }
    }

    /**
     * 执行渐显效果，动画从colorDrawable渐渐过渡到bitmap
     *
     */
    public static void animate(View view, int durationMillis, Bitmap bitmap) {
        // Only an ImageView can take the TransitionDrawable. Any other view, including null, keeps
        // whatever was set on it before.
        if (view instanceof ImageView) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{colorDrawable, bitmapDrawable});
            ((ImageView) view).setImageDrawable(td);
            // Started after the drawable is set on the view. Layer 0, the colour, shows first and
            // blends into layer 1, the bitmap, over durationMillis.
            td.startTransition(durationMillis);
        }
    }
}

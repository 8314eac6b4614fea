/*
 * Shows and hides a loading area whose image plays a frame animation. The animation starts when
 * the area is shown and stops when it is hidden.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obrabex.apps.guimiquan.R;

public class GmsDetailLoadingView {
    private View contentView = null;
    private ImageView loadingImageView = null;

    public GmsDetailLoadingView(View contentView) {
        this.contentView = contentView;
        // contentView must contain this ID, or later calls fail on a null image view.
        loadingImageView = (ImageView) contentView.findViewById(R.id.isharelms_list_item_state_loading);
    }

    public void showLoading() {
        contentView.setVisibility(View.VISIBLE);
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable drawable = (AnimationDrawable) loadingImageView.getBackground();
        drawable.start();
    }

    public void hideLoading() {
        contentView.setVisibility(View.GONE);
        AnimationDrawable drawable = (AnimationDrawable) loadingImageView.getBackground();
        // Stop is called only when the animation is running, so hiding an area that was never
        // shown does nothing more than set it to GONE.
        if (drawable.isRunning()) {
            drawable.stop();
        }
    }

}

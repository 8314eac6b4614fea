/*
 * Footer indicator that inflates its layout into itself and switches icon and text between pull,
 * release, refreshing and disabled states as the caller drives it. Each state method first checks
 * the disable flag set by enable()/disable(); when the flag is set, the method shows the disabled
 * look through refreshDisable() instead. Pull and release play two mirrored 150 ms rotations on
 * the icon, and refreshing swaps the icon background to a frame animation and starts it. Apart
 * from the flag and the label strings, the class keeps no state, so the order of calls is up to
 * the caller.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

@SuppressLint("ViewConstructor")
public class ScrollLoadingLayoutFoot extends ScrollLoadingLayout {

    private RelativeLayout container;
    private ImageView icon;
    private TextView tipTextView;
    /**
     * The two rotations mirror each other (0 to -180 on release, -180 to 0 on pull), and fillAfter
     * holds the icon at the end angle between calls.
     */
    private final Animation rotateAnimation, resetRotateAnimation;
    private String pullLabel, releaseLabel, refreshingLabel, disableLabel;
    
    /**
     * While true, every state method shows the disabled label instead of its own state; only
     * enable() and disable() change it.
     */
    private boolean disable = false;

    public ScrollLoadingLayoutFoot(Context context, int scrollDirection) {
        super(context);

        pullLabel = context.getString(R.string.pull_lodmore_scroll_foot_pull_to_refresh_label);
        refreshingLabel = context.getString(R.string.pull_lodmore_scroll_foot_refreshing_label);
        releaseLabel = context.getString(R.string.pull_lodmore_scroll_foot_release_to_refresh_label);
        disableLabel = context.getString(R.string.pull_lodmore_scroll_foot_disable_label);

        // Passing this as the root attaches the inflated layout inside this FrameLayout, so the
        // lookups below search this view's own children.
        ViewGroup foot = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.periodlib_pull_scroll_foot_horizontal, this);
        container = (RelativeLayout) foot.findViewById(R.id.fl_inner);
        icon = (ImageView) foot.findViewById(R.id.pull_to_refresh_scroll_foot_image);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_empty);
        tipTextView = (TextView) foot.findViewById(R.id.pull_to_refresh_scroll_foot_text);
        tipTextView.setText(pullLabel);
        
        final Interpolator ani_interpolator = new LinearInterpolator();

        rotateAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(ani_interpolator);
        rotateAnimation.setDuration(150);
        rotateAnimation.setFillAfter(true);
        
        resetRotateAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        resetRotateAnimation.setInterpolator(ani_interpolator);
        resetRotateAnimation.setDuration(150);
        resetRotateAnimation.setFillAfter(true);
    }

    /**
     * Only stores the text; it appears the next time refreshDisable() runs.
     */
    public void setDisableLabel(String label){
    	this.disableLabel = label;
    }

    public void setTextColor(int color) {
    	tipTextView.setTextColor(color);
    }

    /**
     * Unlike pullToRefresh, this does not clear the icon animation, so a rotation held by
     * fillAfter keeps its angle.
     */
    public void reset() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
        container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_empty);
        tipTextView.setText(pullLabel);
    }

    public void pullToRefresh() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
        container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_empty);
        tipTextView.setText(pullLabel);
        // Clearing first lets the reset rotation start over from -180 even if the release rotation
        // has not finished.
        icon.clearAnimation();
        icon.startAnimation(resetRotateAnimation);
    }

    public void releaseToRefresh() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
        container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_empty);
        tipTextView.setText(releaseLabel);
        icon.clearAnimation();
        icon.startAnimation(rotateAnimation);
    }

    public void refreshing() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
        container.setVisibility(View.VISIBLE);
        // Clearing the rotation before the background swap keeps a held fill-after angle from
        // tilting the loading frames.
        icon.clearAnimation();
        icon.setVisibility(View.VISIBLE);
        // The cast below needs this drawable to be an AnimationDrawable, or a ClassCastException
        // is thrown.
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_anim_loading);
        ((AnimationDrawable)icon.getBackground()).start();
        tipTextView.setText(refreshingLabel);
    }
    
    /**
     * Ignores the flag, so callers can show the disabled look directly; the icon is GONE and only
     * disableLabel remains.
     */
    public void refreshDisable(){
    	container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.GONE);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_empty);
        tipTextView.setText(disableLabel);
        icon.clearAnimation();
    }
    
    public void enable(){
    	disable = false;
    }
    
    /**
     * Takes effect on the next state call; what is on screen now stays as it is.
     */
    public void disable(){
    	disable = true;
    }
    
    /**
     * Gives callers the text view for styling beyond setTextColor.
     */
    public TextView getTipTextView(){
    	return tipTextView;
    }
}

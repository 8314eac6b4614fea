/*
 * Header counterpart of the foot indicator: it inflates the same layout and ids but shows an arrow
 * drawable and head-specific labels. Every state method shares the same disable guard. Here,
 * though, refreshDisable() shows the same loading animation and refreshing text as refreshing(),
 * so a disabled head looks like it is refreshing. No rotations are used; each state changes only
 * the visibility, the background and the text.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

@SuppressLint("ViewConstructor")
public class ScrollLoadingLayoutHead extends ScrollLoadingLayout {

    private RelativeLayout container;
    private ImageView icon;
    private TextView tipTextView;

    private String pullLabel, releaseLabel, refreshingLabel;
    private boolean disable = false;

    public ScrollLoadingLayoutHead(Context context, int scrollDirection) {
        super(context);
        pullLabel = context.getString(R.string.pull_lodmore_scroll_head_pull_to_refresh_label);
        refreshingLabel = context.getString(R.string.pull_lodmore_scroll_head_refreshing_label);
        releaseLabel = context.getString(R.string.pull_lodmore_scroll_head_release_to_refresh_label);

        // Uses the same layout resource as the foot, which is why the lookups below use the foot
        // ids.
        ViewGroup head = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.periodlib_pull_scroll_foot_horizontal, this);
        container = (RelativeLayout) head.findViewById(R.id.fl_inner);
        icon = (ImageView) head.findViewById(R.id.pull_to_refresh_scroll_foot_image);
        icon.setBackgroundResource(R.drawable.periodlib_tview_scroll_arrow);
        tipTextView = (TextView) head.findViewById(R.id.pull_to_refresh_scroll_foot_text);
        tipTextView.setText(pullLabel);
    }

    public void setTextColor(int color) {
    	tipTextView.setTextColor(color);
    }

    public void reset() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
        container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.periodlib_tview_scroll_arrow);
        tipTextView.setText(pullLabel);
    }

    public void pullToRefresh() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
    	container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.periodlib_tview_scroll_arrow);
        tipTextView.setText(pullLabel);
    }

    /**
     * Leaves the icon background as it is, so after refreshing() the loading frames stay until
     * reset() or pullToRefresh() puts the arrow back.
     */
    public void releaseToRefresh() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
    	container.setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        tipTextView.setText(releaseLabel);
    }

    public void refreshing() {
    	if(disable){
    		refreshDisable();
    		return;
    	}
        container.setVisibility(View.VISIBLE);
        // Clears any view animation before the frame animation starts on the new background.
        icon.clearAnimation();
        icon.setVisibility(View.VISIBLE);
        // The cast below needs this drawable to be an AnimationDrawable.
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_anim_loading);
        ((AnimationDrawable)icon.getBackground()).start();
        tipTextView.setText(refreshingLabel);
    }
    
    /**
     * Same steps as refreshing() without the flag check, so callers see the loading frames and
     * refreshingLabel.
     */
    public void refreshDisable(){
    	container.setVisibility(View.VISIBLE);
        icon.clearAnimation();
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_anim_loading);
        ((AnimationDrawable)icon.getBackground()).start();
        tipTextView.setText(refreshingLabel);
    }

    public void enable(){
    	disable = false;
    }
    
    /**
     * Takes effect on the next state call; the current display stays as it is.
     */
    public void disable(){
    	disable = true;
    }
}

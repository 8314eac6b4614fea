/*
 * Wraps an inflated footer view that callers take through getView() and place themselves, rather
 * than being a View itself. onLoading, onComplete and onFailed each show a label, and onLoading
 * also starts the frame animation. setNullFoot blanks the icon and text but keeps the footer's
 * height. setGoneFoot collapses it with a large negative top padding plus GONE. Because
 * recoverView undoes that collapse once hasSetGone is true, the next status call makes the footer
 * visible again.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

public class ScrollLoadingLayoutVisibleFoot {
	
	private View view;
	private ImageView icon;
    private TextView tipTextView;
    private String loadingLabel, loadingCompleteLabel, loadingFailedLabel, refreshingLabel;
    /**
     * Set only by setGoneFoot and never cleared, so after the first collapse every status call
     * reapplies zero padding and VISIBLE.
     */
    private boolean hasSetGone = false;
	
	public ScrollLoadingLayoutVisibleFoot(Context context){
		refreshingLabel = context.getString(R.string.pull_lodmore_scroll_visible_foot_refreshing_label);
		loadingLabel = context.getString(R.string.pull_lodmore_scroll_visible_foot_loading_Label);
		loadingFailedLabel = context.getString(R.string.pull_lodmore_scroll_visible_foot_loading_failed_Label);
		loadingCompleteLabel = context.getString(R.string.pull_lodmore_scroll_visible_foot_loading_complete_Label);
		
		// A null root means no parent layout params and no attachment; the caller must add the
		// view.
		view = LayoutInflater.from(context).inflate(R.layout.periodlib_pull_scroll_visible_foot_horizontal, null);
		icon = (ImageView) view.findViewById(R.id.pull_to_visible_scroll_foot_image);
        icon.setBackgroundResource(R.drawable.periodlib_pull_frm_anim_loading);
        tipTextView = (TextView) view.findViewById(R.id.pull_to_visible_scroll_foot_text);
        
        // The footer starts blank, with no icon and empty text.
        setNullFoot();
	}

    public void onLoading(){
    	recoverView();
    	icon.clearAnimation();
    	icon.setVisibility(View.VISIBLE);
    	// The background is the frame animation set in the constructor and never replaced, so the
    	// cast below holds.
    	tipTextView.setText(loadingLabel);
    	((AnimationDrawable)icon.getBackground()).start();
    }
    
    public void onComplete(){
    	recoverView();
    	icon.clearAnimation();
    	icon.setVisibility(View.GONE);
    	tipTextView.setText(loadingCompleteLabel);
    }
    
    public void onFailed(){
    	recoverView();
    	icon.clearAnimation();
    	icon.setVisibility(View.GONE);
    	tipTextView.setText(loadingFailedLabel);
    }
    
    private void recoverView(){
    	if(hasSetGone){
    		view.setPadding(0, 0, 0, 0);
    		view.setVisibility(View.VISIBLE);
    	}
    }
    
    public void setNullFoot(){
    	icon.clearAnimation();
    	icon.setVisibility(View.GONE);
    	tipTextView.setText("");
    }
    
    /**
     * 这个接口会使原本有高度的foot置为0高度，底下会弹回去
     */
    public void setGoneFoot(){
    	hasSetGone = true;
    	// A top padding of -1280 pushes the content out of view, and together with GONE the footer
    	// takes no space.
    	view.setPadding(0, -1280, 0, 0);
    	view.setVisibility(View.GONE);
    	
    	icon.setVisibility(View.GONE);
    	tipTextView.setText("");
    }
    
    public View getView(){
    	return view;
    }
    
    /**
     * Shows the label at once but does not call recoverView, so a collapsed footer stays hidden.
     */
    public void setCompleteLabel(String label){
    	this.loadingCompleteLabel = label;
    	tipTextView.setText(loadingCompleteLabel);
    }

}

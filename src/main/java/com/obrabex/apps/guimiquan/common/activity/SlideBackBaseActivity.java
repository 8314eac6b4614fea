/*
 * Gives any subclassing activity swipe-to-go-back. After super.onCreate, the window's existing
 * root view is moved into a SlidingPaneLayout above a plain colored pane. Dragging the content
 * right reveals that pane and fades it as the slide goes on; once the pane is fully open, the
 * activity finishes.
 */
package com.obrabex.apps.guimiquan.common.activity;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.view.ControlScrollSlidingPaneLayout;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;

public class SlideBackBaseActivity extends BaseActivity implements SlidingPaneLayout.PanelSlideListener{

    private ControlScrollSlidingPaneLayout mSlidingPaneLayout;
    private FrameLayout mContentViewContainer;
    private View leftView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_from_right, 0);
        super.onCreate(savedInstanceState);
        mSlidingPaneLayout = new ControlScrollSlidingPaneLayout(this);
        mSlidingPaneLayout.setPanelSlideListener(this);
        // A transparent fade color stops the layout from tinting the pane behind, so leftView's
        // alpha in onPanelSlide is the only fade.
        mSlidingPaneLayout.setSliderFadeColor(getResources().getColor(android.R.color.transparent));
        mSlidingPaneLayout.setShadowResource(R.drawable.slide_back_shadow);
        slidingLayoutAddView();
        changeWholeViewHierarchy();
    }
    
    private void slidingLayoutAddView(){
        leftView = new View(this);
        leftView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        leftView.setBackgroundColor(getResources().getColor(R.color.slide_back_bg));
        // Index 0 is the pane that stays behind; index 1, the content container, is the part that
        // slides.
        mSlidingPaneLayout.addView(leftView,0);
        
        mContentViewContainer = new FrameLayout(this);
        mContentViewContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mSlidingPaneLayout.addView(mContentViewContainer,1);        
    }
    
    private void changeWholeViewHierarchy(){
        // Takes the decor view's first child, which is the window's existing root, and moves it
        // under the sliding layout with its padding zeroed so it fills the container.
        ViewGroup decorView = (ViewGroup) getWindow().getDecorView(); 
        View rootView = decorView.getChildAt(0); 
        rootView.setPadding(0, 0, 0, 0);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The root must leave the decor view before it can be added to mContentViewContainer,
        // because a view can have only one parent.
        decorView.removeView(rootView);
        decorView.addView(mSlidingPaneLayout);
        View fakeStatusBar = new View(this);
        fakeStatusBar.setBackgroundResource(R.color.status_bar_bg);
        fakeStatusBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                StatusBarUtil.getStatusBarHeight(this)));
        // Added before rootView, so in the FrameLayout it lies beneath rootView; its height comes
        // from StatusBarUtil.
        mContentViewContainer.addView(fakeStatusBar);
        mContentViewContainer.addView(rootView);
    }
    
    @Override
    public void onPanelClosed(View panel) {
    }

    @Override
    public void onPanelOpened(View panel) {
        // Fully opened means the content was dragged all the way aside, which is treated as going
        // back.
        finish();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Example: a slideOffset of 0 gives alpha 1, 0.5 gives 0.5, and 1 gives 0, so the pane
        // behind fades out as the content slides away.
        ViewHelper.setAlpha(leftView, 1 - slideOffset);
    }
    
    protected void setCanSlide(boolean slide) {
        mSlidingPaneLayout.setCanSlide(slide);
    }
    
    @Override
    public void finish() {
        overridePendingTransition(0, R.anim.slide_out_to_right);
        super.finish();
    }
    
}

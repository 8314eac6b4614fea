/*
 * Builds a paged guide of one image page per entry in resGuideIds plus a final page with an enter
 * button, and a dot row that marks and selects the current page. With resGuideIds empty, the pager
 * holds only that final page and one dot. Swipes reach setCurDot through onPageSelected, while dot
 * taps run setCurView and then setCurDot, so currentIndex and the dots' enabled flags follow the
 * pager either way. The enter button only forwards to the Callback given to setCallback, and does
 * nothing while none is set.
 */
package com.obrabex.apps.guimiquan.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;

import java.util.ArrayList;
import java.util.List;

public class FunctionGuideView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager   viewPager;
    private ViewPagerAdapter    viewPagerAdapter;
    /**
     * Image pages come first and the exit view is always last, so page i matches dot i.
     */
    private List<View>  views = new ArrayList<View>();
    private int[]   resGuideIds = new int[] {
            };
    
    /**
     * The current page's dot is disabled and every other dot enabled; that is how the selection is
     * shown.
     */
    private ImageView[] dots;
    private int    currentIndex;
    private Context context;
    private Callback callback;
    private RelativeLayout guideLayout;
    
    public FunctionGuideView(Context context) {
        super(context);
        
        // The inflate below casts getContext() to Activity, so this view must be built with an
        // Activity context, and the inflated layout must hold the pager, dot row and guide layout
        // looked up here.
        this.context = context;
        
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.guide_layout, this);
        guideLayout = (RelativeLayout)findViewById(R.id.function_guide_guide_layout);
        
        guideLayout.setBackgroundColor(Color.parseColor("#ff5e5e"));
        
        for (int i = 0; i < resGuideIds.length; ++i) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(resGuideIds[i]);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            views.add(imageView);
        }
        views.add(getExitView());
        
        viewPager = (ViewPager)findViewById(R.id.function_guide_viewpager);
        viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(this);

        initDots();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private View getExitView() {
        View res = LayoutInflater.from(context).inflate(R.layout.guide_exit_view, null);
        Button btnEnter = (Button)res.findViewById(R.id.guide_exit_btn_enter);
        btnEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    callback.onEnter();
                }
            }
        });
        
        return res;
    }

    /**
     * Claims the first resGuideIds.length + 1 children of the dot row as dots, which means the row
     * must contain at least that many image children. Each dot is tagged with its index for
     * onClick, and dot 0 starts as current.
     */
    private void initDots() {
        LinearLayout dotLayout = (LinearLayout)findViewById(R.id.guide_dot_layout);
        dots = new ImageView[resGuideIds.length+1];
    
        int i = 0;
        for (; i < resGuideIds.length+1 ; i++) {
            dots[i] = (ImageView)dotLayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
            dots[i].setVisibility(View.VISIBLE);
        }
        // Remove surplus dots from the end, down to the page count
        for (int tmpLen = dotLayout.getChildCount(); i < tmpLen; tmpLen--) {
            dotLayout.removeViewAt(tmpLen - 1);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
}
    
    private void setCurView(int position)
    {
        if (position < 0 || position >= resGuideIds.length+1) {
            return;
        }

        viewPager.setCurrentItem(position);
        Log.i("setCurView", String.valueOf(position));
    }
    
    private void setCurDot(int positon)
    {
        // An out-of-range index or the dot that is already current returns early, so each real
        // change touches exactly two dots.
        if (positon < 0 || positon > resGuideIds.length || currentIndex == positon) {
            return;
        }
        
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        
        currentIndex = positon;
        if (currentIndex == resGuideIds.length + 1) {
            MtaNewCfg.count(context, "v310_whatsnew_lastpagepv", "update");
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
   
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        // Only dots register this listener, and initDots tagged each one with its Integer index.
        int position = (Integer)v.getTag();
        Log.i("onClick", String.valueOf(position));
        // The pager may also report the move through onPageSelected, and the same-index guard in
        // setCurDot makes the repeated call do nothing.
        setCurView(position);
        setCurDot(position);
    }

    public interface Callback {
        public void onEnter();
    }
}

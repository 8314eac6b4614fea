/*
 * Shows the guide for a user who is not logged on: one image page per entry in resGuideIds, which
 * is empty here, and then a last page whose go, login and register buttons call the matching
 * Callback methods. The guide layout gets a fixed background color, and a dot row marks the
 * current page. Swipes reach setCurDot through onPageSelected, while dot taps run setCurView and
 * then setCurDot, so currentIndex and the dots' enabled flags follow the pager either way.
 */
package com.obrabex.apps.guimiquan.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;

import java.util.ArrayList;
import java.util.List;

public class NotLoginGuideView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager   viewPager;
    private ViewPagerAdapter    viewPagerAdapter;
    private List<View>  views = new ArrayList<View>();
    private int[]   resGuideIds = new int[] {
    };
    
    private ImageView[] dots;
    private int    currentIndex;
    private Context context;
    private Callback callback;
    private RelativeLayout guideLayout;
    
    public NotLoginGuideView(Context context) {
        super(context);
        
        // The inflate below casts getContext() to Activity, so this view needs an Activity
        // context, and the inflated layout must provide the pager, dot row and guide layout looked
        // up afterwards.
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
        // The exit page is always last, so its index equals resGuideIds.length and it is the only
        // page while that array is empty.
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
        RelativeLayout res = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.not_login_guide_exit_view, null);
        
        // A single listener handles all three buttons by view id, and taps are dropped while no
        // callback is set.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.not_login_guide_button_go:
                    if (null != callback) {
                        callback.onEnter();
                    }
                    break;
                case R.id.not_login_guide_button_login:
                    if (null != callback) {
                        callback.onLogin();
                    }
                    break;
                case R.id.not_login_guide_button_register:
                    if (null != callback) {
                        callback.onRegister();
                    }
                    break;

                default:
                    break;
                }
            }
        };
        res.findViewById(R.id.not_login_guide_button_register).setOnClickListener(listener);
        res.findViewById(R.id.not_login_guide_button_login).setOnClickListener(listener);
        res.findViewById(R.id.not_login_guide_button_go).setOnClickListener(listener);
        
        return res;
    }

    /**
     * Claims the first resGuideIds.length + 1 children of the dot row as dots, so the row must
     * contain at least that many image children. Each dot is tagged with its index for onClick,
     * and dot 0 is made current. Any further children keep whatever state the layout gives them,
     * because nothing removes them.
     */
    private void initDots() {
        LinearLayout dotLayout = (LinearLayout)findViewById(R.id.guide_dot_layout);
        dots = new ImageView[resGuideIds.length+1];
    
        for (int i = 0; i < resGuideIds.length+1 ; i++) {
            dots[i] = (ImageView)dotLayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            dots[i].setTag(i);
            dots[i].setVisibility(View.VISIBLE);
        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
}
    
    private void setCurView(int position)
    {
        // Positions outside 0 to resGuideIds.length are ignored, so the pager never gets an index
        // it has no page for.
        if (position < 0 || position >= resGuideIds.length+1) {
            return;
        }

        viewPager.setCurrentItem(position);
    }
    
    private void setCurDot(int positon)
    {
        // The guard rejects out-of-range indices and a repeat of the current dot, so each change
        // swaps exactly two dots.
        if (positon < 0 || positon > resGuideIds.length || currentIndex == positon) {
            return;
        }
        
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        
        currentIndex = positon;
        // The exit page sits at index resGuideIds.length, and moving onto it calls MtaNewCfg.count
        // with the last-page key and "new".
        if (currentIndex == resGuideIds.length) {
            MtaNewCfg.count(context, "v310_whatsnew_lastpagepv", "new");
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
        setCurView(position);
        // The pager may also report the move through onPageSelected, and the same-index guard in
        // setCurDot makes the repeated call do nothing.
        setCurDot(position);
    }

    public interface Callback {
        public void onRegister();
        public void onLogin();
        public void onEnter();
    }
}

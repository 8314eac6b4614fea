/*
 * Shows a four-page guide made of three images and a last page whose register, login and enter
 * buttons forward to the Callback. As the user swipes, the page background blends between the
 * entries of colors, and ArcPageTransformer tilts and fades each page by its offset. Swipes reach
 * setCurDot through onPageSelected, while dot taps run setCurView and then setCurDot, which keeps
 * currentIndex and the dots' enabled flags in step. colors serves as both the dot count and the
 * per-page background, so it needs one entry per page: the image pages plus the exit page.
 */
package com.obrabex.apps.guimiquan.guide;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.FloatEvaluator;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;

import java.util.ArrayList;
import java.util.List;

public class NewGuideView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private ViewPager   viewPager;
    private ViewPagerAdapter    viewPagerAdapter;
    private List<View>  views = new ArrayList<View>();
    private int[]   resGuideIds = new int[] {
            R.drawable.guide_v3100_new_1,
            R.drawable.guide_v3100_new_2,
            R.drawable.guide_v3100_new_3    
    };
    
    /**
     * One background per page index; its length, four, has to equal resGuideIds.length + 1 for the
     * dots, bounds and blending to line up.
     */
    private int[]   colors = new int[] {
            0xffffd480,
            0xff7ee0fc,
            0xffcc9aff,
            0xffff9a9a
    };
    
    private ImageView[] dots;
    private int    currentIndex;
    private Context context;
    private Callback   callback;
    private RelativeLayout guideLayout;
    
    public NewGuideView(Context context) {
        super(context);
        
        // The inflate below casts getContext() to Activity, so this view needs an Activity
        // context, and the inflated layout must supply the pager, dot row and guide layout.
        this.context = context;
        
        ((Activity)getContext()).getLayoutInflater().inflate(R.layout.guide_layout, this);
        guideLayout = (RelativeLayout)findViewById(R.id.function_guide_guide_layout);
        
        for (int i = 0; i < resGuideIds.length; ++i) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(resGuideIds[i]);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(params);
            // CENTER draws each image unscaled, and the 110-pixel bottom padding shrinks the area
            // it is centred in, which raises the image by half that.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setPadding(0, 0, 0, 110);
            views.add(imageView);
        }
        views.add(getExitView());
        
        viewPager = (ViewPager)findViewById(R.id.function_guide_viewpager);
        viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // false keeps the normal drawing order, and the transformer is applied to each attached
        // page as the pager scrolls.
        viewPager.setPageTransformer(false, new ArcPageTransformer());

        initDots();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private View getExitView() {
        RelativeLayout res = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.guide_exit_view_, null);
        
        ImageView bg = (ImageView)res.findViewById(R.id.guide_exit_img_bg);
        bg.setImageResource(R.drawable.guide_v3100_new_start);

        // One listener serves all three buttons and picks the callback by view id; while no
        // callback is set, taps do nothing.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.guide_exit_btn_register:
                    if (null != callback) {
                        callback.onRegister();
                    }
                    break;
                case R.id.guide_exit_btn_login:
                    if (null != callback) {
                        callback.onLogin();
                    }
                    break;
                case R.id.guide_exit_btn_enter:
                    if (null != callback) {
                        callback.onEnter();
                    }
                    break;

                default:
                    break;
                }
            }
        };
        res.findViewById(R.id.guide_exit_btn_register).setOnClickListener(listener);
        res.findViewById(R.id.guide_exit_btn_login).setOnClickListener(listener);
        res.findViewById(R.id.guide_exit_btn_enter).setOnClickListener(listener);
        return res;
    }

    private void initDots() {
        LinearLayout dotLayout = (LinearLayout)findViewById(R.id.guide_dot_layout);
        // The dot count comes from colors, four here, so the dot row must hold at least four image
        // children; children beyond that are not removed.
        dots = new ImageView[colors.length];
    
        int i = 0;
        for (; i < colors.length ; i++) {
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
        // Only positions 0 to 3, the indices of colors, move the pager.
        if (position < 0 || position >= colors.length) {
            return;
        }

        viewPager.setCurrentItem(position);
        Log.i("setCurView", String.valueOf(position));
    }
    
    private void setCurDot(int positon)
    {
        if (positon < 0 || positon > colors.length - 1 || currentIndex == positon) {
            return;
        }
        
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        
        currentIndex = positon;
        // Moving onto index 3, the exit page, calls MtaNewCfg.count with the last-page key and
        // "new", and this repeats each time the user comes back to it.
        if (currentIndex == colors.length - 1) {
            MtaNewCfg.count(context, "v310_whatsnew_lastpagepv", "new");
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0) {
   
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the visible pair, and positionOffset, from 0 to 1, is how
        // far the next page has moved in.
        ArgbEvaluator evaluator = new ArgbEvaluator();

        // A blend happens only when a next color exists; for example, position 1 with offset 0.5
        // gives the color halfway between colors[1] and colors[2]. On the last page, position 3,
        // there is no neighbour, so its color is set directly.
        if (position < views.size() - 1 && position < colors.length - 1) {
            Integer evaluate = (Integer)evaluator.evaluate(positionOffset, colors[position], colors[position + 1]);
            guideLayout.setBackgroundColor(evaluate);            
        } else {
            guideLayout.setBackgroundColor(colors[colors.length - 1]);
        }
        
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    @Override
    public void onClick(View v) {
        int position = (Integer)v.getTag();
        Log.i("onClick", String.valueOf(position));
        setCurView(position);
        setCurDot(position);
    }

    public interface Callback {
        public void onRegister();
        public void onLogin();
        public void onEnter();
    }
    
    /**
     * setRotation and setAlpha on View need API 11, which is why the class is marked for
     * Honeycomb.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class ArcPageTransformer implements android.support.v4.view.ViewPager.PageTransformer {
        /**
         * Tilt in degrees reached when a page sits one full width off centre.
         */
        private int RotationAngle = 25;

        @Override
        public void transformPage(View view, float position) {
            // position is the page's offset from centre in page widths: 0 is centred, -1 is one
            // page to the left and 1 is one page to the right.
            if (position < -1) { // [-Infinity, -1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);

            } else if (position <= 0) { // [-1, 0]
                //Rotate
                view.setRotation((float) new FloatEvaluator().evaluate(position, 0, RotationAngle));
                // On the left the rotation works out to 25 * position, so at -0.5 the page is
                // turned -12.5 degrees at alpha 0.5, and at -1 it is turned -25 degrees and
                // invisible.
                view.setAlpha(1 - Math.abs(position));

            } else if (position <= 1) { // (0,1]
                //Rotate   
                FloatEvaluator evaluator = new FloatEvaluator();
                // Flipping the offset to 1 - position makes the evaluator run from 25 down to 0,
                // which comes to 25 * position degrees. A page at 0.5 turns 12.5 degrees at alpha
                // 0.5, mirroring the left side.
                position = 1- position;
                view.setRotation((float) evaluator.evaluate(position, RotationAngle, 0));
                view.setAlpha(position);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }
}

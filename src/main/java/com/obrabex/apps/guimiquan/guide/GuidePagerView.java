/*
 * Shows a four-page onboarding pager, each page inflated from layout_guide with an icon and a
 * caption. A row of dots in pageIndicatorLayer marks the current page, and a disabled dot means
 * selected. Swiping updates the dots through onPageSelected, and tapping a dot moves the pager and
 * updates the dots. Only the last page shows an enter button, which reports a device-info event,
 * starts MainActivity and finishes the host. The context must be an Activity, because it is cast
 * for inflating and for finish().
 */
package com.obrabex.apps.guimiquan.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.ReportDeviceInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class GuidePagerView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private List<View> views = new ArrayList<View>();
    /**
     * Filled by loadPaper(). Its size (4) sets the number of dots and the valid range checked in
     * setCurView and setCurDot.
     */
    private ArrayList<Integer> imgList = new ArrayList<Integer>();;

    //图片资源文件ID数组
    private int []resGuideIds = {
        R.drawable.guide_pic1,    
        R.drawable.guide_pic2,    
        R.drawable.guide_pic3,    
        R.drawable.guide_pic4};           

    //当前引导图片的位置序号
    private int currentIndex;
    //显示指示状态的点
    private ImageView[] dots;

    private ViewPagerAdapter viewPagerAdapter;
    private ViewPager viewPager;

    private Context context;
    
    public GuidePagerView(Context context) {
        super(context);
        this.context = context;
        ((Activity) getContext()).getLayoutInflater().inflate(R.layout.guide_paper, this);
 
        // This must run before initDots(), which sizes the dots array from imgList.
        loadPaper();
        
        int[] icons = new int[] {R.drawable.guide_pic1, R.drawable.guide_pic2, R.drawable.guide_pic3, R.drawable.guide_pic4};
        String[] texts = new String[] {"快乐一起分享", "美丽一起拥有", "浪漫一起进行", "心情一起畅谈"};
        // The page count comes from icons, not from imgList. Both have four entries, so there is
        // one dot per page, and changing one array means changing the other.
        int picCount = icons.length;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < picCount; i++) {
            RelativeLayout rLayout = (RelativeLayout)inflater.inflate(R.layout.layout_guide, null); 
            LinearLayout ll = (LinearLayout)rLayout.findViewById(R.id.guide_pic_layout);
            ImageView iv = (ImageView)rLayout.findViewById(R.id.guide_icon);
            TextView desc = (TextView)rLayout.findViewById(R.id.guide_desc);
            ImageButton btn = (ImageButton)rLayout.findViewById(R.id.guide_enter);
            iv.setImageResource(icons[i]);
            desc.setText(texts[i]);
            // Pages 1 and 2 hide guide_pic_layout. Pages 0 and 3 set the button visible here, but
            // the next check hides it again for page 0.
            if (i == 1 || i == 2) {
                ll.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
            }
            // The net result is that only page 3 (the last) shows the enter button and gets a
            // click listener.
            if (i != 3) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The "clk_4th_pic" event is reported before MainActivity starts and the
                        // host finishes.
                        ReportDeviceInfo.initDeviceInfo().reportDeviceInfo((Activity) context, "clk_4th_pic");

                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                });
            }
            views.add(rLayout);
        }

        viewPager = (ViewPager)findViewById(R.id.guide_viewpager);
        viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setOnPageChangeListener(this);
        initDots();
    }
    
    private void loadPaper() {
        for (int i=0; i<resGuideIds.length; i++) {
            imgList.add(Integer.valueOf(resGuideIds[i]));
        }
    }

    /**
     * 初始化小圆点
     */
    private void initDots() {
        LinearLayout pageIndicatorLayer = (LinearLayout) findViewById(R.id.pageIndicatorLayer);
        // pageIndicatorLayer must hold at least imgList.size() ImageView children. Otherwise
        // getChildAt returns null and the following calls throw.
        dots = new ImageView[imgList.size()];
        for (int i=0; i<imgList.size(); i++) {
            //得到一个LinearLayout下面的每一个子元素
            dots[i] = (ImageView) pageIndicatorLayer.getChildAt(i);
            dots[i].setEnabled(true);//都设为未选中状态
            dots[i].setOnClickListener(this);//设置监听listener
            // onClick reads this tag back to learn which page the dot stands for.
            dots[i].setTag(i);//设置位置tag，方便取出与当前位置对应
        }

        currentIndex = 0;
        // The first dot starts selected to match the pager's initial page 0.
        dots[currentIndex].setEnabled(false);//设置为选中状态
    }
 
    /**
     * @param position
     * 设置当前view
     */
    private void setCurView(int position) {
        // Out-of-range positions are ignored, so a bad tag cannot move the pager.
        if (position < 0 || position >= imgList.size()) {
            return;
        }

        viewPager.setCurrentItem(position);
        Log.i("setCurView", String.valueOf(position));

    }
 
    /**
     * @param positon
     * 设置当前的小圆点
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > imgList.size() - 1 || currentIndex == positon) {
            return;
        }

        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = positon;
    }

    //当滑动状态改变时调用
    public void onPageScrollStateChanged(int arg0) {

    }

    //当前页面被滑动时调用
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if(arg0 == 4) {
            ((Activity) context).finish();
            Intent intent = new Intent();
            intent.setClass(context, MainActivity.class);
            context.startActivity(intent);
        }
    }

    //当新的页面被选中时调用
    public void onPageSelected(int arg0) {
        //设置底部小点选中状态
        setCurDot(arg0);
    }

    @Override
    public void onClick(View v) {
        // Only the dots use this listener, and initDots tagged each one with an Integer index.
        int position = (Integer)v.getTag();
        Log.i("onClick", String.valueOf(position));
        setCurView(position);
        // Whichever of this call and the onPageSelected callback comes second returns early,
        // because currentIndex already equals position.
        setCurDot(position);
    }
}

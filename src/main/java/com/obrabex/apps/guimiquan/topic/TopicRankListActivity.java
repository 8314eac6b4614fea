/*
 * Shows two ranking lists of topics in a swipeable pager: tab 0 and tab 1, each a
 * TopicRankListFragment, with a sliding cursor under the radio tabs. Tab clicks, page swipes and
 * the starting tab from the intent all go through setCurrentPage. That method moves the cursor,
 * records currentTab and syncs the pager and radio button. currentTab is the shared state that
 * also decides which fragment gets title taps and activity results.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class TopicRankListActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private TopicRankListFragment topicActiveFragment;
    private TopicRankListFragment topicFansFragment;
    private SlidingCursorImageView slidingCursorImgView;
    private RadioGroup tabGroup;
    
    /**
     * Width of one tab's slot in pixels, set in initCursor and used to turn a tab index into a
     * cursor offset.
     */
    private int cursorWidth = 0;
    private int currentTab = 0;
    private int defaultSelectedTab = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clearing the bundle before super.onCreate stops saved state from being restored, so the
        // pager starts with the fragments built in initViewPager.
        if(savedInstanceState != null){
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_rank_list);
        
        // Views and the cursor width must exist before setDefaultPage, because that call animates
        // the cursor and sets the pager item.
        initView();
        setDefaultPage();
    }
    
    private void initView(){
        initTitleAndTab();
        initCursor();
        initViewPager();
    }
    
    private void initTitleAndTab(){
        ImageButton titleLeftButton = (ImageButton) findViewById(R.id.title_bar_left_button);
        titleLeftButton.setOnClickListener(this);
        
        TextView titleTxtView = (TextView) findViewById(R.id.title_bar_center_text);
        titleTxtView.setText("热门圈子榜");
        titleTxtView.setOnClickListener(this);
        
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.findViewById(R.id.tab_active).setOnClickListener(this);
        tabGroup.findViewById(R.id.tab_fans).setOnClickListener(this);
    }
    
    private void initCursor(){
        slidingCursorImgView = (SlidingCursorImageView) findViewById(R.id.sliding_cursor_image_view);
        slidingCursorImgView.initSize();
        // The screen is split evenly between the cursor's slots; for example, a 1080 px wide
        // screen with 2 slots gives 540 px per tab.
        cursorWidth = DeviceInfo.getScreenWidth(this) / slidingCursorImgView.getCount();
        Matrix matrix = new Matrix();  
        matrix.postTranslate(cursorWidth * currentTab, 0);
        slidingCursorImgView.setImageMatrix(matrix);
    }
    
    private void initViewPager(){
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        
        // The constructor argument picks each list's type, and fragmentList order makes pager page
        // 0 and page 1 match tabs 0 and 1.
        topicActiveFragment = new TopicRankListFragment(0);
        topicFansFragment = new TopicRankListFragment(1);
        
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(topicActiveFragment);
        fragmentList.add(topicFansFragment);
        viewPager.setAdapter(new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }
    
    private void setDefaultPage(){
        defaultSelectedTab = getIntent().getIntExtra("tab_selected_default", 0);
        // Any value outside 0..1 falls back to tab 0; tab 0 then changes nothing, since currentTab
        // already starts at 0.
        if(defaultSelectedTab < 0 || defaultSelectedTab > 1){
            defaultSelectedTab = 0;
        }
        setCurrentPage(defaultSelectedTab);
    }
    
    private void setCurrentPage(int nowTab) {
        // currentTab is assigned before setViewPagerItem, so if the pager reports the same page
        // back, the equality check stops a loop.
        if (currentTab != nowTab) {
            cursorMoving(nowTab);
            currentTab = nowTab;
            setViewPagerItem(currentTab);
        }
    }
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener{
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
        @Override  
        public void onPageSelected(int arg0) {  
            // A swipe takes the same path as a tab click, so the cursor and radio button follow
            // the page.
            setCurrentPage(arg0);
        }  
    }  
    
    private void cursorMoving(int nowTab) {
        // This must run before currentTab is updated, because fromX is read from the old tab;
        // moving from 0 to 1 at 540 px translates the cursor from 0 to 540.
        float fromX = cursorWidth * currentTab;
        float toX = cursorWidth * nowTab;
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);  
        /*
         * 动画结束后，保持移到后的位置状态
         * 
         * */  
        animation.setFillAfter(true);  
        /*
         * 动画时间
         * 
         * */  
        animation.setDuration(0);  
        slidingCursorImgView.startAnimation(animation);
    }
    
    private void setViewPagerItem(int tab){
        viewPager.setCurrentItem(tab, false);
        ((RadioButton)tabGroup.getChildAt(tab * 2)).setChecked(true);
    }
    
    private void titleClick() {
        // A tap on the title is passed to the visible fragment, which scrolls to the top only on a
        // quick second tap.
        switch (currentTab) {
            case 0:  
                if (topicActiveFragment != null) {
                    topicActiveFragment.moveToTop();
                }
                break;
            case 1:  
                if (topicFansFragment != null) {
                    topicFansFragment.moveToTop();
                }
                break;
        }  
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
        case R.id.title_bar_left_button:
            finish();
            break;
        case R.id.tab_active:
            setCurrentPage(0);
            break;
        case R.id.tab_fans:
            setCurrentPage(1);
            break;
        case R.id.title_bar_center_text:
            titleClick();
            break;
        default:
            break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the fragment of the current tab.
		if(currentTab == 0){
			topicActiveFragment.onActivityResult(requestCode, resultCode, data);
		}else if(currentTab == 1){
			topicFansFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    
}

/*
 * Hosts two VoteAreaFragment pages in a ViewPager under a two-button radio tab bar with a sliding
 * cursor image. Tab clicks and page swipes both lead into setCurrentPage, which moves the cursor,
 * records currentTabIndex and then syncs the pager and the radio button. currentTabIndex is the
 * shared state that also decides which fragment receives title taps and activity results.
 * initCursor must run before any page change, because cursorWidth is computed there.
 */
package com.obrabex.apps.guimiquan.find.vote;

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

public class VoteAreaActivity extends BaseActivity implements View.OnClickListener  {

	private RadioGroup tabGroup;
	private ViewPager viewPager;
	private VoteAreaFragment voteHotFragment;
	private VoteAreaFragment voteNewFragment;

	private SlidingCursorImageView slidingCursorImgView;
	private int cursorWidth = 0;
	private int currentTabIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The saved bundle is emptied before super.onCreate, so no saved state from it is restored
    	// and the pages are the fragments built in initViewPager.
    	if (null != savedInstanceState) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_area);
        initView();
    }

    private void initView() {
    	initTitleAndTab();
    	initCursor();
        initViewPager();
	}

	private void initTitleAndTab() {
        ImageButton titleLeftButton = (ImageButton) findViewById(R.id.top_bar_back_btn);
        titleLeftButton.setOnClickListener(this);
        
        TextView titleTxtView = (TextView) findViewById(R.id.top_bar_title);
        titleTxtView.setText("投票专区");
        titleTxtView.setOnClickListener(this);
        
    	tabGroup = (RadioGroup) findViewById(R.id.top_bar_tab_radiogroup);
    	tabGroup.findViewById(R.id.top_bar_tab_radiobutton1).setOnClickListener(this);
    	tabGroup.findViewById(R.id.top_bar_tab_radiobutton2).setOnClickListener(this);
	}
	
	private void initCursor() {
		slidingCursorImgView = (SlidingCursorImageView) findViewById(R.id.top_bar_tab_img);
        slidingCursorImgView.initSize();
        // Each tab gets an equal share of the screen width; e.g. a 1080 px screen with a count of
        // 2 gives cursorWidth 540, so the cursor for tab 1 starts at x = 540.
        cursorWidth = DeviceInfo.getScreenWidth(this) / slidingCursorImgView.getCount();
        
        Matrix matrix = new Matrix();
        // currentTabIndex is 0 at this point, so the cursor starts under the first tab.
        matrix.postTranslate(cursorWidth * currentTabIndex, 0);
        slidingCursorImgView.setImageMatrix(matrix);
	}
	
	private void initViewPager() {
        viewPager = (ViewPager)findViewById(R.id.vp_vote_area);
        // List order decides the tabs: index 0 holds this fragment and matches radiobutton1, index
        // 1 holds the next one and matches radiobutton2. The string becomes the fragment's classId
        // request parameter.
        voteHotFragment = new VoteAreaFragment("2"); 
        voteNewFragment = new VoteAreaFragment("1"); 
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(voteHotFragment);
        fragmentList.add(voteNewFragment);
        
        viewPager.setAdapter(new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        viewPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	private void setCurrentPage(int index) {
		// The guard stops a loop: setViewPagerItem makes the pager fire onPageSelected, which
		// calls back here with the same index and is then ignored.
		if (currentTabIndex != index) {
			// Runs before currentTabIndex is updated because the animation's start is computed
			// from the old index.
			cursorMoving(index);
			currentTabIndex = index;
			setViewPagerItem(index);
		}
	}
	
	private void cursorMoving(int index) {
		float startX = cursorWidth * currentTabIndex;
		float endX = cursorWidth * index;
		
		// Moves from the old tab's offset to the new one, e.g. 0 to 540 going from tab 0 to tab 1
		// with cursorWidth 540; fill-after keeps the cursor at the end and zero duration makes the
		// move immediate.
		Animation animation = new TranslateAnimation(startX, endX, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(0);
		slidingCursorImgView.startAnimation(animation);
	}
	
	private void setViewPagerItem(int index) {
		viewPager.setCurrentItem(index, false);
        // Buttons sit at even child positions of the group, so tab 1 reads child 2; setChecked
        // does not go through onClick.
        RadioButton btn = (RadioButton)tabGroup.getChildAt(2*index);
        btn.setChecked(true);
	}
	
	private void titleClick() {
		// Title taps reach only the fragment of the current tab; that fragment decides whether the
		// tap scrolls.
		switch (currentTabIndex) {
		case 0:
			if (null != voteHotFragment) {
				voteHotFragment.moveToTop();
			}
			break;
		case 1:
			if (null != voteNewFragment) {
				voteNewFragment.moveToTop();
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_back_btn:
			finish();
			break;
		case R.id.top_bar_title:
			titleClick();
			break;
		case R.id.top_bar_tab_radiobutton1:
			setCurrentPage(0);
			break;
		case R.id.top_bar_tab_radiobutton2:
			setCurrentPage(1);
			break;

		default:
			break;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int index) {
			// Swipes take the same path as tab clicks, keeping the cursor and radio button in step
			// with the page.
			setCurrentPage(index);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
		// Results are forwarded only to the fragment on the visible tab.
		if (currentTabIndex == 0) {
			voteHotFragment.onActivityResult(requestCode, resultCode, data);
		} else if(currentTabIndex == 1) {
			voteNewFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
}

/*
 * Shows two ranking tabs, one for follows and one for focuses, each a TopicRankListFragment in a
 * ViewPager, with a sliding cursor image under the tabs. Tab clicks and page swipes both pass
 * through setCurrentPage, which animates the cursor, records currentIndex and syncs the pager and
 * the radio button. moveToTop reads the same currentIndex to reach the visible list. Activity
 * results are passed to both lists.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class TopicRankFragment extends CommonItemFragment implements View.OnClickListener {
	
	/**
	 * These tab indexes are also the ViewPager page positions and the cursor slots.
	 */
	private static final int TAB_INDEX_FOLLOWS = 0;
	private static final int TAB_INDEX_FOCUSES = 1;
	
	private static final long CURSOR_DURATION = 200;
	
	private View view;
	
	private RadioGroup radioGroup;
	private TopicRankListFragment followsFragment;
	private TopicRankListFragment focusesFragment;
	private ViewPager viewPager;
	
	private GmqFragmentPagerAdapter fragmentPagerAdapter;
	
	private ArrayList<Fragment> fragmentList  ;
	
	private SlidingCursorImageView cursorImageView;
	private int cursorWidth;
	/**
	 * The selected tab; cursorMoving reads it as the animation's start point before setCurrentPage
	 * updates it.
	 */
	private int currentIndex     = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Clearing the bundle means super receives an empty bundle instead of the saved state.
			savedInstanceState.clear();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_topic_ranklist, container, false);
		// The layout must be inflated first, because all three init methods look views up in it.
		initTabs();
		initCursor();
		initViews();

		return view;
	}
	
	private void initTabs() {
		radioGroup = (RadioGroup) view.findViewById(R.id.topic_ranklist_slipping);
		
		view.findViewById(R.id.topic_ranklist_tab_focuses).setOnClickListener(this);
		view.findViewById(R.id.topic_ranklist_tab_follows).setOnClickListener(this);
	}
	
	
	private void initCursor() {
		cursorImageView = (SlidingCursorImageView)view.findViewById(R.id.topic_ranklist_imgv_cursor);
		// Each cursor slot is an equal share of the screen width, e.g. 1080 px split into 2 slots
		// gives 540 px.
		cursorWidth = DeviceInfo.getScreenWidth(getActivity()) / cursorImageView.getCount();
		Matrix matrix = new Matrix();
		// The cursor starts at the slot for currentIndex, which is 0 on a fresh fragment.
		matrix.postTranslate(cursorWidth * currentIndex, 0);
		cursorImageView.setImageMatrix(matrix);
	}
	
	private void initViews() {
		viewPager = (ViewPager)view.findViewById(R.id.topic_ranklist_viewpager_slipping);
		fragmentList = new ArrayList<Fragment>();
		followsFragment = new TopicRankListFragment(TAB_INDEX_FOLLOWS);
		focusesFragment = new TopicRankListFragment(TAB_INDEX_FOCUSES);
		fragmentList.add(followsFragment);
		fragmentList.add(focusesFragment);
		fragmentPagerAdapter = new GmqFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(fragmentPagerAdapter);
		// A limit equal to the page count keeps both ranking lists alive while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(fragmentList.size());
       	
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener(){
			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			public void onPageSelected(int arg0) {
				setCurrentPage(arg0);
			}
		};
		
		viewPager.setOnPageChangeListener(listener);
		viewPager.setCurrentItem(currentIndex);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	
	
	public void setCurrentPage(int index) {
		
		//滑动动画
		if(this.currentIndex!=index){
			cursorMoving(index,CURSOR_DURATION);
			this.currentIndex = index;
			
			setViewPagerItem(index);
		}
		
	}
	
	private void cursorMoving(int index,long duration){
		// Going from tab 0 to tab 1 with 540 px slots moves the cursor from 0 to 540 px.
		float fromXDelta = cursorWidth*currentIndex;
		float toXDelta = cursorWidth*index;
		
		Animation animation = new TranslateAnimation(fromXDelta,toXDelta,0f,0f);
		// setFillAfter keeps the cursor at the end position after the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(duration);
		cursorImageView.startAnimation(animation);
	}
	
	private void setViewPagerItem(int index){
		viewPager.setCurrentItem(index, false);
		// Tab buttons sit at every second child of the group, so index 1 maps to child 2.
		RadioButton radioButton = (RadioButton)radioGroup.getChildAt(index*2);
		radioButton.setChecked(true);
	}

	@Override
	protected void setData(Bundle bundle) {
	}

	@Override
	public void moveToTop() {
		TopicRankListFragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			currentFragment.moveToTop();
		}
	}
	
	private TopicRankListFragment getCurrentFragment() {
		// Any other index, or a list that has not been created, gives null, which moveToTop skips.
		switch (currentIndex) {
		case TAB_INDEX_FOLLOWS:
			if (followsFragment != null) {
				return followsFragment;
			}
			break;
		case TAB_INDEX_FOCUSES:
			if (focusesFragment != null) {
				return focusesFragment;
			}
			break;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.topic_ranklist_tab_follows:
				setCurrentPage(TAB_INDEX_FOLLOWS);
				break;
			case R.id.topic_ranklist_tab_focuses:
				setCurrentPage(TAB_INDEX_FOCUSES);
				break;
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both lists receive every result, whichever tab is showing.
		super.onActivityResult(requestCode, resultCode, data);
		if (followsFragment != null) {
			followsFragment.onActivityResult(requestCode, resultCode, data);
		}
		if (focusesFragment != null) {
			focusesFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}

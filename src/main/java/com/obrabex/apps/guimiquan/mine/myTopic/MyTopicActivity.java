/*
 * Shows the user's topics as two pages in a ViewPager: created topics at index 0 and followed
 * topics at index 1. A radio-button tab group and a sliding cursor are kept in step with the
 * pager. Tab clicks, page swipes and the initial setup all go through setCurrentPage, which checks
 * the tab, moves the cursor, switches the page and records mLastPosition. Each fragment reports
 * its loaded entity through a callback, and the callback rewrites the tab label with the topic
 * count. Activity results are passed on to both fragments.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicEntity;
import com.obrabex.apps.guimiquan.topic.add.TopicPermissionCheckActivity;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class MyTopicActivity extends BaseActivity {
	
	private TextView titleTxtView;
	private TextView titleBtnRight;
	private View titleLeftButton;
	
	private ViewPager viewPager;
	private View cursorImageViewLeftSpaceView;
	private RadioGroup tabGroup;
	/**
	 * Pixel width of one tab: screen width divided by the indicator's count. For example, 1080 px
	 * with 2 tabs gives 540, so index 1 moves the cursor 540 px.
	 */
	private int oneTabWidth;       
	/**
	 * Last page index applied. Tab clicks compare against it to skip reselecting the page already
	 * shown.
	 */
	public int mLastPosition;
	private RadioButton myCreateTab;
	private MyCreateTopicFragment myCreateTopicFragment;
	private RadioButton myFocusTab;
	private MyFocusTopicFragment myFocusTopicFragment;
	
	/**
	 * Page shown first. It comes from the launching intent and defaults to 1, the followed tab.
	 */
	private int initialTabPos;
	
	public static void start(Context ctx) {
		Intent i = new Intent(ctx, MyTopicActivity.class);
		ctx.startActivity(i);
	}
	
	/**
	 * With FLAG_ACTIVITY_CLEAR_TOP, if an instance already runs in the task, the activities above
	 * it are finished. The requested tab travels as an extra.
	 */
	public static void startAndClearTop(Context ctx, int initialTabPos) {
		Intent i = new Intent(ctx, MyTopicActivity.class);
		i.putExtra("key_initial_position", initialTabPos);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_topic_activity);
		// initIntent must run before initView, because initViewPager reads initialTabPos when it
		// selects the first page.
		initIntent();
		initView();
	}
	
	private void initIntent() {
		// A plain start() carries no extra, so it opens on index 1 (my_focus).
		initialTabPos = this.getIntent().getIntExtra("key_initial_position", 1);
	}
	
	private void initView() {
		OnViewClickListener listener = new OnViewClickListener();
		titleLeftButton = this.findViewById(R.id.title_left_btn);
		titleTxtView = (TextView) this.findViewById(R.id.title_txt);
		titleBtnRight = (TextView) this.findViewById(R.id.title_btn_right);
		tabGroup = (RadioGroup) this.findViewById(R.id.tabgroup);
		titleTxtView.setText("我的圈子");
		titleBtnRight.setText("创建圈子");
		
		titleTxtView.setOnClickListener(listener);
		titleBtnRight.setOnClickListener(listener);
		titleLeftButton.setOnClickListener(listener);
		
		myCreateTab = (RadioButton) tabGroup.findViewById(R.id.my_create);
		myCreateTab.setOnClickListener(listener);
		myFocusTab = (RadioButton) tabGroup.findViewById(R.id.my_focus);
		myFocusTab.setOnClickListener(listener);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		initViewPager();
	}
	
	private class OnViewClickListener implements View.OnClickListener {
		
		private long lastTitleClickTime;

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.title_txt:
				doubleClickTitle();
				break;
				
			case R.id.title_left_btn:
				MyTopicActivity.this.finish();
				break;
				
			case R.id.title_btn_right:
				TopicPermissionCheckActivity.start(MyTopicActivity.this);
				break;
				
			case R.id.my_create:
			case R.id.my_focus:
				// A RadioButton is already checked by the time its click listener runs, so this
				// reads the tab just clicked. The page changes only when that tab differs from
				// mLastPosition.
				int pos = getCurrentTabPosition();
				if(pos != mLastPosition) {
					setCurrentPage(pos);
					mLastPosition = pos;
				}
				break;
			}
		}
		
		// A second title click within 500 ms scrolls the current list back to the top
		private void doubleClickTitle() {
			long timeNow = System.currentTimeMillis();
			// Status 1 means a single click and 2 means a second click within 500 ms. Clicks at
			// 1000 and 1300 ms differ by 300, giving 2. lastTitleClickTime starts at 0, so the
			// first click is always 1.
			int status = (timeNow - lastTitleClickTime > 500) ? 1 : 2;
			lastTitleClickTime = timeNow;
			if(status == 2) {
				// The page is chosen from the checked tab, using the same 0/1 mapping as the
				// fragment list order.
				switch(getCurrentTabPosition()) {
				case 0:
					if(myCreateTopicFragment != null) {
						myCreateTopicFragment.moveToTop();
					}
					break;
				
				case 1:
					if(myFocusTopicFragment != null) {
						myFocusTopicFragment.moveToTop();
					}
					break;
				}
			}
		}
		
	}
	
	private class OnViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Routing swipes through setCurrentPage keeps the checked tab, the cursor and
			// mLastPosition in step with the page the user dragged to.
			setCurrentPage(position);
		}
		
	}
	
	private void initViewPager() {
		myCreateTopicFragment = new MyCreateTopicFragment();
		myFocusTopicFragment = new MyFocusTopicFragment();
		myCreateTopicFragment.setOnDataChangeCallback(new MyCreateTopicFragment.OnDataChangeCallback() {
			
			@Override
			public void onSucc(MineTopicEntity entity) {
				// Data can arrive after the user has left. The isFinishing guard skips the label
				// update on an activity that is closing.
				if(isFinishing()) {
					return;
				}
				// A topic count of 5 gives the label "创建5". The followed tab is labelled the same
				// way with "关注".
				myCreateTab.setText("创建" + entity.getTopicNum());
			}
			
			@Override
			public void onFail() {
				
			}
		});
		myFocusTopicFragment.setOnDataChangeCallback(new MyFocusTopicFragment.OnFocusDataChangeCallback() {
			
			@Override
			public void onSucc(MineTopicEntity entity) {
				if(isFinishing()) {
					return;
				}
				myFocusTab.setText("关注" + entity.getTopicNum());
			}

			@Override
			public void onFail() {
				
			}
		});
		// The insertion order fixes the page indices: 0 is the created fragment and 1 the followed
		// fragment, matching getCurrentTabPosition.
		ArrayList<Fragment> fragmentsList = new ArrayList<Fragment>(2);
		fragmentsList.add(myCreateTopicFragment);
		fragmentsList.add(myFocusTopicFragment);
		GmqFragmentPagerAdapter fAdapter = new GmqFragmentPagerAdapter( getSupportFragmentManager(), fragmentsList);
		viewPager.setAdapter(fAdapter);
		viewPager.setOnPageChangeListener(new OnViewPagerPageChangeListener());
		SlidingCursorImageView sci = (SlidingCursorImageView) this.findViewById(R.id.indicator);
		cursorImageViewLeftSpaceView = this.findViewById(R.id.left_space_view);
		// This is computed before setCurrentPage below, because the cursor offset is oneTabWidth
		// times the index.
		oneTabWidth = DeviceInfo.getScreenWidth(this) / sci.getCount();
		setCurrentPage(initialTabPos);
	}
	
	private void setCurrentPage(int index) {
		// Recorded before the UI is touched, so the click handler sees the new position even when
		// this is reached from onPageSelected.
		mLastPosition = index;
		// Tabs in the group are separated by divider views, hence index * 2
		RadioButton rb = (RadioButton) tabGroup.getChildAt(index * 2);
		if(rb != null) {
			rb.setChecked(true);
		}
		
		// The cursor moves by widening a spacer to its left. Index 0 gives width 0, and index 1
		// gives one tab width.
		cursorImageViewLeftSpaceView.getLayoutParams().width = oneTabWidth * index ;
		cursorImageViewLeftSpaceView.requestLayout();
		viewPager.setCurrentItem(index, true);
	}
	
	private int getCurrentTabPosition() {
		int checkedId = tabGroup.getCheckedRadioButtonId();
		// When no tab is checked, or an unknown id is checked, the result falls back to 0.
		int index = 0;
		switch (checkedId) {
		case R.id.my_create:
			index = 0;
			break;

		case R.id.my_focus:
			index = 1;
			break;
		}
		return index;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Every result goes to both fragments without filtering by requestCode. The null checks
		// guard against either fragment being unset.
		if(myCreateTopicFragment != null) {
			myCreateTopicFragment.onActivityResult(requestCode, resultCode, intent);
		}
		if(myFocusTopicFragment != null) {
			myFocusTopicFragment.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
}

/*
 * Shows four label-store pages in a ViewPager, switched either by a RadioGroup of tabs or by
 * swiping. Both paths end in setCurrentPage, which checks the matching tab, moves a cursor spacer
 * and shows the page. mLastPosition remembers the shown page so tab clicks on the current page do
 * nothing. Activity results are passed on to all four fragments.
 */
package com.obrabex.apps.guimiquan.photooperate.house;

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
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class PhotoLabelHouseActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<Fragment> fragmentArray;
    private ViewPager mViewPager;
    private RadioGroup tabGroup;
    private SlidingCursorImageView cursorImageView;

    /**
     * Index of the page shown last; onClick compares against it to skip a redundant page change.
     */
    private int mLastPosition;
    private int oneTabWidth;
    private View cursorImageViewLeftSpaceView;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);

        setContentView(R.layout.label_store_fragment);

        initView();

        initTabs();

        setCurrentPage(0);

    }

    private void initView() {
        ((TextView) findViewById(R.id.title_bar_center_text)).setText("贴纸库");
        findViewById(R.id.title_bar_left_btn).setOnClickListener(this);
        
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        fragmentArray = new ArrayList<Fragment>(4);
        for (int i = 0; i < 4; i++) {
            // The launching intent's "from" extra, default 0, is passed to each fragment along
            // with that fragment's page index.
            int from = getIntent().getIntExtra("from", 0);
            fragmentArray.add(PhotoLabelHouseFragment.newFragment(i, from));
        }

        mViewPager.setAdapter(new GmqFragmentPagerAdapter(getSupportFragmentManager(),
                fragmentArray));
        mViewPager.setOnPageChangeListener(new OnLabelHousePageChangeListener());
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        // A limit of 3 retains every one of the four pages, so switching tabs does not rebuild
        // fragments.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void initTabs() {
        tabGroup = (RadioGroup) findViewById(R.id.label_store_tabs);
        tabGroup.findViewById(R.id.label_store_latest).setOnClickListener(this);
        tabGroup.findViewById(R.id.label_store_mylabel).setOnClickListener(this);
        tabGroup.findViewById(R.id.label_store_all).setOnClickListener(this);
        tabGroup.findViewById(R.id.label_store_task).setOnClickListener(this);

        cursorImageView = (SlidingCursorImageView) findViewById(R.id.label_store_cursor);
        cursorImageViewLeftSpaceView = findViewById(R.id.label_store_cursor_left_space_view);
        
        // 初始化滑动偏移量
        oneTabWidth = DeviceInfo.getScreenWidth(this) / cursorImageView.getCount();
    }

    private void setCurrentPage(int position) {
        mLastPosition = position;
        // Tab buttons are read from even child indexes, so position 3 reads child 6. The null
        // check covers an index past the last child.
        RadioButton mTempButton = (RadioButton) tabGroup.getChildAt(position * 2);
        if (mTempButton != null) {
            mTempButton.setChecked(true);
        }
        // The spacer's width pushes the cursor under the selected tab: position 2 with a 270 px
        // tab gives 540.
        cursorImageViewLeftSpaceView.getLayoutParams().width = (int)(oneTabWidth * position);
        cursorImageViewLeftSpaceView.requestLayout();
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View v) {
        // RadioGroup has already checked the tapped button, so the checked id tells which tab was
        // chosen. The back button finishes the activity but still passes through this check.
        int pos = getCurrentTabPosition();
        if (v.getId() == R.id.title_bar_left_btn) {
            this.finish();
        }
        if (pos != mLastPosition) {
            setCurrentPage(pos);
            mLastPosition = pos;
        }
    }

    private int getCurrentTabPosition() {
        int pos = 0;
        switch(tabGroup.getCheckedRadioButtonId()) {
            case R.id.label_store_latest:
                pos = 0;
                break;
            case R.id.label_store_mylabel:
                pos = 1;
                break;
            case R.id.label_store_all:
                pos = 2;
                break;
            case R.id.label_store_task:
                pos = 3;
                break;
        }
        return pos;
    }

    private class OnLabelHousePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab check and the cursor in step with swipes, not only with taps.
            setCurrentPage(position);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentArray != null) {
            for (int i = 0; i < fragmentArray.size(); i++) {
                Fragment fragment = fragmentArray.get(i);
                if (fragment != null) {
                    // These fragments were built here rather than started for a result themselves,
                    // so each gets every result and must filter by requestCode.
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}

/*
 * Hosts a four-page sticker library: a ViewPager of PhotoStickerHouseFragment pages paired with a
 * radio-button tab bar and a sliding cursor. Tab taps and page swipes both lead to setCurrentPage,
 * which checks the matching radio button, shifts the cursor by widening a spacer view to its left,
 * and moves the pager. mLastPosition remembers the page last applied. The "from" extra set by the
 * start method is handed to every page, and activity results are relayed to all pages.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.house;

import android.app.Activity;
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
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class PhotoStickerHouseActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup tabGroup;
    private SlidingCursorImageView cursorImageView;
    private View cursorImageViewLeftSpaceView;
    //单个tab宽度
    private int oneTabWidth;
    /**
     * Index of the page last applied by setCurrentPage; onClick compares against it to skip
     * redundant page changes.
     */
    private int mLastPosition;
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragmentArray;

    /**
     * Opens the library without a "from" extra, so every page receives the default 0.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PhotoStickerHouseActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the library for a result and marks the launch with from = 1, which every page fragment
     * receives.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoStickerHouseActivity.class);
        intent.putExtra("from", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_label_house);
        initView();
        initTabs();
        // initTabs must run before setCurrentPage, since it supplies tabGroup, the cursor views
        // and oneTabWidth used there.
        setCurrentPage(0);
    }


    private void initView() {
        TextView label = (TextView) findViewById(R.id.tvLabel);
        label.setText("贴纸库");
        findViewById(R.id.ivBack).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        fragmentArray = new ArrayList<>(4);
        // Page i gets position i, which the fragment uses as its tab index for categories and
        // empty-page text.
        for (int i = 0; i < 4; i++) {
            int from = getIntent().getIntExtra("from", 0);
            Fragment fragment = PhotoStickerHouseFragment.newFragment(i, from);
            fragmentArray.add(fragment);
        }
        mViewPager.setAdapter(new GmqFragmentPagerAdapter(this.getSupportFragmentManager(),
                fragmentArray));
        mViewPager.setOnPageChangeListener(new OnLabelHousePageChangeListener());

        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A limit of 3 keeps all four pages attached, so switching tabs does not destroy their
        // views.
        mViewPager.setOffscreenPageLimit(3);
    }

    private void initTabs() {
        tabGroup = (RadioGroup) findViewById(R.id.tabGroup);
        tabGroup.findViewById(R.id.rbtnTabAll).setOnClickListener(this);
        tabGroup.findViewById(R.id.rbtnTabWord).setOnClickListener(this);
        tabGroup.findViewById(R.id.rbtnTabDecoration).setOnClickListener(this);
        tabGroup.findViewById(R.id.rbtnTabEmoji).setOnClickListener(this);

        cursorImageView = (SlidingCursorImageView) findViewById(R.id.ivSlidingCursor);
        cursorImageViewLeftSpaceView = findViewById(R.id.vSlidingCursorLeftSpace);
        // Splits the screen width evenly by the cursor's count; e.g. a 1080 px screen with a count
        // of 4 gives 270 px per tab.
        oneTabWidth = DeviceInfo.getScreenWidth(this) / cursorImageView.getCount();
    }

    private void setCurrentPage(int index) {

        mLastPosition = index;
        // Radio buttons are read at even child positions, so page 3 reads child 6; the null check
        // covers an index past the last child.
        RadioButton button = (RadioButton) tabGroup.getChildAt(2 * index);
        if (button != null) {
            button.setChecked(true);
        }

        // Moves the cursor by sizing the spacer to its left; with 270 px tabs, page 2 gives a 540
        // px spacer.
        cursorImageViewLeftSpaceView.getLayoutParams().width = oneTabWidth * index;
        cursorImageViewLeftSpaceView.requestLayout();
        mViewPager.setCurrentItem(index, true);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        int newPosition = getCurrentTabPosition();
        if (id == R.id.ivBack) {
            finish();
        }
        if (newPosition != mLastPosition) {
            setCurrentPage(newPosition);
            mLastPosition = newPosition;
        }
    }

    /**
     * Maps the checked button to its page index, with decoration as 2 and emoji as 3 to match the
     * fragment order; when no listed button is checked the result is 0.
     */
    private int getCurrentTabPosition() {
        int id = tabGroup.getCheckedRadioButtonId();
        int newPosition = 0;
        switch (id) {
            case R.id.rbtnTabAll://全部
                newPosition = 0;
                break;
            case R.id.rbtnTabWord://文字
                newPosition = 1;
                break;
            case R.id.rbtnTabEmoji://表情
                newPosition = 3;
                break;
            case R.id.rbtnTabDecoration://装饰
                newPosition = 2;
                break;
        }
        return newPosition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentArray != null) {
            for (int i = 0; i < fragmentArray.size(); i++) {
                Fragment fragment = fragmentArray.get(i);
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private class OnLabelHousePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int i) {

            setCurrentPage(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}

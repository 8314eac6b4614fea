/*
 * Shows the user's own posts in two tabs, records and replies, using radio buttons over a
 * ViewPager. A tab tap and a pager swipe both go through setCurrentPage. That method checks the
 * matching radio button, moves a cursor image by widening a spacer view on its left, and moves the
 * pager, so the tabs, cursor and page stay in step. Tapping the title scrolls the visible tab's
 * fragment to the top. The right title button logs an event and opens the draft box. Activity
 * results are passed on to both fragments.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.view.TitleBarView;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordFragment;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.PostDraftActivity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.ArrayList;

public class MySpeechActivity extends BaseActivity{

    /**fragments **/
    private RecordFragment recordFragment;
    private MyReplyFragment myReplyFragment;

    /**bar按钮父布局**/
    private RadioGroup tabGroup;

    /**切换的页数滑动**/
    private ViewPager viewPager;
    
    /** 光标左侧空白**/
    private View cursorImageViewLeftSpaceView;

    /**每个页卡的宽**/
    private int oneTabWidth;

    /**
     * Page index last applied by setCurrentPage. The tab click listener compares against it so
     * that re-tapping the current tab does nothing. It starts at 0, which matches the pager's
     * first page.
     */
    public int mLastPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mySpeech);
        // Must run after setContentView, because initView looks up views from the inflated layout.
        initView();
    }

    private void initView(){
        MySpeechClickListener listener = new MySpeechClickListener();
        initTitleBarView(listener);
        tabGroup = (RadioGroup) findViewById(R.id.rb_top_bar);
        tabGroup.findViewById(R.id.rb_tab01).setOnClickListener(listener);
        tabGroup.findViewById(R.id.rb_tab02).setOnClickListener(listener);
        viewPager = (ViewPager) findViewById(R.id.mySpeech_viewPager);
        initViewPager();
    }

    private void initTitleBarView(MySpeechClickListener listener){
        TitleBarView titleBarView = new TitleBarView(getWindow().getDecorView());        
        titleBarView.setOnLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarView.getTitleTxtView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleClickTitle();
            }
            
            // Despite its name, this runs on a single tap. It picks the fragment from the checked
            // radio button, not from the pager.
            private void doubleClickTitle() {
                switch (getCurrentTabPosition()) {
                case 0: // 记录
                    if (recordFragment != null) {
                        recordFragment.moveToTop();
                    }
                    break;
                case 1: // 回复
                    if (myReplyFragment != null) {
                        myReplyFragment.moveToTop();
                    }
                    break;
                }
            }
        });
        titleBarView.getTitleTxtView().setText("我的发表");
        
        titleBarView.getTitleBtnRight().setText("草稿箱");
        titleBarView.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before the draft box opens.
                ReportClient.report(MySpeechActivity.this, "threads_article_draf_click");
                PostDraftActivity.start(view.getContext());
            }
        });
    }

    /** 初始化 viewPager**/
    private void initViewPager(){
        recordFragment = new RecordFragment();
        myReplyFragment = new MyReplyFragment();
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(2);
        fragmentList.add(recordFragment);
        fragmentList.add(myReplyFragment);
        // List order fixes the page indexes: 0 is records and 1 is replies. These must match the
        // tab positions returned by getCurrentTabPosition and the cases in doubleClickTitle.
        viewPager.setAdapter(new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

        OnMySpeechPageChangeListener onPageChangeListener = new OnMySpeechPageChangeListener();
        viewPager.setOnPageChangeListener(onPageChangeListener);
        SlidingCursorImageView cursorImageView = (SlidingCursorImageView) findViewById(R.id.mySpeech_cursor_image_view);
        cursorImageViewLeftSpaceView = findViewById(R.id.mySpeech_left_space_view);
        // Width that one tab covers on screen, in pixels. For example, a 1080 px wide screen with
        // a cursor count of 2 gives 540, so page 1 shifts the cursor 540 px. Integer division
        // drops any remainder.
        oneTabWidth = DeviceInfo.getScreenWidth(this) / cursorImageView.getCount();
    }

    /**
     * 设置当前页面位置
     * @param position
     */
    private void setCurrentPage(int position) {
        mLastPosition = position;
        // Tab buttons are looked up at even child indexes, so position 1 reads child 2. The null
        // check covers an index past the last child. A child at that index that is not a
        // RadioButton would make the cast throw.
        RadioButton rb = ((RadioButton) tabGroup.getChildAt(position * 2));
        if (rb != null) {
            rb.setChecked(true);
        }

        // The cursor moves by resizing the spacer to its left to position × oneTabWidth. Page 0
        // gives width 0, and page 1 gives one tab width.
        cursorImageViewLeftSpaceView.getLayoutParams().width = position * oneTabWidth;
        cursorImageViewLeftSpaceView.requestLayout();

        // When the pager actually changes page, onPageSelected calls back into this method with
        // the same position. That second call only sets the same check, width and position again.
        viewPager.setCurrentItem(position, true);
    }
    
    /**
     * 获取当前Tab位置
     * @return
     */
    private int getCurrentTabPosition() {
        // Falls back to 0 when no button is checked or the checked id is neither tab.
        int position = 0;
        int id = tabGroup.getCheckedRadioButtonId();
        switch (id) {
        case R.id.rb_tab01:
            position = 0;
            break;
        case R.id.rb_tab02:
            position = 1;
            break;

        default:
            break;
        }
        return position;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to both fragments, whichever one started the request, so each fragment
        // must ignore request codes it does not own.
        if (recordFragment != null) {
            recordFragment.onActivityResult(requestCode, resultCode, data);;
        }
        if (myReplyFragment != null) {
            myReplyFragment.onActivityResult(requestCode, resultCode, data);            
        }
    }
    
    /**
     * MySpeech onClick事件中心
     */
    private class MySpeechClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch(id){
                case R.id.rb_tab01:
                case R.id.rb_tab02:
                    // A RadioButton is already checked when its click listener runs, so this reads
                    // the tab just tapped.
                    int position = getCurrentTabPosition();
                    if(position != mLastPosition){
                        setCurrentPage(position);
                        mLastPosition = position;
                    }
                    break;
            }
        }
    }
    
    private class OnMySpeechPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {
            /*do nothing*/
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            /*do nothing*/
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes go through the same path as taps, so the radio check and the cursor follow
            // the pager.
            setCurrentPage(position);
        }
        
    }

}

/*
 * Shows one picture page per pregnancy day in a ViewPager, opening on the day passed in and
 * growing the page list in batches as the user nears either end. fragmentList is the same list
 * object the adapter reads, so every change to it is followed by renderAdapter to notify the
 * pager. While more days exist beyond an edge (day 1 on the left, day 280 on the right), that edge
 * holds a placeholder fragment with no data. The next batch fills that placeholder with its
 * nearest day and adds the rest past it. isRequestingData keeps page selections from starting an
 * edge load while a range request runs.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.info.view.PregnancyInfoTitleView;
import com.obrabex.apps.guimiquan.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：孕期宝宝照片
 */
public class BabyPictureActivity extends BaseActivity {
    private View backBtn;
    private TextView titleTxt;
    private ViewPager viewPager;
    
    
    
    private int initPregnantDaysCnt; // 孕天数
    private BabyPictureModel babyPictureModel;
    private List<BabyPictureEntity> babyPictureList;
   
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    private ArrayList<BabyPictureFragment> fragmentList = new ArrayList<BabyPictureFragment>();
    
    /**
     * Starts true so no page selection triggers an edge load before the initial range arrives;
     * each edge load sets it and each range success clears it.
     */
    private boolean isRequestingData = true; // 是否正在请求数据
    
    /**  
     * @param activity 
     * @param pregnantDaysCnt 当前的怀孕天数
     */
    public static void start(Activity activity, int pregnantDaysCnt) {
        Intent intent = new Intent(activity, BabyPictureActivity.class);
        // initData reads this key back and falls back to day 1 when it is absent.
        intent.putExtra("intent_key_pregnantDaysCnt", pregnantDaysCnt);
        activity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gyq_guimiquan_myg_preg_info_picturesterich);
        // initData must run first: initViews renders the title from the day count, and
        // getInitialData uses the model it creates.
        initData();
        initViews();
        getInitialData();
    }
    
    private void initData() {
        initPregnantDaysCnt = this.getIntent().getIntExtra("intent_key_pregnantDaysCnt", 1);
        babyPictureModel = new BabyPictureModel(getApplicationContext());
        babyPictureList = babyPictureModel.getBabyPictureList();
    }
    
    
    private void initViews() {
        backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        titleTxt = (TextView)findViewById(R.id.myg_preg_info_pt_days_txt);
        PregnancyInfoTitleView.renderPregnantDayCntTxt(initPregnantDaysCnt, titleTxt);
        viewPager = (ViewPager)findViewById(R.id.viewpager_id);
        viewPager.setOnPageChangeListener(new OnPageChange());
        // Keeps up to five pages on each side of the current one alive, so nearby fragments keep
        // their state while swiping.
        viewPager.setOffscreenPageLimit(5);
        
        this.initDataTips(findViewById(R.id.data_tips_id));
    }
    
    private void initDataTips(View v) {
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageDataTipsViewBusiness.setNullTips("还没有宝宝的图片哟\n等会儿再来看看吧");
        // Retry on the error view repeats the whole initial load.
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                getInitialData();
            }
        });
    }
    
    private void renderAdapter() {
        // The adapter is created once; later calls only notify it, which makes it remap fragment
        // positions after inserts at the front.
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new BabyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }
    
    // 加载初始数据
    private void getInitialData() {
        showLoading();
        int resultMinPregDaysCnt;
        int resultMaxPregDaysCnt;
        // Index 0 is the lowest day of the range and index 1 the highest; both are inclusive, as
        // the entry count check below assumes.
        int [] daysRange = BabyPictureLogic.calcPregDaysRange(initPregnantDaysCnt, 5);
        resultMinPregDaysCnt = daysRange[0];
        resultMaxPregDaysCnt = daysRange[1];
        
        babyPictureModel.getRangeData(getApplicationContext(), resultMinPregDaysCnt, resultMaxPregDaysCnt, new BabyPictureModel.GetBabyPicListCallback() {
            @Override
            public void onSucc(List<BabyPictureEntity> resultList) {
                isRequestingData = false;
                // These checks stop the callback when the activity has closed while the request
                // ran, since the views and fragments below belong to it.
                if (BabyPictureActivity.this.isFinished() || BabyPictureActivity.this.isFinishing()) {
                    return;
                }
                // A full answer has one entry per day; for example, days 10..20 need 11 entries. A
                // shorter answer shows the error view if nothing came back or the device is
                // offline, and the empty view otherwise.
                if (resultList.size() < resultMaxPregDaysCnt - resultMinPregDaysCnt + 1) {
                    if (resultList.isEmpty() || ! NetworkUtil.isConnected(getApplicationContext())) {
                        showError();
                    } else {
                        showNull();
                    }
                    return;
                }
                // The size check above guarantees an entry exists here. For example, starting day
                // 15 with the first entry at day 10 gives index 5, which becomes 6 if a left
                // placeholder is added below.
                int firstFragmentIndex = initPregnantDaysCnt - resultList.get(0).getPregnantDaysCnt(); // 默认最开始显示为当前的怀孕天数项
                showData();
                for (BabyPictureEntity item : resultList) {
                    fragmentList.add(createFragment(item));
                }
                
                // A range that does not start at day 1 gets an empty placeholder on the left, and
                // one that ends before day 280 gets one on the right; later edge loads fill these.
                if (resultMinPregDaysCnt > 1) {
                    addFragmentToFirst(null);
                    firstFragmentIndex ++;
                }
                if (resultMaxPregDaysCnt < 280) {
                    fragmentList.add(createFragment(null));
                }
                renderAdapter();
                // Passing false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(firstFragmentIndex, false);
                
            }
            
            @Override
            public void onError() {
                showError();
            }
        });
    }
    
    // 加载过去的N条数据(当前数据的左边)
    private void getPastDaysData(int minPregDayCnt, final int maxPregDayCnt) {
        babyPictureModel.getRangeData(getApplicationContext(), minPregDayCnt, maxPregDayCnt, new BabyPictureModel.GetBabyPicListCallback() {
            @Override
            public void onSucc(List<BabyPictureEntity> resultList) {
                isRequestingData = false;
                if (isFinished() || isFinishing()) {
                    return;
                }
                if (resultList.size() < maxPregDayCnt - minPregDayCnt + 1) {
                    onError();
                    return;
                }
                // Reversed into descending order so that each prepend puts an earlier day in
                // front. For example, days 47..49 become 49, 48, 47: day 49 fills the existing
                // placeholder at index 0, then 48 and 47 are prepended.
                Collections.reverse(resultList); // 反序
                // Every prepend shifts the page the user is on one step right, so this index is
                // raised with each one to keep that same page shown.
                int newFirstFragmentIndex = viewPager.getCurrentItem();
                showData();
                for (int i = 0; i < resultList.size(); i++) {
                    BabyPictureEntity item = resultList.get(i);
                    if (i == 0) { // 第0个元素对应的是自己hold的position0
                        getFirstRedundantOne().setData(item);
                    } else {
                        addFragmentToFirst(item);
                        ++ newFirstFragmentIndex;
                    }
                }
                if (minPregDayCnt > 1) { // 未到最左，补一个占位页
                    addFragmentToFirst(null);
                    ++ newFirstFragmentIndex;
                }
                renderAdapter();
                viewPager.setCurrentItem(newFirstFragmentIndex, false);
            }
            
            @Override
            public void onError() {
                // On failure the left placeholder shows its own error; its retry goes through the
                // edge branch of the fragment error callback.
                getFirstRedundantOne().showError();
            }
        });
    }
    private BabyPictureFragment getFirstRedundantOne() {
        // The past load treats index 0 as the left placeholder.
        return fragmentList.get(0);
    }
    
    private BabyPictureFragment createFragment(BabyPictureEntity data) {
        // Fragments created with null data serve as the edge placeholders.
        BabyPictureFragment fragment = BabyPictureFragment.create(data, System.nanoTime());
        fragment.setErrorActionCallback(new BabyPictureFragment.ErrorActionCallback() {
            @Override
            public void onErrorAction(int pregnantDayCnt) {
                // Pages other than the first and last refetch only the failed day. The first or
                // last page instead goes through getDataAtThePosition, which starts a batch load
                // if that edge can still grow.
                int currentItem = viewPager.getCurrentItem();
                if (currentItem != fragmentList.size() - 1 && currentItem != 0) { // 正常页
                    getOnePageData(pregnantDayCnt);
                } else {
                    getDataAtThePosition(currentItem);
                }
            }
        });
        return fragment;
    }
    
    // 加载未来的N条数据(当前数据的右边)
    private void getFutureDaysData(int minPregDayCnt, final int maxPregDayCnt) {
        babyPictureModel.getRangeData(getApplicationContext(), minPregDayCnt, maxPregDayCnt, new BabyPictureModel.GetBabyPicListCallback() {
            @Override
            public void onSucc(List<BabyPictureEntity> resultList) {
                isRequestingData = false;
                if (isFinished() || isFinishing()) {
                    return;
                }
                if (resultList.size() < maxPregDayCnt - minPregDayCnt + 1) {
                    onError();
                    return;
                }
                // Appending at the end leaves earlier indexes unchanged, so the current page is
                // reselected as is.
                int newFirstFragmentIndex = viewPager.getCurrentItem();
                showData();
                for (int i = 0; i < resultList.size(); i++) { 
                    BabyPictureEntity item = resultList.get(i);
                    if (i == 0) { // 第0个元素对应的是最后一个占位页
                        getLastRedundantOne().setData(item);
                    } else {
                        // Later days go after the filled placeholder; for example, days 101..103
                        // put 101 into it and append 102 and 103.
                        fragmentList.add(createFragment(item));
                    }
                }
                if (maxPregDayCnt < 280) { // 未到最右，补一个占位页
                    fragmentList.add(createFragment(null));
                }
                renderAdapter();
                viewPager.setCurrentItem(newFirstFragmentIndex, false);
            }
            
            @Override
            public void onError() {
                getLastRedundantOne().showError();
            }
        });
    }
    
    private BabyPictureFragment getLastRedundantOne() {
        return fragmentList.get(fragmentList.size() - 1);
    }
    
    
    // 获取一页数据
    private void getOnePageData(int pregnantDaysCnt) {
        // getCurrentOne is resolved when the response arrives, so the result goes to whichever
        // page is current at that moment.
        babyPictureModel.getBabyPictureEntity(getApplicationContext(), pregnantDaysCnt, new BabyPictureModel.GetBabyPicCallback() {
            
            @Override
            public void onSucc(BabyPictureEntity entity) {
                getCurrentOne().setData(entity);
                
            }
            
            @Override
            public void onError() {
                getCurrentOne().showError();
            }
            
            private BabyPictureFragment getCurrentOne() {
                return fragmentList.get(viewPager.getCurrentItem());
            }
            
        });
        
    }
    
    
    private void showNull() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showNull();
    }
    
    private void showLoading() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showLoading();
    }
    
    private void showError() {
        // The network-error toast appears even when the tips view is absent.
        GmqTip.show(this, R.string.network_error);
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showError();
    }
    
    private void showData() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.hide();
    }
    
    private class OnPageChange implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) { // 开始显示第一个点
                fragmentList.get(viewPager.getCurrentItem()).showFirstOnePoint();
            }
            if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 侧滑时，消除所有本身item以及左右item的kv对popup
                // dismissPopupWhenScrolling checks bounds, so neighbours past either end, such as
                // -1 at the first page, are skipped.
                dismissPopupWhenScrolling(viewPager.getCurrentItem());
                dismissPopupWhenScrolling(viewPager.getCurrentItem() - 1);
                dismissPopupWhenScrolling(viewPager.getCurrentItem() + 1);
            }
            
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            
        }

        @Override
        public void onPageSelected(int selectPosition) {
            // The title follows the selected page even while a load runs; only the edge check is
            // skipped then.
            PregnancyInfoTitleView.renderPregnantDayCntTxt(BabyPictureLogic.getCurPregDaysCntOfTheFragment(babyPictureList, selectPosition), titleTxt);
            if (! isRequestingData) {
                getDataAtThePosition(selectPosition);
            }
        }
    }
    
    @Override
    public void onWindowFocusChanged ( boolean hasFocus ){
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int currentItem = viewPager.getCurrentItem();
            // The list is empty until the first range arrives, so the index is checked before use.
            if (currentItem >= 0 && currentItem < fragmentList.size()) {
                fragmentList.get(currentItem).setShowPopupPointWhenBitmapLoaded();
            }
        }
    }
    
    private void dismissPopupWhenScrolling(int position) {
        if (position >= 0 && position < fragmentList.size()) {
            fragmentList.get(position).dismissAllPopup();
        }
    }
    
    // 加载当前Item对应的position处
    private void getDataAtThePosition(int position) {
        // Within three pages of the right end, and if the model reports a last day before 280,
        // this loads the next three days. For example, a last loaded day of 100 requests 101..103,
        // and a last day of 279 requests 280..282, clamped to 280. When both edges are near, as
        // with a short list, only this branch runs.
        if (position >= fragmentList.size() - 3 && babyPictureModel.getLastOnePregDaysCnt() < 280) {
            // The last entry of babyPictureList is taken as the latest loaded day.
            int firstPregDayCntOfLastFrag = babyPictureList.get(babyPictureList.size()-1).getPregnantDaysCnt();
            int neededPregDaysCnt = 3;
            int minPregDaysCnt = firstPregDayCntOfLastFrag + 1;
            
            int tooMaxPregDaysCnt = minPregDaysCnt + neededPregDaysCnt - 1;
            if (tooMaxPregDaysCnt > 280) {
                tooMaxPregDaysCnt = 280;
            }
            isRequestingData = true;
            getFutureDaysData(minPregDaysCnt, tooMaxPregDaysCnt);
        } else if (position < 3 && babyPictureModel.getFirstOnePregDaysCnt() > 1) {
            int lastPregDayCntOfLastFrag = babyPictureList.get(0).getPregnantDaysCnt();
            int neededPregDaysCnt = 3;
            int tooMaxPregDaysCnt = lastPregDayCntOfLastFrag - 1;
            int minPregDaysCnt = tooMaxPregDaysCnt - neededPregDaysCnt + 1;
            if (minPregDaysCnt < 1) { // 不允许加载多余的数据
                minPregDaysCnt = 1;
            }
            
            isRequestingData = true;
            getPastDaysData(minPregDaysCnt, tooMaxPregDaysCnt);
        }
    }
    
    private void addFragmentToFirst(BabyPictureEntity data) {
        // Inserting at index 0 shifts every existing fragment one index right; callers raise the
        // current index to match.
        fragmentList.add(0, createFragment(data));
    }
}

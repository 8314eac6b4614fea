/*
 * Shows the list of new fans with pull-to-refresh and load-more, and serves as the IFansNewView
 * for FansNewPresenter, which does all loading. onCreate builds the presenter before the views,
 * because initView hands the list's refresh callbacks and adapter to it. The first refresh starts
 * after that. The presenter calls back into showLoading, showData and showErrorView. These switch
 * a PageDataTipsViewBusiness panel between loading, empty, error and hidden. Two quick taps on the
 * title bar option scroll the list to the top.
 */
package com.obrabex.apps.guimiquan.message.fans;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;

public class FansNewActivity extends BaseActivity implements View.OnClickListener, IFansNewView {

    private FansNewPresenter mFansNewPresenter;
    private long mBeforeClickTime = 0;

    private ScrollListView mListView;

    private PageDataTipsViewBusiness mPageDataTipsViewBusiness;

    public static void start(Context context) {
        Intent intent = new Intent(context, FansNewActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fans_new);
        init();
    }

    /**
     * Order matters: the presenter must exist before initView, whose listeners and initListView
     * call use it, and refresh runs last so the adapter is attached before data arrives.
     */
    private void init() {
        mFansNewPresenter = new FansNewPresenter(this);
        initView();
        mFansNewPresenter.refresh();
    }

    private void initView() {
        initDataTips();
        View backBtn = this.findViewById(R.id.public_top_back_btn);
        backBtn.setOnClickListener(this);

        TextView titleTxt = (TextView) findViewById(R.id.public_top_title_txt);
        titleTxt.setText("新的粉丝");

        View bottomLayout = findViewById(R.id.public_top_option);
        bottomLayout.setOnClickListener(this);

        mListView = (ScrollListView) findViewById(R.id.fans_new_listview);
        // No next page before the first one has come (a late first page doubled the rows):
        // onTopActionSuccess enables the foot again.
        mListView.disableFoot(false);

        // Pulling down reloads from the first page; reaching the bottom fetches the next page
        // using the paging state the presenter saved.
        ScrollBase.OnRefreshListener onRefreshListener = new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                mFansNewPresenter.refresh();
            }

            @Override
            public void onBottomAction() {
                mFansNewPresenter.loadMore();
            }
        };

        mListView.setOnRefreshListener(onRefreshListener);

        mFansNewPresenter.initListView();
    }

    /**
     * If building the tips panel throws, mPageDataTipsViewBusiness stays null and every show or
     * hide method below skips it.
     */
    private void initDataTips() {
        View pageDataView = this.findViewById(R.id.fansnew_listPanel);
        try {
            mPageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataView);
            mPageDataTipsViewBusiness.setNullTips("这空荡荡~还没有粉丝关注你");
            // The error panel's action retries by refreshing from the first page.
            mPageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    mFansNewPresenter.refresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initListViewAdapter(BaseAdapter adapter) {
        mListView.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void showLoading() {
        if (mPageDataTipsViewBusiness != null) {
            mPageDataTipsViewBusiness.showLoading();
        }
    }

    private void hideLoading() {
        if (mPageDataTipsViewBusiness != null) {
            mPageDataTipsViewBusiness.hide();
        }
    }

    /**
     * The error panel appears only when there are no rows. When rows are already listed they stay
     * in place, and the presenter shows a toast instead.
     */
    @Override
    public void showErrorView(int listSize) {
        if (listSize > 0) {
            return;
        }
        if (mPageDataTipsViewBusiness != null) {
            mPageDataTipsViewBusiness.showError();
        }
    }

    private void showNullView() {
        if (mPageDataTipsViewBusiness != null) {
            mPageDataTipsViewBusiness.showNull();
        }
    }

    private void showListView() {
        hideLoading();
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Zero rows shows the empty-state text set in initDataTips; any rows hide the tips panel and
     * show the list.
     */
    @Override
    public void showData(int listSize) {
        if (listSize > 0) {
            showListView();
        } else {
            showNullView();
        }
    }

    @Override
    public ScrollListView getScrollListView() {
        return mListView;
    }

    @Override
    public boolean isActivityFinished() {
        // Either condition makes the presenter drop network results that arrive late.
        return this.isFinished() || this.isFinishing();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_top_back_btn:
                this.finish();
                break;
            case R.id.public_top_option:
                moveToTop();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while the list is empty. The first tap only records its time. A second tap
     * within GmqConst.DOUBLE_CLICK_TIME scrolls to the top: taps 200 ms apart scroll whenever that
     * window is longer than 200 ms.
     */
    private void moveToTop() {
        if (mFansNewPresenter != null && mFansNewPresenter.isEmpty()) {
            return;
        }

        long nowTime = System.currentTimeMillis();
        // 两次点击间隔不超过350毫秒时才回到顶部
        if (nowTime - mBeforeClickTime > GmqConst.DOUBLE_CLICK_TIME) {
            // A tap after the window does not scroll and becomes the new first tap. After a scroll
            // the time is not reset, so a third quick tap scrolls again.
            mBeforeClickTime = nowTime;
        } else {
            if (mListView != null) {
                GmqUtil.listviewScrollToTop(mListView.getRefreshableView());
            }
        }
    }
}

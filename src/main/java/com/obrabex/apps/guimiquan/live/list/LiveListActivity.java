/*
 * Hosts the live-show list for the user whose uid comes in the launching intent, and serves as the
 * view for a presenter. onCreate wires the views and the tips panel, then passes itself to
 * LiveListPrestener. From then on, refresh, load-more, retry and start-live requests go to the
 * presenter, which updates tips, list indicators and the dialog through the ILiveListView methods.
 * The owner's page and a visitor's page differ only in title, empty-list tip and whether the
 * create button shows, chosen by comparing the uid with the signed-in user's uid.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.live.audience.LiveAudienceActivity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

public class LiveListActivity extends BaseActivity implements View.OnClickListener, ILiveListView {

    private String mUid;

    private LiveListPrestener mLiveListPrestener;

    private TextView mTitleTxt;
    private View mCreateBtn;
    private ScrollListView mListView;

    private View mPageDataTipsView;
    private PageDataTipsViewBusiness mPageDataTipsBusiness;

    /**
     * Callers launch the screen with the uid under the "uid" extra, the same key initData reads
     * back.
     */
    public static void start(Context context, String uid) {
        Intent intent = new Intent(context, LiveListActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);

        initData();
        initView();
        setupDataTips();
        setupView();

        // The presenter is created last, after every listener that uses it is set; those listeners
        // read the field only when they fire, so they see this instance.
        mLiveListPrestener = new LiveListPrestener(this,this, mUid);
    }

    private void initData() {
        // A missing extra gives null here, and the equality checks below then treat the page as
        // another user's.
        mUid = getIntent().getStringExtra("uid");
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.createBtn).setOnClickListener(this);

        mTitleTxt = (TextView)findViewById(R.id.title);
        mCreateBtn = findViewById(R.id.createBtn);
        mListView = (ScrollListView)findViewById(R.id.listView);
        mPageDataTipsView = findViewById(R.id.pageDataTipsLy);
    }

    private void setupDataTips() {
        // An exception anywhere in this block is printed and swallowed, so the rest of the setup
        // in the block is skipped while onCreate carries on.
        try {
            mPageDataTipsBusiness = new PageDataTipsViewBusiness(mPageDataTipsView);
            if (MineInfoModel.instance().getUid().equals(mUid)) {
                mPageDataTipsBusiness.setNullTips("试试点击右上角发起直播吧~");
            } else {
                mPageDataTipsBusiness.setNullTips("她还没有直播哦~");
            }
            // Tapping the error tip retries the same way a pull-down refresh does.
            mPageDataTipsBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    mLiveListPrestener.onTopAction();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupView() {
        if (MineInfoModel.instance().getUid().equals(mUid)) {
            mTitleTxt.setText("我的直播");
            mCreateBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleTxt.setText("她的直播");
            mCreateBtn.setVisibility(View.GONE);
        }
        // Pull-down and pull-up gestures are passed unchanged to the presenter's top and bottom
        // actions.
        mListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                mLiveListPrestener.onTopAction();
            }

            @Override
            public void onBottomAction() {
                mLiveListPrestener.onBottomAction();
            }
        });

        // Swallow clicks so they don't reach the list below the tips view
        mPageDataTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.backBtn :
                finish();
                break;
            case R.id.createBtn :
                // Only the owner can reach this button, because setupView hides it for other
                // users.
                mLiveListPrestener.startLive();
                break;
            default:
                break;
        }

    }


    @Override
    public void showDataTipLoading() {
        // no paging before the first page gives its track: a load at the bottom would fetch the first page again
        mListView.onTopAction();
        mPageDataTipsBusiness.showLoading();
    }

    @Override
    public void showDataTipError() {
        mPageDataTipsBusiness.showError();
    }

    @Override
    public void showDataTipNull() {
        mPageDataTipsBusiness.showNull();
    }

    @Override
    public void hideDataTip() {
        mPageDataTipsBusiness.hide();
    }

    @Override
    public void showListRefreshing() {
        mListView.onTopAction();
    }

    @Override
    public void hideListRefreshing(int itemCount) {
        // The item count is passed through unchanged to the list's success callback.
        mListView.onTopActionSuccess(itemCount);
    }

    @Override
    public void showListRefreshError() {
        mListView.onTopActionFailed();
    }

    @Override
    public void showListGetMore() {
        mListView.onBottomAction();
    }

    @Override
    public void hideListGetMore(int itemCount) {
        mListView.onBottomActionSuccess(itemCount);
    }

    @Override
    public void showListGetMoreError() {
        mListView.onBottomActionFailed();
    }

    @Override
    public boolean hasDestroy() {
        // True once finish() has been called or the base class reports the activity as finished.
        return isFinishing() || isFinished();
    }

    @Override
    public void initList(ListAdapter adapter) {
        mListView.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void gotoUserZone(String uid, int status) {
        ZoneActivity.startActivityToZoneMain(this, uid, 0, status);
    }

    @Override
    public void gotoLive(LiveItemEntity entity) {
        LiveAudienceActivity.start(this, entity);
    }

    @Override
    public void showLoading() {
        // The loading dialog is created and cancelled through static calls, so hideLoading keeps
        // no handle to the dialog.
        GmqLoadingDialog.create(this);
    }

    @Override
    public void hideLoading() {
        GmqLoadingDialog.cancel();
    }

    @Override
    public void gotoLivePlaybackDetail(LivePlaybackItemEntity itemEntity, int replyCount) {
        GmsDetailActivity.gotoGmsDetailWithReply(this, itemEntity, replyCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, including the first one after onCreate, asks the
        // presenter whether the list needs reloading.
        mLiveListPrestener.refreshListIfNeed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on with the extra key "postEntity" for the presenter to
        // read.
        mLiveListPrestener.returnMainEntity(requestCode,resultCode,data,"postEntity");

    }
}

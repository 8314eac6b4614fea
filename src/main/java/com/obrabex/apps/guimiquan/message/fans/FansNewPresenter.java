/*
 * Loads the current user's fans page by page through UserListModel and fills mList, the list
 * behind mAdapter, then tells the IFansNewView what to show. refresh starts from a fresh
 * ResponseHolder and replaces the rows. loadMore passes the holder saved from the last success, so
 * the model continues after it, and appends. Callbacks that arrive after the Activity has finished
 * are dropped.
 */
package com.obrabex.apps.guimiquan.message.fans;

import android.content.Context;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.homeinfo.social.SocialPersonData;
import com.obrabex.apps.guimiquan.homeinfo.social.fans.UserListModel;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

class FansNewPresenter {

    private IFansNewView mFansNewView;

    private Context mContext;

    /**
     * mAdapter is built on this same list, so whatever is added or cleared here is what the list
     * view renders.
     */
    private List<RenderEntity> mList = new ArrayList<RenderEntity>();

    private CommonBaseAdapter mAdapter = new CommonBaseAdapter(mList);

    private UserListModel mUserListModel;

    /**
     * Paging state from the last successful load: loadMore sends it, and every success replaces
     * it, including hasMore.
     */
    private UserListModel.ResponseHolder mResponseHolder = new UserListModel.ResponseHolder();

    FansNewPresenter(IFansNewView iFansNewView) {
        mFansNewView = iFansNewView;
        mContext = GmqApplication.applicationContext;
        mUserListModel = new UserListModel("/mobi/v6/user/fans_user_list.json", MineInfoModel.instance().getUid());
    }

    void initListView() {
        mFansNewView.initListViewAdapter(mAdapter);
    }

    private void refreshListView() {
        mFansNewView.showData(mList.size());
    }

    void refresh() {
        final ScrollListView scrollListView = mFansNewView.getScrollListView();

        // With no rows yet the full-page loading view is shown; otherwise the list's own top
        // refresh indicator runs, so existing rows stay visible.
        if (mList.size() == 0) {
            mFansNewView.showLoading();
        } else {
            scrollListView.onTopAction();
        }

        // A new ResponseHolder rather than mResponseHolder, so the request asks for the first page
        // no matter how far loadMore got.
        mUserListModel.load(mContext, new UserListModel.ResponseHolder(), new UserListModel.LoadFansCallback() {
            @Override
            public void onSucc(List<SocialPersonData> data, UserListModel.ResponseHolder responseHolder) {
                if (mFansNewView.isActivityFinished()) {
                    return;
                }
                mResponseHolder = responseHolder;
                scrollListView.onTopActionSuccess(mResponseHolder.hasMore ? 1 : 0);
                // Rows are cleared only on success, so a failed refresh keeps the old rows and
                // showErrorView leaves them in place.
                mList.clear();
                convertToRenderList(data);
                refreshListView();
            }

            @Override
            public void onFail() {
                if (mFansNewView.isActivityFinished()) {
                    return;
                }
                scrollListView.onTopActionFailed();
                mFansNewView.showErrorView(mList.size());
                Tip.show(mContext, R.string.smgr_nonetwork);
            }
        });
    }

    void loadMore() {
        final ScrollListView scrollListView = mFansNewView.getScrollListView();
        scrollListView.onBottomAction();
        mUserListModel.load(mContext, mResponseHolder, new UserListModel.LoadFansCallback() {
            @Override
            public void onSucc(List<SocialPersonData> data, UserListModel.ResponseHolder responseHolder) {
                if (mFansNewView.isActivityFinished()) {
                    return;
                }

                mResponseHolder = responseHolder;
                convertToRenderList(data);
                // With hasMore the count of appended rows is passed, otherwise 0: a page of 20
                // with more to come gives 20, and the last page gives 0.
                scrollListView.onBottomActionSuccess(mResponseHolder.hasMore ? data.size() : 0);
            }

            @Override
            public void onFail() {
                if (mFansNewView.isActivityFinished()) {
                    return;
                }
                scrollListView.onBottomActionFailed();
                Tip.show(mContext, R.string.smgr_nonetwork);
            }
        });

    }

    private void convertToRenderList(List<SocialPersonData> dataList) {
        for (SocialPersonData itemData : dataList) {
            mList.add(new FansNewRenderEntity(itemData));
        }
    }

    /**
     * The Activity checks this to ignore top-bar taps while nothing is loaded.
     */
    boolean isEmpty() {
        return mList.isEmpty();
    }

}

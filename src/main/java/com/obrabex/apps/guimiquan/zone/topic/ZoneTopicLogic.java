/*
 * Coordinates a user's topic screen. It owns a ZoneTopicModel built with two callbacks, starts
 * refreshes and page loads on it, and on each result updates the adapter and the ScrollListView's
 * bottom state. It also drives a PageDataTipsViewBusiness that shows loading, empty or error
 * states in place of the list. The model writes the shared ZoneTopicEntity before calling back, so
 * the callbacks only decide what to show. Each callback returns early once the activity is
 * finishing or finished, and the activity must be a BaseActivity because of the cast there.
 */
package com.obrabex.apps.guimiquan.zone.topic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.NetworkUtil;
import com.obrabex.libs.common.ui.Tip;

public class ZoneTopicLogic {
    private Activity activity;
    private ZoneTopicEntity zoneTopicEntity;
    private BaseAdapter adapter;
    private ScrollListView listView;
    private ZoneTopicModel zoneTopicModel;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    public ZoneTopicLogic(Activity activity,
            ZoneTopicEntity zoneTopicEntity,
            String otherUid,
            BaseAdapter adapter,
            ScrollListView listView,
            PageDataTipsViewBusiness pageDataTipsViewBusiness) {
        this.activity = activity;
        this.zoneTopicEntity = zoneTopicEntity;
        this.adapter = adapter;
        this.listView = listView;
        this.pageDataTipsViewBusiness = pageDataTipsViewBusiness;
        // The model receives this same entity and writes its results into it.
        zoneTopicModel = new ZoneTopicModel(activity, zoneTopicEntity, otherUid, new ModelRefreshCallback(), new ModelGetMoreDataCallback());
    }
    
    /**
     * showLoading hides the list until a callback shows the data, the null view or the error view.
     */
    public void refreshData(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        zoneTopicModel.refresh();
    }

    public void getMoreData() {
        // Marks the list's bottom as loading before the request; ModelGetMoreDataCallback ends
        // that state with onBottomActionSuccess or onBottomActionFailed.
        listView.onBottomAction();
        zoneTopicModel.getMoreData();
    }

    /**
     * Ignores null entities, which the adapter returns for header rows. Then it checks
     * connectivity and the deleted flag, where any non-zero value blocks, before reporting the
     * click and opening the detail screen.
     */
    public void onItemClick(TopicItemEntity topicItemEntity) {
        if (topicItemEntity == null) {
            return;
        }
        if (!NetworkUtil.isConnected(activity)) {
            Tip.show(activity, R.string.load_failed_tip);
            return;
        }
        if (topicItemEntity.isDeleted() != 0) {
            GmqTip.show(activity, "该圈子涉嫌违规已被删除~");
            return;
        }
        ReportClient.report(activity, "circle_detail_click", "source", "my_circle");
        goToTopicDetailActivity(topicItemEntity);
    }
    
    private void goToTopicDetailActivity(TopicItemEntity topicItemEntity) {
        Intent intent = new Intent();
        intent.setClass(activity, TopicDetailActivity.class);
        // The entity itself is passed as the topicEntity extra.
        intent.putExtra("topicEntity", topicItemEntity);
        activity.startActivity(intent);
    }
    
    /**
     * Without a tips view this does nothing and leaves the list as it was; showNullView behaves
     * the same, while showData and showLoading still toggle the list.
     */
    private void showError() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showError();
        listView.setVisibility(View.GONE);
    }
    
    private void showNullView() {
        if (pageDataTipsViewBusiness == null) {
            return;
        }
        pageDataTipsViewBusiness.showNull();
        listView.setVisibility(View.GONE);
    }
    
    private void showData() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
        listView.setVisibility(View.VISIBLE);
    }
    
    private void showLoading() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
        listView.setVisibility(View.GONE);
    }
    
    private class ModelRefreshCallback implements ZoneTopicModel.RequestCallback {
        @Override
        public void onSucc(ZoneTopicEntity zoneTopicEntity, boolean hasMore) {
            if (activity.isFinishing() || ((BaseActivity)activity).isFinished()) {
                return;
            }
            // The model copies the result into the shared entity before calling, so both checks
            // see the same contents. The null view appears only when both lists are empty.
            if (zoneTopicEntity.isEmpty() && ZoneTopicLogic.this.zoneTopicEntity.isEmpty()) {
                showNullView();
            } else {
                showData();
                adapter.notifyDataSetChanged();
            }
            // The bottom state gets the size of one returned list when the server reports more
            // pages, and 0 otherwise. For 3 created topics with hasMore true, it receives 3.
            listView.onBottomActionSuccess(hasMore ? zoneTopicEntity.singleLListSize() : 0);
        }

        @Override
        public void onError(int error) {
            if (activity.isFinishing() || ((BaseActivity)activity).isFinished()) {
                return;
            }
            // With no data yet, the error view replaces the list; otherwise the existing rows stay
            // visible and only the tip is shown.
            if (ZoneTopicLogic.this.zoneTopicEntity.isEmpty()) {
                showError();
                Tip.show(activity, R.string.load_failed_tip);
            } else {
                showData();
                Tip.show(activity, R.string.load_failed_tip);
            }
        }
    }
    
    private class ModelGetMoreDataCallback implements ZoneTopicModel.RequestCallback {
        @Override
        public void onSucc(ZoneTopicEntity zoneTopicEntity, boolean hasMore) {
            if (activity.isFinishing() || ((BaseActivity)activity).isFinished()) {
                return;
            }
            // The model has already appended the page to the shared entity before this call.
            adapter.notifyDataSetChanged();
            listView.onBottomActionSuccess(hasMore ? zoneTopicEntity.singleLListSize() : 0);
        }

        @Override
        public void onError(int error) {
            if (activity.isFinishing() || ((BaseActivity)activity).isFinished()) {
                return;
            }
            Tip.show(activity, R.string.load_failed_tip);
            // Leaves the loaded rows in place and sets the bottom state to failed.
            listView.onBottomActionFailed();
        }
    }
}

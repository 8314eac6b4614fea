/*
 * Fetches the banner and a paged list of topic albums over HTTP, and moves the list and a tip view
 * between loading, empty, error and data states. The list and adapter are the activity's own
 * instances, so refreshSuccess and getMoreSuccess change what the screen shows. Paging state lives
 * in track and hasMore: parseList stores both from each list response, and the next getListData
 * sends track back. hasMore is passed to the scroll view as 1 or 0. Each request starts only while
 * the activity is not finishing, and the success and list error callbacks return early once it is.
 */
package com.obrabex.apps.guimiquan.find.topicalbum;

import android.app.Activity;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ChannelConstant;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.AdvertItemParser;
import com.obrabex.apps.guimiquan.commonitem.view.AdvertItemView;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.libs.scrolladvert.AdvertView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicAlbumLogic {
    private Activity activity;
    private ScrollListView scrollListView;
    private List<TopicAlbumEntity> dataList;
    private BaseItemView<AdvertItemEntity> advertItemView;
    private TopicAlbumAdapter adapter;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * Paging cursor from the last list response. It is empty before the first response and is sent
     * as stored on both refresh and load-more.
     */
    private String track = "";
    /**
     * Whether the server reported more pages; passed to the scroll view after each successful
     * load.
     */
    private boolean hasMore = true;
    public TopicAlbumLogic(Activity activity,
            ScrollListView scrollListView,
            BaseItemView<AdvertItemEntity> advertItemView,
            List<TopicAlbumEntity> dataList, TopicAlbumAdapter adapter) {
        this.activity = activity;
        this.scrollListView = scrollListView;
        this.advertItemView = advertItemView;
        this.dataList = dataList;
        this.adapter = adapter;
        initPageDataTips();
    }

    private void initPageDataTips() {
        // The tip view sits in the same layout as the list and replaces it during loading, empty
        // and error states.
        View tipView = activity.findViewById(R.id.topic_album_tip_view);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageDataTipsViewBusiness.setNullTips("小编正在努力整理专辑中~\n等会儿再来看看吧");
        pageDataTipsViewBusiness
            .setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    getHeaderData();
                    getListData(true);
                }
            });
    }

    protected void getHeaderData() {
        NHttpRequestHelper<AdvertItemEntity> headerCommand = new NHttpRequestHelper<AdvertItemEntity>(
                activity, new NHttpRequestHelper.Callback<AdvertItemEntity>() {
                    @Override
                    public void onSuccess(AdvertItemEntity response) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        updateBanner(response);
                    }

                    @Override
                    public void onError(int ret, JSONObject jsonObject) {
                        if (activity != null && activity.isFinishing()) {
                        }
                    }

                    @Override
                    public AdvertItemEntity doParse(JSONObject jsonObject)
                            throws JSONException {
                        // A null or empty parsed banner leads updateBanner to close the advert
                        // view instead of filling it.
                        AdvertItemEntity bannerEntity = AdvertItemParser
                            .parseBanner(jsonObject);
                        return bannerEntity;
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        params.put("fid", ChannelConstant.getTopicAlbum());
        if (activity != null && !activity.isFinishing()) {
            headerCommand
                .startGetting("/mobi/v6/banner/list.json",
                    params);
        }
    }

    protected void getListData(final boolean isRefresh) {
        // A refresh shows the loading tip and hides the list until a response arrives, while
        // loading more keeps the list visible.
        if (isRefresh) {
            scrollListView.onTopAction();
            showLoading();
        } else {
            scrollListView.onBottomAction();
        }
        NHttpRequestHelper<List<TopicAlbumEntity>> listCommand = new NHttpRequestHelper<List<TopicAlbumEntity>>(
                activity, new NHttpRequestHelper.Callback<List<TopicAlbumEntity>>() {
                    @Override
                    public void onSuccess(List<TopicAlbumEntity> response) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The same callback serves both modes, and isRefresh, captured from the
                        // call, chooses between replacing and appending.
                        if (isRefresh) {
                            refreshSuccess(response);
                        } else {
                            getMoreSuccess(response);
                        }
                    }

                    @Override
                    public void onError(int ret, JSONObject jsonObject) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A failed refresh shows the error tip, whose retry re-runs both loads. A
                        // failed page load only ends the bottom action and keeps the rows already
                        // loaded.
                        if (isRefresh) {
                            showError();
                            scrollListView.onTopActionFailed();
                        } else {
                            scrollListView.onBottomActionFailed();
                        }
                        GmsDataMaker.showConnectedErrorTip(activity);
                    }

                    @Override
                    public List<TopicAlbumEntity> doParse(JSONObject jsonObject)
                            throws JSONException {
                        return parseList(jsonObject);
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        // Sends whatever cursor the last parsed response stored.
        params.put("track", track);
        if (activity != null && !activity.isFinishing()) {
            listCommand
                .startGetting("/mobi/v6/album/list.json",
                    params);
        }
    }
    private void refreshSuccess(List<TopicAlbumEntity> response) {
        // Replaces the content in place rather than swapping the list, because the activity and
        // adapter share this same list object.
        dataList.clear();
        dataList.addAll(response);
        adapter.notifyDataSetChanged();
        scrollListView.onTopActionSuccess(hasMore ? 1 : 0);
        // An empty first page shows the empty tip instead of the list.
        if (dataList.size() == 0) {
            showNullView();
        } else {
            showDataView();
        }
    }

    private void getMoreSuccess(List<TopicAlbumEntity> response) {
        // Appends to the end and always shows the data view, even when the page is empty.
        dataList.addAll(response);
        scrollListView.onBottomActionSuccess(hasMore ? 1 : 0);
        adapter.notifyDataSetChanged();
        showDataView();
    }

    private List<TopicAlbumEntity> parseList(JSONObject json)
            throws JSONException {
        // org.json's getJSONArray throws JSONException if "data" is missing or not an array, so
        // the whole parse fails in that case.
        JSONArray topicDataArray = json.getJSONArray("data");
        List<TopicAlbumEntity> dataList = new ArrayList<TopicAlbumEntity>();
        for (int i = 0; i < topicDataArray.length(); i++) {
            JSONObject dataJson = topicDataArray.getJSONObject(i);
            dataList.add(parseEntity(dataJson));
        }
        // Both values are stored while parsing. hasMore is true only for the value 1, so 0 or any
        // other value ends paging.
        track = JsonUtil.getString(json, "track");
        hasMore = JsonUtil.getInt(json, "hasMore") == 1 ? true : false;
        return dataList;
    }

    private TopicAlbumEntity parseEntity(JSONObject json) throws JSONException {
        TopicAlbumEntity entity = new TopicAlbumEntity();
        entity.setId(JsonUtil.getString(json, "id"));
        entity.setTitle(JsonUtil.getString(json, "title"));
        // The cover image comes from coverIcon and the visit count from viewCount.
        entity.setImg(JsonUtil.getString(json, "coverIcon"));
        entity.setVisitCount(JsonUtil.getInt(json, "viewCount"));
        return entity;
    }

    private void updateBanner(AdvertItemEntity entity) {
        // With no banner entries, the advert view is closed and emptied, leaving an empty header.
        // The cast expects advertItemView to be an AdvertItemView.
        if (entity == null || entity.getAdvertEntities().size() <= 0) {
            AdvertItemView adview = (AdvertItemView) advertItemView;
            AdvertView view = (AdvertView) adview.getView();
            view.close();
            view.removeAllViews();
        } else {
            advertItemView.setupView(entity);
        }
    }

    protected void clickToReport(String id) {
        // A null callback makes this a report-only request whose reply is not handled here.
        NHttpRequestHelper<Object> requestHelper = new NHttpRequestHelper<Object>(
                activity, null);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        if (activity != null && !activity.isFinishing()) {
            requestHelper
                .startGetting("/mobi/v6/album/click_report.json", params);
        }
    }

    private void showNullView() {
        // Each tip state hides the list. The null check covers a tips object that failed to build
        // in initPageDataTips.
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }
    }

    private void showError() {
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
    }

    private void showLoading() {
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showDataView() {
        // Showing data brings the list back, hides the tip view and calls disableHead with false.
        scrollListView.setVisibility(View.VISIBLE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
        scrollListView.disableHead(false);
    }

}

/*
 * Declares the screen operations that LiveListActivity carries out for its presenter: full-page
 * tips for loading, error and empty states, refresh and load-more indicators, a blocking loading
 * dialog, and navigation to a user zone, a live room or a playback detail.
 */
package com.obrabex.apps.guimiquan.live.list;

import android.widget.ListAdapter;

import com.obrabex.apps.guimiquan.commonitem.entity.LiveItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.LivePlaybackItemEntity;

interface ILiveListView {
    void showDataTipLoading();
    void showDataTipError();
    void showDataTipNull();
    void hideDataTip();

    void showListRefreshing();
    void hideListRefreshing(int itemCount);
    void showListRefreshError();

    void showListGetMore();
    void hideListGetMore(int itemCount);
    void showListGetMoreError();

    void showLoading();
    void hideLoading();


    boolean hasDestroy();

    void initList(ListAdapter adapter);

    void gotoUserZone(String uid, int status);
    void gotoLive(LiveItemEntity entity);
    void gotoLivePlaybackDetail(LivePlaybackItemEntity itemEntity, int replyCount);
}

/*
 * Callbacks FansNewPresenter uses to drive its screen; listSize lets the view pick the list, empty
 * or error state.
 */
package com.obrabex.apps.guimiquan.message.fans;

import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

interface IFansNewView {

    void initListViewAdapter(BaseAdapter baseAdapter);

    void showLoading();

    void showData(int listSize);

    void showErrorView(int listSize);

    ScrollListView getScrollListView();

    boolean isActivityFinished();
}

/*
 * Contract for one kind of search result. An implementation loads a page by track id, opens the
 * right screen for a tapped item, and supplies the screen title. It extends Serializable so an
 * instance can travel as an intent extra to the result screen.
 */
package com.obrabex.apps.guimiquan.search.result;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
import java.util.List;

public interface ISearchResultStragegy extends Serializable {
    public static interface Callback {

        /**
         * @param listData
         * 当前数据
         * @param searchString
         * 搜索词
         * @param nextTrackId
         * 下一次请求trackId
         */
        public void onSucc(List<Object> listData, String[] searchString, String nextTrackId);

        public void onFail(int errorCode);
    }

    /**
     * An empty trackId asks for the first page; the nextTrackId delivered to onSucc is passed back
     * to fetch the following page.
     */
    public void getData(Context context, String trackId, Callback callback);

    public void select(Activity context, Object itemEntity);

    String getTitle();
}

/*
 * Search strategy for posts. getData forwards each page request to SearchModel.searchPost with the
 * stored search string, then relays success or error to the caller's callback. select opens the
 * post detail screen for a tapped post item, and getTitle returns the title given at construction.
 */
package com.obrabex.apps.guimiquan.search.result;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.search.SearchModel;

import java.util.List;

public class PostResultStragegy implements ISearchResultStragegy {

    private static final long serialVersionUID = 1L;

    /**
     * The search string and title are fixed at construction; only the model is created later.
     */
    private String _searchString;
    private String _titleString;
    private SearchModel _model;

    public PostResultStragegy (String searchString, String titleString) {
        _searchString = searchString;
        _titleString = titleString;
    }

    @Override
    public void getData(Context context, String trackId, final Callback callback) {
        // The model is created lazily on the first request, using that request's context, and
        // reused for later pages.
        if (null == _model) {
            _model = new SearchModel(context);
        }

        _model.searchPost(context, _searchString, trackId, new SearchModel.Callback() {

            @Override
            public void onSucc(List<Object> listData, String[] searchString, String nextTrackId) {
                // A null callback is tolerated; the result is then dropped.
                if (null != callback) {
                    callback.onSucc(listData, searchString, nextTrackId);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (null != callback) {
                    // The model's onError is mapped to the interface's onFail with the same error
                    // code.
                    callback.onFail(errorCode);
                }
            }
        });
    }

    @Override
    public void select(Activity context, Object itemEntity) {
        // Items of any other type are ignored, so taps on rows that are not posts do nothing.
        if(!(itemEntity instanceof TextItemEntity)){
            return;
        }

        GmsDetailActivity.start(context, (TextItemEntity)itemEntity);
    }

    @Override
    public String getTitle() {
        return _titleString;
    }

}

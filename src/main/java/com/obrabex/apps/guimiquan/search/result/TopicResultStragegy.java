/*
 * Search strategy for topics. getData forwards page requests to SearchModel.searchTopic with the
 * stored search string and relays success or error to the caller's callback. select opens the
 * topic detail screen for a tapped topic item, and getTitle returns the title given at
 * construction.
 */
package com.obrabex.apps.guimiquan.search.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.search.SearchModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.List;

public class TopicResultStragegy implements ISearchResultStragegy {
    private static final long serialVersionUID = 1L;

    private String _searchString;
    private String _titleString;
    private SearchModel _model;

    public TopicResultStragegy (String searchString, String titleString) {
        _searchString = searchString;
        _titleString = titleString;
    }

    @Override
    public void getData(Context context, String trackId, final Callback callback) {
        // The model is created lazily on the first request and reused for later pages.
        if (null == _model) {
            _model = new SearchModel(context);
        }

        _model.searchTopic(context, _searchString, trackId, new SearchModel.Callback() {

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
                    callback.onFail(errorCode);
                }
            }
        });
    }

    @Override
    public void select(Activity context, Object itemEntity) {
        // Items that are not topics are ignored.
        if(!(itemEntity instanceof TopicItemEntity)){
            return;
        }

        TopicItemEntity entity = (TopicItemEntity) itemEntity;
        Intent intent = new Intent(context, TopicDetailActivity.class);
        Bundle bundle = new Bundle();
        // The whole topic entity travels as a serializable extra under the "topicEntity" key.
        bundle.putSerializable("topicEntity", entity);
        intent.putExtras(bundle);
        // Started for result with request code 11, so any result returns to the passed activity's
        // onActivityResult.
        context.startActivityForResult(intent, 11);
    }

    @Override
    public String getTitle() {
        return _titleString;
    }

}

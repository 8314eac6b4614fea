/*
 * Search strategy for users. getData forwards page requests to SearchModel.searchUser with the
 * stored search string and relays success or error to the caller's callback. select opens the
 * tapped user's zone, and getTitle returns the title given at construction.
 */
package com.obrabex.apps.guimiquan.search.result;

import android.app.Activity;
import android.content.Context;

import com.obrabex.apps.guimiquan.search.SearchModel;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.List;

public class UserResultStragegy implements ISearchResultStragegy {

    private static final long serialVersionUID = 1L;

    private String _searchString;
    private String _titleString;
    private SearchModel _model;

    public UserResultStragegy (String searchString, String titleString) {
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

        _model.searchUser(context, _searchString, trackId, new SearchModel.Callback() {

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
        // Items that are not users are ignored.
        if (!(itemEntity instanceof UserEntity)) {
            return;
        }

        UserEntity userEntity = (UserEntity) itemEntity;
        // Opens the user's zone using their id and status, with 0 as the middle argument.
        ZoneActivity.startActivityToZoneMain(context, userEntity.getId(), 0, userEntity.getStatus());
    }

    @Override
    public String getTitle() {
        return _titleString;
    }

}

/*
 * Loads a paged list of item entities from one URL and parameter set in two modes: refresh, which
 * starts from the empty track, and load-more, which continues from the track string returned with
 * the previous page. Every request runs through an inner PreDataLoader that hands itself to
 * CommonDataMaker as the HTTP callback. Its doParse takes the track, hasMore and item list out of
 * the JSON through the overridable parse hooks, and onSuccess or onError then reports to the
 * caller's Callback. The model and its loader share _loadingType: it is set when a request starts
 * and reset to 0 when one finishes, and it decides whether load-more is refused and whether a
 * refresh cancels the loader in flight.
 */
package com.obrabex.apps.guimiquan.commonitem;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.commonList.tools.CommonDataMaker;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonItemModel {
    /**
     * onSucc gets the next track, whether more pages exist and the parsed items; onError gets
     * either the code from the HTTP layer or -2 when this model refused or cancelled the request.
     */
    public interface Callback{
        void onError(int errorCode);
        void onSucc(String track, boolean hasMore, List<BaseItemEntity> resultList);
    }
    private static final String LOG_TAG = CommonItemModel.class.getSimpleName();
    
    /**
     * 1 while a refresh runs, 2 while load-more runs, 0 after a request has finished; the initial
     * 1 means dataMore is refused until some request has completed.
     */
    private int _loadingType = 1;
    private String _requestUrl;
    private Map<String, String>  _requestParams;
    /**
     * The loader for the current or latest request; after a finished load-more it is kept, so a
     * repeated request for the same track is answered from its stored page.
     */
    private PreDataLoader _preDataLoader;
    
    public CommonItemModel(String requestUrl, Map<String, String> params) {
        this._requestUrl = requestUrl;
        this._requestParams = params;
    }
    
    public void dataMore(Context context, String track, Callback callback) {
        // Refused with -2 both while a refresh runs and before any request has finished.
        if (this._loadingType == 1) {
            SwitchLogger.d(LOG_TAG, "data more when data refreshing,cancel");
            if (callback != null) {
                callback.onError(-2);
            }
            return;
        }
        // A second dataMore during a running one is not refused: if the track matches, the running
        // loader is reused and the newer callback replaces the older one.
        this._loadingType = 2;
        requestData(context, track, callback);
    }
    
    public void dataRefresh(Context context, Callback callback) {
        // A refresh wins over load-more. The running loader is only flagged, so its response still
        // arrives but ends as onError(-2) on its own callback, and because the field is now null
        // requestData builds a new loader.
        if (_preDataLoader != null && this._loadingType == 2) {
            SwitchLogger.d(LOG_TAG, "data refresh when data loading more,cancel data loading more");
            _preDataLoader.cancel();
            _preDataLoader = null;
        }
        this._loadingType = 1;
        requestData(context, "", callback);
    }
    
    protected void requestData(Context context, String track, Callback callback) {
        // A loader is reused only when it was started for an equal track, so it can either return
        // its stored page at once or take over the new callback while in flight; any other track
        // gets a fresh loader.
        if (_preDataLoader == null || !_preDataLoader.isPreLoad(track)) {
            this._preDataLoader = new PreDataLoader();
        }
        this._preDataLoader.preLoad(context, track, callback);
    }
    
    /**
     * Subclasses override these three hooks for other response shapes; the defaults need a
     * top-level "track" string and an integer "hasMore", where only 1 means more pages, and a
     * missing key throws JSONException out of doParse.
     */
    protected List<BaseItemEntity> doParseFunction(JSONObject jsonObject) throws JSONException {
        return CommonItemParser.parseList(jsonObject);
    }
    
    protected String parseTrack(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString("track");
    }
    
    protected boolean parseHasMore(JSONObject jsonObject) throws JSONException {
        return jsonObject.getInt("hasMore") == 1;
    }
    
    /**
     * url and params are the same for every page; only the track changes between requests.
     */
    private void requestData(final Context context, String url, Map<String, String> params, String track, HttpRequestHelper.Callback _callback) {
        CommonDataMaker maker = new CommonDataMaker();
        maker.getTrackData(context, url, params, _callback, track);
    }
    
    /**
     * Runs one request for one track and remembers the result: _preTrackId names the request,
     * _isLoading marks it in flight, the _next fields hold the parsed page, and _isCancel turns
     * any outcome into -2.
     */
    private class PreDataLoader implements HttpRequestHelper.Callback {
        private String _nextTrackId;
        private boolean _nextHasmore = true;
        private String _preTrackId;
        private List<BaseItemEntity> _nextData = null;
        private boolean _isLoading = false;
        private Callback _preCallback = null;
        private boolean _isCancel = false;
        
        private boolean isPreLoad(String trackId) {
            // A null track never matches, and neither does any track once clean has set
            // _preTrackId to null.
            return trackId != null && (trackId == this._preTrackId || trackId.equals(this._preTrackId));
        }
        
        private boolean isPreLoaded(String trackId) {
            return this.isPreLoad(trackId) && (_nextData != null);
        }
        
        private boolean isPreLoading(String trackId) {
            return this.isPreLoad(trackId) && this._isLoading;
        }
        
        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object result) {
            this._isLoading = false;
            this._nextData = (List<BaseItemEntity>) result;
            if (this._isCancel) {
                SwitchLogger.d(LOG_TAG, "onsucc but request cancel");
                if (this._preCallback != null) {
                    this._preCallback.onError(-2);
                }
                return;
            }
            // The mode is read before being reset because it decides what is kept: a refresh
            // result is cleared after delivery, while a load-more result stays cached under its
            // track.
            int preState = CommonItemModel.this._loadingType;
            CommonItemModel.this._loadingType = 0;
            if (_preCallback != null) {
                _preCallback.onSucc(this._nextTrackId, this._nextHasmore, this._nextData);
            }
            if(preState == 1) {
                this.clean();
            }
        }

        @Override
        public void onError(int errorCode) {
            this._isLoading = false;
            if (this._isCancel) {
                SwitchLogger.d(LOG_TAG, "onsucc but request cancel");// callback onError code -2
                if (this._preCallback != null) {
                    this._preCallback.onError(-2);
                }
            } else {
                if (_preCallback != null) {
                    _preCallback.onError(errorCode);
                }
                CommonItemModel.this._loadingType = 0;
            }
            // Clearing afterwards means a failed track is fetched anew on the next request; on
            // cancel _loadingType is left alone because the cancelling refresh has already set it.
            this.clean();
        }
        
        @Override
        public Object doParse(JSONObject response) throws JSONException {
            // Stores the track and hasMore in fields that onSuccess later reports, and returns the
            // list that onSuccess receives as result.
            this._nextTrackId = CommonItemModel.this.parseTrack(response);
            this._nextHasmore = CommonItemModel.this.parseHasMore(response);
            return CommonItemModel.this.doParseFunction(response);
        }
        
        private void cancel() {
            this._isCancel = true;
        }
        
        private void preLoad(Context context, String track, Callback callback) {
            // Three cases: a stored page is delivered synchronously; an in-flight request for this
            // track adopts the new callback, and the old one is never called; otherwise the loader
            // resets and starts a request with itself as callback.
            if (this.isPreLoaded(track)) {
                callback.onSucc(this._nextTrackId, this._nextHasmore, this._nextData);
            } else if (this.isPreLoading(track)) {
                this._preCallback = callback;
            } else {
                this.clean();
                this._preTrackId = track;
                this._isLoading = true;
                this._preCallback = callback;
                CommonItemModel.this.requestData(context, CommonItemModel.this._requestUrl, CommonItemModel.this._requestParams, track, this);
            }
        }
        
        private void clean() {
            // Resets every field, the cancel flag included, so a cleaned loader matches no track.
            this._preCallback = null;
            this._preTrackId = null;
            this._nextHasmore = false;
            this._nextTrackId = null;
            this._nextData = null;
            this._isLoading = false;
            this._isCancel = false;
        }
    }
}

/*
 * Screen that shows a paged search result list driven by a strategy passed in the "stragegy"
 * intent extra. onCreate reads the strategy, sets up the title bar, list and tips view, then loads
 * the first page. Paging state lives in _trackId: refresh resets it to empty, and each success
 * stores the next track id for the following bottom load. A response to an empty-track request
 * replaces the list, and any other response appends to it. The tips view covers the loading, empty
 * and error states, and its retry action calls refresh.
 */
package com.obrabex.apps.guimiquan.search.result;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.live.LivePlaybackListItemView;
import com.obrabex.apps.guimiquan.search.SearchListAdapter;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.libs.common.ui.Tip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty means the next request fetches the first page.
     */
    private String _trackId;

    /**
     * The adapter shares this list, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<Object> _listData;
    private BaseAdapter _listAdapter;

    private ISearchResultStragegy _stragegy;
    private ScrollListView _scrollListView;
    private PageDataTipsViewBusiness _dataTipsBusiness;
    private SearchTextRender _render;

    /**
     * Time of the last tap on the top-right icon that began a double-tap; it starts at 0, so the
     * first tap only records a time.
     */
    private long beforeClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        // initData has already called finish when the extra is missing, so view setup and loading
        // are skipped.
        if (!initData()) {
            return;
        }
        initView();
        refresh();
    }

    private boolean initData() {
        _trackId = "";
        _listData = new ArrayList<Object>();
        Serializable data = getIntent().getSerializableExtra("stragegy");
        if (null == data) {
            finish();
            return false;
        }
        _stragegy = (ISearchResultStragegy) data;
        _render = new SearchTextRender();

        return true;
    }

    private void initView() {
        initTitleView();
        initScrollListView();
        initDataTips();
    }

    private void initTitleView () {
        findViewById(R.id.top_item_layout).setVisibility(View.GONE);
        TextView titleView = (TextView)findViewById(R.id.top_title_view);
        titleView.setText(_stragegy.getTitle());

        findViewById(R.id.back_imgbtn).setOnClickListener(this);
        findViewById(R.id.top_right_imgv).setOnClickListener(this);
    }

    private void initScrollListView() {
        _scrollListView = (ScrollListView) findViewById(R.id.layout_listview);
        _listAdapter = new SearchListAdapter(this, _listData, _render, 2);
        _scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                // The scroll list is told the action started before the request is sent; the
                // matching success or failure call comes from the data callback.
                _scrollListView.onTopAction();
                refresh();
            }

            @Override
            public void onBottomAction() {
                _scrollListView.onBottomAction();
                getMore();
            }
        });

        _scrollListView.setPullToRefreshEnabled(false);
        _scrollListView.getRefreshableView().setAdapter(_listAdapter);
        _scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Guards against positions past the data, such as extra rows the list adds beyond
                // the adapter's items.
                if (position >= _listData.size()) {
                    return;
                }
                Object itemEntity = _listData.get(position);
                _stragegy.select(SearchResultActivity.this, itemEntity);
            }
        });
        // When a row goes to the scrap heap, playback is stopped if that row's video or
        // live-playback view holds the currently playing id. This keeps a recycled row from
        // continuing to play.
        _scrollListView.getRefreshableView().setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {

                /* 回收到 adapter 后调用
                 * 停止正在播放的视频
                 */

                VideoListItemView videoItemView = (VideoListItemView)view.findViewById(R.id.video_view);
                if(videoItemView != null){
                    if(VideoPlayCenter.isStartPlayVideo(videoItemView.getPlayId())){
                        VideoPlayCenter.stop();
                    }
                }

                LivePlaybackListItemView liveView = (LivePlaybackListItemView)view.findViewById(R.id.live_playback_list_item_view);
                if(liveView != null){
                    if(VideoPlayCenter.isStartPlayVideo(liveView.getPlayId())){
                        VideoPlayCenter.stop();
                    }
                }

            }
        });
    }

    private void initDataTips() {
        View view = findViewById(R.id.layout_tips);
        try{
            // If the tips view cannot be built the activity is finished.
            _dataTipsBusiness = new PageDataTipsViewBusiness(view);
        } catch(Exception e){
            e.printStackTrace();
            finish();
        }
    }

    private void refresh() {
        // Resetting the track id makes the response replace the list instead of appending.
        _trackId = "";
        getData(_trackId);
        showLoadingView();
    }

    private void getMore() {
        getData(_trackId);
    }

    private void getData(final String trackId) {
        _stragegy.getData(this, trackId, new ISearchResultStragegy.Callback() {

            @Override
            public void onSucc(List<Object> listData, String[] searchString, String nextTrackId) {

                // The request's own trackId, captured here, decides between first page and next
                // page, not the field, which a later success may already have changed.
                if (trackId.length() <= 0) {
                    _listData.clear();
                    _scrollListView.onTopActionSuccess(listData.size());
                } else {
                    _scrollListView.onBottomActionSuccess(listData.size());
                }

                // Highlight words are set before notifyDataSetChanged so redrawn rows use the new
                // words.
                _render.setHightLightWords(searchString);
                _trackId = nextTrackId;
                _listData.addAll(listData);
                _listAdapter.notifyDataSetChanged();

                showData();
            }

            @Override
            public void onFail(int errorCode) {
                if (trackId.length() <= 0) {
                    _scrollListView.onTopActionFailed();
                } else {
                    _scrollListView.onBottomActionFailed();
                }
                showGetDataError(errorCode);
            }
        });
    }

    private void showLoadingView() {
        // The full-page loading state is used only when nothing is shown yet; during a refresh
        // with existing results the list stays visible.
        if (_listData.size() > 0) {
            return;
        }
        _dataTipsBusiness.showLoading();
        _scrollListView.setVisibility(View.GONE);
    }

    private void showData() {
        // With an empty result the list stays hidden and an empty-state tip with a retry action is
        // shown.
        if (_listData.size() > 0) {
            _scrollListView.setVisibility(View.VISIBLE);
            _dataTipsBusiness.hide();
            return;
        }

        showRetryTips("暂无搜索结果");
    }

    private void showGetDataError(int errorCode) {
        // A network-error toast is shown on every failure; the full-page error with retry appears
        // only when the list is empty.
        Tip.show(this, R.string.tip_net_error);

        if (_listData.size() > 0) {
            return;
        }

        showRetryTips(getString(R.string.tip_net_error));
    }

    /**
     * Used by both the empty and the error states; the retry action restarts from the first page.
     */
    private void showRetryTips(String tips) {
        _dataTipsBusiness.show(new PageDataTipsViewBusiness.StateBuilder()
        .setTips(tips)
        .setActionTips("点击重试")
        .setCallBack(new PageDataTipsViewBusiness.CallBack() {

            @Override
            public void onAction() {
                refresh();
            }
        })
        .create());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_imgbtn:
                finish();
                break;
            case R.id.top_right_imgv:
                moveToTop();
                break;
            default:
                break;
        }
    }

    /**
     * 双击回到最顶
     */
    private void moveToTop() {
        // A tap more than DOUBLE_CLICK_TIME ms after the recorded one only records its time. A tap
        // within that window scrolls to the top. For example, taps at t and t+100 scroll when the
        // window exceeds 100 ms. The recorded time is not updated on the scrolling tap, so a
        // further quick tap also scrolls.
        long afterClickTime = System.currentTimeMillis();
        if(afterClickTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME){
            beforeClickTime = afterClickTime;
            return;
        }

        if(_scrollListView != null){
            ListView listView = _scrollListView.getRefreshableView();
            GmqUtil.listviewScrollToTop(listView);
        }
    }
}

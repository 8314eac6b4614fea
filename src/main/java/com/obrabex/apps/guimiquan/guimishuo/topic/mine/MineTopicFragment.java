/*
 * Shows a pull-to-refresh topic list whose loading, caching, paging and item actions are delegated
 * to MineTopicLogic. Loading is lazy: start() runs once the view has been created and the fragment
 * is visible to the user, whichever of the two happens last. start() builds the data, then the
 * list with a header and, when logged out, a recommendation footer, then shows cached content and
 * requests a refresh. On resume, a change in login state rebuilds everything. Otherwise a refresh
 * flag in shared preferences and a one-minute timer measured from onPause decide whether to
 * reload.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

import java.io.Serializable;

public class MineTopicFragment extends Fragment{
    /**
     * Inflated once and kept across onCreateView calls, so the fragment's list and state survive
     * view re-creation.
     */
    private RelativeLayout _view;
    private ScrollListView _scrollListView;
    
    private MineTopicLogic _logic;
    private LoginBusiness _loginBusiness;
    
    private MineTopicEntity _mineEntity;
    
    private View _headerView;
    
    private boolean _isInitData = false;
    
    private boolean _isPrepareView = false;
    
    /**
     * Login state as of the last build, compared in onResume to detect a login or logout that
     * happened while the fragment was away.
     */
    private boolean _currentLoginState = false;
    
    /**
     * Time of the last onPause in milliseconds; 0 means the fragment has not been paused yet.
     */
    private long _lastPauseTime = 0;
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the case where the view already exists before the page becomes visible;
        // onCreateView covers the opposite order.
        if (isVisibleToUser) {
            ReportClient.report(this.getActivity(), "main_bbs_circle");
            if (!_isInitData && _isPrepareView) {
                this.start();
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(inflater, container);
        _isPrepareView = true;
        if (getUserVisibleHint()) {
            if (!_isInitData) {
                if (_isPrepareView) {
                    this.start();
                }
            }
        }
        return _view;
    }
    
    private void initView(LayoutInflater inflater, ViewGroup container) {
        // The cached view may still be attached to the container from a previous onCreateView, and
        // a view cannot be added to a second parent, so it is detached first.
        if (null == _view) {
            _view = (RelativeLayout)inflater.inflate(R.layout.mine_topic_fragment, container, false);
            _loginBusiness = LoginBusiness.getInstance();
            _logic = new MineTopicLogic(this.getActivity(), _loginBusiness);
            
            // Recorded before any data loads so that onResume has a baseline to compare against.
            _currentLoginState = _loginBusiness.isLogon();
            this.initTipsView();
        } else {
            ViewGroup parent = (ViewGroup)_view.getParent();
            if (null != parent) {
                parent.removeView(_view);
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (null == data) {
            return;
        }
        // Results arriving before initData are dropped because the logic's data list has not been
        // set up yet.
        if (!_isInitData) {
            return;
        }
        Serializable object = data.getSerializableExtra("postEntity");
        if (null == object) {
            return;
        }
        if (!(object instanceof TopicItemEntity)) {
            return;
        }
        // request code of the topic post screen
        if (requestCode == 33) {
            TopicItemEntity entity = (TopicItemEntity)object;
            _logic.resultMine(entity);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // After a login or logout, the footer is adjusted for the new state and start() reloads
        // data and rebuilds the list.
        if (_currentLoginState != _loginBusiness.isLogon()) {
            _currentLoginState = _loginBusiness.isLogon();
            this.removeFooterView();
            this.start();
        } else {
            this.forceToRefreshIfNeed();
            this.onShow();
        }
    }
    
    private void forceToRefreshIfNeed() {
        // Acts only after start(); the flag is cleared right after the refresh is requested, so
        // each set of the flag causes exactly one refresh.
        if (_isPrepareView && _isInitData) {
            boolean needToRefresh = SharedPerferencesUtils.initPerferencesUtils(this.getActivity()).isNeedRefreshFocusList();
            if (needToRefresh) {
                updateTopicList();
                SharedPerferencesUtils.initPerferencesUtils(this.getActivity()).saveNeedRefreshFocusListFlag(false);
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.onHide();
    }
    
    private void onShow() {
        long now = System.currentTimeMillis();
        // Skips the first resume, before any pause has been recorded.
        if (_lastPauseTime <= 0) {
            return;
        }
        //超过一分钟刷新猜你喜欢
        if (now - _lastPauseTime >= 60*1000 && _isInitData) {
            this.refreshGuessYouLike("3");
            _lastPauseTime = now;
        }
    }
    
    public void onHide() {
        _lastPauseTime = System.currentTimeMillis();
    }
    
    /**
     * Order matters: initData must set _mineEntity before the bottom-scroll listener created in
     * initContentView reads its topic list.
     */
    private void start() {
        this.initData();
        this.initContentView();
        _logic.showCacheIfNeed();
        
        //刷新
        this.refresh();
    }
    
    private void initData() {
        _mineEntity = _logic.getMineTopicData();
        _logic.initGuessYouLikeData(_mineEntity.getHasMore(), _mineEntity.getTopicList().size());
        _logic.setDataList();
        _isInitData = true;
    }
    
    private void initTipsView() {
        // Retry re-requests the data. The empty-state click opens the login dialog when logged out
        // and the classification screen when logged in.
        _logic.getTipsView(_view, new MineTopicLogic.TipsViewCallback() {
            @Override
            public void onRetryClick() {
                refresh();
            }
            
            @Override
            public void onNullClick() {
                //去登录
                if (!_loginBusiness.isLogon()) {
                    GmqLoginDialog.show(MineTopicFragment.this.getActivity(), null);
                    return;
                }
                Intent intent = new Intent(MineTopicFragment.this.getActivity(), TopicClassificationActivity.class);
                MineTopicFragment.this.getActivity().startActivity(intent);
            }
        });
    }
    
    private void initContentView() {
        this.initScrollListView();
        this.addHeadViewIfNeed();
        this.updateHeadView();
        
        // The header must already be added when the adapter is set, which is why addHeadViewIfNeed
        // runs first and refuses to add once an adapter exists.
        _scrollListView.getRefreshableView().setAdapter(_logic.initAdapter());
        
        this.addRecommendFooterViewIfNeed();
        
        _scrollListView.getRefreshableView().setOnItemClickListener(new MineTopicItemClickListener());
    }
    
    private void initScrollListView() {
        _scrollListView = (ScrollListView)_view.findViewById(R.id.scrollListView);
        _scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                refresh();
            }

            @Override
            public void onBottomAction() {
                // Paging is skipped for an empty list and while logged out.
                if (_mineEntity.getTopicList().size() <= 0) {
                    return;
                }
                
                if(_currentLoginState) {
                    getMore();
                }
            }
        });
        _logic.setScrollListView(_scrollListView);
    }
    
    private void refresh() {
        _logic.refresh();
    }
    
    private void getMore() {
        _logic.getMore();
    }
    
    private void refreshGuessYouLike(String type) {
        _logic.refreshGuessYouLike(type, false);
    }
    
    private void addHeadViewIfNeed() {
        // These guards stop a second header from being added when start() runs again after a login
        // change.
        if(_scrollListView.getRefreshableView().getHeaderViewsCount() > 0) {
            return;
        }
        
        if (_scrollListView.getRefreshableView().getAdapter() != null) {
            return;
        }
        
        _headerView = LayoutInflater.from(getActivity()).inflate(R.layout.mine_topic_head_layout, _scrollListView.getRefreshableView(), false);
        _headerView.findViewById(R.id.mine_area).setOnClickListener(new MineTopicClickListener());
        _scrollListView.getRefreshableView().addHeaderView(_headerView);
    }
    
    private void updateHeadView() {
        if (_headerView == null) {
            return;
        }
        
        if (_currentLoginState) {
            this.showHeadView();
        } else {
            this.hideHeadView();
        }
    }
    
    private void showHeadView() {
        // Converts 12dp to pixels for the current screen density.
        int padding = GmqUtil.dp2px(this.getActivity(), 12f);
        _headerView.setPadding(padding, padding, padding, 0);
        _headerView.setVisibility(View.VISIBLE);
    }
    
    private void hideHeadView() {
        // A negative top padding of a full screen height, combined with GONE, collapses the header
        // so it takes no space in the list.
        _headerView.setPadding(0, -1*DeviceInfo.getScreenHeight(this.getActivity()), 0, 0);
        _headerView.setVisibility(View.GONE);
    }
    
    private void updateTopicList() {
        if (_scrollListView != null) {
            // Scrolls to the top and shows the refresh indicator before the reload, so the user
            // sees the refresh happen.
            _scrollListView.getRefreshableView().setSelection(0);
            _scrollListView.setRefreshShow();
        }
        refresh();
    }
    
    /**
     * Called after _currentLoginState has been updated. If now logged out, the list switches to
     * no-footer mode. If now logged in, the recommendation footer added while logged out is
     * removed.
     */
    private void removeFooterView() {
        if(_scrollListView == null || _scrollListView.getRefreshableView().getFooterViewsCount() == 0) {
            return;
        }
        
        if (!_currentLoginState) {
            _scrollListView.setNoFoot();
        } else {
            if(_recommendFooterView != null) {
                _scrollListView.getRefreshableView().removeFooterView(_recommendFooterView);
            }
        }
    }
    
    private View _recommendFooterView;
    
    private void addRecommendFooterViewIfNeed() {
        // The recommendation footer is only for logged-out users; the list's own footer is turned
        // off first so the two do not stack.
        if (_currentLoginState) {
            return;
        }
        
        _recommendFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.mine_topic_footer_view, _scrollListView.getRefreshableView(), false);
        _recommendFooterView.findViewById(R.id.recommend_area).setOnClickListener(new MineTopicClickListener());
        _scrollListView.setNoFoot();
        _scrollListView.getRefreshableView().addFooterView(_recommendFooterView);
    }
    
    private class MineTopicItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position counts header views, and it is passed to the logic unchanged.
            _logic.itemClick(position);
        }
    }
    
    private class MineTopicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One listener serves both the footer's recommend area, which reloads from the top,
            // and the header's mine area, which opens search.
            switch (v.getId()) {
            case R.id.recommend_area:
                updateTopicList();
                break;
            case R.id.mine_area:
                _logic.goSearch();
                break;
            default:
                break;
            }
        }
    }
}

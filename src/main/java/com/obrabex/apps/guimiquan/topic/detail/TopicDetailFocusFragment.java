/*
 * Shows a paged list of TopicFocusData entries for one topic, loaded lazily once the view exists
 * and the fragment is visible to the user. onCreateView and setUserVisibleHint can each call
 * initData, and isInitData and isPrepareView make sure it runs only once. loadData builds the
 * request parameters, sets the refresh or load-more state on the ScrollListView, and hands a
 * callback to TopicFocusLogic. That callback changes the shared _focusDataList that the adapter
 * reads, then switches between the list and the loading, empty or error layout. setTopicId and
 * setAbandon must be called before the first load.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusAdapter;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusData;
import com.obrabex.apps.guimiquan.topic.focus.TopicFocusLogic;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailFocusFragment extends Fragment {

    private static final String TAG = TopicDetailFocusFragment.class.getSimpleName();

    private View view = null;

    private ScrollListView _listView = null;
    private TopicFocusLogic _logic;
    private List<TopicFocusData> _focusDataList = null;
    private TopicFocusAdapter _adapter;

    private CommonLoadingBackBase backLayout;
    private String _auth = null;
    private String _pauth = null;

    private String topicId = null;
    
    /**
     * Set in onCreate and cleared after the first onCreateView, so the view is inflated once and
     * the same cached view is returned on later calls.
     */
    private boolean isNew = false;
    protected boolean isInitData = false;
    protected boolean isPrepareView = false;
    
    //是否话题已屏蔽
    private boolean isAbandon = false;

    public TopicDetailFocusFragment() {
        
    }

    /**
     * Read only in initData, where the value is passed to the adapter, so setting it after the
     * first load changes nothing shown.
     */
    public void setAbandon(boolean isAbandon) {
		this.isAbandon = isAbandon;
	}

	/**
	 * Sent as the "id" request parameter on every load.
	 */
	public void setTopicId(String id) {
        this.topicId = id;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
	    // Calls initData here only if the fragment is already visible; otherwise
	    // setUserVisibleHint calls it later.
	    if (isNew) {
            initView(inflater, container, savedInstanceState);
            if (getUserVisibleHint()) {
                initData();
            }
            isNew = false;
        }
		// The cached view may still be attached to the container from an earlier onCreateView, and
		// Android will not add a view that already has a parent.
		ViewGroup vp = (ViewGroup) view.getParent();
        if (vp != null) {
            vp.removeView(view);
        }
        isPrepareView = true;
        return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNew = true;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Visibility can be reported before or after the view exists; whichever comes last starts
	    // the load, and isInitData stops a second initData.
	    if (isVisibleToUser && !isInitData && isPrepareView) {
            initData();
        }
	}
	
	private void initView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
	    view = inflater.inflate(R.layout.fragment_topic_detail_focus, container,false);

        _listView = (ScrollListView)view.findViewById(R.id.fragmentTopicDetailFocusListView);
        RelativeLayout mainContentLayout = (RelativeLayout)view.findViewById(R.id.fragmentTopicDetailFocusContentLayout);
        // The retry click reloads from the top and replaces the list.
        backLayout = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        });
        if (backLayout != null){
            mainContentLayout.addView(backLayout.getView());
            // Puts the overlay in its pre-loading state before any request is made.
            backLayout.beforeLoading();
        }
        
	}
	
	/**
	 * Needs initView to have run, because it wires up _listView; the account credentials are read
	 * once here and reused for every later page.
	 */
	private void initData() {
	    isInitData = true;
	    Account account = LoginBusiness.getInstance().getAccount();
        _auth = account.getAuth();
        _pauth = account.getPauth();
        
        _logic = new TopicFocusLogic(getActivity());
        _focusDataList = new ArrayList<TopicFocusData>();
        _adapter = new TopicFocusAdapter(_focusDataList, getActivity(), isAbandon);
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){
            @Override
            public void onTopAction() {
                loadData(true);
            }

            @Override
            public void onBottomAction() {
                SwitchLogger.d(TAG,"onBottomAction");
                loadData(false);
            }
        });
        _listView.getRefreshableView().setAdapter(_adapter);
        _listView.lockPullDownUntilRequestBack();
        
        _listView.getRefreshableView().setOnItemClickListener(new ListItemClick());

        loadData(true);
	}
	
	private void showListView(){
        if(_listView != null){
            _listView.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideListView(){
        if(_listView != null){
            _listView.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Existing rows stay visible during a reload; the full loading indicator appears only when
	 * there is nothing to show.
	 */
	private void layoutOnLoading() {
        if (_focusDataList != null && _focusDataList.size() > 0) {
            showListView();
            if(backLayout != null){
                backLayout.hideSelf();
            }
        } else {
            hideListView();
            if(backLayout != null){
                backLayout.onLoading();
            }
        }
    }
	
	private void loadData(final boolean isRefresh) {
        layoutOnLoading();

        Map<String,String> param = new HashMap<String, String>();
        param.put("auth", _auth);
        param.put("pauth", _pauth);
        param.put("id", topicId);
        // Cursor for load-more: with 20 rows loaded, beforeid is the uid of the row at index 19. A
        // refresh sends no cursor, so the first page is fetched again.
        if (!isRefresh && _focusDataList.size() > 0) {
            //加载更多
            param.put("beforeid", _focusDataList.get(_focusDataList.size() - 1).getUid());
        }
        if (isRefresh) {
            _listView.onTopAction();
        } else {
            _listView.onBottomAction();
        }
        _logic.getDataByNet(new TopicFocusLogic.CallBack() {
            
            @Override
            public void onSuccess(List<TopicFocusData> monFocusData) {
                // The response can arrive after the fragment is detached or the activity is
                // closing; getActivity then returns null and the result is dropped.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Load-more appends the page to the list; a refresh clears it first so only the
                // new page remains.
                if (!isRefresh) {
                    _focusDataList.addAll(monFocusData);
                } else {
                    _focusDataList.clear();
                    _focusDataList.addAll(monFocusData);
                }
                
                // Checks the merged list rather than the page just fetched, so an empty load-more
                // page still leaves the earlier rows showing.
                if (_focusDataList != null && _focusDataList.size() > 0) {
                    if(backLayout != null){
                        backLayout.hideSelf();
                    }
                    showListView();
                } else {
                    //无数据
                    if(backLayout != null){
                        // Reached only when the merged list is empty; the empty page is handed to
                        // the overlay for its no-data state.
                        backLayout.onLoadingSuccess(monFocusData);
                    }
                    hideListView();
                }
                
                // The adapter was built on this same list object, so it must be told after each
                // change to it.
                _adapter.notifyDataSetChanged();
                if (isRefresh) {
                    // Passes the size of the fetched page, not the total, so the list view can
                    // judge whether more pages exist.
                    _listView.onTopActionSuccess(monFocusData.size());
                } else {
                    _listView.onBottomActionSuccess(monFocusData.size());
                }
            }
            
            @Override
            public void onFail() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                //没有更多、加载失败、无数据
                if(_focusDataList != null && _focusDataList.size() > 0){
                    if(backLayout != null){
                        backLayout.hideSelf();
                    }
                    showListView();
                } else {
                    if(backLayout != null){
                        backLayout.onLoadingFailed();
                    }
                    hideListView();
                }
                if (isRefresh) {
                    _listView.onTopActionFailed();
                } else {
                    _listView.onBottomActionFailed();
                }
                Tip.show(getActivity(), "网络错误，请重试~");
                
            }
        }, param);

    }
	
	private class ListItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions past the last data index belong to footer rows; with 10 items, position 10
            // is logged and ignored.
            if (position > _focusDataList.size() - 1) { // click bottom
                SwitchLogger.e(TAG, "click foot view");
                return;
            }
            TopicFocusData focusData = _focusDataList.get(position);
            // Opens the zone screen with the clicked item's uid and status.
            ZoneActivity.startActivityToZoneMain(getActivity(), 
                    focusData.getUid(),
                    5,
                    focusData.getStatus());
        }
        
    }
	
	/**
	 * Does nothing before the view is created, because _listView is null until then.
	 */
	public void moveToTop() {
        if (_listView != null) {
            GmqUtil.listviewScrollToTop(_listView.getRefreshableView());
        }
    }
}

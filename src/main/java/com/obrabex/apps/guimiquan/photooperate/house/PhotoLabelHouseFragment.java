/*
 * Shows one tab of a paged grid of PhotoLabelEntity items, and loads the first page only once the
 * tab is both laid out and visible. newFragment stores the tab index and a from value in the
 * arguments, onCreateView builds the grid and the loading/error/empty tip view, and
 * onActivityCreated wires the adapter to the shared photoLabelList. The first load, pull-down
 * refresh and load-more all go through PhotoLabelHouseLogic with category[tabPosition]. Both
 * callback classes read hasMore and track from each response, then replace or extend
 * photoLabelList. The show helpers hide the grid while a tip is shown, and hideTipView brings it
 * back.
 */
package com.obrabex.apps.guimiquan.photooperate.house;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoLabelHouseFragment extends Fragment {

    private PhotoLabelHouseListAdapter labelHouseAdapter;
    
    /**
     * Backing list shared by reference with the adapter through refresh, so clearing or appending
     * here changes what the grid shows; getPhotoLabelList hands out this same live list.
     */
    private List<PhotoLabelEntity> photoLabelList = new ArrayList<PhotoLabelEntity>();
    private ScrollGridView scrollGridView;
    
    private int tabPosition;
    private int from;
    /**
     * Indexed by tabPosition to pick the category sent with every request: tab 0 sends "", tab 1
     * "1", tab 2 "3" and tab 3 "2". tabPosition must be 0 to 3 or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private final String[] category = {"", "1", "3", "2"};
    /**
     * Paging cursor from the last parsed response, passed to dataGetMore for the next page; the
     * first load sends "" directly instead.
     */
    private String track = "";
    /**
     * Set from the last parsed response; 0 makes the grid callbacks report 0 new items instead of
     * the page size.
     */
    private int hasMore;
    
    /**
     * isPrepareView turns true once onCreateView has built the grid, so setUserVisibleHint loads
     * only when the views exist. isInit records that a first load has started, so
     * onActivityCreated does not start another and a recreated view skips the loading tip.
     */
    private boolean isPrepareView = false;
    private boolean isInit = false;
    
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    
    public static Fragment newFragment(int position, int from) {
        PhotoLabelHouseFragment photoLabelHouseFragment = new PhotoLabelHouseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_argument_position", position);
        bundle.putInt("from", from);
        photoLabelHouseFragment.setArguments(bundle);
        return photoLabelHouseFragment;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads whenever the tab becomes visible with an empty list, which includes a tab whose
        // last response was empty or whose first request failed.
        if(isVisibleToUser && isPrepareView && photoLabelList.isEmpty()) {
            getDataFirstTime();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments must be read before anything indexes category with tabPosition or passes from
        // on.
        getIntentData();
        View rootView = inflater.inflate(R.layout.photo_lable_house_fragment, container, false);
        scrollGridView = (ScrollGridView) rootView.findViewById(R.id.lable_house_fragment_scroll_grid_view);
        View lableHousePageTipsLayout = rootView.findViewById(R.id.lable_house_page_tip_layout);
        initPageDataTips(lableHousePageTipsLayout);
        if(!isInit) {
            showLoadingView();
        }
        initScrollGridView();
        isPrepareView = true;
        return rootView;
    }
    
    private void getIntentData() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            tabPosition = bundle.getInt("bundle_argument_position");
            from = bundle.getInt("from");
        }
    }
    
    /**
     * The error and empty tips share one callback type, so tapping either reruns getDataFirstTime
     * with its network check. If construction throws, the field stays null and every show/hide
     * helper skips its work.
     */
    private void initPageDataTips(View lableHousePageTipsLayout) {
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(lableHousePageTipsLayout);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.request_failed_prompt));
            pageDataTipsViewBusiness.setErrorActionCallBack(new ErrorPageTipsViewCallBack());
            pageDataTipsViewBusiness.setNullActionTips("点击刷新");
            pageDataTipsViewBusiness.setNullActionCallback(new ErrorPageTipsViewCallBack());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Item clicks go to PhotoLabelHouseLogic with this tab's from and tabPosition, and are
        // dropped once the fragment has no Activity.
        labelHouseAdapter = new PhotoLabelHouseListAdapter(getActivity(), new PhotoLabelHouseListAdapter.Callback() {
            @Override
            public void itemClick(PhotoLabelEntity labelEntity) {
                if(getActivity() != null) {
                    PhotoLabelHouseLogic.labelItemClick(getActivity(), from, tabPosition, labelEntity);
                }
            }
        });
        scrollGridView.getRefreshableView().setAdapter(labelHouseAdapter);
        labelHouseAdapter.refresh(photoLabelList);
        // Covers a tab that was already visible before its view was ready, when setUserVisibleHint
        // could not load yet.
        if(getUserVisibleHint() && !isInit) {
            getDataFirstTime();
        }
    }
    
    /**
     * With no connection it shows the error tip and sends nothing, but isInit is still set, so
     * onActivityCreated will not retry; only a tip tap or setUserVisibleHint with an empty list
     * starts it again.
     */
    private void getDataFirstTime() {
        if(getActivity() != null) {
            isInit = true;
            if(!NetUtil.isConnected(getActivity())) {
                showErrorView();
            } else {
                showLoadingView();
                // The true flag marks a first load: success hides the tip view and fades the grid
                // in, and failure shows the full error page.
                PhotoLabelHouseLogic.requestNetWork(getActivity(), category[tabPosition], "", new LabelListRefreshHttpCallback(true));
            }
        }
    }
    
    private void initScrollGridView() {
        scrollGridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                // Pull-down refresh uses a callback with isFirstTime false, so results replace the
                // list without the fade and errors only show a tip.
                PhotoLabelHouseLogic.dataRefresh(getActivity(), scrollGridView, category[tabPosition], new LabelListRefreshHttpCallback(false));
            }

            @Override
            public void onBottomAction() {
                // Load-more sends the track cursor from the most recent parsed response and
                // appends the page on success.
                PhotoLabelHouseLogic.dataGetMore(getActivity(), scrollGridView, category[tabPosition], track, new LabelListAddMoreHttpCallback());
            }
        });
    }
    
    /**
     * isRefresh true clears the list first, so a refresh replaces every item; false appends one
     * page. The adapter gets the same list object each time.
     */
    private void addNewList(List<PhotoLabelEntity> photoLabelList, int tabPosition, boolean isRefresh) {
        if(isRefresh) {
            this.photoLabelList.clear();
        }
        this.photoLabelList.addAll(photoLabelList);
        labelHouseAdapter.refresh(this.photoLabelList);
    }
    
    private final class ErrorPageTipsViewCallBack implements PageDataTipsViewBusiness.CallBack {
        @Override
        public void onAction() {
            getDataFirstTime();
        }
    }
    
    class LabelListRefreshHttpCallback implements NHttpRequestHelper.Callback<List<PhotoLabelEntity>> {
        private boolean isFirstTime;
        
        public LabelListRefreshHttpCallback(boolean isFirstTime) {
            this.isFirstTime = isFirstTime;
        }
        
        @Override
        public void onSuccess(List<PhotoLabelEntity> data) {
            if(getActivity() != null && !getActivity().isFinishing() && scrollGridView != null) {
                if(isFirstTime) {
                    hideTipView();
                    gridViewAnimate();
                }
                // The empty-page tip is shown, but addNewList still runs, with an empty list in
                // place of a null one.
                if(data == null || data.isEmpty()) {
                    showNull();
                    data = new ArrayList<PhotoLabelEntity>();
                }
                addNewList(data, tabPosition, true);
                // With hasMore 0 the grid is told 0 items arrived; otherwise it gets this page's
                // size, so 20 items with hasMore 1 report 20.
                if(hasMore == 0) {
                    scrollGridView.onTopActionSuccess(0);
                } else {
                    scrollGridView.onTopActionSuccess(data.size());
                }
            }
        }
        
        private void gridViewAnimate() {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(800);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            scrollGridView.startAnimation(animation);
        }
        
        @Override
        public void onError(int errorCode, JSONObject jsonResult) {
            // First-load failures swap the grid for the error page plus a Tip; later refresh
            // failures keep the current items and only show a connection tip.
            if(getActivity() != null && !getActivity().isFinishing() && scrollGridView != null) {
                if(isFirstTime) {
                    showErrorView();
                    Tip.show(getActivity(), R.string.request_failed_prompt);
                } else {
                    GmsDataMaker.showConnectedErrorTip(getActivity());
                }
                scrollGridView.onTopActionFailed();
            }
        }

        @Override
        public List<PhotoLabelEntity> doParse(JSONObject jsonResult)
                throws JSONException {
            getTrackAndHasMore(jsonResult, tabPosition);
            return PhotoLabelHouseLogic.parseLabelList(jsonResult);
        }
    }
    
    class LabelListAddMoreHttpCallback implements NHttpRequestHelper.Callback<List<PhotoLabelEntity>> {
        @Override
        public void onSuccess(List<PhotoLabelEntity> data) {
            if(getActivity() != null && !getActivity().isFinishing() && scrollGridView != null) {
                addNewList(data, tabPosition, false);
                if(hasMore == 0) {
                    scrollGridView.onBottomActionSuccess(0);
                } else {
                    scrollGridView.onBottomActionSuccess(data.size());
                }
            }
        }
        
        @Override
        public void onError(int errorCode, JSONObject jsonResult) {
            if(getActivity() != null && scrollGridView != null) {
                GmsDataMaker.showConnectedErrorTip(getActivity());
                scrollGridView.onBottomActionFailed();
            }
        }

        @Override
        public List<PhotoLabelEntity> doParse(JSONObject jsonResult)
                throws JSONException {
            getTrackAndHasMore(jsonResult, tabPosition);
            return PhotoLabelHouseLogic.parseLabelList(jsonResult);
        }
    }
    
    /**
     * Overwrites the shared paging state, so whichever response was parsed last, refresh or
     * load-more, decides the next load-more cursor and count.
     */
    private void getTrackAndHasMore(JSONObject jsonResult, int pos) throws JSONException {
        hasMore = jsonResult.getInt("hasMore");
        track = jsonResult.getString("track");
    }
    
    private void hideTipView() {
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
            scrollGridView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showLoadingView() {
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
            scrollGridView.setVisibility(View.GONE);
        }
    }
    
    private void showErrorView() {
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
            scrollGridView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Picks the empty-page text by tab index; an index outside 0 to 3 keeps whatever text was set
     * before.
     */
    private void showNull() {
        if(pageDataTipsViewBusiness != null) {
            switch(tabPosition) {
            case 0:
                pageDataTipsViewBusiness.setNullTips("还没有贴纸哦~");
                break;
            case 1:
                pageDataTipsViewBusiness.setNullTips("还没有文字类的贴纸哦~");
                break;
            case 2:
                pageDataTipsViewBusiness.setNullTips("还没有装饰类的贴纸哦~");
                break;
            case 3:
                pageDataTipsViewBusiness.setNullTips("还没有表情类的贴纸哦~");
                break;
            }
            pageDataTipsViewBusiness.showNull();
            scrollGridView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Redraws rows from the current list without fetching; does nothing before onActivityCreated
     * has created the adapter.
     */
    public void simpleRefreshView() {
        if(labelHouseAdapter != null) {
            labelHouseAdapter.notifyDataSetChanged();
        }
    }
    
    public List<PhotoLabelEntity> getPhotoLabelList() {
        return photoLabelList;
    }
}

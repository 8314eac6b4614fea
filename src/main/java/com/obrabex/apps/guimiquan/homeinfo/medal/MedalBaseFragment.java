/*
 * Shows a grid of medals that loads lazily: the first request goes out only once the view is ready
 * and the fragment is visible, whichever of setUserVisibleHint or onActivityCreated comes last.
 * Subclasses supply requestData, and their callbacks extend MedalListHttpCallback, which parses
 * JSON through MedalLogic, copies a non-empty result into medalList and hands it to the adapter. A
 * tips view switches between loading, empty and error states while the grid is hidden or shown,
 * and its retry action loads again. The isPrepareView and isInitData flags gate when loading may
 * start.
 */
package com.obrabex.apps.guimiquan.homeinfo.medal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MedalBaseFragment extends Fragment {

    protected PageDataTipsViewBusiness pageDataTipsViewBusiness;

    protected ScrollGridView scrollGridView;

    protected MedalAdapter medalAdapter;

    /**
     * Holds the last non-empty response. Success callbacks clear and refill it, and subclasses
     * read it for their header counts. Errors leave it as it is, so a list already on screen stays
     * there.
     */
    protected List<MedalEntity> medalList = new ArrayList<MedalEntity>();

    /**
     * Becomes true only at the end of onActivityCreated, after the adapter and footer are in
     * place. Until then setUserVisibleHint does not request.
     */
    private boolean isPrepareView = false;

    /**
     * Set only when a request returns a non-empty list. After an empty or failed response it stays
     * false, so each later visible hint requests again, and refreshDataView does nothing.
     */
    private boolean isInitData = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can arrive before the view exists. In that case nothing is requested
        // here and the first load starts from onActivityCreated if the tab is visible by then.
        if(isVisibleToUser && isPrepareView && !isInitData) {
            requestData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_info_medal, container, false);
        initDataTips(view);
        scrollGridView = (ScrollGridView) view.findViewById(R.id.home_info_medal_gridview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 手动添加footView，方便滚动到顶部
        View spaceFootView = new View(getActivity());
        scrollGridView.getRefreshableView().addFooterView(spaceFootView);
        // The footer's height comes from a dimension resource, which leaves empty space under the
        // last row of medals.
        spaceFootView.getLayoutParams().height = getActivity().getResources()
                .getDimensionPixelSize(R.dimen.medal_grid_bottom_space_height);

        medalAdapter = new MedalAdapter(getActivity());
        scrollGridView.getRefreshableView().setAdapter(medalAdapter);
        scrollGridView.disableHead(false);
        scrollGridView.disableFoot(false);
        isPrepareView = true;
        // The loading state is shown first. If the tab is already visible, the request starts here too.
        showLoadingView();
        // Covers the case where the hint was already true before the view existed, which
        // setUserVisibleHint could not act on.
        if(getUserVisibleHint() && !isInitData) {
            requestData();
        }
    }

    /**
     * If building the tips helper throws, the field stays null and no retry action is set. The
     * show methods then skip the tips and only touch the grid.
     */
    protected void initDataTips(View view) {
        View tipView = view.findViewById(R.id.home_info_medal_layout_data_tips);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                // Retry shows loading again and requests without checking isInitData, so it works
                // after an empty or failed first load.
                showLoadingView();
                requestData();
            }
        });
    }


    // ------------------------- 数据加载显示start ------------------------- //
    protected void showNullView() {
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }
    }

    protected void showLoadingView() {
        if(scrollGridView != null) {
            scrollGridView.setVisibility(View.GONE);
        }
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }

    /**
     * Uses INVISIBLE, which keeps the grid's space, while loading uses GONE. It also shows a
     * network toast every time it is called.
     */
    protected void showErrorView() {
        if(scrollGridView != null) {
            scrollGridView.setVisibility(View.INVISIBLE);
        }
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
        Tip.show(getActivity(), R.string.network_exception);
    }

    /**
     * When there is no connection, shows the same network toast and returns false.
     */
    protected boolean isNetConnected() {
        if (!NetUtil.isConnected(getActivity())) {
            Tip.show(getActivity(), R.string.network_exception);
            return false;
        }

        return true;
    }

    protected abstract void requestData();

    public void moveToTop(){
        if(scrollGridView != null){
            GmqUtil.gridViewScrollToTop(scrollGridView.getRefreshableView());
        }
    }

    private void hideTipsAndShowScrollView() {
        if(pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
            // The grid becomes visible only inside this null check, together with hiding the tips.
            scrollGridView.setVisibility(View.VISIBLE);
        }
    }
    // ------------------------- 数据显示加载显示end ------------------------- //


    class MedalListHttpCallback implements NHttpRequestHelper.Callback<List<MedalEntity>> {

        @Override
        public void onSuccess(List<MedalEntity> response) {
            // A null or empty list shows the empty state and leaves medalList, the adapter and
            // isInitData as they were.
            if(response == null || response.isEmpty()) {
                showNullView();
            } else {
                hideTipsAndShowScrollView();
                // Clears and then adds, so the list is replaced rather than appended. For example,
                // 4 old items and 6 new ones leave 6.
                medalList.clear();
                medalList.addAll(response);
                medalAdapter.refresh(medalList);
                isInitData = true;
            }
        }

        @Override
        public void onError(int ret, JSONObject jsonObject) {
            // After an earlier successful load, a failure only shows a toast and keeps the grid.
            // With no data it shows the full error view. medalList is set when declared, so the
            // null check never fails here.
            if(medalList != null && medalList.size() > 0) {
                Tip.show(getActivity(), R.string.network_exception);
            } else {
                showErrorView();
            }
        }

        @Override
        public List<MedalEntity> doParse(JSONObject jsonObject) throws JSONException {
            return MedalLogic.parseMedalListJSON(jsonObject);
        }

    }

    public ScrollGridView getGridView(){
        return scrollGridView;
    }

    /**
     * Reloads from outside only after a first non-empty load. Before that, loading is left to the
     * visibility path.
     */
    public void refreshDataView(){
        if(isInitData){
            requestData ();
        }
    }

}

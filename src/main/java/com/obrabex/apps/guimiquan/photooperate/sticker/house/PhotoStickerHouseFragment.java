/*
 * Shows one category page of the sticker library as a pull-to-refresh grid, loading from the
 * network only once the page is visible and its view exists. setUserVisibleHint and
 * onActivityCreated can each start the first load, guarded by isPrepareView, isInit and an empty
 * list; pull-down reloads and pull-up continues from the saved track. Parsing stores hasMore and
 * track on the fragment before returning the list, and the success callbacks then replace or
 * extend photoLabelList and push it to the adapter. A tips view covers the grid while loading,
 * after a failed first load and when a refresh returns nothing.
 */
package com.obrabex.apps.guimiquan.photooperate.sticker.house;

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
import com.obrabex.apps.guimiquan.photooperate.sticker.common.PhotoStickerEntity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoStickerHouseFragment extends Fragment {

    /**
     * Page index from the arguments; selects the request category and the empty-page message.
     */
    private int tabPosition;
    /**
     * Launch marker from the arguments, passed to PhotoStickerHouseLogic when an item is tapped.
     */
    private int from;
    private List<PhotoStickerEntity> photoLabelList = new ArrayList<PhotoStickerEntity>();
    private PhotoStickerHouseListAdapter stickerHouseAdapter;
    private ScrollGridView scrollGridView;

    /**
     * Category codes indexed by tabPosition: page 0 sends "", page 1 sends "1", page 2 sends "3"
     * and page 3 sends "2", so the code does not follow the page index.
     */
    private final String[] category = {"", "1", "3", "2"};
    /**
     * Paging cursor from the latest parsed response, sent with the next load-more request.
     */
    private String track = "";
    /**
     * Set from the latest parsed response; 0 makes the callbacks report a count of 0 to the grid
     * instead of the number of items received.
     */
    private int hasMore;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * Becomes true once onCreateView has built the grid, so a visibility change cannot start a
     * load before the views exist.
     */
    private boolean isPrepareView = false;
    /**
     * Set as soon as a first load is attempted, even offline; a recreated view then skips the
     * loading placeholder.
     */
    private boolean isInit = false;

    public static Fragment newFragment(int position, int from) {
        Fragment f = new PhotoStickerHouseFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("bundle_argument_position", position);
        arguments.putInt("from", from);
        f.setArguments(arguments);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Starts the first load when a page whose view already exists becomes visible; a non-empty
        // list means it already holds data.
        if (isVisibleToUser && isPrepareView && photoLabelList.isEmpty()) {
            getDataFirstTime();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getIntentData();
        View v = inflater.inflate(R.layout.photo_label_house_fragment, container, false);
        scrollGridView = (ScrollGridView) v.findViewById(R.id.scroll_grid_view);
        View pageDataTipsView = v.findViewById(R.id.page_data_tips_layout);
        initPageDataTips(pageDataTipsView);
        // Only a page that never attempted a load starts behind the loading placeholder.
        if (!isInit) {
            showLoadingView();
        }
        initScrollGridView();
        isPrepareView = true;
        return v;
    }

    private void getIntentData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tabPosition = bundle.getInt("bundle_argument_position");
            from = bundle.getInt("from");
        }
    }

    private void initPageDataTips(View pageDataTipsView) {
        // Any exception while configuring the tips view is printed and swallowed, which can leave
        // pageDataTipsViewBusiness null; the show and hide helpers then do nothing.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTipsView);
            pageDataTipsViewBusiness.setErrorActionTips("点击刷新");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_error_tips));
            // Both the error action and the empty-page action rerun the first-load path.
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
        // Binds a fresh adapter and fills it at once with whatever photoLabelList already holds,
        // so a recreated view shows earlier data.
        stickerHouseAdapter = new PhotoStickerHouseListAdapter(getActivity(), new PhotoStickerHouseListAdapter.Callback() {
            @Override
            public void itemClick(PhotoStickerEntity entity) {
                if (getActivity() != null) {
                    PhotoStickerHouseLogic.labelItemClick(getActivity(), from, tabPosition, entity);
                }
            }
        });
        scrollGridView.getRefreshableView().setAdapter(stickerHouseAdapter);
        stickerHouseAdapter.refresh(photoLabelList);
        // Covers a page that is already visible when its view is ready; a hint that arrived
        // earlier found isPrepareView still false.
        if (getUserVisibleHint() && !isInit) {
            getDataFirstTime();
        }
    }

    private void getDataFirstTime() {
        if (getActivity() == null) {
            return;
        }
        // isInit is set before the connectivity check, so an offline attempt still counts as the
        // first load.
        isInit = true;
        if (!NetUtil.isConnected(getActivity())) {
            showErrorView();
            return;
        }
        showLoadingView();
        // The first load sends an empty track for the tab's category.
        PhotoStickerHouseLogic.requestNetWork(getActivity(), category[tabPosition], "", new LabelListRefreshHttpCallback(true));
    }

    private void initScrollGridView() {
        scrollGridView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            // Pull-down refresh reuses the refresh callback with isFirstTime false, so failures
            // show a tip instead of the error page.
            @Override
            public void onTopAction() {
                //刷新
                PhotoStickerHouseLogic.dataRefresh(getActivity(), scrollGridView, category[tabPosition],
                        new LabelListRefreshHttpCallback(false));
            }

            // Load more sends the track stored by the last parsed response.
            @Override
            public void onBottomAction() {
                PhotoStickerHouseLogic.dataGetMore(getActivity(), scrollGridView, category[tabPosition],
                        track, new LabelListAddMoreHttpCallback());
            }
        });

    }

    /**
     * Handles both the first load and pull-down refreshes; isFirstTime switches how the tips view
     * and errors are shown.
     */
    class LabelListRefreshHttpCallback implements NHttpRequestHelper.Callback<List<PhotoStickerEntity>> {

        private boolean isFirstTime;

        public LabelListRefreshHttpCallback(boolean isFirstTime) {
            this.isFirstTime = isFirstTime;
        }

        @Override
        public void onSuccess(List<PhotoStickerEntity> data) {
            // Drops the result when the host activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing() ||
                    scrollGridView == null) {
                return;
            }
            // The first load clears the loading placeholder and fades the grid in before the empty
            // check, so showNull below can still cover it.
            if (isFirstTime) {
                hideTipView();
                gridViewAnimate();
            }
            // A null or empty result shows the empty-page message and still clears the current
            // list through addNewList.
            if (data == null || data.isEmpty()) {
                showNull();
                data = new ArrayList<PhotoStickerEntity>();
            }
            addNewList(data, tabPosition, true);
            // With hasMore 0 the grid is told 0 items arrived; otherwise it gets the batch size,
            // e.g. 20 for a 20-item batch.
            if (hasMore == 0) {
                scrollGridView.onTopActionSuccess(0);
            } else {
                scrollGridView.onTopActionSuccess(data.size());
            }
        }

        @Override
        public void onError(int errorCode, JSONObject errorObj) {
            if (getActivity() == null || getActivity().isFinishing() ||
                    scrollGridView == null) {
                return;
            }
            // A failed first load shows the retryable error page plus a toast; a failed pull-down
            // only shows a connection tip and keeps the current grid.
            if (isFirstTime) {
                showErrorView();
                Tip.show(getActivity(), R.string.network_error_tips);
            } else {
                GmsDataMaker.showConnectedErrorTip(getActivity());
            }
            scrollGridView.onTopActionFailed();
        }

        @Override
        public List<PhotoStickerEntity> doParse(JSONObject data) throws JSONException {
            // hasMore and track are stored during parsing, before onSuccess runs; a response
            // missing either key throws here and parseLabelList is not reached.
            getTrackAndHasMore(data, tabPosition);
            return PhotoStickerHouseLogic.parseLabelList(data);
        }

        private void gridViewAnimate() {
            // Fades the grid from transparent to opaque over 800 ms.
            AlphaAnimation loadAnimation = new AlphaAnimation(0, 1f);
            loadAnimation.setDuration(800);
            loadAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            scrollGridView.startAnimation(loadAnimation);
        }
    }

    /**
     * Handles bottom-of-grid loads, appending the next batch of the tab's stickers.
     */
    class LabelListAddMoreHttpCallback implements NHttpRequestHelper.Callback<List<PhotoStickerEntity>> {
        @Override
        public void onSuccess(List<PhotoStickerEntity> data) {
            if (getActivity() == null || getActivity().isFinishing() ||
                    scrollGridView == null) {
                return;
            }
            // Appends without clearing, so entries already shown keep their place.
            addNewList(data, tabPosition, false);
            if (hasMore == 0) {
                scrollGridView.onBottomActionSuccess(0);
            } else {
                scrollGridView.onBottomActionSuccess(data.size());
            }
        }

        @Override
        public void onError(int errorCode, JSONObject errorObj) {
            if (getActivity() == null ||
                    scrollGridView == null) {
                return;
            }
            GmsDataMaker.showConnectedErrorTip(getActivity());
            scrollGridView.onBottomActionFailed();
        }

        @Override
        public List<PhotoStickerEntity> doParse(JSONObject data) throws JSONException {
            getTrackAndHasMore(data, tabPosition);
            return PhotoStickerHouseLogic.parseLabelList(data);
        }
    }


    /**
     * Replaces the list on refresh and appends otherwise, then pushes the whole list to the
     * adapter.
     */
    private void addNewList(List<PhotoStickerEntity> incomming, int position, boolean isDataRefresh) {
        if (isDataRefresh) {
            photoLabelList.clear();
        }
        photoLabelList.addAll(incomming);
        stickerHouseAdapter.refresh(photoLabelList);
    }

    /**
     * Reads the integer hasMore and string track from the response root; each read throws
     * JSONException when its key is absent.
     */
    private void getTrackAndHasMore(JSONObject obj, int position) throws JSONException {
        hasMore = obj.getInt("hasMore");
        track = obj.getString("track");
    }

    /**
     * These helpers swap between the tips view and the grid, and each does nothing when
     * pageDataTipsViewBusiness was not created.
     */
    private void hideTipView() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
            scrollGridView.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadingView() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
            scrollGridView.setVisibility(View.GONE);
        }
    }

    private void showErrorView() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
            scrollGridView.setVisibility(View.GONE);
        }
    }

    private void showNull() {
        if (pageDataTipsViewBusiness != null) {
            // The empty-page text follows the tab order 0 all, 1 text, 2 decoration, 3 emoji,
            // matching the activity's pages.
            switch (tabPosition) {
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
     * Redraws the current items without reloading; does nothing before onActivityCreated has
     * created the adapter.
     */
    public void simpleRefreshView() {
        if (stickerHouseAdapter != null) {
            stickerHouseAdapter.notifyDataSetChanged();
        }
    }


    private final class ErrorPageTipsViewCallBack implements PageDataTipsViewBusiness.CallBack {

        @Override
        public void onAction() {
            getDataFirstTime();
        }
    }

    /**
     * Returns the live list itself, so later loads change what callers hold.
     */
    public List<PhotoStickerEntity> getPhotoLabelList() {
        return photoLabelList;
    }
}

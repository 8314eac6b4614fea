/*
 * Shows a paged, pull-to-refresh list of users. Subclasses supply the list model, the title bar,
 * the empty and error tips and the row click handling. onCreate builds the model, then the views,
 * then calls initLoad, which shows a loading state, asks LocateModel for a location and loads page
 * one whether or not a location was found. Pulling down reloads page one into the cleared list,
 * and pulling up appends the next page using the paging state kept in responseHolder. vLocation is
 * shared by all loads and stays null until a location succeeds; while it is null, a pull-down
 * falls back to the full initLoad.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.fans;

import android.os.Bundle;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.view.TitleBarView;
import com.obrabex.apps.guimiquan.homeinfo.social.SocialPersonData;
import com.obrabex.apps.guimiquan.homeinfo.social.model.LocateModel;
import com.obrabex.apps.guimiquan.homeinfo.social.view.SocialPersonRenderEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * createUserListModel, initTitleBar and initPageDataTips run inside onCreate, after
 * super.onCreate, so they may read getIntent(). getOnItemClickListener is called once for each row
 * that is converted.
 */
public abstract class BaseUserListActivity extends BaseActivity {

    private UserListModel userListModel;
    private ScrollListView scrollListView;
    /**
     * Rows behind commonBaseAdapter. convertToRenderList appends to it, first-page loads clear it
     * first, removeItem deletes from it, and each change is followed by notifyDataSetChanged.
     */
    private List<SocialPersonRenderEntity> renderEntityList = new ArrayList<SocialPersonRenderEntity>();
    private CommonBaseAdapter commonBaseAdapter = new CommonBaseAdapter<>(renderEntityList,
            new Class[]{SocialPersonRenderEntity.class});
    /**
     * Paging state from the last successful load. Only onBottomAction hands it back to continue
     * the list; first-page loads start from a new holder and then replace this one.
     */
    private UserListModel.ResponseHolder responseHolder = new UserListModel.ResponseHolder();
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * Set only when a locate succeeds. A failed locate leaves it unchanged, but that load still
     * passes null to the rows.
     */
    private VLocation vLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        // Built before initView and initLoad because the refresh callbacks and initGetList call
        // into it.
        userListModel = createUserListModel();

        initView();

        initLoad();

    }

    private void initView() {
        TitleBarView titleBarView = new TitleBarView(getWindow().getDecorView());
        initTitleBar(titleBarView);
        initScrollListView();
        initPageDataTips();
    }

    protected abstract void initTitleBar(TitleBarView titleBarView);

    private void initScrollListView() {
        scrollListView = (ScrollListView)findViewById(R.id.scggtiListView);
        // No next page before the first one has come: onTopActionSuccess enables the foot again.
        scrollListView.disableFoot(false);
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                //若定位出现异常，直接刷新整个页面
                if(vLocation == null){
                    initLoad();
                    return;
                }

                // A fresh holder asks for page one. The list is cleared only on success, so a
                // failed refresh keeps the old rows on screen.
                userListModel.load(getApplicationContext(), new UserListModel.ResponseHolder(), new UserListModel.LoadFansCallback() {
                    @Override
                    public void onSucc(List<SocialPersonData> renderEntityList, UserListModel.ResponseHolder holder) {
                        responseHolder = holder;
                        BaseUserListActivity.this.renderEntityList.clear();
                        convertToRenderList(renderEntityList, vLocation);
                        commonBaseAdapter.notifyDataSetChanged();
                        scrollListView.onTopActionSuccess(holder.hasMore ? 1 : 0);
                    }

                    @Override
                    public void onFail() {
                        Tip.show(getApplicationContext(), R.string.load_failed_tip);
                        scrollListView.onTopActionFailed();
                    }
                });
            }

            @Override
            public void onBottomAction() {
                // Continues from the holder of the last successful load and appends rows without
                // clearing.
                userListModel.load(getApplicationContext(), responseHolder, new UserListModel.LoadFansCallback() {
                    @Override
                    public void onSucc(List<SocialPersonData> renderEntityList, UserListModel.ResponseHolder holder) {
                        responseHolder = holder;
                        convertToRenderList(renderEntityList, vLocation);
                        commonBaseAdapter.notifyDataSetChanged();
                        // renderEntityList here is the callback parameter, not the field, so the
                        // count is this page's size. A page of 20 with more to come passes 20; the
                        // last page passes 0.
                        scrollListView.onBottomActionSuccess(responseHolder.hasMore ? renderEntityList.size() : 0);
                    }

                    @Override
                    public void onFail() {
                        Tip.show(getApplicationContext(), R.string.load_failed_tip);
                        scrollListView.onBottomActionFailed();
                    }
                });
            }
        });
        scrollListView.getRefreshableView().setAdapter(commonBaseAdapter);
    }

    private void initPageDataTips() {
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(findViewById(R.id.pageDataTips));
            // Tapping the error state reruns initLoad, which repeats the location request as well
            // as the list load.
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    initLoad();
                }
            });
            initPageDataTips(pageDataTipsViewBusiness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading(){
        pageDataTipsViewBusiness.showLoading();
    }

    private void showError(){
        // This text replaces whatever error tip the subclass set in initPageDataTips, each time
        // the first load fails.
        pageDataTipsViewBusiness.setErrorTips("加载失败，请检查网络设置");
        pageDataTipsViewBusiness.showError();
    }

    private void showView(){
        pageDataTipsViewBusiness.hide();
    }

    private void showNull(){
        pageDataTipsViewBusiness.showNull();
    }

    protected abstract void initPageDataTips(PageDataTipsViewBusiness pageDataTipsViewBusiness);

    /**
     * Both locate outcomes lead to initGetList, so the list loads even without a location.
     */
    private void initLoad(){
        showLoading();

        LocateModel.locate(getApplicationContext(), new LocateModel.LocateCallback() {
            @Override
            public void onSucc(VLocation vLocation) {
                BaseUserListActivity.this.vLocation = vLocation;
                initGetList(vLocation);
            }

            @Override
            public void onFail() {
                BaseUserListActivity.this.initGetList(null);
            }
        });
    }

    /**
     * First-page load behind the page-tips view. An empty result shows the null tip and leaves the
     * rows untouched. A non-empty one replaces the rows and hides the tips. A failure shows the
     * error tip.
     */
    private void initGetList(final VLocation vLocation) {
        userListModel.load(getApplicationContext(), new UserListModel.ResponseHolder(),
                new UserListModel.LoadFansCallback() {
                    @Override
                    public void onSucc(List<SocialPersonData> personDataList, UserListModel.ResponseHolder holder) {
                        // The holder is saved even for an empty result, so a later bottom load
                        // continues from it.
                        responseHolder = holder;
                        if (personDataList.isEmpty()) {
                            showNull();
                        } else {
                            BaseUserListActivity.this.renderEntityList.clear();
                            showView();
                            convertToRenderList(personDataList, vLocation);
                            commonBaseAdapter.notifyDataSetChanged();
                            scrollListView.onTopActionSuccess(responseHolder.hasMore ? 1 : 0);
                        }
                    }

                    @Override
                    public void onFail() {
                        showError();
                    }
                });
    }

    /**
     * Appends, never replaces: callers that want a fresh list clear renderEntityList first. Each
     * row gets the subclass listener and the location, which is null when locating failed.
     */
    private void convertToRenderList(List<SocialPersonData> personDataList, VLocation location) {

        for (final SocialPersonData item : personDataList) {
            SocialPersonRenderEntity item1 = new SocialPersonRenderEntity(item);
            item1.setOnItemClickListener(getOnItemClickListener());
            this.renderEntityList.add(item1);
            item1.setCurrentLocation(location);
        }
    }

    /**
     * Removes the row by equals, refreshes the adapter either way and returns whether the row was
     * present. Subclasses call it after a server-side removal succeeds.
     */
    protected boolean removeItem(SocialPersonRenderEntity renderEntity) {
        boolean result =  renderEntityList.remove(renderEntity);
        commonBaseAdapter.notifyDataSetChanged();
        return result;
    }

    protected abstract SocialPersonRenderEntity.OnItemClickListener getOnItemClickListener();

    protected abstract UserListModel createUserListModel();
}

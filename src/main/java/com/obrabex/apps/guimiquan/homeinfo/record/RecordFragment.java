/*
 * Fragment that hosts a pull-to-refresh list of the user's activity records. One ArrayList is
 * created and shared by RecordAdapter, RecordMineLogic and RecordPublishCenterObserver, so all
 * three read and change the same records. Data loads either when the view is created or later when
 * the fragment becomes visible, in each case only while RecordMineLogic reports the data as not
 * yet loaded. Pull, click, long-click and activity-result events are passed to RecordMineLogic.
 * The publish observer is registered with the PublishCenter singleton and unregistered when the
 * fragment is destroyed.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends BaseFragment {
    
    private ScrollListView listView;
    private RecordAdapter adapter;
    private List<UserActiveItemEntity<BaseItemEntity>> datas;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private RecordMineLogic recordMineLogic;
    private ShareController shareController;
    private RecordPublishCenterObserver recordPublishCenterObserver;
    /**
     * Set only at the end of initView; it keeps setUserVisibleHint from loading before the list
     * and logic exist.
     */
    protected boolean isPrepareView = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, so it loads only once the view is prepared and
        // the logic exists. It also skips loading if data was already loaded.
        if (isVisibleToUser && isPrepareView && recordMineLogic != null && !recordMineLogic.getIsDataInited()) {
            refreshDataView();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_record, container, false);
        // The order matters: the observer needs listView, adapter, datas and the tips business
        // built in initAllInstance. initView needs the adapter and logic.
        initAllInstance(root);
        initPublishCenterObserver();
        initView();
        if(!recordMineLogic.getIsDataInited()) {
            refreshDataView();
        }
        return root;
    }
    
    private void initPublishCenterObserver() {
        // Unregisters any observer left from an earlier view creation before registering one bound
        // to the new list, adapter and data list.
        PublishCenter.getInstance().unregister(recordPublishCenterObserver);
        recordPublishCenterObserver = new RecordPublishCenterObserver(listView, adapter, datas, pageDataTipsViewBusiness);
        PublishCenter.getInstance().register(recordPublishCenterObserver);
    }

    private void initAllInstance(View root) {
        shareController = new ShareController(getActivity(), "");
        shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        listView = (ScrollListView) root.findViewById(R.id.record_listview);
        // This list is the one shared instance; replacing it later would split the adapter, the
        // logic and the observer onto different lists.
        datas = new ArrayList<UserActiveItemEntity<BaseItemEntity>>();

        adapter = new RecordAdapter(getActivity(), datas, new RecordAdapter.Callback() {
            @Override
            public boolean onDelete(UserActiveItemEntity<BaseItemEntity> userActiveItemEntity, int postion) {
                // If the activity is gone or finishing, no delete prompt is shown.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                return recordMineLogic.isShowTipsWhenDeletd(userActiveItemEntity, postion);
            }
        });

        IPageDataTipsLogic pageDataTipsLogic = new RecordPageDataTipsLogic(listView);
        recordMineLogic = new RecordMineLogic(getActivity(), listView, adapter, datas, pageDataTipsLogic, shareController);
        // If anything in the tips setup throws, the trace is printed and creation goes on.
        // pageDataTipsViewBusiness stays null if its constructor failed, and the observer then
        // receives null.
        try {
            View tipsView = root.findViewById(R.id.record_page_tips_view);
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            recordMineLogic.initDataTips(tipsView, pageDataTipsViewBusiness);
            pageDataTipsLogic.setPageDataTipsViewBusiness(pageDataTipsViewBusiness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void initView() {
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                // The list view's own top or bottom action runs first, then the logic fetches.
                // Pulling down passes true for the first argument and pulling up passes false;
                // both pass false for the second.
                listView.onTopAction();
                recordMineLogic.getData(true, false);
            }

            @Override
            public void onBottomAction() {
                listView.onBottomAction();
                recordMineLogic.getData(false, false);
            }
        });

        // Set before the adapter is attached, so every photo row created for this list gets from =
        // 1.
        adapter.setFrom(1);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnItemClickListener(new ItemClickListener());
        listView.getRefreshableView().setOnItemLongClickListener(new ItemLongClickListener());
        
        isPrepareView = true;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(recordMineLogic != null) {
            recordMineLogic.onActivityResultLogic(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so the singleton no longer calls into this
        // fragment's list and adapter.
        PublishCenter.getInstance().unregister(recordPublishCenterObserver);
        super.onDestroy();
        if(shareController != null) {
            shareController.dismissShareBoard();
        }
    }
    
    private void refreshDataView() {
        // Both callers check that data is not loaded first, so in practice this passes (true,
        // true).
        recordMineLogic.getData(true, !recordMineLogic.getIsDataInited());
    }
    
    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the data list are ignored, which also covers an empty or null
            // list.
            if (position < 0 || datas == null || position >= datas.size() || datas.isEmpty()){
                return;
            }
            
            recordMineLogic.onItemClick(position);
        }
    }
    
    private class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // An out-of-range long click returns true, so the event is consumed without reaching
            // the logic.
            if(position<0||datas==null||position>=datas.size()||datas.isEmpty()){
                return true;
            }
            
            return recordMineLogic.onItemLongClick(position);
        }
    }

    public void moveToTop() {
        // listView is null until onCreateView runs, so calling this earlier does nothing.
        if (null!=listView) {
            GmqUtil.listviewScrollToTop(listView.getRefreshableView());
        }
    }
}

/*
 * Shows recommended topics under a header view, fetched from the editor-recommend endpoint with
 * limit 10, with a loading, retry and empty-state layout placed inside the header. The
 * CommonItemFragment overrides plug in FindModel, FindHeadView and FindTopicAdapter, and each
 * refresh reloads the header before the list. After a refresh, whether it succeeds or fails, the
 * header's state container copies the back layout's visibility; after a success, a 40dp spacer
 * footer is kept only while items exist. Two quick taps on the title scroll the list to the top.
 */
package com.obrabex.apps.guimiquan.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindFragment extends CommonItemFragment{
     
    private TextView titleTxt;
    private FindLogic logic;
    private RelativeLayout backLayoutContainer;
    private View spaceFootView;
    
    private FindHeadView headView;
    
    private int clickCount = 0;
    private long lastClickTime = 0;
    
    
    /**
     * A main_discover report is sent each time the fragment becomes visible to the user.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            ReportClient.report(getActivity(), "main_discover");
        }
    };
     
    @Override
    protected CommonItemModel initModel(String firstUrl, Map<String, String> data) {
        return new FindModel(firstUrl, data);
    }

    @Override
    protected void initData() {
        // Order matters here: the spacer must be created before updateFooterViewIfNeed, whose null
        // check would otherwise skip it, and showCache runs first so cached items get the footer.
        // dataRefresh also dereferences headView, so addHeadView must have run before it.
        lockFistPullDown();
        super.initData();
        listView.setNoFoot();
        initFooterView();
        showCache();
        updateFooterViewIfNeed();
        dataRefresh();
        showRefreshView();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // loadFindConfig creates logic itself if this has not run yet.
        logic = new FindLogic(getActivity());
        initLayout(inflater, R.layout.fragment_find_new,container);
        listView = (ScrollListView)getContentView().findViewById(R.id.fragment_find_new_bottom_list_view);
        titleTxt = (TextView)getContentView().findViewById(R.id.fragment_find_new_title_txt);
        titleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doubleClick();
            }
        });
    }

    @Override
    protected void setData(Bundle savedInstanceState) {
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("limit", "10");
        setData(20, "/mobi/v6/recommend/topic_editor_recommend.json", dataMap);
    }

    @Override
    protected void addHeadView(View headerView) {
        // The passed headerView is ignored. A FindHeadView built on the inner list takes its
        // place, and its view also hosts the loading and empty layout.
        headView = new FindHeadView(this, listView.getRefreshableView());
        super.addHeadView(headView.getView());
        initLoadingLayout(headView.getView());
    }

    @Override
    protected void setAdapter(BaseAdapter adapter) {
        super.setAdapter(new FindTopicAdapter(getActivity(), dataList));
    }

    @Override
    protected void dataRefresh() {
        headView.dataRefresh();
        super.dataRefresh();
    }
    
    @Override
    protected void dataRefreshSuccess(List<BaseItemEntity> itemList, boolean cache) {
        super.dataRefreshSuccess(itemList, cache);
        hideBackLayoutContainerIfNeed();
        updateFooterViewIfNeed();
    }

    @Override
    protected void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code shifts list positions by one to index dataList. With three items,
                // position 1 maps to dataList[0], while positions 0 and 4 map to -1 and 3 and are
                // ignored.
                int realPosition = position - 1;
                if(realPosition < 0 || realPosition >= dataList.size()){
                    return;
                }
                // Every item in dataList must be a TopicItemEntity; otherwise the cast throws
                // ClassCastException.
                TopicItemEntity entity = (TopicItemEntity)dataList.get(realPosition);
                if(entity.isAdvert()){
                    MainEntityUtils.advertClickReport(getActivity(), entity.getAdvertiseId(), "v191_click_topic");
                }
                clickReport(entity);
                ReportClient.report(getActivity(), "circle_detail_click", "source", "circle_list");
                ActivityJump.startTopicDetail(getActivity(), entity, 20);
            }
            
        });
    }
    
    /**
     * Sends the topic id to the click-report endpoint without a callback. Nothing is sent once the
     * activity is gone or finishing.
     */
    private void clickReport(TopicItemEntity entity){
        NHttpRequestHelper<String> helper = new NHttpRequestHelper<String>(getActivity(), null);
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", entity.getId());
        if(getActivity() == null || getActivity().isFinishing()){
            return;
        }
        helper.startGetting("/mobi/v6/recommend/topic_manual_recommend_click_report.json", data);
    }
    
    private void initFooterView(){
        spaceFootView = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GmqUtil.dp2px(getActivity(), 40));
        spaceFootView.setLayoutParams(params);
    }
    
    private void updateFooterViewIfNeed(){
        if(spaceFootView == null || listView == null){
            return;
        }
        // Any attached footer is treated as the spacer: it is removed when the list is empty and
        // added only when no footer exists and items are present, so at most one copy is added.
        if(listView.getRefreshableView().getFooterViewsCount() > 0){
            if(dataList == null || dataList.size() == 0){
                listView.getRefreshableView().removeFooterView(spaceFootView);
            }
        } else {
            if(dataList != null && dataList.size() > 0){
                listView.getRefreshableView().addFooterView(spaceFootView);
            }
        }
    }
    
    @Override
    protected void dataRefreshFailed() {
        super.dataRefreshFailed();
        hideBackLayoutContainerIfNeed();
    }
    private void hideBackLayoutContainerIfNeed() {
        // The container takes the back layout's visibility, so it collapses when the loading or
        // empty view is hidden.
        backLayoutContainer.setVisibility(getBackLayout().getView().getVisibility());
    }
    
    private void initLoadingLayout(View headerView) {
        backLayoutContainer = (RelativeLayout)headerView.findViewById(R.id.common_item_head_back_layout_container);
        CommonLoadingBackDefault layout = new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the layout retries the whole refresh, header included.
                dataRefresh();
            }
        });
        layout.setNullTipsShow("小编休假咯~暂时没有推荐哦~", null, null);
        setBackLayout(layout, false);
        if(getBackLayout() != null) {
            backLayoutContainer.addView(getBackLayout().getView());
        }
        layout.onLoading();
    }
    
    private void doubleClick(){
        long nowTime = System.currentTimeMillis();
        // Taps more than 500 ms apart start over. For example, taps at 1000 and 1300 ms give
        // clickCount 2 and scroll to the top, and a third tap at 1600 ms scrolls again, because
        // only the previous tap is compared. The first tap always counts as 1, since lastClickTime
        // starts at 0.
        if(nowTime - lastClickTime > 500){
            clickCount = 1;
        }else{
            clickCount = 2;
        }
        lastClickTime = nowTime;
        if(clickCount == 2){
            moveToTop();
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * 加载发现配置
     */
    public void loadFindConfig(){
        if(logic == null){
            logic = new FindLogic(getActivity());
        }
        logic.loadFindConfig();
    }
}

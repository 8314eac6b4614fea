/*
 * Provides one ranking list page, whose type is chosen by rankListType: 0 loads the follow chart
 * and 1 loads the focus chart. It builds on CommonItemFragment, overriding its hooks to choose the
 * request path, supply TopicRankListAdapter and handle item clicks. After each load it shows or
 * hides an entry footer that opens TopicGroupActivity, visible only when there are no more pages.
 * It also reports a page view each time it becomes visible, and scrolls to the top on a double tap
 * of the title.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicRankListFragment extends CommonItemFragment{
    private int rankListType = 0;  //0表示活跃榜,1表示爱心榜
    private View entryView;
    /**
     * Time of the last title tap that did not scroll, used by moveToTop's double-tap check.
     */
    private long beforeClickTime;
    
    /**
     * The type is passed through this constructor and also kept in the fragment arguments, so a
     * fragment the system re-creates through the empty constructor reads it back in setData.
     */
    public TopicRankListFragment(int rankListType){
        super();
        this.rankListType = rankListType;
        Bundle arguments = new Bundle();
        arguments.putInt("rankListType", rankListType);
        setArguments(arguments);
    }
    
    /**
     * rankListType stays 0 here until setData reads it back from the arguments.
     */
    public TopicRankListFragment(){
        super();
    }
    
    @Override  
    public void setUserVisibleHint(boolean isVisibleToUser){  
        super.setUserVisibleHint(isVisibleToUser);
        // Reports a view each time the pager makes this page visible, not just on creation.
        if(isVisibleToUser){
            reportMta();
        }
    }
    
    private void reportMta(){
        switch(rankListType){
        case 0:
            MtaNewCfg.count(getActivity(), "v320_topicranking_pv",
                    "fatie");
            break;
        case 1:
            MtaNewCfg.count(getActivity(), "v320_topicranking_pv",
                    "xifen");
            break;
        }
    }
    
    @Override
    protected void setData(Bundle savedInstanceState){
        // Picks the chart path from the type; if the type is neither 0 nor 1, super.setData is not
        // called at all.
        rankListType = savedInstanceState.getInt("rankListType");
        int clientId = 20;
        Map<String, String> params = new HashMap<String, String>();
        if(rankListType == 0){
            super.setData(clientId, "/mobi/v6/topic/chart_follow.json", params);
        }else if(rankListType == 1){
            super.setData(clientId, "/mobi/v6/topic/chart_focus.json", params);
        }
    }
    
    @Override
    protected void dataRefreshSuccess(List<BaseItemEntity> dataList, boolean hasMore){
        super.dataRefreshSuccess(dataList, hasMore);
        // initEntryView must run before updateEntryView, which uses entryView. Load-more success
        // relies on an earlier refresh having created it.
        initEntryView();
        updateEntryView(hasMore);
    }
    
    @Override
    protected void dataGetMoreSuccess(List<BaseItemEntity> dataList, boolean isTrackEmpty, boolean hasMore){
        super.dataGetMoreSuccess(dataList, isTrackEmpty, hasMore);
        updateEntryView(hasMore);
    }
    
    private void initEntryView(){
        // The null check adds the footer only once, though every refresh calls this.
        if (entryView == null) {
            entryView = LayoutInflater.from(getActivity()).inflate(R.layout.topic_rank_entry_view, listView.getRefreshableView(), false);
            entryView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    goTopicGroup();
                }
            });
            // Added as not selectable, so taps reach it through its own click listener and not the
            // item listener.
            listView.getRefreshableView().addFooterView(entryView, null, false);
        }
    }
    
    private void updateEntryView(boolean hasMore){
        // With more pages to load, the entry is hidden by the -1280 px top padding and GONE. On
        // the last page it is shown and the loading footer is hidden.
        if(hasMore){
            entryView.setPadding(0, -1280, 0, 0);
            entryView.setVisibility(View.GONE);
        }else{
            entryView.setPadding(0, 0, 0, 0);
            entryView.setVisibility(View.VISIBLE);
            listView.getVisibleFooterLayout().setGoneFoot();
        }
    }
    
    private void goTopicGroup(){
        Intent intent = new Intent(getActivity(), TopicGroupActivity.class);
        getActivity().startActivity(intent);
    }
    
    @Override
    protected void setAdapter(BaseAdapter adapter){
        // The passed adapter is replaced, so the list always uses the ranking adapter with this
        // fragment's type.
        adapter = new TopicRankListAdapter(getActivity(), dataList, rankListType);
        super.setAdapter(adapter);
    }
    
    @Override
    protected void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        onItemClickListener = new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips positions past the data, such as the entry footer row.
                if(dataList == null || position >= dataList.size()){
                    return;
                }
                ReportClient.report(getActivity(), "circle_detail_click", "source", "circle_list");
                ActivityJump.startTopicDetail(getActivity(), (TopicItemEntity)dataList.get(position), 20);
            }
        };
        super.setOnItemClickListener(onItemClickListener);
    }
    
    @Override
    protected void initData(){
        // The first refresh starts right away, and the refresh indicator shows while it loads.
        lockFistPullDown();
        super.initData();
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    public void moveToTop(){
        long nowTime = System.currentTimeMillis();
        // Only a second tap within 350 ms scrolls. For example, taps at 1000 ms and 1200 ms differ
        // by 200, so the second tap calls super.moveToTop.
        if (nowTime - beforeClickTime > 350) {
            beforeClickTime = nowTime;
        } else {
            super.moveToTop();
        }
    }
    
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent is passed to the base class under the "postEntity" key.
        super.returnMainEntity(requestCode, resultCode, data, "postEntity");
    }
    
    
}

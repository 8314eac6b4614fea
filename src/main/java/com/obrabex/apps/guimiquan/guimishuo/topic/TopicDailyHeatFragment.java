/*
 * Drives the daily topic heat ranking. setData gives the common list the heat-list URL and cache
 * key, TopicDailyHeatModel parses each page, and each refresh renumbers entries from 1. A footer
 * entry view leading to the topic group screen is shown once no pages remain. Clicking a row saves
 * the topic's heat state and position and opens its detail under request code 31. On return,
 * returnMainEntity merges the changed topic into the list. If the user newly heated it, the method
 * also bumps its count, re-sorts by heat, renumbers and refreshes the cache.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.storage.SolifyCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonitem.CommonItemAdapter;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.CommonItemReference;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.TopicHeatModel;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDailyHeatFragment extends CommonItemFragment {
    private View _entryView;
    private BaseAdapter _adapter;
    /**
     * Both are written in onItemClick and read back in returnMainEntity after the detail screen
     * returns.
     */
    private int _heatState, _currentClickItemPos;
    
    @Override
    protected void setData(Bundle savedInstanceState) {
        Map<String, String> params = new HashMap<String, String>();
        super.setData(31, "/mobi/v6/rank/topic_heat_list.json", params, SolifyCfg.TOPIC_DAILY_HEAT);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        returnMainEntity(requestCode, resultCode, data);
    }
    
    private void returnMainEntity(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return;
        // 31 is the request code goTopicDetail passes to startTopicDetail, so only returns from
        // that screen are handled.
        if (requestCode != 31)
            return;
        if (data == null)
            return;
        
        TopicItemEntity topicItemEntity = (TopicItemEntity) data.getSerializableExtra("postEntity");
        if (topicItemEntity == null)
            return;

        // Matches by id and copies the returned topic's data into the listed entity; only the
        // first match is updated.
        for (int i = 0 ; i < dataList.size() ; i ++) {
            BaseItemEntity pojo = dataList.get(i);
            if (pojo.getId().equals(topicItemEntity.getId())) {
                ((TopicItemEntity) pojo).renderData(topicItemEntity);
                if (listView != null && _adapter != null) {
                    _adapter.notifyDataSetChanged();
                }
                break;
            }
        }
        
        int retHeatState = TopicHeatModel.getInstance().getHeatState(topicItemEntity.getId());
        // Continues only when the state was -1 at click time and is 1 now; any other pair leaves
        // counts and order unchanged.
        if (!(_heatState == -1 && retHeatState == 1)) {// 未热到变已热
            return;
        }
        
        // The clicked row is found by the position saved at click time, not by id.
        TopicDailyHeatEntity heatEntity = (TopicDailyHeatEntity) dataList.get(_currentClickItemPos);
        heatEntity.setDailyHeat(heatEntity.getDailyHeat()+1);
        
        // Sorts by daily heat, highest first; heats 5, 9, 7 become 9, 7, 5. Collections.sort is
        // stable, so equal heats keep their previous order.
        Collections.sort(dataList, new Comparator<BaseItemEntity>() {

            @Override
            public int compare(BaseItemEntity object1, BaseItemEntity object2) {
                int heat1 = ((TopicDailyHeatEntity) object1).getDailyHeat();
                int heat2 = ((TopicDailyHeatEntity) object2).getDailyHeat();
                return heat2 - heat1;
            }
            
        });
        
        // Ranks are reassigned 1..n after sorting so the shown sort numbers match the new order.
        for (int i = 0 ; i < dataList.size() ; i ++) {
            ((TopicDailyHeatEntity) dataList.get(i)).setSort(i+1);
        }
        
        if (listView != null && _adapter != null) {
            _adapter.notifyDataSetChanged();
        }
        
        // The cache is refreshed so the cached copy carries the bumped count and the new order.
        refreshCache();
    }

    
    @Override
    protected void initData() {
        // lockFistPullDown runs before the base init; then the cached list is shown at once, a
        // network refresh starts, and its refresh view appears.
        lockFistPullDown();
        super.initData();
        showCache();
        dataRefresh();
        showRefreshView();
    }
    
    @Override
    protected CommonItemModel initModel(String url,
            Map<String, String> params) {
        return new TopicDailyHeatModel(url, params, this);
    }
    
    @Override
    protected void dataRefreshSuccess(List<BaseItemEntity> adds,
            boolean hasMore) {
        // The model numbered these after the list size at parse time, which may still count the
        // old list. With 20 old items, the first new item would be 21, so ranks restart at 1 here
        // before the list is replaced.
        for(int i=0;i<adds.size();i++)
            ((TopicDailyHeatEntity) adds.get(i)).setSort(i+1);
        super.dataRefreshSuccess(adds, hasMore);
        
        initEntryView();
        // The entry view is shown only when hasMore is false, that is, once the last page is
        // loaded.
        updateEntryView(!hasMore);
    }
    
    @Override
    protected void dataGetMoreSuccess(List<BaseItemEntity> adds,
            boolean isTrackEmpty, boolean hasMore) {
        super.dataGetMoreSuccess(adds, isTrackEmpty, hasMore);
        
        initEntryView();
        updateEntryView(!hasMore);
    }
    
    @Override
    protected void dataRefreshFailed() {
        super.dataRefreshFailed();
        
        // If the entry view is showing, the list's own footer is hidden again after a failed
        // refresh.
        if (_entryView != null && _entryView.getVisibility() == View.VISIBLE) {
            listView.getVisibleFooterLayout().setGoneFoot();
        }
    }
    
    private void initEntryView() {
        // Inflated and added only once; later calls only toggle it through updateEntryView.
        if (_entryView != null) {
            return;
        }
        _entryView = LayoutInflater.from(getActivity()).inflate(R.layout.common_item_enter_view,
                listView.getRefreshableView(), false);
        _entryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                goTopicGroup();
            }
        });
        // Added as a non-selectable footer with no data object.
        listView.getRefreshableView().addFooterView(_entryView, null, false);
    }
    
    private void updateEntryView(boolean needToShow) {
        if (!needToShow) {
            // Hiding also sets a -1280 top padding along with GONE; showing restores zero padding
            // and hides the list's own footer.
            _entryView.setPadding(0, -1280, 0, 0);
            _entryView.setVisibility(View.GONE);
            return;
        }
        
        _entryView.setPadding(0, 0, 0, 0);
        _entryView.setVisibility(View.VISIBLE);
        listView.getVisibleFooterLayout().setGoneFoot();
    }

    private void goTopicGroup() {
        Intent intent = new Intent(getActivity(), TopicGroupActivity.class);
        getActivity().startActivity(intent);
    }

    @Override
    protected void setAdapter(BaseAdapter adapter) {
        // The passed adapter is ignored. This one maps TopicDailyHeatEntity to DailyHeatItemView
        // rows and is kept in _adapter for notifyDataSetChanged calls.
        _adapter = new CommonItemAdapter(this, dataList,
                new CommonItemReference.Builder()
                    .add(TopicDailyHeatEntity.class, new DailyHeatItemView.Creater())
                    .create());
        super.setAdapter(_adapter);
    }

    @Override
    protected void setOnItemClickListener(OnItemClickListener listener_) {
        OnItemClickListener clickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside dataList are ignored, because position is used directly as an
                // index.
                if (position < 0 || position>=dataList.size()) 
                    return;
                TopicItemEntity topicItemEntity = (TopicItemEntity) dataList.get(position);
                // Saves the heat state before the detail opens, so returnMainEntity can detect a
                // change from -1 to 1.
                _heatState = TopicHeatModel.getInstance().getHeatState(topicItemEntity.getId());
                _currentClickItemPos = position;
                goTopicDetail((TopicItemEntity) dataList.get(position));
                
            }
            
        };
        super.setOnItemClickListener(clickListener);
    }
    
    private void goTopicDetail(TopicItemEntity topicItemEntity_) {
        if(topicItemEntity_.isAdvert()){
            // Topics with isAdvert set send an advert click report before the usual detail-click
            // report.
            MainEntityUtils.advertClickReport(getActivity(), topicItemEntity_.getAdvertiseId(), "v191_click_topic");
        }
        ReportClient.report(getActivity(), "circle_detail_click", "source", "circle_list");
        // 31 must match the request code checked in returnMainEntity.
        ActivityJump.startTopicDetail(getActivity(), topicItemEntity_, 31);
    }
}

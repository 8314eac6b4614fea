/*
 * Parses one page of the heat list. Each entry in the data array with type 1 becomes a
 * TopicDailyHeatEntity built from tid and extra.todayHeats. It is numbered after the items the
 * fragment already holds, then filled with the common topic fields.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.CommonItemParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicDailyHeatModel  extends CommonItemModel{

    private CommonItemFragment _fragment;
    public TopicDailyHeatModel(String url_, Map<String, String> getParams_, CommonItemFragment fragment_) {
        super(url_, getParams_);
        _fragment = fragment_;
    }

    @Override
    protected List<BaseItemEntity> doParseFunction(JSONObject jsonObject) throws JSONException {
        JSONArray dataArray = jsonObject.getJSONArray("data");
        List<BaseItemEntity> dataList = new ArrayList<BaseItemEntity>();
        for (int i = 0; i < dataArray.length(); i ++) {
            final JSONObject json = dataArray.getJSONObject(i);
            // Entries of any other type are skipped and take no rank.
            if (json.getInt("type") != 1) {
                continue;
            }
            String id = json.getString("tid");
            int dailyHeat = json.getJSONObject("extra").getInt("todayHeats");
            TopicDailyHeatEntity dailyHeatEntity = new TopicDailyHeatEntity(id, dailyHeat);
            // Ranks continue from the fragment's list. With 20 items loaded and this the third
            // entry kept on the page, the rank is 20 + 2 + 1 = 23.
            dailyHeatEntity.setSort(_fragment.getDataList().size()+dataList.size()+1);
            CommonItemParser.renderTopicData(dailyHeatEntity, json);
            dataList.add(dailyHeatEntity);
        
        }
        
        return dataList;
    }
    
    
}

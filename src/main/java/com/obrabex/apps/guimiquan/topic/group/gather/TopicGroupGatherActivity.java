/*
 * Builds a plain list page in code, asks the server for the topic's groups, and keeps two parallel
 * lists: groupList with the parsed entities and the adapter's strings with their descriptions, so
 * a tapped position maps to the same group in both. The list is filled only by the success
 * callback; an empty result ends the page with a flag in its result instead of showing an empty
 * list. A failed request shows a tip and leaves the page open.
 */
package com.obrabex.apps.guimiquan.topic.group.gather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.topic.group.join.TopicGroupJoin;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The topic groups of one topic, opened from the topic head. A tap enters the group; when the
 * topic has no group any more the page closes and tells the topic page to hide its entry.
 */
public class TopicGroupGatherActivity extends BaseActivity {
    private List<TopicGroupItemEntity> groupList = new ArrayList<TopicGroupItemEntity>();
    private ArrayAdapter<String> adapter;

    public static void start(Activity activity, String topicId) {
        Intent intent = new Intent(activity, TopicGroupGatherActivity.class);
        intent.putExtra("topic_id", topicId);
        // Request code 38 lets the caller's onActivityResult tell this page's result apart from
        // others.
        activity.startActivityForResult(intent, 38);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // The adapter starts with its own empty list; rows appear only after the request succeeds.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // groupList at the same position lines up with the tapped row because both lists
                // are filled from the same result in the same order.
                TopicGroupJoin.join(TopicGroupGatherActivity.this, groupList.get(position).getId());
            }
        });
        setContentView(listView);
        load(getIntent().getStringExtra("topic_id"));
    }

    private void load(String topicId) {
        NHttpRequestHelper<List<TopicGroupItemEntity>> helper = new NHttpRequestHelper<List<TopicGroupItemEntity>>(this,
                new NHttpRequestHelper.Callback<List<TopicGroupItemEntity>>() {
                    @Override
                    public void onSuccess(List<TopicGroupItemEntity> list) {
                        // The reply can arrive after the page has begun to close; views and the
                        // result are then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        if (list.isEmpty()) {
                            Intent data = new Intent();
                            // The opener reads this key from the result data; RESULT_OK plus the
                            // flag is the only result this page sets.
                            data.putExtra("intent_key_is_data_null", true);
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            return;
                        }
                        // groupList is refilled before the adapter, so both hold the same count
                        // when notifyDataSetChanged runs.
                        groupList.clear();
                        groupList.addAll(list);
                        adapter.clear();
                        for (TopicGroupItemEntity entity : list) {
                            adapter.add(entity.getTopicGroupEntity().getDescription());
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int errorCode, JSONObject json) {
                        if (!isFinishing()) {
                            Tip.show(TopicGroupGatherActivity.this, "加载失败");
                        }
                    }

                    @Override
                    public List<TopicGroupItemEntity> doParse(JSONObject res) throws JSONException {
                        List<TopicGroupItemEntity> list = new ArrayList<TopicGroupItemEntity>();
                        // A missing or non-array "data" throws JSONException out of doParse.
                        JSONArray array = res.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            BaseItemEntity entity = TopicGroupItemEntity.parse(array.getJSONObject(i));
                            // parse returns a BaseItemEntity; entries that are not group items are
                            // dropped, so the result can be shorter than the array, or empty if
                            // none match.
                            if (entity instanceof TopicGroupItemEntity) {
                                list.add((TopicGroupItemEntity) entity);
                            }
                        }
                        return list;
                    }
                });
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicId", topicId);
        // Sent straight from onCreate with topicId as the only parameter.
        helper.startGetting("/mobi/v7/group/topic_group_list.json", params);
    }
}

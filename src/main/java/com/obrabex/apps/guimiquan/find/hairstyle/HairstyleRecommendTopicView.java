/*
 * Builds the recommended-topic block: a layout holding a topic list and a "more" control. refresh
 * replaces the contents of the list shared with HairstyleRecommendTopicAdapter and then notifies
 * it. Tapping a row opens TopicDetailActivity for that topic, and tapping "more" opens
 * TopicClassificationActivity with "4" as the default classification id. The caller adds the
 * result of getView to its own layout.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.find.tools.topic.FindToolsTopicItemEntity;
import com.obrabex.apps.guimiquan.topic.classification.TopicClassificationActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HairstyleRecommendTopicView {

    private Activity activity;

    private View view;
    private ViewGroup parent;

    //话题列表
    private ListView topicListView;
    private List<FindToolsTopicItemEntity> dataList;
    private HairstyleRecommendTopicAdapter adapter;

    public HairstyleRecommendTopicView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        initView();
    }

    private void initView() {
        // Inflating against parent without attaching gives the root layout params from parent and
        // leaves adding the view to the caller.
        view = LayoutInflater.from(activity).inflate(R.layout.find_hairstyle_recommend_topic_layout, parent, false);
        topicListView = (ListView) view.findViewById(R.id.find_hairstyle_recommend_topic_layout_list);
        // This list instance is shared with the adapter, so it must be mutated, never reassigned,
        // for the adapter to see new data.
        dataList = new ArrayList<>();
        adapter = new HairstyleRecommendTopicAdapter(activity, dataList);
        topicListView.setAdapter(adapter);
        topicListView.setOnItemClickListener(new ListItemClickListener());

        view.findViewById(R.id.find_hairstyle_recommend_topic_layout_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoTopicClassification("4");
            }
        });
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Positions outside dataList are ignored rather than making get throw.
            if(position >= 0 && position < dataList.size()) {
                Intent intent = new Intent(activity, TopicDetailActivity.class);
                // TopicDetailActivity receives the entry's getTopicItemEntity, not the
                // FindToolsTopicItemEntity itself.
                intent.putExtra("topicEntity", dataList.get(position).getTopicItemEntity());
                activity.startActivity(intent);
            }
        }
    }

    private void gotoTopicClassification(String defaultItemId) {
        Intent intent = new Intent(activity, TopicClassificationActivity.class);
        intent.putExtra("default_classification_id", defaultItemId);
        activity.startActivity(intent);
    }

    /**
     * Replaces all rows with data, which must be non-null, and an empty list clears the block.
     * notifyDataSetChanged has to follow the change so the ListView redraws with the new count.
     */
    public void refresh(List<FindToolsTopicItemEntity> data) {
        dataList.clear();
        dataList.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public View getView() {
        return view;
    }
}

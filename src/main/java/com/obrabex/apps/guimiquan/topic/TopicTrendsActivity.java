/*
 * Shows the user's followed topics with their new-message counts, parsed from the "data" array of
 * the topic feed response, on top of the shared CommonListActivity list machinery. setData
 * configures the base list, then shows cached rows, starts a refresh and shows the refresh view.
 * Tapping a row subtracts that topic's count from MessageData, zeroes it on the entity and opens
 * TopicDetailActivity for a result. onActivityResult passes the returned "mainEntity" extra back
 * to the base class.
 */
package com.obrabex.apps.guimiquan.topic;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.MessageData;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.common.entity.MainTopicEntity;
import com.obrabex.apps.guimiquan.commonList.CommonListActivity;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题动态
 */
public class TopicTrendsActivity extends CommonListActivity {
	/**
	 * Used both for the base list setup and for startActivityForResult, so the detail screen's
	 * result comes back under the same code.
	 */
	private int requestCode = 0x10;
	
	private TopicTrendsAdapter adapter;
	
	@Override
	protected void setData() {
		String url = "/mobi/v5/my/topic_feed.json";
		Map<String, String> params = new HashMap<String, String>();
		lockFistPullDown();
		super.setData(url, "话题动态", params, requestCode, true);
		showCache();
		dataRefresh();
		showRefreshView();
		menuButton.setImageResource(R.drawable.title_btn_topic_selector);
	}

	@Override
	protected void setBackLayout(CommonLoadingBackBase backBase, boolean useBgColor) {
		// The backBase argument is ignored; a TopicTrendsBackLayout is always used, and its click
		// reloads the list through dataRefresh.
		CommonLoadingBackBase loadingBackBase = new TopicTrendsBackLayout(this, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dataRefresh();
			}
		});
		super.setBackLayout(loadingBackBase, useBgColor);
	}

	@Override
	protected void initLayout(int layoutId) {
		// The layoutId argument is ignored; this screen always uses common_activity_new.
		super.initLayout(R.layout.common_activity_new);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MtaNewCfg.count(this, "v180_topic_pv");
	}

	@Override
	protected void setAdapter(BaseAdapter adapter) {
		// The passed adapter is ignored; this one is kept in a field so the item click handler can
		// redraw rows after clearing a count.
		this.adapter = new TopicTrendsAdapter(this, getDataList());
		super.setAdapter(this.adapter);
	}

	@Override
	protected List<MainEntity> doParseFunction(JSONObject json)
			throws JSONException {
		List<MainEntity> entityList = new ArrayList<MainEntity>();
		// org.json getters throw JSONException when "data" or any row's "topic" is missing, so one
		// bad row fails the whole parse.
		JSONArray jsonArray = json.getJSONArray("data");
		for (int i = 0; i < jsonArray.length(); ++i) {
			JSONObject jo = jsonArray.getJSONObject(i);
			JSONObject topicJson = jo.getJSONObject("topic");
			MainEntity mainEntity = MainParser.parseOneMainEntity(topicJson);
			// The count sits on the wrapper object, not inside "topic"; it is stored only when the
			// entity has a topic entity, otherwise the row is added without a count.
			int msgNum = MainParser.getInt(jo, "count");
			if(mainEntity.getTopicEntity() != null){
				mainEntity.getTopicEntity().msgNumber = msgNum;
			}
			entityList.add(mainEntity);
		}
		return entityList;
	}

	@Override
	protected void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
				MtaNewCfg.count(TopicTrendsActivity.this, "v181_myTopic_pv");
				MainTopicEntity entity = null;
				// Positions outside the current list leave entity null, so such clicks do nothing
				// except the page-view count.
				if (getDataList() != null && position < getDataList().size()) {
					entity = ((MainEntity) getDataList().get(position)).getTopicEntity();
				}
				if(null != entity){
					//同时将数据中的话题动态数目进行清零
					MessageData.instance().reduceTopicTrendNum(entity.msgNumber);
					entity.msgNumber = 0;
					Intent intent = new Intent();
					intent.setClass(TopicTrendsActivity.this, TopicDetailActivity.class);
					intent.putExtra("topicEntity", entity);
					startActivityForResult(intent, requestCode);
					refreshCache();
					// Redraws the list so the row's badge shows the cleared count.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		super.returnMainEntity(requestCode, resultCode, intent, "mainEntity");
	}
	
	@Override
	protected void menuClick() {
		Intent intent = new Intent();
		// Plain startActivity, so no result comes back from the menu screen.
		intent.setClass(this, MyFriendFocusActivity.class);
		MtaNewCfg.count(this, "v181_girlsTopic_click");
		startActivity(intent);
	}
}

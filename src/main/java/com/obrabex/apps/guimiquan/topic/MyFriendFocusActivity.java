/*
 * Shows the topics returned by the server's friend topic list as a tappable list. onCreate wires
 * the title bar and binds the adapter to the shared list, then getData sends the request through
 * the inner data maker. The callback parses the JSON into entities, appends them to the list and
 * refreshes, showing a placeholder when nothing arrived, and closes the screen on error. Tapping a
 * row opens the detail screen for a result, and the returned entity then replaces or removes the
 * row with the same id.
 */
package com.obrabex.apps.guimiquan.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.entity.MainEntity;
import com.obrabex.apps.guimiquan.common.entity.MainParser;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFriendFocusActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageButton backBtn;
	private ImageButton postBtn;
	private TextView title;
	private ListView listView;
	
	/**
	 * The adapter is built over this same list object, so it is changed in place and then
	 * refreshed rather than replaced.
	 */
	private List<MainEntity> list = new ArrayList<MainEntity>();
	private TopicTrendsAdapter adapter;
	
	/**
	 * Passed to the detail screen; onActivityResult ignores results that carry any other code.
	 */
	private int requestCode = 22;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_activity);
		listView = (ListView) findViewById(R.id.common_list_activity_listView);
		backBtn = (ImageButton) findViewById(R.id.common_list_activity_title_btn_back);
		title = (TextView) findViewById(R.id.common_list_activity_title);
		postBtn = (ImageButton) findViewById(R.id.common_list_activity_title_btn_post);
		
		title.setText("我的密友关注");
		
		backBtn.setOnClickListener(this);
		postBtn.setOnClickListener(this);
		postBtn.setVisibility(View.INVISIBLE);
		
		adapter = new TopicTrendsAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Runs after the adapter is attached, so the success callback can refresh the list view
		// directly.
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {

			@Override
			public void onSuccess(Object obj) {
				// obj is cast to a MainEntity list, which is the type doParse below returns.
				list.addAll((List<MainEntity>)obj);
				adapter.notifyDataSetChanged();
				// Checked after the append, so the placeholder appears only when the whole list is
				// still empty.
				if (list.isEmpty()) {
					showNoDataView();
				}
			}

			@Override
			public void onError(int ret) {
				// Any failure closes the screen, including the -1 sent when the data maker is not
				// ready.
				finish();
			}

			@Override
			public Object doParse(JSONObject json) throws JSONException {
				List<MainEntity> mlist = MainParser.parseMainEntity(json);
				return mlist;
			}
			
		};
		new ListViewDataMaker().zan(this, listener);
	}

	/**
	 * 数据请求
	 */
	private class ListViewDataMaker extends BaseDataMaker {
		public void zan(MyFriendFocusActivity context,HttpRequestHelper.Callback listener){
        	// When not ready, no request is made and the listener gets onError(-1), which closes
        	// the activity.
        	if(isReady(context)){
        		String url = HOST + "/mobi/v6/my/friend_topic_list.json";
        		Map<String, String> paramMap = new HashMap<String, String>();
        		paramMap.put("auth", auth);
        		paramMap.put("pauth", pauth);
        		HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
        		postHelper.startGetting(url, paramMap);
        	}else{
        		if(listener != null){
        			listener.onError(-1);
        		}
        	}
        }
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.common_list_activity_title_btn_back:
			finish();
			break;
		}

	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MtaNewCfg.count(this, "v181_girlsTopic_pv");
		Intent intent = new Intent();
		intent.setClass(MyFriendFocusActivity.this, TopicDetailActivity.class);
		// position indexes the list directly, which holds because the adapter was given this same
		// list.
		intent.putExtra("topicEntity", list.get(position).getTopicEntity());
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 空白页面
	 */
	private void showNoDataView () {
		RelativeLayout defaultLayout = (RelativeLayout) findViewById(R.id.no_data_layout);
		TextView text = (TextView) findViewById(R.id.common_loading_default_text);
		text.setText("暂无密友关注的话题哦\n " + "赶紧去找更多自己喜欢的话题吧~");
		defaultLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		
		// Only a successful result from the detail screen opened with this activity's request code
		// is handled.
		if (res != RESULT_OK || req != requestCode) {return;}
		if (data == null) {return;}
		
		//用详情页返回的实体替换或删除列表中的对应项
		MainEntity ent = (MainEntity)data.getExtras().get(
				"mainEntity");
		boolean isDelete = data.getBooleanExtra("deleteEntity", false);
		
		for (int i = 0; i < this.list.size(); i++) {
			MainEntity pojo = list.get(i);
			// Rows are matched by id: a returned B' for [A,B,C] gives [A,B',C], while a delete
			// gives [A,C].
			if (!pojo.getId().equals(ent.getId())) {continue;}
			
			list.remove(i);
			if (!isDelete) {
				list.add(i, ent);
			}
			
			if (listView != null) {adapter.notifyDataSetChanged();}
			// Stops at the first match, because removing at i shifts the later rows and the scan
			// must not go on.
			break;
		}

	}
}

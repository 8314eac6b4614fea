/*
 * Shows the business post categories fetched from the server and, when a selectable row is tapped,
 * opens PostIndexActivity for that category and closes itself. onCreate wires the back button,
 * then loadBusinessPostData shows a loading dialog and sends a GET request to the config endpoint.
 * The request callback dismisses the dialog. On success, parseBusinessPostCategoryData fills the
 * shared categories field, or sets it to null when ret is nonzero or parsing throws. A null list
 * shows a failure tip and finishes the page; otherwise the list is bound to the ListView.
 */
package com.obrabex.apps.guimiquan.post.type;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.post.PostIndexActivity;
import com.obrabex.apps.guimiquan.topic.edit.TopicCategory;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostSortTypeActivity extends BaseActivity implements View.OnClickListener {
	
	private ListView listView = null;
	private PostSortTypeAdapter adapter = null;
	/**
	 * Null before parsing and after any failed parse; when not null, the adapter and the click
	 * handler index into this same list.
	 */
	private ArrayList<TopicCategory> categories;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_post_sort_type);
		
		initView();
		loadData();
	}
	
	private void initView() {
		findViewById(R.id.page_post_sort_type_back).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.page_post_sort_type_listview);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_post_sort_type_back:
			finish();
			break;
		}
	}
	
	private void loadData() {
		loadBusinessPostData();
	}
	
	private void loadBusinessPostData() {
		GmqLoadingDialog.create(this);
		
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
			@Override
			public void onSuccess(Object data) {
				GmqLoadingDialog.cancel();
				loadCategorySuccess((JSONObject)data);
			}

			@Override
			public void onError(int errorCode) {
				GmqLoadingDialog.cancel();
				loadCategoryFailure();
			}

			@Override
			public JSONObject doParse(JSONObject data) throws JSONException {
				
				// Returns the whole response unchanged, so onSuccess receives the top-level object
				// that still holds ret.
				return data;
			}
		};
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The response is read as data.business.categories by parseBusinessPostCategoryData.
		paramsMap.put("type", "256");

		new HttpRequestHelper(this, callback)
				.startGetting("/mobi/v3/config/latest.json", paramsMap);
	}
	
	private void loadCategoryFailure() {
		
		Tip.show(this, "加载帖子分类失败");
		// Closes the page because there is no category list to show.
		finish();
	}
	
	private void loadCategorySuccess(JSONObject data) {
		parseBusinessPostCategoryData(data);
		
		// Null here covers both a nonzero ret and any exception while parsing.
		if (null == categories) {
			loadCategoryFailure();
			return;
		}
		
		adapter = new PostSortTypeAdapter(this, categories);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// title rows are not selectable
				if (!adapter.getItem(position).isTitle()) {
					// The next activity is started before this one finishes, so the user lands on
					// the post index rather than the previous screen.
					goPostIndex(position);
					PostSortTypeActivity.this.finish();
				}
			}
			
		});
	}
	
	private void goPostIndex(int position) {
		Intent intent = new Intent();
		intent.putExtra("post_add_from_business", true);
		// The id is the string taken from the server's category JSON, or "0" for the fixed leading
		// entry.
		intent.putExtra("post_add_type", adapter.getItem(position).getId());
		intent.setClass(this, PostIndexActivity.class);
		// If PostIndexActivity is already in the task, the activities above it are cleared so that
		// instance comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}
	
	private void parseBusinessPostCategoryData(JSONObject data) {
		try {
			// getInt throws if ret is missing; the catch below turns that into a null list.
			if (0 != data.getInt("ret")) {
				categories = null;
				return;
			}
			
			JSONObject businessJsonObject = data.getJSONObject("data").getJSONObject("business");
			JSONArray categoriesArray = businessJsonObject.getJSONArray("categories");
			categories = new ArrayList<TopicCategory>();
			// This fixed entry sits at index 0, so server category i appears at list position i +
			// 1.
			categories.add(new TopicCategory("0", "淘货", true));
			int size = categoriesArray.length();
			for(int i = 0; i < size; i++) {
				JSONObject categoryJson = categoriesArray.getJSONObject(i);
				categories.add(new TopicCategory(categoryJson.getString("id"), categoryJson.getString("name")));
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// The list is created before the loop, so resetting it here makes parsing
			// all-or-nothing and never leaves a partial list.
			categories = null;
		}
	}

}

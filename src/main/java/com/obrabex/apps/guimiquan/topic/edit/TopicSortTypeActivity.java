/*
 * Lets the user pick a topic category and returns the choice to the caller. On start it requests
 * the subscribed category list for the logged-in account and flattens it into one list: each
 * top-level category becomes a heading entry, followed by its subcategories. Tapping a subcategory
 * returns its id and name as "class_id" and "class_name" with RESULT_OK; headings ignore taps. A
 * load failure shows a tip and closes without setting a result.
 */
package com.obrabex.apps.guimiquan.topic.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSortTypeActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    
    private TopicCategoryAdapter adapter;
    
    /**
     * Seeded from the incoming "class_id" extra and overwritten when an entry is tapped. The
     * adapter is not given it here, so it does not mark a preselection.
     */
    protected String selectedCategoryId;
    protected String selectedCategoryName;
    
    public TopicSortTypeActivity() {
        listView = null;
        adapter = null;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_sort_type);
		// loadData runs last because its success path sets the adapter on listView.
		getIntentParams();
		initView();
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void getIntentParams() {
	    selectedCategoryId = getIntent().getStringExtra("class_id");
	}
	
	private void initView() {
        findViewById(R.id.head_back).setOnClickListener(this);
	    
		listView = (ListView)findViewById(R.id.activity_circle_sort_type_sort_list);
	}
	
	private void loadData() {
	    // Both callbacks cancel this dialog before handling the response.
	    GmqLoadingDialog.create(this);
	    HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback(){

            @Override
            public void onSuccess(Object httpParseResult) {
                GmqLoadingDialog.cancel();
                loadCategorySuccess((JSONObject)httpParseResult);
            }

            @Override
            public void onError(int errorCode) {
                GmqLoadingDialog.cancel();
                loadCategoryFailure();
            }

            // Passes the raw JSON through unchanged, so the "ret" check happens in
            // loadCategorySuccess.
            @Override
            public JSONObject doParse(JSONObject jsonObj) throws JSONException {
                return jsonObj;
            }
	    };
        HashMap<String, String> args = new HashMap<String, String>();
        Account account = LoginBusiness.getInstance().getAccount();
        // Without a logged-in account no request is made and the screen closes with the failure
        // tip.
        if (account == null) {
            loadCategoryFailure();
        } else {
            args.put("auth", account.getAuth());
            args.put("pauth", account.getPauth());
            new HttpRequestHelper(TopicSortTypeActivity.this, callback).startGetting("/mobi/v6/my/category_subscribe_list.json", args);
        }
	}
	
	/**
	 * Finishing without setResult gives the caller the default RESULT_CANCELED.
	 */
	private void loadCategoryFailure() {
	    Tip.show(TopicSortTypeActivity.this, "加载圈子分类失败");
        finish();
	}
	
	/**
	 * A non-zero "ret", or any missing key or wrong type, discards the partial list and fails. For
	 * example, data [{id "1", name "A", subCategories [{id "11"}, {id "12"}]}] (names omitted)
	 * becomes heading A followed by entries 11 and 12, in server order.
	 */
	private void loadCategorySuccess(JSONObject objJson) {
        ArrayList<TopicCategory> categoryList = new ArrayList<TopicCategory>();

        try {
            if (0 != objJson.getInt("ret")) {
                loadCategoryFailure();
                return;
            }
            
            JSONArray categoryMainArray = objJson.getJSONArray("data");
            int categoryMainlen = categoryMainArray.length();
            for (int i = 0; i < categoryMainlen; ++i) {
                JSONObject categoryMainObj = categoryMainArray.getJSONObject(i);
                TopicCategory topicCategory = new TopicCategory(categoryMainObj.getString("id"), categoryMainObj.getString("name"), true);
                categoryList.add(topicCategory);
                JSONArray categorySubArray = categoryMainObj.getJSONArray("subCategories");
                int categorySublen = categorySubArray.length();
                for (int j = 0; j < categorySublen; ++j) {
                    JSONObject categorySubObj = categorySubArray.getJSONObject(j);
                    TopicCategory topicCategory1 = new TopicCategory(categorySubObj.getString("id"), categorySubObj.getString("name"));
                    categoryList.add(topicCategory1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadCategoryFailure();
            return;
        }
        
        adapter = new TopicCategoryAdapter(TopicSortTypeActivity.this, categoryList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Headings are labels only; tapping one keeps the screen open.
                if (adapter.getItem(position).isTitle()) {
                    return;
                }
                selectedCategoryId = adapter.getItem(position).getId();
                selectedCategoryName = adapter.getItem(position).getName();
                
                Intent result = new Intent();
                result.putExtra("class_id", selectedCategoryId);
                result.putExtra("class_name", selectedCategoryName);
                setResult(RESULT_OK, result);
                finish();
            }
        });
	}
	
	@Override
	public void onClick(View v) {
	    switch(v.getId()) {
	        case R.id.head_back:
	            back();
	            break;
	        default:
	            break;
	    }
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and behaves like the header back button, closing
        // without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void back() {
        finish();
    }
}

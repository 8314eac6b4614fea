/*
 * Looks up users by guimi number and shows the matches in a list. The search button trims the
 * input and rejects it if empty, then hides the keyboard and has SearchFriendsModel send the
 * request. The callback's doParse hands the response JSON to the model's parser. onSuccess
 * replaces listData with the parsed entities, refreshes the adapter and shows or hides the
 * empty-result tip. Tapping a row opens that user's zone page with the entity's id.
 */
package com.obrabex.apps.guimiquan.find.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsActivity extends BaseActivity implements View.OnClickListener {

	private EditText inputEditText;
	private ImageButton delInputBtn;//删除按钮
	
	/**
	 * Shared by reference with the adapter and always refilled in place, so the adapter sees each
	 * new result.
	 */
	private ArrayList<SearchFriendsEntity> listData = new ArrayList<SearchFriendsEntity>();
	private SearchFriendsModel model;
	private TextView resultNullTipTxt;//空文字提示
	private SearchFriendsListAdapter listAdapter;
	
	private ScrollListView scrollListView;
	
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friends);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.title1_back_txt).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		delInputBtn = (ImageButton) findViewById(R.id.search_input_text_del);
		delInputBtn.setOnClickListener(this);
		
		inputEditText = (EditText) findViewById(R.id.search_input_edit);
		inputEditText.addTextChangedListener(new InputTextWatcher());
		
		resultNullTipTxt = (TextView) findViewById(R.id.search_friends_result_nulltxt);
		
		initListView();
		
		// The model is first needed when the search button is tapped, so creating it after the
		// views is fine.
		model = new SearchFriendsModel(this);
	}
	
	private void initListView(){
		scrollListView = (ScrollListView) findViewById(R.id.search_friends_result_list);
		listView = scrollListView.getRefreshableView();
		scrollListView.disableFoot(false);
		scrollListView.disableHead(false);
		
		initListViewAdapter();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is used directly as the index into listData.
				SearchFriendsEntity data = listData.get(position);
				goPersonZone(data.getId());
			}
		});
	}
	
	private void goPersonZone(String id) {
		ActivityJump.startActivityToZoneMain(this, id, 9);
	}
	
	private void initListViewAdapter(){
		listAdapter = new SearchFriendsListAdapter(this, listData);
		listView.setAdapter(listAdapter);
	}
	
	private void showListView(){
		setViewShow();
		// After initView the adapter already exists, so the update branch is the normal path.
		// setListData hands back the same list instance.
		if(null == listAdapter){
			initListViewAdapter();
		} else {		
			listAdapter.setListData(listData);
			listAdapter.notifyDataSetChanged();
		}
		SwitchLogger.d("dev_user", "size=" + listData.size());
	}
	
	private void setViewShow(){
		// A null or an empty list both show the "no result" tip.
		if(null == listData || 0 == listData.size()){
			resultNullTipTxt.setVisibility(View.VISIBLE);
			resultNullTipTxt.setText(R.string.search_friends_result_null);
		} else {
			resultNullTipTxt.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title1_back_txt:
			GmqUtil.hideSoftInput(this, inputEditText);
			finish();
			break;
		case R.id.search_btn:
			search();
			// The event is counted on every tap, even when search() returned early because the
			// input was empty.
			MtaNewCfg.count(this, "v180_search_friend");
			break;
		case R.id.search_input_text_del:
			inputEditText.setText("");
			// After clearing, the keyboard is opened again so the user can type a new number at
			// once.
			GmqUtil.showSoftInput(this, inputEditText);
			break;
		default:
			break;
		}
		
	}
	
	private void search(){
		// Trimming means that input made only of spaces counts as empty and is rejected here.
		String input = inputEditText.getText().toString().trim();
		if("".equals(input)){
			Tip.show(this, "请输入闺蜜号");
			return;
		}
		GmqUtil.hideSoftInput(this, inputEditText);
		HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object obj) {
				// Each search replaces the earlier results; nothing accumulates.
				listData.clear();
				listData.addAll((ArrayList<SearchFriendsEntity>)obj);
				showListView();
				// Closes the loading dialog that SearchFriendsModel.search opened.
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public void onError(int curErrorCode) {
				Tip.show(SearchFriendsActivity.this, R.string.comm_wrong_tip_2);
				GmqLoadingDialog.cancel();
			}
			
			@Override
			public Object doParse(JSONObject jso) throws JSONException {
				// Delegates parsing to the model, so the object that onSuccess receives is what
				// this parser returns.
				return model.parseSearchFriendsEntity(jso);
			}
		};
		
		model.search(input, callback);
	}
	
	private class InputTextWatcher implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
			// The delete button is shown only while the field holds text.
			if(s.length() > 0){
				delInputBtn.setVisibility(View.VISIBLE);
			} else {
				delInputBtn.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
	
}

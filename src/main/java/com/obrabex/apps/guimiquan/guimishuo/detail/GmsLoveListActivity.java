/*
 * Shows the users who gave a love to one post, loaded page by page from the server into a
 * pull-to-refresh list. onCreate reads the account tokens and the post id and count from the
 * intent, sets up the tips view, then builds the header and list and starts the first load. Every
 * load goes through getData: no beforeId means a refresh that replaces _list, otherwise a page
 * that is appended. Both paths update the title count from the response's total. _list is shared
 * with the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.JsonUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 鬼秘说爱心列表(赞)
 */
public class GmsLoveListActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Backing list owned here and handed by reference to the adapter; only the refresh and
	 * load-more success callbacks change it.
	 */
	private List<GmsLoveUser> _list = new ArrayList<GmsLoveUser>();
	private String _auth = null;
	private String _pauth = null;
	private String _gmsId;
	private ScrollListView _scrollListView;
	/**
	 * Count shown in the title; starts from the intent's "love_num" and is overwritten by each
	 * response's "total".
	 */
	private int _loveNum;
	private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	private BaseAdapter _adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gms_love_list);
	
		// initData must run before initView, because the header title and the first request use
		// the _loveNum, _gmsId and token fields it sets.
		initData();
		initDataTips();
		initView();
	}
	
	private void initData() {
		Account account = LoginBusiness.getInstance().getAccount();
		_auth = account.getAuth();
		_pauth = account.getPauth();
		Intent intent = getIntent();
		_gmsId = intent.getStringExtra("gms_id");
		_loveNum = intent.getIntExtra("love_num", 0);
		// A post with no loves or a missing id closes the screen with a tip.
		if (_loveNum <= 0) {
			Tip.show(this, R.string.gms_love_list_no_love);
			finish();
		}
		if (_gmsId == null || _gmsId.length() <= 0) {
			Tip.show(GmsLoveListActivity.this, R.string.gms_love_list_no_post);
			finish();
		}
	}
	
	private void initDataTips() {
		View dataTipsView = findViewById(R.id.gmsLoveList_dataTipsView);
		// If the tips helper can't be built the field stays null; later code checks for null and
		// then only toggles the list.
		try {
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(dataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		_pageDataTipsViewBusiness.setNullTips("爱心列表为空");
		// Retrying from the error page starts over with a full refresh.
		_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			@Override
			public void onAction() {
				showLoading();
				getData(null);
			}
		});
	}
	
	private void initView() {
		initHead();
		initScrollView();
	}
	
	private void showLoading() {
		_scrollListView.setVisibility(View.GONE);
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void initHead() {
		ImageButton closeBtn = (ImageButton) this.findViewById(R.id.common_head_closeBtn);		
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setOnClickListener(this);
		View replyBtn = this.findViewById(R.id.common_head_rightBtn);		
		replyBtn.setVisibility(View.GONE);		
		View refreshBtn = this.findViewById(R.id.common_head_refreshBtn);
	    refreshBtn.setOnClickListener(this);
	    setLoveNum(_loveNum);
	}
	
	private void setLoveNum(int num) {
		TextView titleTxt = (TextView)findViewById(R.id.common_head_title);	
		titleTxt.setText(getString(R.string.gmsLove_headTitle) + "(" + _loveNum + ")");		
	}
	
	private void initScrollView() {
		_scrollListView = (ScrollListView)findViewById(R.id.gmsLoveList_scrollListView);
		
		_adapter = new GmsLoveListAdapter(this, _list);
		_scrollListView.getRefreshableView().setAdapter(_adapter);
		_scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions beyond _list are logged and ignored instead of indexing past the end.
				if (position >= _list.size()) {
					SwitchLogger.e("GmsLoveListActivity", "listView onItemclick position out of list");
					return;
				}
				GmsLoveUser user = _list.get(position);
				String userId = user.getUserId();
				ZoneActivity.startActivityToZoneMain(GmsLoveListActivity.this, userId, 6, user.getStatus());
			}
		});	
		_scrollListView.setOnRefreshListener(new ScrollBaseRefreshListener());
		
		showLoading();
		getData(null);
	}
	
	/**
	 * A null or empty beforeId asks for the first page; a non-empty one asks for users after that
	 * id, and the result goes to the append path.
	 */
	private void getData(final String beforeId) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (beforeId != null && beforeId.length() > 0)
			params.put("beforeid", beforeId);
		params.put("tid", _gmsId);
		params.put("auth", _auth);
		params.put("pauth", _pauth);			
        HttpRequestHelper requestHelper = new HttpRequestHelper(this, new HttpRequestHelper.Callback() {
			public void onSuccess(Object obj) {
				List<GmsLoveUser> list = (List<GmsLoveUser>) obj;
				
				if (beforeId != null && beforeId.length() > 0)
					dataGetMoreSuccess(list);
				else
					dataRefreshSuccess(list);
			}
			public void onError(int err) {
				// The scroll view's refresh or load-more state is closed first, then showError
				// decides between a toast alone and the error page.
				if (beforeId != null && beforeId.length() > 0)
					dataGetMoreFailed();
				else
					dataRefreshFailed();
				
				showError(err);
			}
			public Object doParse(JSONObject json) throws JSONException {
				List<GmsLoveUser> list = new ArrayList<GmsLoveUser>();
				// Each user object is parsed by a fresh GmsLoveListLogic; a missing "data" array
				// throws JSONException out of doParse.
				_loveNum = JsonUtil.getInt(json, "total");
				JSONArray userArray = json.getJSONArray("data");
				int len = userArray.length();
				for (int i = 0; i < len; i++) {
					GmsLoveUser user = new GmsLoveListLogic(GmsLoveListActivity.this).parseUserEntity(userArray.getJSONObject(i));
					list.add(user);
				}
				return list;
			}
		});
        requestHelper.startGetting("/mobi/v6/stream/threads_good_users_list.json", params);
	}
	
	private class ScrollBaseRefreshListener implements ScrollBase.OnRefreshListener {

		@Override
		public void onTopAction() {
			dataRefresh();
		}

		@Override
		public void onBottomAction() {
			dataGetMore();
		}
	}
	
	protected void dataRefresh() {
		_scrollListView.onTopAction();
		getData(null);
	}
	
	private void dataRefreshSuccess(List<GmsLoveUser> list) {
		_list.clear();
		_list.addAll(list);
		_adapter.notifyDataSetChanged();
		setLoveNum(_loveNum);
		// Picks between the list and the empty tips after a refresh; for example, an empty
		// response clears _list and shows the empty message.
		showIfNull();
		_scrollListView.onTopActionSuccess(list.size());
	}
	
	private void dataRefreshFailed() {
		_scrollListView.onTopActionFailed();
	}
	
	private void dataGetMore() {
		_scrollListView.onBottomAction();
		String beforeId = null;
		// The last loaded user's id is the paging cursor. With an empty list, beforeId stays null,
		// so the request is handled as a refresh.
		if (_list.size() > 0) {
			beforeId = _list.get(_list.size() - 1).getUserId();
		}
		getData(beforeId);
	}
	
	private void dataGetMoreSuccess(List<GmsLoveUser> list) {   
		_list.addAll(list);
		setLoveNum(_loveNum);
		_adapter.notifyDataSetChanged();
		_scrollListView.onBottomActionSuccess(list.size());
		
		showData();
	}

	private void dataGetMoreFailed() {
		_scrollListView.onBottomActionFailed();
	}
	
	private void showData() {
		_scrollListView.setVisibility(View.VISIBLE);
		if (_pageDataTipsViewBusiness != null) {
			_pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showIfNull() {
		if (_list.size() > 0) {
			showData();
			return;
		}
		if (_pageDataTipsViewBusiness == null) {
			return;
		}
		
		_scrollListView.setVisibility(View.GONE);
		_pageDataTipsViewBusiness.showNull();	
	}
	
	private void showError(int errCode) {
		Tip.show(this, R.string.networkError);
		
		// When rows are already on screen, a failed request only shows the toast and keeps the
		// list.
		if (_list.size() > 0) {
			return;
		}		
		if (_pageDataTipsViewBusiness == null) {
			return;
		}
		
		_scrollListView.setVisibility(View.GONE);
		_pageDataTipsViewBusiness.showError();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_closeBtn:
			finish();
			break;
		case R.id.common_head_refreshBtn:
			moveToTop();
			break;
		default:
			break;
		}	
	}
	
	private long beforeClickTime = 0;
	// A second tap within the threshold scrolls the list to the top
	private void moveToTop() {
		long curClickTime = System.currentTimeMillis();
		long threshold = 350;
		// beforeClickTime only moves on a slow tap, so gaps are measured from it. Taps at 1000,
		// 1200 and 1300 ms all compare against 1000, so the second and third both scroll.
		if (curClickTime - beforeClickTime > threshold) {
			beforeClickTime = curClickTime;
			return;
		}
		if (_scrollListView != null) {
			GmqUtil.listviewScrollToTop(_scrollListView.getRefreshableView());
		}
	}
}

/*
 * A user-search screen that fetches results one page at a time. Tapping the search button calls
 * search(), which clears the paging track id, shows a loading dialog and calls getData with an
 * empty track. An empty track marks a fresh search: the list is cleared, the highlight words go to
 * the shared SearchTextRender, and showData switches between the list and the empty tip. A
 * non-empty track, sent by the list's bottom action, appends the next page instead. Each page's
 * returned trackId is kept in _trackId for the next bottom load, and tapping a UserEntity row
 * opens that user's zone.
 */
package com.obrabex.apps.guimiquan.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class UserSearchActivity extends BaseActivity {

	/**
	 * Backing list shared by reference with _listAdapter, so changes here only reach the screen
	 * after notifyDataSetChanged; it holds Object rows, and item clicks act only on UserEntity
	 * ones.
	 */
	private List<Object> _listData;
	
	private SearchModel _searchModel;
	private SearchListAdapter _listAdapter;	
	/**
	 * Shared with the adapter; it holds the highlight words of the latest successful fresh search,
	 * which the rows use to mark matches.
	 */
	private SearchTextRender _render;
	private ScrollListView _scrollListView;
	private EditText _searchEdit; // 搜索输入框
	private TextView _tipsTxt;

	// 搜索关键字
	private String _searchString;
	// 跟踪字段
	private String _trackId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_search_activity);
		// initData must run before initView, because initListView hands _listData and _render to
		// the adapter and would pass nulls otherwise.
		initData();
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hideInputMethod();
	}
	
	private void initData() {
		_listData = new ArrayList<Object>();
		_searchModel = new SearchModel(this);
		_render = new SearchTextRender();
	}

	private void initView() {
		initTitleView();
		initSearchView();
		initListView();
	}
	
	private void initTitleView() {
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The title back layout and user_search_back_btn share this listener; only the
				// title layout finishes the activity, while the other button just hides the
				// keyboard.
				if (v.getId() == R.id.user_search_back_btn) {
					hideInputMethod();
				} else if (v.getId() == R.id.title_left_layout) {
					finish();
				}
			}
		};
		
		View backLayout = findViewById(R.id.title_left_layout);
		backLayout.setOnClickListener(clickListener);
		findViewById(R.id.title_right_layout).setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText("蜜友搜索");

		findViewById(R.id.user_search_back_btn).setOnClickListener(clickListener);
	}

	private void hideInputMethod() {
		(new SoftInputBusiness(this)).hideSoftInput(_searchEdit);	
	}
	
	private void showInputMethod() {
		(new SoftInputBusiness(this)).showEditSoftInput(_searchEdit);
	}
	
	private void initSearchView() {
		final ImageButton clearImg = (ImageButton) findViewById(R.id.search_input_clear_img);
		_tipsTxt = (TextView) findViewById(R.id.tips_txt);
		_tipsTxt.setVisibility(View.GONE);
		
		_searchEdit = (EditText) findViewById(R.id.search_input_edit);
		// The clear button is shown only while the field holds text, so an empty field never
		// offers it.
		_searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable.length() > 0) {
					clearImg.setVisibility(View.VISIBLE);
				} else {
					clearImg.setVisibility(View.GONE);					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
		});
		
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.search_input_imgbtn) {
					String searchValue = _searchEdit.getText().toString();
					// An empty field shows a tip and sends no request; the text is not trimmed, so
					// input made only of spaces still searches.
					if (searchValue.length() <= 0) {
						Tip.show(UserSearchActivity.this, "请输入搜索词");
						return;
					}
					hideInputMethod();
					search(searchValue);
					MtaNewCfg.count(UserSearchActivity.this, "v310_searchbutton_clickall", "addgirls");
				} else if (v.getId() == R.id.search_input_clear_img) {
					showInputMethod();
					// Setting empty text fires afterTextChanged, which hides the clear button
					// again.
					_searchEdit.setText("");
				}
			}
		};
		
		findViewById(R.id.search_input_imgbtn).setOnClickListener(clickListener);
		clearImg.setOnClickListener(clickListener);
	}

	private void search(String searchValue) {
		// An empty _trackId tells getData's callback that this is a first page, so old results are
		// replaced rather than appended.
		_trackId = "";
		GmqLoadingDialog.create(this, "正在搜索...");
		getData(searchValue, _trackId);
	}
	
	private void initListView() {
		_scrollListView = (ScrollListView) findViewById(R.id.user_search_listview);
		
		_listAdapter = new SearchListAdapter(this, _listData, _render, 3);
		
		_scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				
			}

			@Override
			public void onBottomAction() {
				// Further pages reuse _searchString from the last successful fresh search and the
				// stored _trackId, not the field's current text, so editing the box without
				// tapping search does not change what later pages fetch.
				_scrollListView.onBottomAction();
				getData(_searchString, _trackId);
			}
		});
		
		// Pull-down is disabled and onTopAction is empty, so a new first page only comes from the
		// search button.
		_scrollListView.setPullToRefreshEnabled(false);
		_scrollListView.getRefreshableView().setAdapter(_listAdapter);
		_scrollListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod();
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard is hidden.
				return false;
			}
		});
		_scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the data, such as a footer row, are ignored.
				if (position >= _listData.size()) {
					return;
				}
				Object object = _listData.get(position);
				if (object instanceof UserEntity) {
					UserEntity entity = (UserEntity)object;
					jumpUser(entity);
				}
			}
		});
		
	}
	
	private void getData(final String searchString, final String track) {
		_searchModel.searchUser(this, searchString, track, new SearchModel.Callback() {

			@Override
			public void onSucc(List<Object> list, String[] highlightWord,
					String trackId) {
				GmqLoadingDialog.cancel();
				// track is the value captured when the request was sent, so a reply is sorted as
				// first page or next page even if _trackId has changed meanwhile.
				if (track.length() <= 0) {
					_searchString = searchString;
					_listData.clear();
					_scrollListView.onTopActionSuccess(list.size());
					_render.setHightLightWords(highlightWord);
				} else {
					_scrollListView.onBottomActionSuccess(list.size());
				}
				// The track returned here is what the next bottom load sends.
				_trackId = trackId;
				_listData.addAll(list);
				_listAdapter.notifyDataSetChanged();
				// Only a fresh search reruns showData, so appending a page never scrolls the list
				// back to the top.
				if (track.length() <= 0) {
					showData();
				}
			}

			@Override
			public void onError(int errorType) {
				GmqLoadingDialog.cancel();
				// A failed fresh search keeps the previous results and shows a network tip; a
				// failed page load only reports failure to the list.
				if (track.length() <= 0) {
					_scrollListView.onTopActionFailed();
					Tip.show(UserSearchActivity.this, R.string.common_net_error);
				} else {
					_scrollListView.onBottomActionFailed();
				}
			}
		});
	}

	// 显示搜索结果，无结果时显示提示
	private void showData() {
		if (_listData.size() > 0) {
			_tipsTxt.setVisibility(View.GONE);
			// New result sets start from the first row.
			_scrollListView.getRefreshableView().smoothScrollToPosition(0);
			_scrollListView.setVisibility(View.VISIBLE);
		} else {
			_tipsTxt.setVisibility(View.VISIBLE);
			_scrollListView.setVisibility(View.GONE);
		}
	}
	
	private void jumpUser(UserEntity entity) {
		ZoneActivity.startActivityToZoneMain(this, entity.getId(), 0, entity.getStatus());
	}
}

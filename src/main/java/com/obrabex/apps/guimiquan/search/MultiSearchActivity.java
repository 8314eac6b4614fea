/*
 * Search screen that switches between a tips panel, holding hot keywords fetched from the server
 * and local search history, and a result list. A search can start from the search button, the
 * keyboard's search action, a keyword chip or a history row. Each of these goes through search(),
 * which records the string in history, shows a loading dialog and asks SearchModel for results. On
 * success _listData is refilled in place, so the adapter built in initSearchListView sees the new
 * rows, and the matched words go to the text renderer for highlighting. Emptying the input returns
 * to the tips panel and stops any playing video.
 */
package com.obrabex.apps.guimiquan.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.live.LivePlaybackListItemView;
import com.obrabex.apps.guimiquan.search.entity.SearchKeywordEntity;
import com.obrabex.apps.guimiquan.search.entity.SearchMoreEntity;
import com.obrabex.apps.guimiquan.search.entity.UserEntity;
import com.obrabex.apps.guimiquan.search.result.PostResultStragegy;
import com.obrabex.apps.guimiquan.search.result.SearchResultActivity;
import com.obrabex.apps.guimiquan.search.result.TopicResultStragegy;
import com.obrabex.apps.guimiquan.search.result.UserResultStragegy;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.video.play.VideoListItemView;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;
import com.obrabex.apps.guimiquan.view.FlowLayout;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiSearchActivity extends BaseActivity {
	/**
	 * Supplies results, hot keywords and history, and reports keyword clicks.
	 */
	private SearchModel _searchModel;
	private EditText _searchEdit;
	private RelativeLayout _tipsContainerLayout;
	private RelativeLayout _keywordLayout;
	private RelativeLayout _historyLayout;
	private ListView _searchListView;
	/**
	 * Replaced in initData by the model's list. After that it is only cleared and refilled, never
	 * reassigned, so the reference handed to SearchListAdapter stays current.
	 */
	private List<Object> _listData = new ArrayList<Object>();
	private BaseAdapter _listAdapter;
	private SearchTextRender _textRender;
	private TextView _tipsTxt;
	private SearchHistoryAdapter _historyAdapter;
	/**
	 * The same list object is given to SearchHistoryAdapter. addSearchHistory changes it through
	 * the model, and row deletion removes from it directly; both paths then notify the adapter.
	 */
	private List<String> _historyList;
	/**
	 * Set only when a search succeeds. A "more" row therefore opens results for the query that
	 * produced the current list, not for whatever is typed now.
	 */
	private String _searchString;

	/**
	 * Shared by every keyword chip. It copies the chip text into the input with the cursor at the
	 * end, reports the chip's id and searches.
	 */
	private View.OnClickListener _keywordClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			TextView textview = (TextView)v;
			String text = textview.getText().toString();
			_searchEdit.setText(text);
			_searchEdit.setSelection(text.length());
			// The tag holds the keyword id that renderKeywordFlowLayout stored on the chip.
			_searchModel.reportKeywordClick(MultiSearchActivity.this, (String)v.getTag());
			search(text);
            MtaNewCfg.count(MultiSearchActivity.this, "v310_homepage_search", "keyword");
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_search);
		// initData must run before initView, because the views are built on the model, the history
		// list and the text renderer it creates.
		initData();
		initView();
		// Opens on the tips panel, and the history section stays hidden while no history exists.
		showTipsLayout();
		showOrHideHistoryLayout();
        MtaNewCfg.count(this, "v240_search_pv");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the keyboard whenever the screen leaves the foreground.
		hideInputMethod();
	}
	
	private void hideInputMethod() {
		SoftInputBusiness softInput = new SoftInputBusiness(MultiSearchActivity.this);
		softInput.hideSoftInput(_searchEdit);
	}
	
	private void showInputMethod() {
		SoftInputBusiness softInput = new SoftInputBusiness(MultiSearchActivity.this);
		softInput.showEditSoftInput(_searchEdit);
	}

	private void initData() {
		_searchModel = new SearchModel(this);
		_listData = _searchModel.getList();
		_historyList = _searchModel.getSearchHistoryList();
		_textRender = new SearchTextRender();
	}
	
	private void initView() {
		// All five must finish before onCreate calls showTipsLayout. That method uses views looked
		// up in three of them: the keyword view, the search view and the list view.
		initTitle();
		initSearchKeywordView();
		initSearchHistoryView();
		initSearchView();
		initSearchListView();
	}
	
	private void initTitle() {
		findViewById(R.id.multi_search_title_back_btn).setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
	}

	private void initSearchView() {
		// One listener serves the search button, the clear button and taps on the input; a tap on
		// the input is only counted.
		View.OnClickListener listener = new View.OnClickListener() {
			
			public void onClick(View v) {
				if (v.getId() == R.id.multi_search_search_btn) {
					clickSearch();
					MtaNewCfg.count(MultiSearchActivity.this, "v240_search_buttonclick");
                    MtaNewCfg.count(MultiSearchActivity.this, "v310_searchbutton_clickall", "homepage");
				} else if (v.getId() == R.id.multi_search_input_clear_btn) {
					// Reopens the keyboard before emptying the text. The text watcher then hides
					// the clear button and brings back the tips panel.
					showInputMethod();
					_searchEdit.setText("");
				} else if (v.getId() == R.id.multi_search_search_edit) {
                    MtaNewCfg.count(MultiSearchActivity.this, "v310_homepage_search", "inputbox");
                }
			}
		};
		final ImageButton clearImg = (ImageButton) findViewById(R.id.multi_search_input_clear_btn);
		_tipsTxt = (TextView) findViewById(R.id.multi_search_tips_txt);
		_tipsTxt.setVisibility(View.GONE);
		_searchEdit = (EditText) findViewById(R.id.multi_search_search_edit);
		_searchEdit.setOnClickListener(listener);
        _searchEdit.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			// Typing alone leaves the current results shown; only an empty input switches back to
			// tips.
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearImg.setVisibility(View.VISIBLE);
				} else {
					clearImg.setVisibility(View.GONE);
					showTipsLayout();
				}
			}
		});
        _searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's search action behaves like the search button and is consumed.
				// Other actions return false, so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					clickSearch();
					return true;
				}
				return false;
			}
		});
        findViewById(R.id.multi_search_search_btn).setOnClickListener(listener);
		clearImg.setOnClickListener(listener);
	}

	private void clickSearch() {
		// Only a zero-length input shows the prompt. For example, "  " has length 2 and is
		// searched.
		if (_searchEdit.getText().toString().length() <= 0) {
			Tip.show(this, "请输入搜索词");
		} else {
			hideInputMethod();
			search(_searchEdit.getText().toString());
		}
	}
	
	private void search(final String searchString) {
		// The dialog is cancelled in both callbacks.
		GmqLoadingDialog.create(this, "正在搜索...");
		// History is written before the request, so a failed search is also kept in history.
		addSearchHistory(searchString);
		_searchModel.search(MultiSearchActivity.this, searchString, new SearchModel.Callback() {
			
			public void onSucc(List<Object> listData, String[] keyArray, String keyworkID) {
				GmqLoadingDialog.cancel();
				_searchString = searchString;
				// Cleared and refilled in place rather than replaced, keeping the list the adapter
				// was built with.
				_listData.clear();
				_listData.addAll(listData);
				// The key array from the response decides which words the renderer highlights in
				// the rows.
				_textRender.setHightLightWords(keyArray);
				_listAdapter.notifyDataSetChanged();
				showSearchResult();
                if (listData != null && listData.size() > 0)
                    MtaNewCfg.count(MultiSearchActivity.this, "v191_searchresult_pv", "v191_searchresult_yes");
                else
                    MtaNewCfg.count(MultiSearchActivity.this, "v191_searchresult_pv", "v191_searchresult_no");
			}
			
			public void onError(int errorCode) {
				GmqLoadingDialog.cancel();
				// On failure the previous panel and results are left as they were.
				Tip.show(MultiSearchActivity.this, R.string.network_status_text);
			}
		});
	}
	
	private void addSearchHistory(String key) {
		_searchModel.addSearchHistory(key);
		_historyAdapter.notifyDataSetChanged();
		showOrHideHistoryLayout();
	}
	
	private void showSearchResult() {
		// The tips panel is hidden in both cases. An empty result shows the no-result text instead
		// of the list.
		_tipsContainerLayout.setVisibility(View.GONE);
		if (_listData.size() > 0) {
			// Moves back to the top, so new results are not shown at the old scroll offset.
			_searchListView.smoothScrollToPosition(0);
			_searchListView.setVisibility(View.VISIBLE);
			_tipsTxt.setVisibility(View.GONE);
        } else{
			_searchListView.setVisibility(View.GONE);
			_tipsTxt.setVisibility(View.VISIBLE);
        }

	}
	
	private void showTipsLayout() {
		// The result list is about to be hidden, so any video playing in it is stopped.
		VideoPlayCenter.stop();
		_tipsTxt.setVisibility(View.GONE);
		_searchListView.setVisibility(View.GONE);
		_tipsContainerLayout.setVisibility(View.VISIBLE);
	}

	private void showOrHideHistoryLayout() {
		if (_historyList.size() > 0) {
			_historyLayout.setVisibility(View.VISIBLE);
		} else {
			_historyLayout.setVisibility(View.GONE);
		}
	}
	
	// search keyword
	
	private void initSearchKeywordView() {
		_tipsContainerLayout = (RelativeLayout) findViewById(R.id.multi_search_keyword);
		// Touching the tips area closes the keyboard. Returning false lets the touch carry on to
		// the children.
		_tipsContainerLayout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod();
				return false;
			}
		});
		_keywordLayout = (RelativeLayout) findViewById(R.id.multi_search_keyword_layout);
		final FlowLayout keywordFlowLayout = (FlowLayout) findViewById(R.id.multi_search_keyword_container);
		// Keywords load asynchronously. Both callbacks return early if the activity is finishing,
		// and an empty list leaves _keywordLayout untouched.
		_searchModel.getSearchKeywork(this, new SearchModel.KeyworkCallback() {
			
			public void onSucc(List<SearchKeywordEntity> keywordList) {
				if (isFinishing())
					return ;
				if (keywordList.size() > 0) {
					_keywordLayout.setVisibility(View.VISIBLE);
					renderKeywordFlowLayout(keywordFlowLayout, keywordList);
				}
			}
			
			public void onError(int errorCode) {
				if (isFinishing())
					return ;
				GmqTip.showWithRet(MultiSearchActivity.this, errorCode);
			}
		});
	}
	
	private void renderKeywordFlowLayout(FlowLayout keywordFlowLayout, List<SearchKeywordEntity> keywordList) {
		// A single color array is shared by every chip created in the loop.
		int[] colarSet = new int[] {Color.parseColor("#333333"), Color.parseColor("#333333"), 
				Color.parseColor("#ffffff"), Color.parseColor("#e9e9e9"), 
				60, 1, Color.parseColor("#e9e9e9")};
		// getDimension returns pixels as a float, which is truncated to an int here.
		int verticalPadding = (int) getResources().getDimension(R.dimen.keyword_padding_vertical);
		int horizontalPadding = (int) getResources().getDimension(R.dimen.keyword_padding_horizontal);
		for (int i = 0, count = keywordList.size(); i < count; i++) {
			ColorChangeButton button = new ColorChangeButton(this);
			button.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setGravity(Gravity.CENTER);
			button.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			button.setView(colarSet);
			button.setText(keywordList.get(i).getKeyword());
			// The id stored here is read back by _keywordClickListener for the click report.
			button.setTag(keywordList.get(i).getId());
			// The single-argument setTextSize takes scaled pixels.
			button.setTextSize(12);
			button.setOnClickListener(_keywordClickListener);
			keywordFlowLayout.addView(button);
		}
	}
	
	// search history
	
	private void initSearchHistoryView() {
		_historyLayout = (RelativeLayout) findViewById(R.id.multi_search_history_layout);
		ListView historyListView = (ListView) findViewById(R.id.multi_search_history_list);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against a position that no longer exists in the list, then searches the
				// entry again; search adds it to history once more through the model.
				if (position >= 0 && position < _historyList.size()) {
					String text = _historyList.get(position);
					_searchEdit.setText(text);
					_searchEdit.setSelection(text.length());
					search(text);
				}
			}
		});
		_historyAdapter = new SearchHistoryAdapter(this, _historyList);
		_historyAdapter.setOnHistoryDelListener(new SearchHistoryAdapter.OnHistoryDelListener() {
			
			public void onHistoryDelete(int position) {
				if (position >= 0 && position < _historyList.size()) {
					// Removes straight from the list the adapter reads, then refreshes the list
					// and hides the section once it is empty.
					_historyList.remove(position);
					_historyAdapter.notifyDataSetChanged();
					showOrHideHistoryLayout();
				}
			}
		});
		historyListView.setAdapter(_historyAdapter);
	}
	
	
	// search result
	
	private void initSearchListView() {
		_searchListView = (ListView) findViewById(R.id.multi_search_list);
		_listAdapter = new SearchListAdapter(MultiSearchActivity.this, _listData, _textRender, 1);
		_searchListView.setAdapter(_listAdapter);
		_searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are dispatched by entity type. Objects of any other type, and positions
				// past the data, are ignored.
				if (position < _listData.size()) {
					Object obj = _listData.get(position);
					if (obj instanceof UserEntity) {
						jumpUser((UserEntity)obj);
					} else if (obj instanceof SearchMoreEntity) {
						// Uses _searchString, the query of the results on screen, instead of the
						// current input text.
						jumpMore((SearchMoreEntity)obj,_searchString);
					} else if (obj instanceof TopicItemEntity) {
						jumpTopic((TopicItemEntity)obj);
					} else if (obj instanceof TextItemEntity) {
						jumpPost((TextItemEntity)obj);
					}
				}
			}
		});
		_searchListView.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				// Scrolling or tapping the results closes the keyboard. Returning false lets the
				// list handle the touch as usual.
				hideInputMethod();
				return false;
			}
		});
		// 正在播放的视频被回收时停止播放
		_searchListView.setRecyclerListener(new AbsListView.RecyclerListener() {
			
			// When a row is recycled, either kind of video view in it is checked against the
			// playing id. Playback stops if that row owns it, so the video does not go on inside a
			// reused row.
			public void onMovedToScrapHeap(View view) {
				VideoListItemView videoView = (VideoListItemView)view.findViewById(R.id.live_video_play_view_temp);

				if(videoView != null){
					if(VideoPlayCenter.isStartPlayVideo(videoView.getPlayId() )){
						VideoPlayCenter.stop();
					}
				}

				LivePlaybackListItemView demandPlaybackListItemView = (LivePlaybackListItemView)view.findViewById(R.id.list_item_demand_playback_view);
				
				if(demandPlaybackListItemView != null){
					if(VideoPlayCenter.isStartPlayVideo(demandPlaybackListItemView.getPlayId() )){
						VideoPlayCenter.stop();
					}
				}
			}
		});
	}
	
	private void jumpUser(UserEntity user) {
		ZoneActivity.startActivityToZoneMain(this, user.getId(), 0, user.getStatus());
	}

	private void jumpPost(TextItemEntity post) {
		Intent it = new Intent(this, GmsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("postEntity", post);
		it.putExtras(bundle);
		// Both detail screens are opened with request code 11.
		startActivityForResult(it, 11);
	}

	private void jumpTopic(TopicItemEntity topic) {
		Intent it = new Intent(this, TopicDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("topicEntity", topic);
		it.putExtras(bundle);
		startActivityForResult(it, 11);
	}
	
	private void jumpMore(SearchMoreEntity more, String searchString) {
		Serializable stragegy = null;
		String title = "";
		// Types 0, 1 and 2 pick the friend, post and topic result strategies, each titled for its
		// kind. Any other type leaves the strategy null, and SearchResultActivity is still started
		// with that null extra.
		switch (more.getType()) {
		case 0:
			title = "密友搜索结果";
			stragegy = new UserResultStragegy(searchString, title);
			MtaNewCfg.count(this, "v240_search_morefriend");
			break;
		case 1:
			title = "帖子搜索结果";
			stragegy = new PostResultStragegy(searchString, title);
			MtaNewCfg.count(this, "v240_search_morepost");
			break;
		case 2:
			title = "圈子搜索结果";
			stragegy = new TopicResultStragegy(searchString, title);
			MtaNewCfg.count(this, "v240_search_moretopic");
			
			break;
		default:
			break;
		}
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("stragegy", stragegy);
		startActivity(intent);
	}
}

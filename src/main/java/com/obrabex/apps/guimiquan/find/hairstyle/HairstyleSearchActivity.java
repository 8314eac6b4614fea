/*
 * Runs a hairstyle search screen where a query can come from typed text, a preset keyword chip or
 * a tapped history entry, and each of them ends in search(). search() records the term in history,
 * resets the paging cursor _track and asks HairstyleModel for the first page, whose results
 * replace _dataList. Scrolling to the bottom then uses the shared callback with _searchStr and
 * _track to append later pages, and an empty _track stops paging. The screen switches between
 * three states: the tips area (keyword chips plus history), the result grid, and an empty-result
 * tip.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.search.SearchHistoryAdapter;
import com.obrabex.apps.guimiquan.view.ColorChangeButton;
import com.obrabex.apps.guimiquan.view.FlowLayout;
import com.obrabex.apps.guimiquan.view.GridViewWithHeaderAndFooter;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class HairstyleSearchActivity extends BaseActivity {

    private TextView _searchNullTipTxt;

    private EditText _searchEdit;

    private RelativeLayout _tipsContainerLayout;

    private FlowLayout _keywordLayout;

    /**
     * Backing list handed to _searchAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<HairstyleItemEntity> _dataList;

    private ScrollGridView _searchGridView;

    /**
     * Paging cursor returned with each result page; an empty string means no next page can be
     * requested.
     */
    private String _track = "";

    private HairstyleModel _model;

    private HairstyleListViewAdapter _searchAdapter;

    /**
     * Same list instance given to SearchHistoryAdapter and to the model's addSearchHistory, so
     * every change to it reaches the adapter after a notify.
     */
    private List<String> _historyList;

    private RelativeLayout _historyContainerLayout;

    private ListView _historyListView;

    private SearchHistoryAdapter _historyAdapter;

    /**
     * Query of the current search, kept so bottom-scroll page requests repeat the same term.
     */
    private String _searchStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hairstyle_search);

        // initData must come first because initView hands _historyList and _dataList to the
        // adapters; with the order swapped both adapters would get null.
        initData();
        initView();
        // Both calls touch views that initView looks up, so they must follow it.
        showTipsLayout();
        showOrHideHistoryLayout();
    }

    @Override
    protected void onPause() {
        super.onPause();

        hideInputMethod();
    }

    private void initData() {
        _model = new HairstyleModel(this);
        _historyList = _model.getHistoryList();
        _dataList = new ArrayList<HairstyleItemEntity>();
    }

    private void initView() {
        initTitle();
        initSearchInputView();
        initSearchKeywordView();
        initSearchHistoryView();
        initSearchGridView();
    }

    /**
     * Called after every history add or delete so the panel is hidden once the last entry is gone.
     */
    private void showOrHideHistoryLayout() {
        if (_historyList.size() > 0) {
            _historyContainerLayout.setVisibility(View.VISIBLE);
        } else {
            _historyContainerLayout.setVisibility(View.GONE);
        }
    }

    private void initTitle() {
        View view = findViewById(R.id.hairstyle_search_title_back_img);
        view.setOnClickListener(_clickListener);
    }

    private void initSearchInputView() {
        _searchEdit = (EditText) findViewById(R.id.hairstyle_search_title_edit);

        View searchImg = findViewById(R.id.hairstyle_search_title_search_img);
        searchImg.setOnClickListener(_clickListener);

        final ImageButton clearImg = (ImageButton) findViewById(R.id.hairstyle_search_title_clear_img);
        clearImg.setOnClickListener(_clickListener);

        _searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field, whether by the clear button or by deleting text, drops back
                // to the tips view and hides any results.
                if (s.length() > 0) {
                    clearImg.setVisibility(View.VISIBLE);
                } else {
                    clearImg.setVisibility(View.GONE);
                    // search is empty, show search tips
                    showTipsLayout();
                }
            }
        });

        _searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Only the search action starts a search and returns false; every other editor
                // action returns true, marking it as handled.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    clickSearch();
                } else {
                    return true;
                }
                return false;
            }
        });
    }

    private void initSearchKeywordView() {
        _tipsContainerLayout = (RelativeLayout) findViewById(R.id.hairstyle_keyword_layout);
        _keywordLayout = (FlowLayout) findViewById(R.id.hairstyle_search_keyword);

        renderKeywordFlowLayout(_keywordLayout);

        // Returning false leaves the touch unconsumed, so the keyboard hides without blocking taps
        // on the keyword chips.
        _tipsContainerLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod();
                return false;
            }
        });
    }

    private void initSearchHistoryView() {
        _historyContainerLayout = (RelativeLayout) findViewById(R.id.hairstyle_search_history_layout);
        _historyListView = (ListView) findViewById(R.id.hairstyle_history_listview);

        _historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickSearchHistory(position);
            }
        });
        _historyAdapter = new SearchHistoryAdapter(this, _historyList);

        _historyAdapter.setOnHistoryDelListener(new SearchHistoryAdapter.OnHistoryDelListener() {
            @Override
            public void onHistoryDelete(int position) {
                deleteSearchHistory(position);
            }
        });

        _historyListView.setAdapter(_historyAdapter);
    }

    private void clickSearchHistory(int position) {
        // Rejects positions outside the current list, e.g. a click arriving after entries were
        // removed.
        if (position < 0 || position >= _historyList.size()) {
            return;
        }

        hideInputMethod();

        String searchStr = _historyList.get(position);
        // Puts the term in the field with the cursor at its end before searching, so the box
        // matches the results shown.
        _searchEdit.setText(searchStr);
        _searchEdit.setSelection(searchStr.length());
        search(searchStr);
    }

    private void deleteSearchHistory(int position) {
        if (position < 0 || position >= _historyList.size()) {
            return;
        }

        // Removes from the shared list; the adapter only redraws after the notify below.
        _historyList.remove(position);
        _historyAdapter.notifyDataSetChanged();

        showOrHideHistoryLayout();
    }

    private void addSearchHistory(String searchStr) {
        // The model works on the shared _historyList, so the adapter is notified afterwards to
        // pick up whatever it changed.
        _model.addSearchHistory(_historyList, searchStr);

        _historyAdapter.notifyDataSetChanged();

        showOrHideHistoryLayout();
    }

    private void initSearchGridView() {
        _searchNullTipTxt = (TextView) findViewById(R.id.hairstyle_search_list_null_tip);
        _searchGridView = (ScrollGridView) findViewById(R.id.hairstyle_search_grid);
        _searchGridView.disableHead(false);
        // Only bottom scrolling does anything; the top action is left empty.
        _searchGridView.setOnRefreshListener(new ScrollBase.OnRefreshListener(){

            @Override
            public void onTopAction() {

            }

            @Override
            public void onBottomAction() {

                // _track is empty before the first response arrives and after a result page that
                // returned no cursor, so no further page is requested.
                if (TextUtils.isEmpty(_track)) {
                    return;
                }

                _searchGridView.onBottomAction();
                // Uses the shared callback, which appends, unlike the first-page callback in
                // search() that replaces.
                _model.getSearchResult(_searchStr, _track, callback);
            }
        });

        _searchGridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod();
                return false;
            }
        });

        // Adapter and grid share _dataList, so both search callbacks refresh the grid just by
        // changing that list and notifying.
        _searchAdapter = new HairstyleListViewAdapter(this, _dataList);
        _searchGridView.getRefreshableView().setAdapter(_searchAdapter);
    }

    private void showSearchResult() {
        _tipsContainerLayout.setVisibility(View.GONE);

        // Picks the grid when any results exist, otherwise the empty-result tip.
        if (_dataList.size() > 0) {
            _searchGridView.setVisibility(View.VISIBLE);
            _searchNullTipTxt.setVisibility(View.GONE);
        } else {
            _searchGridView.setVisibility(View.GONE);
            _searchNullTipTxt.setVisibility(View.VISIBLE);
        }
    }

    private void showTipsLayout() {
        _searchNullTipTxt.setVisibility(View.GONE);
        _searchGridView.setVisibility(View.GONE);
        _tipsContainerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one ColorChangeButton to the flow layout for each string in the hint-title array, all
     * styled by the same seven-entry values array in the fixed index order set below, and each
     * wired to _keywordClickListener.
     */
    private void renderKeywordFlowLayout(FlowLayout flowLayout) {
        int normalColor = Color.parseColor("#333333");
        int selectedTextColor = Color.parseColor("#333333");
        int selectedColor = Color.parseColor("#ffffff");
        int radius = 60;
        int strokeWidth = 1;
        int normalStrokeColor = Color.parseColor("#e9e9e9");
        int selectStrokeColor = Color.parseColor("#e9e9e9");

        int[] values = new int[7];
        values[0] = normalColor;
        values[1] = selectedTextColor;
        values[2] = selectedColor;
        values[3] = normalStrokeColor;
        values[4] = radius;
        values[5] = strokeWidth;
        values[6] = selectStrokeColor;

        // Dimension values are floats in pixels and are truncated to int for setPadding.
        int refColorHorizontalPadding = (int) getResources().getDimension(R.dimen.ref_color_horizontal_padding);
        int refColorVerticalPadding = (int) getResources().getDimension(R.dimen.ref_color_vertical_padding);

        String[] titleIds = getResources().getStringArray(R.array.hairstyle_search_hint_titles);

        ColorChangeButton button = null;
        for (String id : titleIds) {
            button = new ColorChangeButton(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER);
            button.setPadding(refColorHorizontalPadding, refColorVerticalPadding, refColorHorizontalPadding, refColorVerticalPadding);
            button.setView(values);
            button.setText(id);
            button.setTextSize(12);
            button.setOnClickListener(_keywordClickListener);

            flowLayout.addView(button);
        }
    }

    private View.OnClickListener _keywordClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            hideInputMethod();

            // Every view using this listener is a ColorChangeButton created above, so the cast to
            // TextView and its text give the keyword to search.
            TextView txt = (TextView) v;
            String text = txt.getText().toString();
            _searchEdit.setText(text);
            _searchEdit.setSelection(text.length());

            search(text);
        }
    };

    private void search(String searchStr) {
        // The loading dialog is cancelled in both the success and error branches below.
        GmqLoadingDialog.create(this,"正在搜索...");

        _searchStr = searchStr;
        // History is recorded before the request is sent, so the term stays in history even if the
        // search fails.
        addSearchHistory(searchStr);

        // Resetting the cursor starts from the first page and also blocks bottom-scroll paging
        // until the response supplies a new cursor.
        _track = "";
        _searchGridView.onBottomAction();
        _model.getSearchResult(searchStr, _track, new HairstyleModel.Callback() {
            @Override
            public void onSuccess(List<HairstyleItemEntity> searchResultList, boolean isHasMore, String track) {
                GmqLoadingDialog.cancel();
                // Clears the previous query's results so a new search replaces them rather than
                // appending.
                _dataList.clear();
                _dataList.addAll(searchResultList);
                _searchAdapter.notifyDataSetChanged();

                _track = track;

                showSearchResult();

                // The grid takes 1 when more pages exist and 0 when they do not.
                _searchGridView.onBottomActionSuccess(isHasMore ? 1 : 0);

                // Posted so it runs after the grid has laid out the new data, returning to the
                // first item and then attaching the last-item listener.
                _searchGridView.post(new Runnable(){

                    @Override
                    public void run() {
                        //gridView需要
                        _searchGridView.getRefreshableView().requestFocus();
                        _searchGridView.getRefreshableView().setSelection(0);

                        _searchGridView.setLastItemVisibleListener();
                    }
                });
            }

            @Override
            public void onError() {
                GmqLoadingDialog.cancel();
                GmsDataMaker.showConnectedErrorTip(HairstyleSearchActivity.this);

                _searchGridView.onBottomActionFailed();
            }
        });
    }

    private void hideInputMethod(){
        // Creates a new helper on each call; nothing is cached between calls.
        SoftInputBusiness softInputBusiness = new SoftInputBusiness(this);
        softInputBusiness.hideSoftInput(_searchEdit);
    }

    private void showInputMethod(){
        SoftInputBusiness softInputBusiness = new SoftInputBusiness(this);
        softInputBusiness.showEditSoftInput(_searchEdit);
    }

    private void clickSearch() {
        // Only an empty field is rejected; whitespace such as "  " has length 2 and is searched.
        if (_searchEdit.getText().toString().length() <= 0) {
            Tip.show(this, "请输入搜索词");
            return;
        }

        hideInputMethod();

        search(_searchEdit.getText().toString());
    }

    /**
     * Dispatches by view id. Clearing the text fires the text watcher, which hides the clear
     * button and shows the tips view.
     */
    private View.OnClickListener _clickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hairstyle_search_title_back_img:
                    finish();
                    break;
                case R.id.hairstyle_search_title_search_img:
                    clickSearch();
                    break;
                case R.id.hairstyle_search_title_clear_img:
                    showInputMethod();
                    _searchEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Used for later pages only: it appends to _dataList and advances _track, and it cancels no
     * loading dialog because paging never opens one.
     */
    private HairstyleModel.Callback callback = new HairstyleModel.Callback() {
        @Override
        public void onSuccess(List<HairstyleItemEntity> searchResultList,
                boolean isHasMore, String track) {
            _track = track;

            _dataList.addAll(searchResultList);
            _searchAdapter.notifyDataSetChanged();

            _searchGridView.onBottomActionSuccess(isHasMore ? 1 : 0);
        }

        @Override
        public void onError() {
            GmsDataMaker.showConnectedErrorTip(HairstyleSearchActivity.this);
            _searchGridView.onBottomActionFailed();
        }
    };
}

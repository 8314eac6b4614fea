/*
 * Lets the user search pregnancy wiki articles and page through the results. A query goes to
 * PregnancyWikiModel, and the results fill dataList, the same list the adapter draws from.
 * Scrolling to the bottom fetches the next page using the _track cursor that the previous response
 * returned. search() starts a new query: it clears the cursor, replaces the list contents and
 * switches between the list and an empty-result tip. The callback field handles later pages by
 * appending to the list. Tapping a row opens the detail screen for that entry's id.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.SoftInputBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.libs.common.ui.Tip;

import java.util.ArrayList;
import java.util.List;

public class PregnancyWikiSearchActivity extends BaseActivity {

    private ScrollListView searchListView;
    private TextView searchNullTipsTxt;
    private EditText searchEdit;
    private Button searchBtn;

    private PregnancyWikiModel model;
    private PregnancyWikiArticleListAdapter adapter;
    /**
     * This same instance is handed to the adapter, so it must be changed in place with clear and
     * addAll, never reassigned.
     */
    private List<PregnancyCourseEntity> dataList;

    /**
     * Paging cursor from the last response. Empty means there is no next page to ask for, and this
     * also holds before the first search.
     */
    private String _track = "";
    /**
     * The last submitted query, kept so that bottom paging repeats it with the new cursor.
     */
    private String searchStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pregnancy_wiki_search);

        // initData must run before initView, because initSearchListView passes dataList to the
        // adapter and would otherwise pass null.
        initData();
        initView();
    }

    private void initData() {
        model = new PregnancyWikiModel(this);
        dataList = new ArrayList<PregnancyCourseEntity>();
    }
    
    private void initView() {
        initTitleView();
        initSearchInputView();
        initSearchListView();
    }

    private void initTitleView() {
        findViewById(R.id.back_txt).setOnClickListener(clickListener);
        TextView titleTxt = (TextView)findViewById(R.id.title1_txt);
        titleTxt.setText("文章搜索");
        titleTxt.setOnClickListener(clickListener);
    }

    private void initSearchInputView() {
        searchEdit = (EditText)findViewById(R.id.search_input_edit);
        searchBtn = (Button)findViewById(R.id.search_btn);
        
        final ImageButton clearImg = (ImageButton)findViewById(R.id.search_clear_img);
        searchBtn.setOnClickListener(clickListener);
        clearImg.setOnClickListener(clickListener);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                if (s.length() > 0) {
                    clearImg.setVisibility(View.VISIBLE);
                } else {
                    clearImg.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initSearchListView() {
        searchListView = (ScrollListView)findViewById(R.id.pregnancy_wiki_search_list);
        searchNullTipsTxt = (TextView)findViewById(R.id.pregnancy_wiki_search_nulltips_text);

        searchListView.disableHead(false);
        // Hidden until a search result arrives; showSearchResult then decides between the list and
        // the empty tip.
        searchListView.setVisibility(View.GONE);

        searchListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list dismisses the keyboard. Returning false leaves the event
                // to the list, so scrolling and row clicks still work.
                hideInputMethod();
                return false;
            }
        });

        searchListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {

            }

            @Override
            public void onBottomAction() {
                // Paging runs only when the previous response gave a non-empty cursor. Scrolling
                // down before any search, or after a response that returned an empty cursor, is
                // ignored.
                if (TextUtils.isEmpty(_track)) {
                    return;
                }
                searchListView.onBottomAction();
                // Uses the shared callback field, which appends the new page instead of replacing
                // the list.
                model.getSearchResult(searchStr, _track, callback);
            }
        });

        searchListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at positions outside dataList are ignored, so only real entries open a
                // detail page.
                if(position >= 0 && position < dataList.size()) {
                    PregnancyCourseEntity entity = dataList.get(position);
                    PregnancyWikiArticleDetailActivity.start(PregnancyWikiSearchActivity.this, entity.getId());
                }
            }
        });

        adapter = new PregnancyWikiArticleListAdapter(this, dataList);
        searchListView.getRefreshableView().setAdapter(adapter);
    }

    private void search(String searchStr) {
        // The dialog is cancelled in both onSuccess and onError below.
        GmqLoadingDialog.create(this, "正在搜索...");
        this.searchStr = searchStr;
        // The cursor is reset so that a new query starts from its first page and does not continue
        // the previous query's paging.
        _track = "";
        // Puts the list in its bottom-loading state. onBottomActionSuccess or onBottomActionFailed
        // in the callback ends that state.
        searchListView.onBottomAction();
        model.getSearchResult(searchStr, _track, new PregnancyWikiModel.GetArticleListCallback() {
            
            @Override
            public void onSuccess(List<PregnancyCourseEntity> dataList, boolean hasMore, String _track) {
                GmqLoadingDialog.cancel();
                // The parameters shadow the fields of the same names, so the qualified this is
                // needed. An unqualified dataList.clear() would empty the response list instead of
                // the shown one.
                PregnancyWikiSearchActivity.this._track = _track;
                // Clearing and then refilling keeps the adapter's list instance and replaces the
                // previous query's rows.
                PregnancyWikiSearchActivity.this.dataList.clear();
                PregnancyWikiSearchActivity.this.dataList.addAll(dataList);
                adapter.notifyDataSetChanged();
                showSearchResult();
                // hasMore is passed on as 1 or 0.
                searchListView.onBottomActionSuccess(hasMore ? 1 : 0);
                searchListView.getRefreshableView().requestFocus();
                // Moves a fresh result set back to its first row.
                searchListView.getRefreshableView().setSelection(0);
                searchListView.setLastItemVisibleListener();
            }
            
            @Override
            public void onError() {
                GmqLoadingDialog.cancel();
                GmsDataMaker.showConnectedErrorTip(PregnancyWikiSearchActivity.this);
                // dataList is left untouched, so the results of the previous search stay on
                // screen.
                searchListView.onBottomActionFailed();
            }
        });
    }

    private void showSearchResult() {
        if (dataList.size() > 0) {
            searchListView.setVisibility(View.VISIBLE);
            searchNullTipsTxt.setVisibility(View.GONE);
        } else {
            searchListView.setVisibility(View.GONE);
            searchNullTipsTxt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for bottom paging. It appends the new page and stores the new cursor. It shows no
     * dialog and does not re-check the empty state, because the list is already visible.
     */
    PregnancyWikiModel.GetArticleListCallback callback = new PregnancyWikiModel.GetArticleListCallback() {
        
        @Override
        public void onSuccess(List<PregnancyCourseEntity> dataList, boolean hasMore, String _track) {
            // An empty cursor here stops further paging through the check in onBottomAction.
            PregnancyWikiSearchActivity.this._track = _track;
            PregnancyWikiSearchActivity.this.dataList.addAll(dataList);
            adapter.notifyDataSetChanged();
            searchListView.onBottomActionSuccess(hasMore ? 1 : 0);
        }
        
        @Override
        public void onError() {
            GmsDataMaker.showConnectedErrorTip(PregnancyWikiSearchActivity.this);
            searchListView.onBottomActionFailed();
        }
    };
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.back_txt:
                    finish();
                    break;
                case R.id.search_btn:{
                    // The check is on the untrimmed text, so a query of only spaces passes and is
                    // sent.
                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        Tip.show(PregnancyWikiSearchActivity.this, "请输入搜索词");
                    } else {
                        hideInputMethod();
                        search(searchEdit.getText().toString());
                    }
                    break;
                }
                case R.id.search_clear_img:
                    // Clearing the text fires the watcher, which hides the clear button.
                    searchEdit.setText("");
                    break;
                case R.id.title1_txt:
                    // Tapping the title only dismisses the keyboard.
                    hideInputMethod();
                    break;
            }
        }
    };

    private void hideInputMethod() {
        SoftInputBusiness business = new SoftInputBusiness(this);
        business.hideSoftInput(searchEdit);
    }

}

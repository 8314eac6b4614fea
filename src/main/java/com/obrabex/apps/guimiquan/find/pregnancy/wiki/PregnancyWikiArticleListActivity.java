/*
 * Shows a paged list of pregnancy wiki articles for the one category id passed in the launching
 * intent, and opens an article's detail screen when a row is tapped. onCreate reads the id, builds
 * the views, shows the loading tip and requests the first page. PregnancyWikiModel returns each
 * page through a callback, along with a track cursor and a has-more flag. dataList is the single
 * list shared with the adapter, so every load changes it in place and then notifies the adapter.
 * Pull-to-refresh replaces the list, pulling at the bottom appends the next page, and a tips view
 * covers the loading, empty and error states.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.wiki;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.find.pregnancy.course.PregnancyCourseEntity;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class PregnancyWikiArticleListActivity extends BaseActivity {
    /**
     * Paging cursor from the last successful response; dataGetMore sends it back so the server
     * continues after the rows already shown. It stays unset until the first page arrives.
     */
    private String _track;
    private String categoryId;

    private PregnancyWikiModel model;
    private PregnancyWikiArticleListAdapter adapter;
    private List<PregnancyCourseEntity> dataList;

    private ScrollListView scrollListView;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    /**
     * Launches this screen; the category id travels under the "category_id" extra, which initData
     * reads back.
     */
    public static void start(Activity activity, String categoryId){
        Intent intent = new Intent(activity, PregnancyWikiArticleListActivity.class);
        intent.putExtra("category_id", categoryId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnancy_wiki_article_list);

        // initData must run first, because initView uses categoryId for the title and hands
        // dataList to the adapter, and the adapter keeps that same list instance.
        initData();
        initView();

        // The list stays hidden behind the loading tip until the first response picks the list,
        // empty or error state.
        showLoading();
        dataRefresh();
    }

    private void initData() {
        categoryId = getIntent().getStringExtra("category_id");
        model = new PregnancyWikiModel(this);
        dataList = new ArrayList<PregnancyCourseEntity>();
    }

    private void initView() {
        findViewById(R.id.pregnancy_wiki_article_list_activity_back_btn)
                .setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.pregnancy_wiki_article_list_activity_title))
                .setText(getTitleByCategoryId(categoryId));
        initScrollListView();
        initPageDataTips();
    }

    private void initScrollListView(){
        scrollListView = (ScrollListView) findViewById(R.id.pregnancy_wiki_article_list_activity_scroll_list);
        adapter = new PregnancyWikiArticleListAdapter(this, dataList);
        scrollListView.getRefreshableView().setAdapter(adapter);
        scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Bounds check: with an empty list, or any index at or past dataList.size(), the
                // tap opens nothing.
                if(position >= 0 && position < dataList.size()){
                    final PregnancyCourseEntity entity = dataList.get(position);
                    PregnancyWikiArticleDetailActivity.start(PregnancyWikiArticleListActivity.this, entity.getId());
                }
            }
        });
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                dataRefresh();
            }

            @Override
            public void onBottomAction() {
                dataGetMore();
            }
        });
    }

    private void initPageDataTips(){
        View hintView = findViewById(R.id.pregnancy_wiki_article_list_activity_hint_layout);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(hintView);
        }catch(Exception e){
            e.printStackTrace();
        }

        // This text is shown when a refresh succeeds with zero articles; the error state's action
        // retries the first page through dataRefresh.
        pageDataTipsViewBusiness.setNullTips("现在还木有内容哦~");
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                dataRefresh();
            }
        });
    }

    /**
     * Loads the first page, where the empty track asks for the start of the category. On success
     * the shared list is cleared and refilled rather than reassigned, so the adapter keeps seeing
     * the same object.
     */
    private void dataRefresh() {
        scrollListView.onTopAction();
        model.getArticleListData(categoryId, "", new PregnancyWikiModel.GetArticleListCallback() {
            @Override
            public void onSuccess(List<PregnancyCourseEntity> dataList, boolean hasMore, String track) {
                _track = track;
                PregnancyWikiArticleListActivity.this.dataList.clear();
                PregnancyWikiArticleListActivity.this.dataList.addAll(dataList);
                adapter.notifyDataSetChanged();

                // ScrollListView is given 1 when the server reports more pages and 0 otherwise;
                // for example, hasMore false gives 0.
                scrollListView.onTopActionSuccess(hasMore ? 1 : 0);

                if(isDataNull()) {
                    showNull();
                } else {
                    showListView();
                }
            }

            @Override
            public void onError() {
                GmsDataMaker.showConnectedErrorTip(PregnancyWikiArticleListActivity.this);
                scrollListView.onTopActionFailed();

                // On a failed refresh, rows already on screen stay visible; the error page appears
                // only when there is nothing to show.
                if(isDataNull()) {
                    showError();
                }
            }
        });
    }

    /**
     * Appends the next page using the stored _track cursor. Unlike dataRefresh, it never switches
     * the page state, so a failure only shows the connection error tip and resets the bottom
     * action.
     */
    private void dataGetMore() {
        scrollListView.onBottomAction();
        model.getArticleListData(categoryId, _track, new PregnancyWikiModel.GetArticleListCallback() {
            @Override
            public void onSuccess(List<PregnancyCourseEntity> dataList, boolean hasMore, String track) {
                _track = track;

                PregnancyWikiArticleListActivity.this.dataList.addAll(dataList);
                adapter.notifyDataSetChanged();

                scrollListView.onBottomActionSuccess(hasMore ? 1 : 0);
            }

            @Override
            public void onError() {
                GmsDataMaker.showConnectedErrorTip(PregnancyWikiArticleListActivity.this);
                scrollListView.onBottomActionFailed();
            }
        });
    }

    private boolean isDataNull(){
        return dataList.size() == 0;
    }

    private void showListView(){
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.hide();
        }

        scrollListView.setVisibility(View.VISIBLE);
    }

    private void showLoading(){
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showLoading();
        }

        scrollListView.setVisibility(View.GONE);
    }

    private void showError(){
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showError();
        }

        scrollListView.setVisibility(View.GONE);
    }

    private void showNull(){
        if(pageDataTipsViewBusiness != null){
            pageDataTipsViewBusiness.showNull();
        }

        scrollListView.setVisibility(View.GONE);
    }

    /**
     * Maps the known category ids to fixed titles. Any other id, including null, yields an empty
     * title, because equals(null) on a string literal is false.
     */
    private String getTitleByCategoryId(String categoryId){
        if("1001".equals(categoryId)){
            return "孕妈食谱";
        } else if("1002".equals(categoryId)){
            return "孕期产检";
        } else if("1003".equals(categoryId)){
            return "胎儿发育";
        } else if("1004".equals(categoryId)){
            return "胎教指南";
        } else if("1005".equals(categoryId)){
            return "孕期疾病";
        } else if("1006".equals(categoryId)){
            return "孕期症状";
        } else if("1007".equals(categoryId)){
            return "办证手续";
        } else if("1008".equals(categoryId)){
            return "孕期保健";
        } else if("1009".equals(categoryId)){
            return "临床须知";
        }
        return "";
    }

    /**
     * Handles only the back button; clicks on any other view id have no effect.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.pregnancy_wiki_article_list_activity_back_btn){
                finish();
            }
        }
    };
}

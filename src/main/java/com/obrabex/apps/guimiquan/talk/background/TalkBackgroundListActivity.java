/*
 * Screen that lists chat backgrounds in a grid. onCreate builds the list and model, then the
 * views, then requests data. On success the entries already stored on disk are marked, a built-in
 * default entry is put first and the grid is shown. On failure a connection tip and an error view
 * appear, and the error view's action repeats the request. The adapter shares the same list
 * instance, so appending to dataList and notifying refreshes the grid.
 */
package com.obrabex.apps.guimiquan.talk.background;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天背景列表
 */
public class TalkBackgroundListActivity extends BaseActivity {
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private GridView gridView;
    private TalkBackgroundListAdapter adapter;
    private TalkBackgroundModel model;
    private List<TalkBackgroundListItemEntity> dataList;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TalkBackgroundListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_background_list_activity);

        // initData must run before initView because the adapter is built around dataList.
        initData();
        initView();
        // getData calls showLoading, which touches gridView, so the views must exist first.
        getData();
    }

    private void initData() {
        dataList = new ArrayList<TalkBackgroundListItemEntity>();
        model = new TalkBackgroundModel(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_bar_title)).setText("聊天背景");
        findViewById(R.id.top_bar_back_layout).setOnClickListener(new ClickListener());

        initGridView();
        initPageDataTips();
    }

    private void initGridView() {
        gridView = (GridView) findViewById(R.id.talk_background_gv);
        adapter = new TalkBackgroundListAdapter(this, dataList);
        gridView.setAdapter(adapter);
    }

    private void initPageDataTips() {
        View pageDataTips = findViewById(R.id.page_data_tips);
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTips);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                getData();
            }
        });
    }

    private void getData() {
        showLoading();
        model.getData(new TalkBackgroundModel.Callback() {
            @Override
            public void onSuccess(List<TalkBackgroundListItemEntity> list) {
                // Download flags are set before the items enter the adapter list, so the first
                // render already shows them.
                setDownloadStatus(list);
                // The default entry goes in front, at position 0.
                dataList.add(getDefaultItemEntity());
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                showDataView();
            }

            @Override
            public void onError() {
                GmsDataMaker.showConnectedErrorTip(TalkBackgroundListActivity.this);
                showError();
            }
        });
    }

    /**
     * 设置下载状态
     */
    private void setDownloadStatus(List<TalkBackgroundListItemEntity> list) {
        // An entry counts as downloaded when a stored file has exactly its id as name; id 12
        // matches a file named 12 and nothing else.
        List<String> filesName = TalkBackgroundBitmapStorage.getFilesName(this);
        for (TalkBackgroundListItemEntity itemEntity : list) {
            for (String s : filesName) {
                if (s != null && s.equals(itemEntity.getId())) {
                    itemEntity.setDownloaded(true);
                }
            }
        }
    }

    private TalkBackgroundListItemEntity getDefaultItemEntity() {
        // The empty id marks the built-in default entry. The item view draws it from a bundled
        // drawable, and because it is flagged downloaded here a tap selects it at once.
        TalkBackgroundListItemEntity itemEntity = new TalkBackgroundListItemEntity("", "", "");
        itemEntity.setDownloaded(true);
        return itemEntity;
    }

    private void showLoading() {
        // The tips view is null if its construction threw; the grid is hidden either way.
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
        gridView.setVisibility(View.GONE);
    }

    private void showError() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
        gridView.setVisibility(View.GONE);
    }

    private void showDataView() {
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
        gridView.setVisibility(View.VISIBLE);
    }

    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_bar_back_layout:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}

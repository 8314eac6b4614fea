/*
 * Shows a screen of hot topics, each as a pinned section header followed by that topic's latest
 * posts, loaded page by page through PostRankingModel. onCreate builds the list and model, then
 * the views, then calls getData. Pulling down calls getData, which clears and refills the list.
 * Reaching the bottom calls getMore, which appends the next page using the track the model kept
 * from the previous response. The same dataList instance is shared with PostRankingAdapter, so
 * every change to it is followed by notifyDataSetChanged. Tapping a post opens its detail screen
 * for a result, and onActivityResult replaces or removes that post in place.
 */
package com.obrabex.apps.guimiquan.find.postranking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.find.postranking.pinnedheaderlistview.PinnedHeaderListView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollPinnedHeaderListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.ui.Tip;

import java.util.List;

/**
 * 热帖排行
 *
 */
public class PostRankingActivity extends BaseActivity {
    /**
     * Passed to GmsDetailActivity.start so that returnMainEntity reacts only to results coming
     * back from the post detail screen.
     */
    private static final int REQUEST_CODE_POST_DETAIL = 1;

    private PostRankingModel model;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    /**
     * One entry per section; the entry's post list gives that section's rows. The same instance is
     * handed to the adapter, so the code below mutates it with clear and addAll and never replaces
     * it.
     */
    private SolifyArrayList<PostRankingEntity> dataList;
    private PostRankingAdapter adapter;

    private ScrollPinnedHeaderListView listView;

    /**
     * Only the header back button is handled; any other clicked view does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.header_back_btn) {
                finish();
                return;
            }
        }
    };

    /**
     * 热帖排行
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PostRankingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView because initListView hands dataList to the adapter.
        // initView must run before getData because getData uses listView and
        // pageDataTipsViewBusiness.
        this.setContentView(R.layout.activity_post_ranking_main);
        initData();
        initView();
        getData();
    }

    private void initData() {
        dataList = new SolifyArrayList<PostRankingEntity>(this, "post_ranking_list", 100);
        model = new PostRankingModel(this);
    }

    private void initView() {
        initTitleView();
        initListView();
        initPageDataTips();
    }

    private void initTitleView() {
        ((TextView)findViewById(R.id.header_title_txt)).setText("热帖排行");
        findViewById(R.id.header_back_btn).setOnClickListener(clickListener);
    }

    private void initListView() {
        listView = (ScrollPinnedHeaderListView)findViewById(R.id.listview);
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                getData();
            }

            @Override
            public void onBottomAction() {
                getMore();
            }
        });

        listView.getRefreshableView().setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                // section indexes dataList and position indexes that topic's post list. The
                // request code routes the detail screen's result back to returnMainEntity.
                PostItemBaseEntity postItemBaseEntity = dataList.get(section).getPostList().get(position);
                GmsDetailActivity.start(PostRankingActivity.this, postItemBaseEntity, 0, REQUEST_CODE_POST_DETAIL);
            }

            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
                // Tapping a topic header scrolled inside the list opens that topic, using its id.
                goTopicDetail(dataList.get(section).getTopicItemEntity().getId());
            }
        });

        // The header pinned at the top is not a list row, so the topic is found from the list's
        // current section rather than from a click position.
        listView.getRefreshableView().setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int section = listView.getRefreshableView().getCurrentSection();
                goTopicDetail(dataList.get(section).getTopicItemEntity().getId());
            }
        });

        adapter = new PostRankingAdapter(this, dataList);
        listView.getRefreshableView().setAdapter(adapter);
    }

    private void initPageDataTips() {
        View tipsView = findViewById(R.id.page_data_tips);
        // If building the tips helper throws, the exception is only printed and
        // pageDataTipsViewBusiness stays null.
        try{
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
            pageDataTipsViewBusiness.setNullTips("暂无热帖，刷新试试~");
            pageDataTipsViewBusiness.setNullActionTips("点击重试");
            pageDataTipsViewBusiness.setErrorTips(getString(R.string.network_error_tip));

            // Both the empty-state retry and the error retry reload the first page through
            // getData.
            pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    getData();
                }
            });
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
                @Override
                public void onAction() {
                    getData();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getData() {
        // The loading view appears only when nothing is shown yet, so a refresh over existing
        // items keeps the list visible.
        showLoadingIfNeed();
        listView.onTopAction();
        // true makes the model send an empty track, so the first page is requested again.
        model.getData(true, new PostRankingModel.Callback() {
            @Override
            public void onSuccess(List<PostRankingEntity> dataList, boolean hasMore) {
                // A refresh replaces the content. clear followed by addAll keeps the instance the
                // adapter holds.
                PostRankingActivity.this.dataList.clear();
                PostRankingActivity.this.dataList.addAll(dataList);
                adapter.notifyDataSetChanged();

                // Passes 1 when the server reports more pages and 0 otherwise.
                listView.onTopActionSuccess(hasMore ? 1 : 0);

                if (PostRankingActivity.this.dataList.size() > 0) {
                    showListView();
                } else {
                    showNull();
                }
            }

            @Override
            public void onError() {
                Tip.show(PostRankingActivity.this, getString(R.string.network_error_tip));
                listView.onTopActionFailed();

                // The error view replaces the list only when there is nothing to show; with items
                // already loaded, only the toast appears.
                if (PostRankingActivity.this.dataList.size() <= 0) {
                    showError();
                }
            }
        });
    }

    private void getMore() {
        listView.onBottomAction();
        // false makes the model send the stored track, so the server continues after the last page
        // received.
        model.getData(false, new PostRankingModel.Callback() {
            @Override
            public void onSuccess(List<PostRankingEntity> dataList, boolean hasMore) {
                // Appends the new sections after the existing ones without clearing.
                PostRankingActivity.this.dataList.addAll(dataList);
                adapter.notifyDataSetChanged();
                listView.onBottomActionSuccess(hasMore ? 1 : 0);
            }

            @Override
            public void onError() {
                Tip.show(PostRankingActivity.this, getString(R.string.network_error_tip));
                listView.onBottomActionFailed();
            }
        });
    }

    private void showLoadingIfNeed() {
        if (dataList.size() <= 0) {
            showLoading();
        }
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        pageDataTipsViewBusiness.showLoading();
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        pageDataTipsViewBusiness.showError();
    }

    private void showNull() {
        listView.setVisibility(View.GONE);
        pageDataTipsViewBusiness.showNull();
    }

    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        pageDataTipsViewBusiness.hide();
    }

    private void goTopicDetail(String topicId) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("from", 9999);
        startActivity(intent);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        returnMainEntity(requestCode, resultCode, data);
	}

    /**
     * 公共区域帖子删除或更新返回
     */
    private void returnMainEntity(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK result from the post detail request that carries data.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_POST_DETAIL
                && null != data){
            PostItemBaseEntity postEntity = (PostItemBaseEntity)data.getExtras().get("postEntity");
            if(null == postEntity){
                return;
            }
            boolean deleteEntity = data.getBooleanExtra("deleteEntity", false);
            // Searches every section. The break leaves only the inner loop, so a post with the
            // same id in another topic's list is also updated. Example: a match at j = 2 in
            // section 0 is removed, and the returned entity is inserted back at index 2 unless
            // deleteEntity is true, in which case later posts shift up by one.
            for (int i = 0; i < dataList.size(); i++) {
                for (int j = 0; j < dataList.get(i).getPostList().size(); j++) {
                    if (dataList.get(i).getPostList().get(j).getId().equals(postEntity.getId())) {
                        dataList.get(i).getPostList().remove(j);
                        if(!deleteEntity){
                            dataList.get(i).getPostList().add(j, postEntity);
                        }
                        if(null != listView && null != adapter){
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Lists the user's article drafts and lets each one be edited or deleted. onCreate registers a
 * refresh callback with PostDraftPageStatusModel, builds the views, then loads data. A full load
 * first checks the network. It clears the list, may offer to delete broken local drafts, and
 * uploads drafts not yet synced. Only after that does it request the first page from the server.
 * Paging state lives in requestDraftsStatusEntity, which a full load creates and loadMore reuses.
 * The page reloads in onResume when the model's refresh flag is set, or through the callback while
 * the window has focus, and the callback is removed in onDestroy.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech.draft;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.view.TitleBarWithoutRight;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftEntity;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftNotSyncModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftPageStatusModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.model.PostDraftServerModel;
import com.obrabex.apps.guimiquan.mine.mySpeech.draft.view.PostDraftRenderEntity;
import com.obrabex.apps.guimiquan.publish.article.PublishArticleEditActivity;
import com.obrabex.apps.guimiquan.publish.article.PublishArticleEditFragment;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class PostDraftActivity extends BaseActivity {

    private PageDataTipsViewBusiness pageDataTipsViewBusiness;
    private ScrollListView listView;
    /**
     * Paging state for server requests. initLoadData replaces it to start again from the first
     * page, and loadMore keeps it so that paging continues. hasMore is read after each request.
     */
    private PostDraftServerModel.RequestDraftsStatusEntity requestDraftsStatusEntity;
    private BaseAdapter adapter;
    /**
     * Backing list the adapter holds. Every change to it must be followed by notifyDataSetChanged.
     */
    private List<PostDraftRenderEntity> renderEntityList = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, PostDraftActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_draft);
        initModel();
        initView();
        initLoadData();
    }

    public void initModel() {
        // Clears any earlier refresh request. onCreate loads anyway, so this keeps the first
        // onResume from starting a second load.
        PostDraftPageStatusModel.setNeedRefresh(false);
        PostDraftPageStatusModel.setRefreshCallback(new PostDraftPageStatusModel.RefreshCallback() {

            @Override
            public void onRefresh() {
                // If the window lacks focus, for example while another screen is on top, this
                // callback does nothing.
                if (hasWindowFocus()) {
                    initLoadData();
                }
            }

        });
    }

    private void initView() {
        initTitleBarView();
        initPageDataTips();
        initListView();
    }

    private void initTitleBarView() {
        TitleBarWithoutRight titleBarWithoutRight = new TitleBarWithoutRight(getWindow().getDecorView());
        titleBarWithoutRight.getTitleTxt().setText("草稿箱");
        titleBarWithoutRight.getBackBtn().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initPageDataTips() {
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(findViewById(R.id.mainContent_postDraftActivity));
            pageDataTipsViewBusiness.setNullTips("编辑文章时保存的草稿将显示在这里~");
            pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

                @Override
                public void onAction() {
                    // The retry action on the error view runs a full reload.
                    initLoadData();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListView() {
        adapter = new CommonBaseAdapter<>(renderEntityList);
        listView = (ScrollListView) findViewById(R.id.listView_postDraftActivity);
        listView.disableHead(false);
        listView.getRefreshableView().setAdapter(adapter);
        // Only the bottom action does anything: it loads the next page. Pulling at the top has no
        // effect.
        listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                //do nothing
            }

            @Override
            public void onBottomAction() {
                loadMore();
            }
        });
    }

    private void showView() {
        listView.setVisibility(View.VISIBLE);
        pageDataTipsViewBusiness.hide();
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        pageDataTipsViewBusiness.showError();
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        pageDataTipsViewBusiness.showLoading();
    }

    private void showNull() {
        listView.setVisibility(View.GONE);
        pageDataTipsViewBusiness.showNull();
    }

    private void initLoadData() {
        // When offline, this returns before clearing, so the list data is left as it was and only
        // the error view shows.
        if (!NetUtil.isConnected(getApplicationContext())) {
            showError();
            return;
        }
        // Cleared so that a reload replaces the rows instead of adding to them.
        renderEntityList.clear();
        // Only shows a dialog and does not wait for the answer, so loading goes on while the user
        // decides.
        deleteAlwaysFailItemIfNeed();
        requestDraftsStatusEntity = new PostDraftServerModel.RequestDraftsStatusEntity();
        showLoading();
        // The server is asked for drafts only after pending local drafts finish uploading, so
        // drafts saved while offline appear in the list. If the upload fails, the server request
        // is skipped and the error view shows.
        PostDraftNotSyncModel.getInstance().uploadNotUploadedDrafts(
                new PostDraftServerModel.UploadProgressCallback() {
                    @Override
                    public void onProgress(int progress) {
                        //do nothing
                    }
                },
                new PostDraftNotSyncModel.UploadNotSyncDraftCallback() {

                    @Override
                    public void onFinished() {
                        PostDraftServerModel.requestDrafts(getApplicationContext(),
                                requestDraftsStatusEntity, new PostDraftServerModel.RequestCallback() {
                                    @Override
                                    public void onSucc(List<PostDraftEntity> postDraftEntityList) {
                                        // An empty first page shows the empty-state tip and leaves
                                        // the list hidden.
                                        if (postDraftEntityList.isEmpty()) {
                                            showNull();
                                            return;
                                        }
                                        convertToRenderEntityAndRefreshView(postDraftEntityList);
                                        // Passes the page size while the server reports more
                                        // pages, and 0 otherwise. For example, a page of 10 with
                                        // hasMore passes 10, and the last page passes 0.
                                        listView.onBottomActionSuccess(
                                                requestDraftsStatusEntity.hasMore ? postDraftEntityList.size() : 0);
                                        showView();
                                    }

                                    @Override
                                    public void onFail() {
                                        showError();
                                    }
                                });
                    }

                    @Override
                    public void onFail() {
                        showError();
                    }
                });
    }

    private void deleteAlwaysFailItemIfNeed() {
        // The dialog only opens when the model reports a draft that keeps failing. Deleting
        // happens only if the user confirms.
        if (PostDraftNotSyncModel.getInstance().hasAlwaysFailItem()) {
            GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(this, "是否删除受损的草稿(可能会导致无法进入草稿箱)？", "删除", "不删除", new GmqAlertDialog.Callback() {
                @Override
                public boolean onOk() {
                    PostDraftNotSyncModel.getInstance().deleteAlwaysFailItem();
                    return true;
                }

                @Override
                public void onCancel() {
                    //do nothing
                }
            });
            gmqAlertDialog.show();
        }
    }

    public void convertToRenderEntityAndRefreshView(List<PostDraftEntity> postDraftEntityList) {
        for (PostDraftEntity postDraftEntity : postDraftEntityList) {
            // Skips the draft that is currently uploading. For example, with an uploading id of
            // "x", the draft whose id is "x" is left out. equals is called on the model's value,
            // so that value must not be null.
            if (PostDraftPageStatusModel.getUploadingDraftId().equals(postDraftEntity.getId())) {
                continue;
            }
            renderEntityList.add(createPostDraftRenderEntity(postDraftEntity));
        }
        // Notified once after the whole batch is added, not once per row.
        adapter.notifyDataSetChanged();
    }

    private PostDraftRenderEntity createPostDraftRenderEntity(final PostDraftEntity postDraftEntity) {
        View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                GmqAlertDialog gmqAlertDialog = new GmqAlertDialog(v.getContext(), "是否删除草稿？", "删除", "不删除", new GmqAlertDialog.Callback() {
                    @Override
                    public boolean onOk() {
                        // The delete runs on the server first; the row is removed locally only in
                        // onFinish.
                        PostDraftServerModel.deleteDraft(v.getContext(), postDraftEntity.getId(), new PostDraftServerModel.DeleteCallback() {
                            @Override
                            public void onFinish() {
                                // Removes the first row with a matching id, then breaks at once.
                                // Going on with the for-each after remove would throw
                                // ConcurrentModificationException.
                                for (PostDraftRenderEntity loopPostDraftRenderEntity : renderEntityList) {
                                    if (loopPostDraftRenderEntity.getId().equals(postDraftEntity.getId())) {
                                        renderEntityList.remove(loopPostDraftRenderEntity);
                                        break;
                                    }
                                }
                                // Shows the empty-state tip when this was the last draft.
                                refreshListView();
                            }

                            @Override
                            public void onFail() {
                                // On failure, a network error tip shows and the row stays in the
                                // list.
                                Tip.show(v.getContext(), R.string.neterror);
                            }
                        });
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        //do nothing
                    }
                });
                gmqAlertDialog.show();
            }
        };
        // Casts the view's context to Activity, so the list must be hosted by an Activity. The
        // draft's content, id, title, topic, create time and version are passed so the editor can
        // pick up that draft.
        View.OnClickListener editOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 4: opened from the draft box
                PublishArticleEditActivity.start((Activity) v.getContext(),
                        new PublishArticleEditFragment.PublishArticleExtraEntity(postDraftEntity.getContentJson(),
                                4,
                                postDraftEntity.getId(), postDraftEntity.getTitle(),
                                postDraftEntity.getTopicId(), postDraftEntity.getTopicName(),
                                postDraftEntity.getCreateTime(),
                                postDraftEntity.getVersion()));
            }
        };
        return new PostDraftRenderEntity(postDraftEntity, editOnClickListener, deleteOnClickListener);
    }

    public void refreshListView() {
        // Only switches to the empty state. If rows remain, the view state is left as it is and
        // the list is just refreshed.
        if (renderEntityList.isEmpty()) {
            showNull();
        }
        adapter.notifyDataSetChanged();
    }

    private void loadMore() {
        // Reuses the paging state from the last full load, so this fetches the next page. No
        // network check is made here; a failure goes back to the list through
        // onBottomActionFailed.
        PostDraftServerModel.requestDrafts(getApplicationContext(),
                requestDraftsStatusEntity, new PostDraftServerModel.RequestCallback() {
                    @Override
                    public void onSucc(List<PostDraftEntity> postDraftEntityList) {
                        // Adds to the rows already shown instead of replacing them.
                        convertToRenderEntityAndRefreshView(postDraftEntityList);
                        listView.onBottomActionSuccess(
                                requestDraftsStatusEntity.hasMore ? postDraftEntityList.size() : 0);
                    }

                    @Override
                    public void onFail() {
                        listView.onBottomActionFailed();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after starting the reload, so one request leads to one reload.
        if (PostDraftPageStatusModel.isNeedRefresh()) {
            initLoadData();
            PostDraftPageStatusModel.setNeedRefresh(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback, so the model, reached through static calls, stops calling into
        // this finished activity.
        PostDraftPageStatusModel.removeRefreshCallback();
    }
}

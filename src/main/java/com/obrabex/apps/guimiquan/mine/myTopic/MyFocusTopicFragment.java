/*
 * Shows the logged-in user's followed topics in a pull-to-refresh list, loading pages from URL
 * with auth, pauth and, for later pages, a track cursor. The first load starts in onCreateView, or
 * in setUserVisibleHint once views exist and no load has succeeded yet. Refresh results replace
 * the list held by mineTopicEntity and load-more results are appended to it. The adapter shares
 * that same list, while a tips view switches between loading, error, empty and data states.
 * Unfollows made in the adapter, or reported back from a topic detail screen, remove rows and are
 * passed on through OnFocusDataChangeCallback.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFocusTopicFragment extends BaseFragment {

    private ScrollListView scrollListView;
    private MyFocusTopicAdapter myFocusTopicAdapter;
    private MineTopicEntity mineTopicEntity;
    private OnFocusDataChangeCallback onGetDataCallback;
    private PageDataTipsViewBusiness pageDataTipsViewBusiness;

    private final String URL = "/mobi/v6/my/topic_focus.json";
    /**
     * Becomes true only at the end of onCreateView; setUserVisibleHint may run before views exist,
     * when scrollListView is still null.
     */
    private boolean isPrepareView = false;
    /**
     * True only after a refresh or load-more succeeds; a failed login check resets it so a later
     * visibility change loads again.
     */
    private boolean isInitData = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when visible, with views built and nothing loaded yet; showLoading is then
        // !isInitData, which is always true inside this check.
        if (isVisibleToUser && isPrepareView && !isInitData) {
            getData(true, !isInitData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.my_focus_topic_fragment, container, false);

        // initView must come first because it creates pageDataTipsViewBusiness, which
        // initPageDataTips then configures.
        initView(contentView);
        initPageDataTips();

        if (!isInitData) {
            getData(true, true);
        }
        isPrepareView = true;
        return contentView;
    }

    /**
     * 无数据、错误
     */
    private void initPageDataTips() {
        pageDataTipsViewBusiness.setNullTips("蜜还没有关注过任何圈子哦~");
        pageDataTipsViewBusiness.setNullActionTips("去关注");
        pageDataTipsViewBusiness.setNullActionCallback(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                Intent intent = new Intent();
                intent.setClass(getActivity(), TopicRecommendActivity.class);
                // Started on the activity with request code 6176; the check in this fragment's
                // onActivityResult only sees the result if the activity passes it on.
                getActivity().startActivityForResult(intent, 6176);
            }
        });
        pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {

            @Override
            public void onAction() {
                // A retry from the error view reloads the first page and shows the loading state
                // again.
                getData(true, true);
            }
        });
    }

    private void initView(View parent) {
        // Starts empty, and the adapter gets this same list instance, so refreshSucc and
        // getMoreDataSucc change what the adapter shows without rebinding it.
        mineTopicEntity = new MineTopicEntity(new ArrayList<MineTopicItemEntity>());
        myFocusTopicAdapter = new MyFocusTopicAdapter(getActivity(), mineTopicEntity.getTopicList());
        myFocusTopicAdapter.setOnCancelFocusCallback(new MyFocusTopicAdapter.OnCancelFocusCallback() {
            @Override
            public void onCancelSucc() {
                // The adapter has already removed the row, so emptiness reflects the removal; the
                // count then drops by one, for example 5 to 4, before being reported.
                if (mineTopicEntity.getTopicList().isEmpty()) {
                    showNullView();
                }
                mineTopicEntity.setTopicNum(mineTopicEntity.getTopicNum() - 1);
                if (onGetDataCallback != null) {
                    onGetDataCallback.onSucc(mineTopicEntity);
                }
            }
        });
        scrollListView = (ScrollListView) parent.findViewById(R.id.my_focus_topic_list);
        scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            @Override
            public void onTopAction() {
                scrollListView.onTopAction();
                // A pull at the top reloads the first page without the tips loading view; the
                // scroll view shows its own indicator.
                getData(true, false);
            }

            @Override
            public void onBottomAction() {
                scrollListView.onBottomAction();
                // A pull at the bottom fetches the next page using the stored track.
                getData(false, false);
            }

        });
        scrollListView.getRefreshableView().setAdapter(myFocusTopicAdapter);
        View tipsView = parent.findViewById(R.id.my_focus_topic_data_tips);
        // If the constructor throws, the field stays null and each show* helper skips the tips
        // view.
        try {
            pageDataTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the recommend screen with RESULT_OK, the list is reloaded from the
        // first page with the loading view.
        if (requestCode == 6176 && resultCode == Activity.RESULT_OK) {
            getData(true, true);
        }
        if (requestCode == 16406&&
                resultCode==Activity.RESULT_OK&&data!=null)
        {
            // The returned intent carries the topic as extra "postEntity"; its row is removed only
            // if the topic is no longer followed.
            cancelFocusFromTopicDetail(data);
        }
    }

    /**
     * Removes at most one row: the first whose id matches the returned topic, and only when that
     * topic is neither focused nor owned. The loop breaks right after removal, so the shifted
     * indexes are never read. A NullPointerException, for example from missing extras or a null
     * entity, ends the method silently without notifying the adapter.
     */
    private void cancelFocusFromTopicDetail(Intent data) {
        try {
            TopicItemEntity postEntity = (TopicItemEntity) data.getExtras().get("postEntity");
            List<MineTopicItemEntity> topicItemEntities = mineTopicEntity.getTopicList();
            int len = topicItemEntities.size();
            for (int index = 0; index < len; index++) {
                TopicItemEntity itemEntity = topicItemEntities.get(index).getTopicEntity();
                if (itemEntity.getId().equals(postEntity.getId()) && !postEntity.getMyEntity().isFocused() && !postEntity.getMyEntity().isOwned()) {
                    topicItemEntities.remove(index);
                    break;
                }
            }
            myFocusTopicAdapter.notifyDataSetChanged();
            if (mineTopicEntity.getTopicList().isEmpty()) {
                showNullView();
            }
        }
        catch (NullPointerException e)
        {
            return;
        }
    }
    /**
     * 获取我关注的圈子列表
     */
    private void getData(final boolean isRefresh, boolean showLoading) {
        // Without a login no request is made; the error view shows and isInitData is cleared so
        // the next visible call retries.
        if (!LoginBusiness.getInstance().isLogon()) {
            isInitData = false;
            showError();
            return;
        }
        if (showLoading) {
            showLoading();
        }

        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        Map<String, String> map = new HashMap<String, String>();
        map.put("auth", loginBusiness.getAccount().getAuth());
        map.put("pauth", loginBusiness.getAccount().getPauth());

        // A refresh omits track so the server returns the first page; load-more sends the track
        // saved from the last response.
        if (!isRefresh) {
            map.put("track", mineTopicEntity.getTrackId());
        }

        NHttpRequestHelper.Callback<MineTopicEntity> requestCallback = new NHttpRequestHelper.Callback<MineTopicEntity>() {

            @Override
            public void onSuccess(MineTopicEntity t) {
                // Results can arrive after the fragment has left its activity; they are then
                // dropped.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (isRefresh) {
                    refreshSucc(t);
                    // The listener is notified only on refresh; load-more success does not report.
                    if (onGetDataCallback != null) {
                        onGetDataCallback.onSucc(mineTopicEntity);
                    }
                } else {
                    getMoreDataSucc(t);
                }

            }

            @Override
            public void onError(int errorCode, JSONObject json) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (onGetDataCallback != null) {
                    onGetDataCallback.onFail();
                }

                // The error view replaces the list only for loads that showed loading; failed
                // pulls keep the current rows and just end the pull indicator.
                if (showLoading) {
                    showError();
                }

                if (isRefresh) {
                    scrollListView.onTopActionFailed();
                } else {
                    scrollListView.onBottomActionFailed();
                }

            }

            @Override
            public MineTopicEntity doParse(JSONObject jsonObject) throws JSONException {
                // Parsing happens in the helper's doParse, and the parsed entity is what onSuccess
                // receives.
                return MyTopicLogic.parseMineTopicEntity(jsonObject);
            }
        };

        NHttpRequestHelper<MineTopicEntity> nHttpRequestHelper = new NHttpRequestHelper<MineTopicEntity>(getActivity(), requestCallback);

        nHttpRequestHelper.startGetting(URL, map);
    }

    /**
     * 下拉刷新，请求成功后刷新数据
     */
    private void refreshSucc(MineTopicEntity t) {
        // Cleared and refilled in place instead of replaced, because the adapter holds this exact
        // list.
        List<MineTopicItemEntity> topicList = mineTopicEntity.getTopicList();
        topicList.clear();
        topicList.addAll(t.getTopicList());
        myFocusTopicAdapter.notifyDataSetChanged();

        // Passes the page size when more pages exist, otherwise 0; for example 20 items with
        // hasMore gives 20, and a last page gives 0.
        scrollListView.onTopActionSuccess(t.getHasMore() ? t.getTopicList().size() : 0);
        if (topicList.size() == 0) {
            showNullView();
        } else {
            showDataView();
        }
        isInitData = true;
        // Saving the track makes the next bottom pull continue from this page.
        mineTopicEntity.setTrack(t.getTrackId(), t.getHasMore());
        mineTopicEntity.setTopicNum(t.getTopicNum());
    }

    /**
     * 加载更多请求成功
     */
    private void getMoreDataSucc(MineTopicEntity t) {
        // Rows are appended as received, with no check against rows already in the list.
        mineTopicEntity.getTopicList().addAll(t.getTopicList());
        // Passes 1 if more pages exist, otherwise 0.
        scrollListView.onBottomActionSuccess(t.getHasMore() ? 1 : 0);
        myFocusTopicAdapter.notifyDataSetChanged();
        showDataView();
        mineTopicEntity.setTrack(t.getTrackId(), t.getHasMore());
        isInitData = true;
    }

    /**
     * Hides the list and shows the empty tips; the null check covers a failed tips view
     * construction in initView.
     */
    private void showNullView() {
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showNull();
        }
    }

    private void showError() {
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showError();
        }
    }

    private void showLoading() {
        scrollListView.setVisibility(View.GONE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.showLoading();
        }
    }

    private void showDataView() {
        scrollListView.setVisibility(View.VISIBLE);
        if (pageDataTipsViewBusiness != null) {
            pageDataTipsViewBusiness.hide();
        }
    }

    public void moveToTop() {
        if (scrollListView != null) {
            GmqUtil.listviewScrollToTop(scrollListView.getRefreshableView());
        }
    }

    public static interface OnFocusDataChangeCallback {

        void onSucc(MineTopicEntity mineTopicEntity);

        void onFail();
    }

    public void setOnDataChangeCallback(OnFocusDataChangeCallback callback) {
        this.onGetDataCallback = callback;
    }

}

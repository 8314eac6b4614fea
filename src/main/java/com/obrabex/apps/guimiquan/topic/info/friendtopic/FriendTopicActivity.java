/*
 * Lets the user pick which followed topics appear on a profile, with the running selection shown
 * in the title as a count over 4. onCreate reads the current selection and the user's own topic id
 * from the intent, builds the title, list and tips views, then loads the first page; pull-down and
 * pull-up both go through getData, which pages by a track cursor. The adapter's add and delete
 * callbacks edit mTopicInfoFriendTopicEntityList, and finish() packs that list into the result
 * intent for the caller. Opening a topic and coming back replaces that row's topic data.
 */
package com.obrabex.apps.guimiquan.topic.info.friendtopic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoFriendTopicEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendTopicActivity extends BaseActivity implements View.OnClickListener {

    /* view */
    private TextView mHeadTitleSelectedTopicTxt;       //顶部标题已选'个人圈子'圈子个数控件
    private ImageButton mHeadTitleBackImgBtn;           //顶部标题返回按钮控件
    private ScrollListView mScrollListView;             //列表控件
    private PageDataTipsViewBusiness mTipsViewBusiness; //提示控件业务类

    private FriendTopicLogic mFriendTopicLogic;  //个人圈子业务类
    /**
     * Empty means first page; doParse overwrites it with the reply's track so the next bottom
     * refresh continues from there.
     */
    private String mTrackId = "";                //个人圈子分页id
    private List<FriendTopicEntity> mListData;   //列表数据
    private FriendTopicItemAdapter mListAdapter; //列表适配器
    /* 双击事件 */
    private long beforeClickTime = 0;
    /* 已选'个人圈子'的圈子 */
    private List<TopicInfoFriendTopicEntity> mTopicInfoFriendTopicEntityList;
    /* 已选个人圈子圈子个数 */
    private int mSelectedFriendTopicNum;
    /* 我的圈子Id */
    private String mMyTopicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_topic_activity);
        initData();
        // initData calls finish() when the selection list or my topic id is missing; returning
        // here keeps initView and getData from running on a finishing activity.
        if (isFinishing()) {
            return;
        }
        initView();
        getData(true);
    }

    /**
     * 从圈子详情返回后更新对应的圈子项
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the one used when a list row opens TopicDetailActivity; any other code
        // is ignored.
        switch (requestCode) {
            case 0:
                //返回到'个人圈子'界面跳转到圈子发的贴的情况下
                if (resultCode == RESULT_OK) {
                    // A missing intent, a missing postEntity or an object of another type each
                    // leave the list untouched.
                    if (intent == null) {
                        break;
                    }

                    Serializable serializable = intent.getSerializableExtra("postEntity");
                    if (null == serializable) {
                        break;
                    }
                    if (!(serializable instanceof TopicItemEntity)) {
                        break;
                    }
                    //解析返回的圈子实体对象
                    TopicItemEntity topicItemEntity = (TopicItemEntity) serializable;
                    int listDataNum = mListData.size();
                    FriendTopicEntity friendTopicEntity;
                    // Rows are matched by topic id and only the first match is replaced before the
                    // adapter redraws; nothing is added when the id is not in the loaded rows.
                    for (int i = 0; i < listDataNum; i++) {
                        friendTopicEntity = mListData.get(i);
                        //把返回的圈子实体对象赋给相应的圈子项
                        if (friendTopicEntity.getTopicItemEntity().getId().equals(topicItemEntity.getId())) {
                            friendTopicEntity.setTopicItemEntity(topicItemEntity);
                            break;
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                    break;
                }
                break;

            default:
                return;
        }
    }

    /**
     * Reads the selection passed in by the caller and the user's own topic id;
     * mSelectedFriendTopicNum starts as the size of that list, so 2 incoming topics show as 已选2/4
     * before the first load.
     */
    private void initData() {
        //获取返回的'已出现在个人资料圈子'圈子信息
        FriendTopicReturnEntity friendTopicReturnEntity = (FriendTopicReturnEntity) getIntent().getSerializableExtra("return_friend_topic_list");
        //得到'已出现在个人资料圈子'圈子列表
        mTopicInfoFriendTopicEntityList = friendTopicReturnEntity.getTopicInfoFriendTopicEntityList();
        //我的圈子id
        mMyTopicId = getIntent().getStringExtra("my_topic_id");
        if (mTopicInfoFriendTopicEntityList == null || TextUtils.isEmpty(mMyTopicId)) {
            finish();
            return;
        }
        //得到'已出现在个人资料圈子'的个数
        mSelectedFriendTopicNum = mTopicInfoFriendTopicEntityList.size();
        mFriendTopicLogic = new FriendTopicLogic(this);

    }

    private void initView() {
        initTitleView();
        initListView();
        initTipsView();
    }

    private void initTitleView() {
        this.findViewById(R.id.head_title_bar_layout).setOnClickListener(this);
        mHeadTitleBackImgBtn = (ImageButton) findViewById(R.id.friend_topic_head_title_back_imgbtn);
        // The title reads 已选N/4; the same text is rebuilt in the add and delete callbacks and
        // after each successful load.
        mHeadTitleSelectedTopicTxt = (TextView) findViewById(R.id.friend_topic_head_title_selected_topic_num_txt);
        //顶部标题已选圈子控件显示圈子个数
        mHeadTitleSelectedTopicTxt.setText("已选" + String.valueOf(mSelectedFriendTopicNum) + "/4");
        mHeadTitleBackImgBtn.setOnClickListener(this);
    }

    private void initListView() {
        // Pull-down reloads from the first page and pull-up appends the next one.
        mScrollListView = (ScrollListView) findViewById(R.id.friend_topic_listview);
        //为列表控件设置'下拉刷新'和'上拉刷新'响应事件
        mScrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                getData(true);
            }

            @Override
            public void onBottomAction() {
                getData(false);
            }
        });
        // mListData is the same list object the adapter holds, so getData and onActivityResult
        // change it in place and then only call notifyDataSetChanged.
        mListData = new ArrayList<FriendTopicEntity>();
        mListAdapter = new FriendTopicItemAdapter(this, mListData, mSelectedFriendTopicNum, mMyTopicId);
        // The count goes through both the constructor and this setter; the adapter keeps it in a
        // static field.
        mListAdapter.setSelectedFriendTopicNum(mSelectedFriendTopicNum);
        //为列表中的添加'个人圈子'和删除'个人圈子'图标设置点击事件
        mListAdapter.setOnFriendTopicClickListener(new FriendTopicItemView.OnFriendTopicClickListener() {

            // The adapter supplies the new count; the selection list gets a
            // TopicInfoFriendTopicEntity built from the row's topic id, title and image.
            @Override
            public void onFriendTopicAdd(FriendTopicEntity friendTopicEntity, int selectedFriendTopicNum) {
                //更新顶部标题已选'个人圈子'个数控件
                mHeadTitleSelectedTopicTxt.setText("已选" + String.valueOf(selectedFriendTopicNum) + "/4");
                //把选中的圈子加入到选中的'个人圈子'到列表中
                mTopicInfoFriendTopicEntityList.add(new TopicInfoFriendTopicEntity(
                        friendTopicEntity.getTopicItemEntity().getId(), friendTopicEntity.getTopicItemEntity().getTopicTitle(), friendTopicEntity.getTopicItemEntity().getTopicImg()));
            }

            // Removes the first selected entry whose topic id matches the row; the loop breaks
            // right after remove, so the cached listSize is never used against the shortened list.
            @Override
            public void onFriendTopicDelete(FriendTopicEntity friendTopicEntity, int selectedFriendTopicNum) {
                //更新标题已选'个人圈子'圈子数控件
                mHeadTitleSelectedTopicTxt.setText("已选" + String.valueOf(selectedFriendTopicNum) + "/4");
                //遍历'已选个人圈子'列表中需要删除的圈子项
                int listSize = mTopicInfoFriendTopicEntityList.size();
                TopicInfoFriendTopicEntity topicInfoFriendTopicEntity;
                for (int i = 0; i < listSize; i++) {
                    topicInfoFriendTopicEntity = mTopicInfoFriendTopicEntityList.get(i);
                    //从'已选个人圈子'列表中删除需要删除的圈子项
                    if (topicInfoFriendTopicEntity.getTopicId().equals(friendTopicEntity.getTopicItemEntity().getId())) {
                        mTopicInfoFriendTopicEntityList.remove(topicInfoFriendTopicEntity);
                        break;
                    }
                }
            }
        });
        mScrollListView.getRefreshableView().setAdapter(mListAdapter);
        //设置列表项响应事件
        mScrollListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    // Any position outside mListData is ignored before indexing; a valid one opens
                    // the topic with request code 0 so onActivityResult can refresh that row.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        //如果按下的是非空列表项
                        if (position < 0 || position >= mListData.size()) {
                            return;
                        }
                        //跳转到圈子发的贴界面，圈子id为圈子id
                        Intent i = new Intent(FriendTopicActivity.this, TopicDetailActivity.class);
                        i.putExtra("topicId", mListData.get(position).getTopicItemEntity().getId());
                        startActivityForResult(i, 0);
                    }
                }
        );
    }

    private void initTipsView() {
        View tipsView = findViewById(R.id.friend_topic_data_tips);
        // If PageDataTipsViewBusiness cannot be built the field stays null, and showLoadingView,
        // showDataView and showErrorView then do nothing.
        try {
            mTipsViewBusiness = new PageDataTipsViewBusiness(tipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mTipsViewBusiness.setNullTips("木有圈子可选，快去关注几个圈子吧~");
        // Retrying after an error reloads from the first page.
        mTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                getData(true);
            }
        });
    }

    /**
     * With isTopRefresh true the track is cleared so the request asks for the first page and the
     * reply replaces mListData; with false the stored track is kept and rows are appended. The
     * ScrollListView is told the action started, and later whether it succeeded together with the
     * number of rows received.
     */
    private void getData(final boolean isTopRefresh) {
        if (isTopRefresh) {
            mTrackId = "";
            mScrollListView.onTopAction();
        } else {
            mScrollListView.onBottomAction();
        }
        // Shows the loading tip only while the list is empty, so paging keeps existing rows on
        // screen.
        showLoadingView();
        //获取推荐圈子列表
        mFriendTopicLogic.getFriendTopicData(mMyTopicId, mTrackId, new NHttpRequestHelper.Callback<List<FriendTopicEntity>>() {

            @Override
            public void onSuccess(List<FriendTopicEntity> result) {
                if (FriendTopicActivity.this == null || FriendTopicActivity.this.isFinishing()) {
                    return;
                }
                // Reads mSelectedFriendTopicNum, which doParse sets from the reply's selected
                // list, to refresh both the title and the adapter's count.
                mHeadTitleSelectedTopicTxt.setText("已选" + String.valueOf(mSelectedFriendTopicNum) + "/4");
                mListAdapter.setSelectedFriendTopicNum(mSelectedFriendTopicNum);
                if (isTopRefresh) {
                    // Clearing only on a top refresh is what makes pull-up append: with 10 rows
                    // shown and 10 received, a bottom refresh leaves 20 and a top refresh leaves
                    // 10.
                    mListData.clear();
                    mScrollListView.onTopActionSuccess(result.size());
                } else {
                    mScrollListView.onBottomActionSuccess(result.size());
                }
                mListData.addAll(result);
                mListAdapter.notifyDataSetChanged();
                showDataView();
            }

            @Override
            public void onError(int error_no, JSONObject result) {
                if (FriendTopicActivity.this == null || FriendTopicActivity.this.isFinishing()) {
                    return;
                }
                showErrorView();

                // mListData is kept, so when rows are already loaded showErrorView leaves them
                // visible and only the refresh indicator is reset.
                if (isTopRefresh) {
                    mScrollListView.onTopActionFailed();
                } else {
                    mScrollListView.onBottomActionFailed();
                }
            }

            @Override
            public List<FriendTopicEntity> doParse(JSONObject jObj) throws JSONException {
                // optString yields an empty string when track is missing, so the next bottom
                // refresh sends the same empty track a top refresh does.
                mTrackId = jObj.optString("track");
                // Each parsed reply replaces the selection list object and its count with the ones
                // in the reply, on bottom refreshes as well as top ones.
                mTopicInfoFriendTopicEntityList = mFriendTopicLogic.parseFriendTopicList(jObj);
                mSelectedFriendTopicNum = mTopicInfoFriendTopicEntityList.size();
                //返回推荐圈子列表
                return mFriendTopicLogic.parseFriendTopic(jObj);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the title bar scrolls only when it is the second of a quick pair; see
            // moveToTop.
            case R.id.head_title_bar_layout: {
                moveToTop();
                break;
            }
            //点击顶部标题栏返回按钮
            case R.id.friend_topic_head_title_back_imgbtn: {
                finish();
                break;
            }
        }
    }

    /**
     * Every exit through finish(), the back button included, sets RESULT_OK with the current
     * selection; setResult has to run before super.finish() for the caller to receive it.
     */
    @Override
    public void finish() {
        setActivityResult();
        super.finish();
    }

    private void setActivityResult() {
        Intent intent = new Intent();
        intent.putExtra("return_friend_topic_list", new FriendTopicReturnEntity(mTopicInfoFriendTopicEntityList));
        setResult(RESULT_OK, intent);
    }

    /**
     * 回到顶部。
     */
    private void moveToTop() {
        // A tap within 350 ms of the stored time scrolls to top, otherwise it becomes the new
        // stored time. Taps at 1000 and 1200 ms scroll (200 ≤ 350); a scroll does not update the
        // stored time, so a third tap at 1300 ms scrolls again.
        long afterClickTime = System.currentTimeMillis();
        if (afterClickTime - beforeClickTime <= 350) {
            if (null != mScrollListView) {
                GmqUtil.listviewScrollToTop(mScrollListView
                        .getRefreshableView());
            }

        } else {
            beforeClickTime = afterClickTime;
        }
    }

    //显示加载页面
    private void showLoadingView() {
        if (null == mTipsViewBusiness) {
            return;
        }

        if (mListData.size() > 0) {
            return;
        }
        mScrollListView.setVisibility(View.GONE);
        mTipsViewBusiness.showLoading();
    }

    //显示数据
    private void showDataView() {
        if (null == mTipsViewBusiness) {
            return;
        }

        // An empty result shows the null tip asking the user to follow topics; any rows hide the
        // tips and show the list.
        if (mListData.size() <= 0) {
            mTipsViewBusiness.showNull();
            mScrollListView.setVisibility(View.GONE);
        } else {
            mTipsViewBusiness.hide();
            mScrollListView.setVisibility(View.VISIBLE);
        }
    }

    //显示加载错误页面
    private void showErrorView() {
        if (null == mTipsViewBusiness) {
            return;
        }

        // An error replaces the screen only when nothing is loaded; a failed pull-up over existing
        // rows just resets the indicator.
        if (mListData.size() > 0) {
            return;
        }

        mTipsViewBusiness.showError();
        mScrollListView.setVisibility(View.GONE);
    }
}

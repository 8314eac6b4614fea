/*
 * Shows the paged blacklist of one topic, whose id arrives as an intent extra, and supports pull
 * to refresh, load more and removing entries. TopicBlackListLogic fetches each page. The request's
 * doParse stores the paging track and hasMore flag in fields, and onSuccess merges the parsed list
 * into mListData, which the adapter reads by reference. A tips view covers the list while it is
 * empty, loading or failed. Row deletions report back through a listener that removes the matching
 * entry from mListData and refreshes the screen.
 */
package com.obrabex.apps.guimiquan.topic.info.blacklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.util.GmqUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicBlackListActivity extends BaseActivity implements View.OnClickListener {
	
	//处理快速点击
	private long beforeClickTime = 0;
	
	private TopicBlackListLogic mTopicBlackListLogic;
	private PageDataTipsViewBusiness mTipsViewBusiness;
	
	private ScrollListView mScrollListView;
	private TopicBlackListItemAdapter mListAdapter;
	private List<TopicBlackListEntity> mListData;
	
	/**
	 * Required: initData finishes the activity when this is empty.
	 */
	private String mBlackListTopicId;
	
	/**
	 * Paging cursor taken from the last response's track field; an empty value asks for the first
	 * page.
	 */
	private String mTrackId;
	private boolean mHasMore;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_black_list);
        initData();
        // initData may already have called finish because the topic id was missing; in that case
        // no views are set up and nothing is loaded.
        if (isFinishing()) {
            return;
        }
        initView();
        getData(true);
    }
	
	private void initData() {
		Intent intent = getIntent();
		mBlackListTopicId = (String)intent.getSerializableExtra("black_list_topic_id");
		if(TextUtils.isEmpty(mBlackListTopicId)) {
			finish();
			return;
		}
	    mTopicBlackListLogic = new TopicBlackListLogic(this);
	}
	
	private void initView() {
		initTitleView();
		initListView();
		initTipsView();
	}
	
	@SuppressWarnings("deprecation")
	private void initTitleView() {
		findViewById(R.id.topic_black_list_title_center_layout).setOnClickListener(this);
		findViewById(R.id.topic_black_list_title_left_img).setOnClickListener(this);
		
		TextView titleTxt = (TextView)findViewById(R.id.topic_black_list_title_txt);
		titleTxt.setText("圈内黑名单");
	}
	
	private void initListView() {
		mScrollListView = (ScrollListView)findViewById(R.id.topic_black_list_lv);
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
		
		mListData = new ArrayList<TopicBlackListEntity>();
		mListAdapter = new TopicBlackListItemAdapter(this, mListData);
		// Must be set before the adapter creates any rows, because each row copies the topic id
		// only when it is first built.
		mListAdapter.setTopicId(mBlackListTopicId); 
		mListAdapter.setOnBlackUserDeleteListener(new TopicBlackListItemView.OnBlackUserDeleteListener(){
			@Override
			public void onDeleteSuccess(String blackUserId) {
				if(TopicBlackListActivity.this==null ||TopicBlackListActivity.this.isFinishing()){
				    return;
				}
				
				Toast.makeText(TopicBlackListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				//把删除的黑名单用户移除
				for(int index = 0; index < mListData.size(); index++) {
					if(mListData.get(index).getBlackUserId().equals(blackUserId)) {
						mListData.remove(index);
						break;
					}
				}
				//更新界面
				mListAdapter.notifyDataSetChanged();
				// If that was the last entry, this swaps the list for the empty-list tips.
				showDataView();
			}

			@Override
			public void onDeleteFail(int errCode) {
			    if(TopicBlackListActivity.this==null ||TopicBlackListActivity.this.isFinishing()){
			        return;
			    }
			    Toast.makeText(TopicBlackListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
		});
		mScrollListView.getRefreshableView().setAdapter(mListAdapter);
	}
	
	private void initTipsView() {
		View tipsRoot = findViewById(R.id.topic_black_list_tips_layout);
        try {
            mTipsViewBusiness = new PageDataTipsViewBusiness(tipsRoot);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mTipsViewBusiness.setNullTips("长按或点击帖子右上角的下拉箭头，选择“拉黑”，被拉黑的成员会显示在该页面~");
        mTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			@Override
			public void onAction() {
        		getData(true);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.topic_black_list_title_left_img:
			finish();
			break;
		case R.id.topic_black_list_title_center_layout:
			moveToTop();
			break;
		}
	}
	
	/**
	 * 加载圈内黑名单数据
	 * @param isTopRefresh 是否为下拉刷新
	 */
	private void getData(final boolean isTopRefresh) {
		//下拉刷新的时候 追踪ID设置为空
		if(isTopRefresh) {
			// Resetting the cursor makes a refresh start from the first page; a load more sends
			// the track from the previous response instead.
			mTrackId = "";
		}
		showLoadingView();
		mTopicBlackListLogic.getTopicBlackListData(mBlackListTopicId, mTrackId, new NHttpRequestHelper.Callback<List<TopicBlackListEntity>>(){
			@Override
			public void onSuccess(List<TopicBlackListEntity> data) {
				if(TopicBlackListActivity.this==null ||TopicBlackListActivity.this.isFinishing()){
                    return;
                }
				if(isTopRefresh) {
            		// Old rows are dropped only on refresh; a load more appends to them.
            		mListData.clear();
            		// mHasMore holds whatever doParse last stored; when it is false, the list view
            		// is given 0 instead of the page size.
            		mScrollListView.onTopActionSuccess(mHasMore ? data.size() : 0);
                }else {
                	mScrollListView.onBottomActionSuccess(mHasMore ? data.size() : 0);
                }
                mListData.addAll(data);
                mListAdapter.notifyDataSetChanged();
                showDataView();
			}

			@Override
			public void onError(int errCode, JSONObject json) {
				if(TopicBlackListActivity.this==null ||TopicBlackListActivity.this.isFinishing()){
                    return;
                }
				//更新界面
				showErrorView();
                if(isTopRefresh) {
                	mScrollListView.onTopActionFailed();
                }else {
                	mScrollListView.onBottomActionFailed();
                }
			}

			@Override
			public List<TopicBlackListEntity> doParse(JSONObject json)
					throws JSONException {
				// Stored here so the next load more continues after this page; a hasMore value of
				// 1 means more pages exist.
				mTrackId = json.optString("track");
				mHasMore = json.optInt("hasMore") == 1;
				return mTopicBlackListLogic.parseTopicBlackList(json);
			}
		});
	}
	
	private void moveToTop() {
		long currentTime = System.currentTimeMillis();
		// Works as a double tap: a tap more than 350 ms after the stored time only records the
		// time, and a closer tap scrolls to the top. With taps at 1000, 1200 and 1300 ms, the
		// first records 1000 and the next two both scroll, because the stored time is not updated
		// when a scroll happens.
		if(currentTime - beforeClickTime > 350) {
			beforeClickTime = currentTime;
		}else {
			if(mScrollListView != null) {
				GmqUtil.listviewScrollToTop(mScrollListView.getRefreshableView());
			}
		}
	}
	
	private void showLoadingView() {
		if(mTipsViewBusiness == null) {
			return;
		}
		// The loading spinner replaces the list only when it is empty; if rows are already shown,
		// refresh and load more keep them visible.
		if(mListData.size() > 0) {
			return;
		}
		mScrollListView.setVisibility(View.GONE);
		mTipsViewBusiness.showLoading();
	}
	
	private void showDataView() {
		if(mTipsViewBusiness == null) {
			return;
		}
		if(mListData.size() <= 0) {
			mTipsViewBusiness.showNull();
			mScrollListView.setVisibility(View.GONE);
		} else {
			mTipsViewBusiness.hide();
			mScrollListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showErrorView() {
		if(mTipsViewBusiness == null) {
			return;
		}
		// An error on a non-empty list keeps the rows on screen; only an empty list is replaced by
		// the error tips, whose action retries with a refresh.
		if(mListData.size() > 0) {
			return;
		}
		mTipsViewBusiness.showError();
		mScrollListView.setVisibility(View.GONE);
	}
}

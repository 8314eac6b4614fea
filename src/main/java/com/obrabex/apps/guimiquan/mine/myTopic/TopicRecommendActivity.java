/*
 * Lists recommended topics fetched page by page from the topic feed. mineEntity holds the loaded
 * items and the paging track, and dataList is the copy the adapter reads, rebuilt by setDataList
 * after each change. getData serves the first load, pull-to-refresh, load-more, the error retry
 * and the footer's "change batch" button. Refreshes replace the list, while load-more appends to
 * it. A tips view covers the loading, empty and error states, and a topic followed in detail sets
 * this activity's result to RESULT_OK.
 */
package com.obrabex.apps.guimiquan.mine.myTopic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicAdapter;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicEntity;
import com.obrabex.apps.guimiquan.guimishuo.topic.mine.MineTopicItemEntity;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicRecommendActivity extends BaseActivity {
	private ScrollListView scrollListView;
	private BaseAdapter adapter;
	private MineTopicEntity mineEntity;
	/**
	 * The adapter reads from this list. It is refilled from mineEntity and never shared with it.
	 */
	private List<Object> dataList;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.topic_recommend_activity);
		initView();
		initPageDataTips();
		// The first load passes isNecessary true, so the loading view replaces the list while the
		// request runs.
		getData(true, true);
	}
	
	private void initView() {
		initTitleView();
		
		// It starts empty so that item clicks and getTrackId have something to read before the
		// first response arrives.
		mineEntity = new MineTopicEntity(new ArrayList<MineTopicItemEntity>());
		dataList = new ArrayList<Object>();
		setDataList();
		adapter = new MineTopicAdapter(this, dataList, null, true);
		
		scrollListView = (ScrollListView) this.findViewById(R.id.scroll_list_view);
		scrollListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			
			@Override
			public void onTopAction() {
				scrollListView.onTopAction();
				// Pull-down refetches from the first page. Pull-up continues from the saved track.
				getData(true, false);
			}
			
			@Override
			public void onBottomAction() {
				scrollListView.onBottomAction();
				getData(false, false);
			}
		});
		LayoutInflater mInflater = LayoutInflater.from(this);
		View footview = mInflater.inflate(R.layout.recommend_topic_foot_item, scrollListView.getRefreshableView(), false);
		footview.findViewById(R.id.recommend_foot_change_btn).setOnClickListener(new OnClickActionListener());
		scrollListView.setNoFoot();
		// The footer holds the change-batch button. ListView on older Android versions needs
		// footers added before setAdapter, which is why this comes first.
		scrollListView.getRefreshableView().addFooterView(footview);
		scrollListView.getRefreshableView().setAdapter(adapter);
		scrollListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row's position equals the topic count, so the bounds check ignores
				// taps on it.
				if(position >= 0 && position < mineEntity.getTopicList().size()) {
					goTopic(mineEntity.getTopicList().get(position));
				} else {
					return;
				}
			}
			
		});
		
		View root = this.findViewById(R.id.data_tips_view);
		// If construction fails, the field stays null, and the show* helpers below check for that.
		try {
			pageDataTipsViewBusiness = new PageDataTipsViewBusiness(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initTitleView() {
		View back = this.findViewById(R.id.title_btn_left);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView title = (TextView) this.findViewById(R.id.title_text);
		title.setText("圈子推荐");
	}
	
	private void goTopic(MineTopicItemEntity entity){
		// The entry's count is cleared and the list redrawn before detail opens, so the row no
		// longer shows it when the user returns.
		entity.setCount(0);
		adapter.notifyDataSetChanged();
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("from", 1006);
		intent.putExtra("topicEntity", entity.getTopicEntity());
		// Request code 34 means followed, 33 means owned and 0 means neither. Followed is tested
		// first, so a topic that is both followed and owned gets 34.
		int requestCode = 0;
		if (entity.getTopicEntity().getMyEntity().isFocused()) {
			requestCode = 34;
		} else if(entity.getTopicEntity().getMyEntity().isOwned()) {
			requestCode = 33;
		}
		
		startActivityForResult(intent, requestCode);
		
	}
	
	private void initPageDataTips() {
		pageDataTipsViewBusiness.setNullTips("没有找到推荐的圈子哦~");
		pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				getData(true, true);
			}
		});
	}
	
	private class OnClickActionListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			changeBatchRecommend();
		}
	}
	
	private void changeBatchRecommend() {
		// Offline, only a tip is shown and no request is made. Online, a fresh batch is requested
		// without the loading view, and the list jumps to the top with the refresh indicator
		// showing.
		if (!NetUtil.isConnected(this)) {
			GmqTip.show(this, R.string.no_network_notice_text);
			return;
		}
		getData(true, false);
		if (scrollListView != null) {
			if (NetUtil.isConnected(this)) {
				scrollListView.getRefreshableView().setSelection(0);
				scrollListView.setRefreshShow();
			}
		}
	}
	
	private void getData(final boolean isRefresh, boolean isNecessary) {
		if(isNecessary) {
			showLoadingView();
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceId", DeviceInfo.getDeviceId(this));
		if(isRefresh) {
			// An empty track asks for the first page. Load-more sends the track saved from the
			// previous response.
			params.put("track", "");
		}else {
			params.put("track", mineEntity.getTrackId());
		}
		NHttpRequestHelper<MineTopicEntity> accessHelper = new NHttpRequestHelper<MineTopicEntity>(this, 
				new NHttpRequestHelper.Callback<MineTopicEntity>() {
					
					@Override
					public void onSuccess(MineTopicEntity resultEntity) {
						// Responses that arrive after the activity starts finishing, or that are
						// null, are dropped.
						if(isFinishing() || resultEntity == null) {
							return;
						}
						if(isRefresh) {
							refreshSucc(resultEntity);
						}else {
							getDataMoreSucc(resultEntity);
						}
					}

					@Override
					public void onError(int errorCode, JSONObject json) {
						if(TopicRecommendActivity.this == null || isFinishing()) {
							return;
						}
						Tip.show(TopicRecommendActivity.this, R.string.data_get_error_and_retry);
						// The error view replaces the list only when nothing has loaded yet.
						// Otherwise the existing rows stay and only the toast appears.
						if(isDataNull()) {
							showErrorView();
						}
						if(isRefresh) {
							scrollListView.onTopActionFailed();
						}else {
							scrollListView.onBottomActionFailed();
						}
					}

					@Override
					public MineTopicEntity doParse(JSONObject jsonObj) throws JSONException {
						return MyTopicLogic.parseRecommendTopicEntity(jsonObj);
					}
				});
		accessHelper.startGetting("/mobi/v6/my/topic_feed.json", params);
	}
	
	private void refreshSucc(MineTopicEntity res) {
		mineEntity.clear();
		mineEntity.addAll(res.getTopicList());
		mineEntity.setTrack(res.getTrackId(), res.getHasMore());
		// The scroll view receives 1 when more pages remain and 0 when they do not.
		scrollListView.onTopActionSuccess(mineEntity.getHasMore() ? 1 : 0);
		setDataList();
		adapter.notifyDataSetChanged();
		// Emptiness is judged on this response. Zero topics shows the empty tip instead of the
		// list.
		if(res.getTopicList().isEmpty()) {
			showNull();
		}else {
			showDataView();
		}
	}
	
	private void getDataMoreSucc(MineTopicEntity res) {
		mineEntity.addAll(res.getTopicList());
		mineEntity.setTrack(res.getTrackId(), res.getHasMore());
		// The scroll view gets the number of new items when more pages remain, and 0 on the last
		// page. For example, 10 new items with has-more gives 10.
		scrollListView.onBottomActionSuccess(res.getHasMore() ? res.getTopicList().size() : 0);
		setDataList();
		adapter.notifyDataSetChanged();
	}
	
	private boolean isDataNull() {
		return mineEntity.getTopicList().size() <= 0 ? true : false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with an intent is handled, and the topic is read from the "postEntity"
		// extra. If that topic is now followed, this activity's own result becomes RESULT_OK; no
		// branch here sets it back.
		if (Activity.RESULT_OK == resultCode && data != null) {
			final String KEY_ENTITY = "postEntity";
			Bundle bundle = data.getExtras();
			TopicItemEntity entity = (TopicItemEntity) bundle.get(KEY_ENTITY);
			if (entity.getMyEntity().isFocused()) {
				this.setResult(Activity.RESULT_OK);
			}
		}
	}
	
	private void setDataList() {
		// Copies mineEntity's topics into dataList in order.
		Iterator<MineTopicItemEntity> it = mineEntity.getTopicList().iterator();
		dataList.clear();
		while(it.hasNext()) {
			dataList.add(it.next());
		}
	}
	
	private void showLoadingView() {
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	private void showDataView() {
		scrollListView.setVisibility(View.VISIBLE);
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.hide();
		}
	}
	
	private void showErrorView() {
		scrollListView.setVisibility(View.GONE);
		if(pageDataTipsViewBusiness != null) {
			pageDataTipsViewBusiness.showError();
		}
	}
	
	private void showNull() {
		// With no tips view, the list stays visible even when the result is empty.
		if(pageDataTipsViewBusiness != null) {
			scrollListView.setVisibility(View.GONE);
			pageDataTipsViewBusiness.showNull();
		}
	}
}

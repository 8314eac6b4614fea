/*
 * Lists the members of one topic in the shared paged list, with a TopicExpertHeadView as the list
 * header. A refresh runs in two stages: the header's own request goes out first, and only when it
 * succeeds does the base class fetch the member list. When that fetch succeeds, the header draws
 * its icon rows. If the list comes back empty, an empty-state view is placed inside the header
 * below a divider, so the header stays visible. Row clicks are shifted by one to skip the header
 * and open the chosen member's zone.
 */
package com.obrabex.apps.guimiquan.topic.expert;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicExpertFragment extends CommonItemFragment {

	private String topicId;
	private TopicExpertHeadView headView;
	private long beforeClickTime;
	private RelativeLayout headerLayout;
	private boolean hasInitLoadingViewInside = false;
	
	/**
	 * The topic id is also kept in the fragment arguments, so a fragment the system re-creates
	 * through the empty constructor reads it back in setData.
	 */
	public TopicExpertFragment(String topicId) {
		 this.topicId = topicId;
		 Bundle arguments = new Bundle();
		 arguments.putString("topicId", topicId);
		 setArguments(arguments);
	}
	
	public TopicExpertFragment() {
	}
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		// The id is read back from the incoming bundle under the same "topicId" key the
		// constructor writes, replacing any value set earlier.
		topicId = savedInstanceState.getString("topicId");
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth", LoginBusiness.getInstance().getAccount().getAuth());
		params.put("pauth", LoginBusiness.getInstance().getAccount().getPauth());
		params.put("id", topicId);
		super.setData(22, "/mobi/v6/topic/member_list.json", params);
	}

	@Override
	protected void setAdapter(BaseAdapter adapter) {
		// The adapter passed in is ignored; the list always uses a TopicExpertAdapter over the
		// shared dataList.
		super.setAdapter(new TopicExpertAdapter(getActivity(), dataList));
	}
	
	@Override
	protected void initData() {
		lockFistPullDown();
		
		super.initData();
		// Calling dataRefresh here starts the two-stage refresh, so the header request is the
		// first network call.
		dataRefresh();
		showRefreshView();
	}

	@Override
	protected void dataRefresh() {
		// The full loading indicator appears only when no rows are on screen yet; refreshing a
		// populated list keeps the old rows visible.
		if (dataList == null || dataList.size() <= 0) {
			getBackLayout().onLoading();
		}

		// headView is created in addHeadView, so that method must have run before any refresh.
		headView.dataRefresh(new TopicExpertHeadView.ICallback() {

			@Override
			public void onHeadSuccess() {
				// The reply can arrive after the screen has gone, and touching it then would act
				// on a dead activity.
				if(getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				// The qualified super call is needed because a plain dataRefresh() inside this
				// anonymous class would re-enter this override and loop back to the header
				// request.
				TopicExpertFragment.super.dataRefresh();
			}

			@Override
			public void onHeadFailed() {
				if(getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				
				dataRefreshFailed();
			}
		});
	}
	
	@Override
	protected void dataRefreshSuccess(List<BaseItemEntity> entities,
			boolean hasMore) {
		// The header rows are redrawn before the base class handles the new list entries.
		headView.dataRefreshSuccess();
		super.dataRefreshSuccess(entities, hasMore);
	}
	
	@Override
	protected void layoutLoadingSuccess(List<BaseItemEntity> entities) {
		listView.setVisibility(View.VISIBLE);
		if(getBackLayout() != null) {
			getBackLayout().hideSelf();
		}
		
		// An empty list gets the embedded empty-state view and no footer. A non-empty list gets
		// the footer re-added only when none is attached, so it is never added twice.
		if (dataList == null || dataList.size() == 0) {
			initLoadingViewInside();
			getBackLayout().onLoadingSuccess(entities);
			listView.setNoFoot();
		}else {
			if (listView.getRefreshableView().getFooterViewsCount() == 0) {
				listView.getRefreshableView().addFooterView(listView.getVisibleFooterLayout().getView());
			}
		}
	}
	
	@Override
	protected void addHeadView(View head) {
		// The head argument is ignored; the header is always this fragment's TopicExpertHeadView,
		// built here for the current topicId.
		headView = new TopicExpertHeadView(this, listView.getRefreshableView(), topicId);
		super.addHeadView(headView.getView());
	}
	
	@Override
	public void moveToTop() {
		// A title tap scrolls only as the second of two taps within 350 ms. For example, taps at
		// 1000 and 1200 ms scroll, since 200 is not above 350, while taps at 1000 and 1500 ms only
		// record the new time. After a scroll the stored time is not updated.
		long time = System.currentTimeMillis();
		if (time - beforeClickTime > 350) {
			beforeClickTime = time;
		} else {
			super.moveToTop();
		}
	}
	
	@Override
	protected CommonItemModel initModel(String eventId, Map<String, String> params) {
		return new TopicExpertModel(eventId, params);
	}
	
	private void initLoadingViewInside() {
		// The flag is set only after the view has been added, so a call that returns early at the
		// null check below tries again next time.
		if(hasInitLoadingViewInside) {
			return;
		}
		
        headerLayout = (RelativeLayout)headView.getView().findViewById(R.id.topic_expert_head_layout);
        
        CommonLoadingBackDefault defaultLoadingBack = 
        		new CommonLoadingBackDefault(getActivity(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dataRefresh();
                    }   
                });
        
        defaultLoadingBack.setNullTipsShow("这里空荡荡，等待成员入驻~", null, null);
        
        setBackLayout(defaultLoadingBack, false);
        if(getBackLayout() == null){
        	return;
        }
        
		View backLayoutView = getBackLayout().getView();
		// The embedded empty view is 300 dp tall, fills the header's width and sits below the
		// header divider.
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, GmqUtil.dp2px(getActivity(), 300));
		params.addRule(RelativeLayout.BELOW, R.id.topic_expert_head_divider);
		backLayoutView.setLayoutParams(params);
		headerLayout.addView(backLayoutView);
		hasInitLoadingViewInside = true;
	}
	
	@Override
	protected void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener onItemClickListener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header, so position p maps to dataList index p - 1. With 3
				// members, positions 1 to 3 pass; position 4 is rejected because 3 < 4.
				if (position == 0 || dataList == null || dataList.size() < position) {
					return ;
				}
				TopicExpertUserEntity entity = (TopicExpertUserEntity) dataList.get(position - 1);
				
				ZoneActivity.startActivityToZoneMain(getActivity(), entity.getUserId(), 5, entity.getStatus());
			}
		});
	}
	
	/**
	 * Turns each page response into list entries through TopicExpertLogic.parseMemberList, using a
	 * fresh logic object per parse.
	 */
	private class TopicExpertModel extends CommonItemModel {

		public TopicExpertModel(String eventId, Map<String, String> params) {
			super(eventId, params);
		}

		@Override
		protected List<BaseItemEntity> doParseFunction(JSONObject jsonObject)
				throws JSONException {
			TopicExpertLogic logic = new TopicExpertLogic(getActivity());
			return logic.parseMemberList(jsonObject);
		}
	}
}

/*
 * Lists only the topic owner's follow posts for the topic passed in arguments under "topic",
 * through the base list fragment and an owner-only endpoint. Pin, unpin and delete show a tip and
 * set RESULT_OK on the host activity. The pin tips point the user to the circle home page, since
 * this list shows no pinned area.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;

import java.util.HashMap;
import java.util.Map;

public class TopicDetailOwnerFragment extends AbsTopicDetailFragment{
	
	@Override
	protected void setData(Bundle savedInstanceState){
		setTopicItemEntity((TopicItemEntity)getArguments().getSerializable("topic"));
		Map<String,String> extParams = new HashMap<String,String>();
		extParams.put("id", getTopicItemEntity().getId());
		super.setData(21, "/mobi/v6/topic/follow_just_owner.json", extParams);
	}
	
	@Override
	protected void onCancelSuccess(String id) {
		GmqTip.show(getActivity(), "取消置顶成功，请前往圈子主页查看");
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void onPinSuccess(TextItemEntity topItemEntity) {
		GmqTip.show(getActivity(), "置顶成功，请前往圈子主页查看");
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void onDeleteSuccess(String id) {
		// If the deletion left the list empty, the back layout's empty state is shown and the list
		// hidden; otherwise the list reloads.
		if(dataList.size() == 0){
			getBackLayout().onLoadingSuccess(dataList);
			getListView().setVisibility(View.GONE);
		}
		else{
			refresh();
		}
		getActivity().setResult(Activity.RESULT_OK);

	}

	@Override
	protected String getNullTipsString() {
		return getString(R.string.topic_detail_list_null_owner);
	}

	
}

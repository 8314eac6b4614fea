/*
 * A topic detail tab that lists the topic's hot follow posts. It takes the topic from the "topic"
 * argument and hands the list URL, request code 21 and topic id to the base fragment's loader.
 * After a pin, unpin or delete it shows a tip and sets RESULT_OK on the host activity, so the
 * caller can tell that something changed.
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

public class TopicDetailHotFragment extends AbsTopicDetailFragment {

	private String POSTS_URL = "/mobi/v7/topic/hot_follow_list.json";
	private int requestCode = 21;
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		// The arguments must hold a TopicItemEntity under "topic"; otherwise getId on the next
		// lines throws NullPointerException.
		setTopicItemEntity((TopicItemEntity) (this.getArguments().getSerializable("topic")));
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", getTopicItemEntity().getId());
		super.setData(requestCode, POSTS_URL, map);
	}
	
	@Override
	protected void onPinSuccess(TextItemEntity data) {
		GmqTip.show(getActivity(), "置顶成功，请前往圈子主页查看");
		getActivity().setResult(Activity.RESULT_OK);
	}

	@Override
	protected void onCancelSuccess(String text) {
		GmqTip.show(getActivity(), "取消置顶成功，请前往圈子主页查看");
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected void onDeleteSuccess(String text) {
		// If the delete emptied the list, the empty state is shown and the list hidden instead of
		// reloading.
		if(dataList.size() == 0) {
			getBackLayout().onLoadingSuccess(dataList);
			getListView().setVisibility(View.GONE);
		} else {
			refresh();
		}
		getActivity().setResult(Activity.RESULT_OK);
	}
	
	@Override
	protected String getNullTipsString() {
		return getString(R.string.topic_detail_null_hot_follows_tip);
	}

}

/*
 * Shows picture posts from a fixed stream endpoint, with no extra request parameters, as a
 * two-column grid through GmsPicListAdapter.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

import java.util.HashMap;

public class GmsPicFragment extends CommonItemFragment {
	
	@Override
	protected void setData(Bundle params) {
		super.setData(1, "/mobi/v6/stream/picture_list.json", new HashMap<String, String>());
	}
	
	@Override
	protected void initData() {
		// On start it locks the first pull-down, shows cached items, then refreshes from the
		// server and shows the refresh indicator.
		lockFistPullDown();
		super.initData();
		showCache();
		dataRefresh();
		showRefreshView();
	}
	
	@Override
	protected void setAdapter(BaseAdapter adapter) {
		// The adapter offered by the base class is replaced by the paired-cell adapter built on
		// the same dataList.
		super.setAdapter(new GmsPicListAdapter(dataList, getActivity()));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.returnMainEntity(requestCode, resultCode, data, "postEntity");
	}
	
}

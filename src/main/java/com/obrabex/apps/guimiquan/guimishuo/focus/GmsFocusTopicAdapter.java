/*
 * Grid adapter over topic entities; all list behaviour comes from CommonBaseAdapter.
 */
package com.obrabex.apps.guimiquan.guimishuo.focus;

import com.obrabex.apps.guimiquan.common.adapter.CommonBaseAdapter;

import java.util.List;

public class GmsFocusTopicAdapter extends CommonBaseAdapter<GmsFocusTopicEntity> {
	public GmsFocusTopicAdapter(List<GmsFocusTopicEntity> data){
		super(data);
	}
}

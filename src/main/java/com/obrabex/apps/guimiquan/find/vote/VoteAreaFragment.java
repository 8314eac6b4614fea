/*
 * Lists vote threads for one class id. setData builds the request with that id, initModel supplies
 * a VoteAreaModel to parse the response, and initData shows cached items before refreshing.
 * moveToTop scrolls only on a quick second title tap.
 */
package com.obrabex.apps.guimiquan.find.vote;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackBase;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;

import java.util.HashMap;
import java.util.Map;

public class VoteAreaFragment extends CommonItemFragment {

	private String classId;
	
	public VoteAreaFragment(String classId) {
		super();
		this.classId = classId;
	}
	
	private long beforeClickTime;
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		Map<String, String> paraSet = new HashMap<String, String>();
		paraSet.put("classId", classId);
		
		// The classId given to the constructor is the only parameter sent with the request path.
		super.setData(1, "/mobi/v6/stream/vote_thread_list.json", paraSet);
	}
	
	@Override
	protected CommonItemModel initModel(String url, Map<String, String> paraSet) {
		return new VoteAreaModel(url, paraSet);
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		
		// 设置数据为空时的提示内容
		CommonLoadingBackBase loadingLayout = super.getBackLayout();
		if (loadingLayout instanceof CommonLoadingBackDefault) {
			((CommonLoadingBackDefault)loadingLayout).setNullTipsShow("暂时还没有投票贴哦~\n等会儿再来看看吧", null, null);
		}
	}
	
	
	@Override
	protected void initData() {
		// Called before the base initialisation; cached items are then shown first and a network
		// refresh follows.
		lockFistPullDown();
		
		super.initData();
		super.showCache();
		super.dataRefresh();
		super.showRefreshView();
	}
	
	/**
	 * 首次调用moveToTop会被忽略
	 * 根据标题栏的点击间隔来决定是否调用
	 */
	@Override
	public void moveToTop() {
		long currentClickTime = System.currentTimeMillis();
		long interval = currentClickTime - beforeClickTime;
		// Example: beforeClickTime starts at 0, so a tap at t=1000 only records 1000, and a tap at
		// 1200 (200 ms later) scrolls. The time is not updated when a scroll happens, so a tap at
		// 1300 also scrolls, while one at 1400 only records again.
		if (interval > 350) {
			beforeClickTime = currentClickTime;
		} else {
			super.moveToTop();
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	super.returnMainEntity(requestCode, resultCode, data, "postEntity");
	}
}

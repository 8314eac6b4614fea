/*
 * Switches a scrolling list page between its data view and a full-screen tips view for empty,
 * error and loading states. Each tips state first empties any shown list rows, turns off the list
 * footer and stretches the tip view to screenHeight, then hands off to the business object.
 * showDataView instead collapses the tip view. The tips methods do nothing until
 * setPageDataTipsViewBusiness has been called, so that call must come first.
 */
package com.obrabex.apps.guimiquan.mine;

import android.view.View;

import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.homeinfo.IPageDataTipsLogic;
import com.obrabex.apps.guimiquan.homeinfo.record.RecordAdapter;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;

import java.util.List;

public class ZoneMinePageDataTipsLogic implements IPageDataTipsLogic{
	
	private ScrollListView scrollListView;
	private View tipView;
	private int screenHeight;
	private PageDataTipsViewBusiness pageDataTipsViewBusiness;
	private List<UserActiveItemEntity<BaseItemEntity>> datas;
	private RecordAdapter adapter;
	
	public ZoneMinePageDataTipsLogic(ScrollListView scrollListView, View tipView, 
			int screenHeight, List<UserActiveItemEntity<BaseItemEntity>> datas, RecordAdapter adapter){
		this.scrollListView = scrollListView;
		this.tipView = tipView;
		this.screenHeight = screenHeight;
		this.datas = datas;
		this.adapter = adapter;
	}
	@Override
	public void setPageDataTipsViewBusiness(PageDataTipsViewBusiness pageDataTipsViewBusiness) {
		this.pageDataTipsViewBusiness = pageDataTipsViewBusiness;
	}
	
	@Override
	public void showNull(){
		if (pageDataTipsViewBusiness != null){
			setNoDataView();
			pageDataTipsViewBusiness.showNull();
		}
	}
	
	@Override
	public void showError(){
		if (pageDataTipsViewBusiness != null){
			setNoDataView();
			pageDataTipsViewBusiness.showError();
		}
	}
	
	@Override
	public void showLoading(){
		if (pageDataTipsViewBusiness != null){
			setNoDataView();
			pageDataTipsViewBusiness.showLoading();
		}
	}
	
	/**
	 * Clears the list passed to the constructor in place, so the adapter that shares it shows no
	 * rows; this happens only when the list has items and an adapter exists.
	 */
	private void setNoDataView(){
		if (datas != null && !datas.isEmpty() && adapter != null){
			datas.clear();
			adapter.notifyDataSetChanged();
		}
		
		scrollListView.disableHead(false);
		scrollListView.disableFoot(false);
		scrollListView.setGoneFoot();
		
		tipView.getLayoutParams().height = screenHeight;
		tipView.setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void showDataView(){
		if (pageDataTipsViewBusiness != null){
			// Zero height plus a top padding of minus screenHeight pushes the tip view out of
			// sight; with screenHeight 1920 the top padding is -1920.
			tipView.getLayoutParams().height = 0;
			tipView.setPadding(0, -1 * screenHeight, 0, 0);
			pageDataTipsViewBusiness.hide();
		}
		// Runs even when no business object is set, unlike the hiding steps above.
		scrollListView.disableHead(false);
	}

}

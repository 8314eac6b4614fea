/*
 * Lists the hot threads stream (fid "103") from the v10 threads_list endpoint, adding the last
 * located city when one is known. Login state is recorded in onCreate and checked again in each
 * onResume; a change empties the list and refetches. Paging sends the count of rows already held
 * as "itemCount", reset to 0 on refresh. The model subclass hides location on each parsed post
 * item, and the first batch loaded by paging may show a one-time guide on the host MainActivity.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.GuideState;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsFavorFragment extends CommonItemFragment {
	/**
	 * Login state at creation or at the last resume that saw a change.
	 */
	private boolean _loginFlag = false;
	private LoginBusiness _loginBusiness;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			ReportClient.report(getActivity(), "main_bbs_hot");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		_loginBusiness = LoginBusiness.getInstance();
		_loginFlag = _loginBusiness.isLogon();
		super.onCreate(savedInstanceState);			
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// For example, logging out on another screen makes isLogon false against a stored true, so
		// the list is rebuilt and the flag updated.
		if(_loginFlag != _loginBusiness.isLogon()){
			doWhenLoginChange();
			_loginFlag = _loginBusiness.isLogon();
		}
	}
	
	private void doWhenLoginChange(){
		// Skipped before the list's first initialisation, since there is nothing to reset.
		if(!isInitData){
			return;
		}
		// An empty, successful refresh result clears the rows shown for the old account before
		// refetching.
		super.dataRefreshSuccess(new ArrayList<BaseItemEntity>(), true);
		super.dataRefresh();
	}
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("fid", "103");
		params.put("noBanner", "0");	
		params.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
		LocationManager locationManager = LocationManager.getInstance();
		VLocation location = locationManager.getLastLocation();
		// The city is added only for a successful cached fix; otherwise the key is left out.
		if(location != null && location.isSucc()){
			params.put("city", location.getCity());
		}
		super.setData(1, "/mobi/v10/stream/threads_list.json", params);
	}

	@Override
	protected void initData() {
		lockFistPullDown();
		super.initData();
		showCache();
		dataRefresh();
		showRefreshView();
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		if(getBackLayout() instanceof CommonLoadingBackDefault){
			((CommonLoadingBackDefault)getBackLayout())
			.setNullTipsShow(null, null
					, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dataRefresh();
						}
					});
		}
	}

	@Override
	protected void dataGetMoreSuccess(List<BaseItemEntity> items,
			boolean isRemain, boolean isCache) {
		super.dataGetMoreSuccess(items, isRemain, isCache);
	
		// The guide is shown once per saved flag; the host activity must be a MainActivity or the
		// cast fails.
		if (!GuideState.getGuideFlag(this.getActivity(), "guide_mpt_title")) {
			((MainActivity) this.getActivity()).showGuideView(R.layout.gms_favor_guide);
			GuideState.setGuideFlag(this.getActivity(), "guide_mpt_title");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the base handler, then to the post and topic group handlers, in that
		// order.
		super.returnMainEntity(requestCode, resultCode, data, "postEntity");
		super.returnTopicGroup(requestCode, resultCode, data);
	}

	@Override
	protected void dataRefresh() {
		// Refresh always starts from zero rows.
		params.put("itemCount", "0");
		SwitchLogger.i("GmsFavorFragment", "GmsFavorFragment dataRefresh item count = " + params.get("itemCount"));
		super.dataRefresh();
	}

	@Override
	protected void dataGetMore() {
		// For example, with 20 rows loaded the next page is requested with itemCount "20".
		params.put("itemCount", "" + dataList.size());
		SwitchLogger.i("GmsFavorFragment", "GmsFavorFragment dataGetMore item count = " + dataList.size());
		super.dataGetMore();
	}

	@Override
	protected CommonItemModel initModel(String url, Map<String, String> params) {
		return new GmsFavorModel(url, params);
	}
	
	/**
	 * Used for all parsing in this fragment via initModel; the base class's item list is kept and
	 * only post items are changed.
	 */
	private class GmsFavorModel extends CommonItemModel {

		public GmsFavorModel(String url, Map<String, String> params) {
			super(url, params);
		}

		@Override
		protected List<BaseItemEntity> doParseFunction(JSONObject root)
				throws JSONException {
			List<BaseItemEntity> streamLst = super.doParseFunction(root);
			for(BaseItemEntity entity : streamLst) {
				if(entity instanceof PostItemBaseEntity) {
					((PostItemBaseEntity) entity).setIsShowLocation(false);
				}
			}
			
			return streamLst;
		}
	}

}

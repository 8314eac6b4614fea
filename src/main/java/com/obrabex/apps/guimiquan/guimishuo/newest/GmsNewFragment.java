/*
 * Shows the newest posts of forum 102 through the common item list base class, and splices in
 * threads the user is still publishing. In initView the fragment registers a PublishCenter
 * observer that shares its list view, adapter and data list, and onDestroy unregisters it. Each
 * refresh puts the observer into its initializing state until the refresh succeeds or fails. A
 * post that finishes publishing during that window is parked in GmsNewPageStatusModel and inserted
 * after the new data arrives. Parsed posts have their location display turned off.
 */
package com.obrabex.apps.guimiquan.guimishuo.newest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonList.CommonLoadingBackDefault;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;
import com.obrabex.apps.guimiquan.commonitem.CommonItemModel;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.threads.common.PublishCenter;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.common.util.ActivityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GmsNewFragment extends CommonItemFragment{
	private GmsNewPublishCenterObserver publishCenterObserver;
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            ReportClient.report(this.getActivity(), "main_bbs_new");
        }
    }
	
	@Override
	protected void setData(Bundle savedInstanceState) {
		// These parameters go out with every load: forum id, banner flag and the version name of
		// the running app.
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("fid", "102");
		extraParams.put("noBanner", "0");
		extraParams.put("version", ActivityUtil.getCurrentVersionName(getActivity()));
		super.setData(1, extraParams);
	}
	
	@Override
	protected void initData() {
		// The steps run in order: cached items, with any pending uploads, are shown first, then a
		// network refresh starts and the refreshing view is displayed.
		lockFistPullDown();
		super.initData();
		showCache();
		dataRefresh();
		this.showRefreshView();
	}
	
	@Override
	protected void showCache() {
		super.showCache();
		// Pending uploads are merged into cached data as well, so they stay visible before the
		// network answers.
		GmsNewPublishCenterObserver.insertPublishingItem(getDataList(), null);
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
        // Only the default back layout gets a click handler on its empty-state tip, and tapping it
        // retries the load.
        if(this.getBackLayout() instanceof CommonLoadingBackDefault) {
        	final CommonLoadingBackDefault backLayout = (CommonLoadingBackDefault)this.getBackLayout();
        	backLayout.setNullTipsShow(null, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dataRefresh();
				}
			});
        }
        // The observer is built after super.initView because it needs the list view, adapter and
        // back layout that exist from then on. It stays registered with the global PublishCenter
        // until onDestroy.
        publishCenterObserver = new GmsNewPublishCenterObserver(this.getListView(), adapter, this.getDataList(),
        		this.getBackLayout());
        PublishCenter.getInstance().register(publishCenterObserver);
	}
	
	@Override
	protected void dataRefresh() {
		// The observer is still null if a refresh runs before initView. Otherwise its onSuccess
		// and onCreate stop changing the list until this refresh ends.
		if(publishCenterObserver != null) {
			publishCenterObserver.setPageIniting(true);
		}
		super.dataRefresh();
	}

	@Override
	protected void dataRefreshSuccess(List<BaseItemEntity> newDataList,
			boolean scrollAfterDataChange) {
		super.dataRefreshSuccess(newDataList, scrollAfterDataChange);
		// A post that finished publishing during the refresh goes in after the pending threads,
		// unless the fresh data already holds its id. It is then cleared so that it is used only
		// once.
		if(GmsNewPageStatusModel.hasMyPostItemEntity()) {
			GmsNewPublishCenterObserver.insertPublishingItem(dataList, GmsNewPageStatusModel.getMyPostItemEntity());
			GmsNewPageStatusModel.setMyPostItemEntity(null);
		}
		else {
			GmsNewPublishCenterObserver.insertPublishingItem(dataList, null);
		}
		// The list changed after the base class applied the new data, so the adapter has to be
		// notified again.
		adapter.notifyDataSetChanged();
		ULog.d("ssssssssssssssssssssssssssssssssssss");
		// From here on, publish callbacks change the shared list directly.
		if(publishCenterObserver != null) {
			publishCenterObserver.setPageIniting(false);
		}
	}
	
	@Override
	protected void dataRefreshFailed() {
		// A failed refresh also ends the initializing state. A post parked by onSuccess stays in
		// GmsNewPageStatusModel until a later refresh succeeds.
		if(publishCenterObserver != null) {
			publishCenterObserver.setPageIniting(false);
		}
		super.dataRefreshFailed();
	}
	@Override
	protected CommonItemModel initModel(String url, Map<String, String> extraParams) {
		return new GmsNewModel(url, extraParams);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the base class together with the extra key postEntity.
		super.returnMainEntity(requestCode, resultCode, data, "postEntity");
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Unregistering stops the global PublishCenter from calling into this fragment's views
    	// after it is destroyed.
    	PublishCenter.getInstance().unregister(publishCenterObserver);
    }
	
	private class GmsNewModel extends CommonItemModel {
		public GmsNewModel(String url, Map<String, String> extraParams) {
    		super(url, extraParams);
    	}
		
		@Override
		protected List<BaseItemEntity> doParseFunction(JSONObject json)
				throws JSONException {
			List<BaseItemEntity> list = super.doParseFunction(json);
			// Posts in this list never show a location; other entity types pass through unchanged.
			for(BaseItemEntity b : list) {
				if(b instanceof PostItemBaseEntity) {
					((PostItemBaseEntity)b).setIsShowLocation(false);
				}
			}
			return list;
		}
	}
}

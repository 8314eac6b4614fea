/*
 * Shows a horizontal strip of filters from PhotoOperateLogic, keeps one selected position, and
 * reports selection changes to a PhotoFilterCallback. onCreateView first reads an optional
 * preselected entity from the arguments and wires the click listener. It then binds the adapter
 * and replays that preselection through the same clickItem path a user tap takes, flagged as
 * coming from the intent. The selected index lives in filterSelectedPosition and is copied into
 * the adapter on each change.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoFilterListEntity;
import com.obrabex.apps.guimiquan.view.HorizontalListView;

import java.util.List;

public class PhotoFilterFragment extends BaseFragment {

	private List<PhotoFilterListEntity> filterList;
	private PhotoFilterListAdapter adapter;
	
	private HorizontalListView listView;

	private PhotoFilterCallback callback;
	
	// 获取从上一个界面传递来的filter的数据
	private PhotoFilterListEntity filterListEntity;
	
	/**
	 * Starts at 0, so a tap or preselection on index 0 is ignored until another item has been
	 * chosen, and getSelectedFilterId reports 0 as no selection.
	 */
	private int filterSelectedPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903238, container, false);
		// Order matters: the arguments must be read before initData replays the preselection, and
		// initView must create listView before initData sets its adapter.
		getIntentData();
		initView(view);
		initData();
		return view;
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Object object = bundle.get("intent_key_filter_entity");
			if (object != null) {
				filterListEntity = (PhotoFilterListEntity) object;
			}
		}
	}
	
	private void initView(View view) {
		listView = (HorizontalListView) view.findViewById(R.id.common_photo_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clickItem(position, false);
			}
		});
	}
	
	private void clickItem(int position, boolean isFromIntent) {
		// Out-of-range positions, a list not yet loaded, and re-selecting the current item all
		// return without refreshing the list or notifying the callback.
		if ((position < 0) || (filterList == null) || (position >= filterList.size()) || (position == filterSelectedPosition)) {
			return;
		}
		PhotoFilterListEntity entity = filterList.get(position);
		filterSelectedPosition = position;

		refreshListView(position);
		scrollToSelectedPosition(position);
		
		// The callback is read at call time, so one set after onCreateView does not hear about the
		// preselection replayed from initData.
		if (null != callback) {
			callback.setPhotoFilter(entity, isFromIntent);
		} 
	}
	
	private void refreshListView(int position){
		adapter.setSelectedPostion(position);
		adapter.notifyDataSetChanged(); 
	}

	private void scrollToSelectedPosition(int position) {
		int offset = PhotoOperateLogic.getListViewOffset(getActivity(), position);
		listView.scrollTo(offset);
	}
	
	private void initData() {
		filterList = PhotoOperateLogic.getFilterList();
		adapter = new PhotoFilterListAdapter(getActivity(), filterList);
		listView.setAdapter(adapter);
		addIntentFilter();
	}
	
	// 如果用户通过上个页面的美化跳过来的
	private void addIntentFilter() {
		if (filterListEntity != null) {
			int size = filterList.size();
			for (int i = 0; i < size; ++i) {
				// Matches by id and stops at the first hit; no match leaves the selection at 0.
				if (filterList.get(i).id.equals(filterListEntity.id)) {
					clickItem(i, true);
					break;
				}
			}
		}
	}
	
	String getSelectedFilterId(){
		return filterSelectedPosition <= 0 ? null : filterList.get(filterSelectedPosition).id;
	}

	void setCallback(PhotoFilterCallback callback) {
		this.callback = callback;
	}
	
	interface PhotoFilterCallback {
		void setPhotoFilter(PhotoFilterListEntity entity, boolean isFromIntent);
	}
}

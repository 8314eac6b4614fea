/*
 * Shows a horizontal strip of photo frames from PhotoOperateLogic, tracks the chosen position, and
 * tells a PhotoFrameCallback about each change. During onCreateView it reads an optional
 * preselected frame from the arguments, hooks up item clicks, then binds the adapter and reapplies
 * the preselected frame via clickItem with isFromIntent set. frameSelectedPosition is the
 * fragment's record of the choice and is pushed into the adapter whenever it changes, so the
 * highlighted row and the reported id stay in step.
 */
package com.obrabex.apps.guimiquan.photooperate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.entity.PhotoFrameListEntity;
import com.obrabex.apps.guimiquan.view.HorizontalListView;

import java.util.List;

public class PhotoFrameFragment extends BaseFragment {

	private List<PhotoFrameListEntity> frameList;
	private PhotoFrameListAdapter adapter;
	
	private HorizontalListView listView;

	private PhotoFrameCallback callback;

	// 获取从上一个界面传递来的frame数据
	private PhotoFrameListEntity intentFrameListEntity;
	
	/**
	 * Initial value 0 means index 0 cannot be chosen until something else is, and
	 * getSelectedFrameId returns null for it.
	 */
	private int frameSelectedPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(2130903238, container, false);
		
		// The arguments are read first so addIntentFrame has the entity, and listView must exist
		// before initData gives it an adapter.
		getIntentData();
		initView(view);
		initData();
		
		return view;
	}
	
	private void getIntentData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			Object object = bundle.get("intent_key_frame_entity");
			if (object != null) {
				intentFrameListEntity = (PhotoFrameListEntity) object;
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
		// Negative or too-large positions, a missing list, or a tap on the already selected item
		// return early with no refresh and no callback.
		if ((position < 0) || (frameList == null) || (position >= frameList.size()) || (position == frameSelectedPosition)) {
			return;
		}
		PhotoFrameListEntity entityFrame = frameList.get(position);
			
		frameSelectedPosition = position;

		refreshListView(position);
		scrollToSelectedPosition(position);//横向滑动到选中项
		
		// Checked when the click happens; a callback assigned after onCreateView is not told about
		// the frame preselected in initData.
		if (null != callback) {
			callback.setPhotoFrame(entityFrame, isFromIntent);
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
		frameList = PhotoOperateLogic.getFrameList();//获取frame列表
		adapter = new PhotoFrameListAdapter(getActivity(), frameList);
		listView.setAdapter(adapter);
		addIntentFrame();
	}
	
	// 如果用户通过上个页面的美化跳过来的
	private void addIntentFrame() {
		if (intentFrameListEntity != null) {
			int size = frameList.size();
			for (int i = 0; i < size; ++i) {
				// The first entry whose id equals the passed frame's id is selected; without a
				// match the selection stays at 0.
				if (intentFrameListEntity.id.equals(frameList.get(i).id)) {
					clickItem(i, true);
					break;
				}
			}
		}
	}
	
	String getSelectedFrameId(){
		return frameSelectedPosition <= 0 ? null : frameList.get(frameSelectedPosition).id;
	}
	
	void setCallback(PhotoFrameCallback callback) {
		this.callback = callback;
	}
	
	interface PhotoFrameCallback {
		void setPhotoFrame(PhotoFrameListEntity entity, boolean isFromIntent);
	}
}

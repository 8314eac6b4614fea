/*
 * Shows a horizontal list of frames and passes the chosen entry to a registered callback.
 * onCreateView reads an optional preselected entity from the arguments, wires item clicks, loads
 * the frames from PhotoFrameModel and binds them. The preselected entity is then matched by id.
 * Taps and the preselection share clickItem, which updates frameSelectedPosition, the adapter
 * highlight and the scroll position before it notifies the callback.
 */
package com.obrabex.apps.guimiquan.photooperate.frame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.photooperate.PhotoOperateLogic;
import com.obrabex.apps.guimiquan.view.HorizontalListView;

import java.util.List;

public class PhotoFrameFragment extends BaseFragment {

    private HorizontalListView listView;
    private PhotoFrameListAdapter adapter;
    private List<PhotoFrameListEntity> frameList;
    private PhotoFrameCallback callback;
    private int frameSelectedPosition = 0;
    private PhotoFrameListEntity intentFrameListEntity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_filter_frame_list, container, false);
        // Must run before initData, because addIntentFrame there reads intentFrameListEntity.
        getIntentData();
        initView(view);
        initData();
        return view;
    }
    
    private void getIntentData(){
        Bundle bundle = getArguments();
        if(bundle == null){
            return;
        }
        Object object = bundle.get("intent_key_frame_entity");
        if(object == null){
            return;
        }
        intentFrameListEntity =(PhotoFrameListEntity) object;
    }

    private void initView(View view) {
        listView = (HorizontalListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickItem(position, false);
            }
        });
    }
    
    private void clickItem(int position, boolean isFromIntent){
        // Ignores positions outside the list, and any tap that arrives before frameList is loaded.
        if(position < 0 || frameList == null || position >= frameList.size()){
            return ;
        }
        // Selecting the current frame again is skipped without a callback. The field starts at 0,
        // so a passed entity whose id matches the first entry changes nothing.
        if(position == frameSelectedPosition){
            return;
        }
        PhotoFrameListEntity entity = frameList.get(position);
        frameSelectedPosition = position;
        refreshListView(position);
        // The scroll offset for the position comes from PhotoOperateLogic.getListViewOffset, and
        // the list is scrolled to it.
        scrollToSelectedPosition(position);
        if(callback != null){
            // The preselection happens inside onCreateView, so a callback set afterwards never
            // hears about it.
            callback.setPhotoFrame(entity, isFromIntent);
        }
    }
    
    private void refreshListView(int selectedPostion){
        adapter.setSelectedPostion(selectedPostion);
        adapter.notifyDataSetChanged();
    }
    
    private void scrollToSelectedPosition(int position) {
        int listOffset = PhotoOperateLogic.getListViewOffset(getActivity(), position);
        listView.scrollTo(listOffset);
    }

    private void initData(){
        frameList = PhotoFrameModel.getFrameList();
        adapter = new PhotoFrameListAdapter(getActivity(), frameList);
        listView.setAdapter(adapter);
        addIntentFrame();
    }
    
    private void addIntentFrame(){
        if(intentFrameListEntity == null){
            return ;
        }
        int listSize = frameList.size();
        for(int i = 0;i < listSize;i++){
            PhotoFrameListEntity entity = frameList.get(i);
            // The passed entity's id is compared with each entry's id, and the first match is
            // selected.
            if(intentFrameListEntity.id.equals(entity.id)){
                clickItem(i, true);
                return;
            }
        }
    }
    
    public String getSelectedFrameId(){
        // Returns null for position 0, so the first entry counts as no frame. Selecting index 2
        // returns the third entry's id.
        return frameSelectedPosition <= 0 ? null : frameList.get(frameSelectedPosition).id; 
    }
    
    public void setCallback(PhotoFrameCallback frameCallback) {
        this.callback = frameCallback;
    }

    public interface PhotoFrameCallback {
        /**
         * isFromIntent tells a selection from the arguments (true) from a user tap (false).
         */
        public void setPhotoFrame(PhotoFrameListEntity entity, boolean isFromIntent);
    }


}

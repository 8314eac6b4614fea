/*
 * Shows a horizontal list of filter presets and passes the chosen one to a registered callback.
 * onCreateView reads an optional preselected entity from the arguments, wires the click listener,
 * then loads the presets and binds them to the adapter. The preselected entity can only be matched
 * by id once that list exists. Taps and the preselection both go through clickItem, which keeps
 * filterSelectedPosition, the adapter highlight and the scroll offset in step before it calls the
 * callback.
 */
package com.obrabex.apps.guimiquan.photooperate.filter;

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

public class PhotoFilterFragment extends BaseFragment {

    private HorizontalListView listView;
    private PhotoFilterListAdapter adapter;
    private List<PhotoFilterListEntity> filterList;
    private PhotoFilterCallback callback;
    private int filterSelectedPosition = 0;
    private PhotoFilterListEntity filterListEntity;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_filter_frame_list, container, false);
        // Arguments must be read before initData, because addIntentFilter there looks for the
        // passed entity.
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
        Object object = bundle.get("intent_key_filter_entity");
        if(object == null){
            return;
        }
        filterListEntity =(PhotoFilterListEntity) object;
    }

    private void initView(View view){
        listView = (HorizontalListView)view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                clickItem(position, false);
            }
        });
    }
    
    private void clickItem(int position,boolean isFromIntent){
        // Out-of-range positions, and taps that arrive before the list is loaded, are ignored.
        if(position < 0 || filterList == null || position >= filterList.size()){
            return ;
        }
        // Picking the current item again does nothing and fires no callback. The field starts at
        // 0, so a passed entity that matches the first entry selects nothing.
        if(position == filterSelectedPosition){
            return;
        }
        PhotoFilterListEntity entity = filterList.get(position);
        filterSelectedPosition = position;
        refreshListView(position);
        scrollToSelectedPosition(position);
        if(callback != null){
            // A passed entity reaches the callback only if setCallback ran before onCreateView,
            // since the preselection happens while the view is created.
            callback.setPhotoFilter(entity,isFromIntent);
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
        filterList = PhotoFilterModel.getFilterList();
        adapter = new PhotoFilterListAdapter(getActivity(), filterList);
        listView.setAdapter(adapter);
        addIntentFilter();
    }
    
    private void addIntentFilter(){
        if(filterListEntity == null){
            return ;
        }
        int listSize = filterList.size();
        for(int i = 0;i < listSize;i++){
            PhotoFilterListEntity entity = filterList.get(i);
            // Entries are matched by id and the first match wins; with no match the first entry
            // stays selected.
            if(entity.id.equals(filterListEntity.id)){
                clickItem(i, true);
                return;
            }
        }
    }
    
    public String getSelectedFilterId(){
        // Position 0 reports null, so the first entry counts as no filter; with index 3 selected
        // it returns the fourth entry's id.
        return filterSelectedPosition <= 0 ? null : filterList.get(filterSelectedPosition).id; 
    }
    
    public void setCallback(PhotoFilterCallback filterCallback){
        this.callback = filterCallback;
    }
    
    /**
     * isFromIntent is true when the selection came from the fragment's arguments and false for a
     * user tap.
     */
    public interface PhotoFilterCallback{
        public void setPhotoFilter(PhotoFilterListEntity entity,boolean isFromIntent);
    }

}

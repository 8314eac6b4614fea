/*
 * Shows the shared friend list in the invite list view, reusing row views through their
 * InviteLatestFriendItemView holder. It reads, but never changes, the selection map it shares with
 * the activity, and a row is drawn checked when its index is a key in that map. Both the list and
 * the map are held by reference, so a call to notifyDataSetChanged after they change is enough to
 * redraw.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk.inviteFriend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrabex.libs.addressBook.AddressBookData;

import java.util.LinkedHashMap;
import java.util.List;

public class InviteLatestFriendAdapter extends BaseAdapter{
    private List<AddressBookData> dataList;
    private Activity activity;
    private LinkedHashMap<Integer,AddressBookData> positionMapId;

    public InviteLatestFriendAdapter(Activity activity, List<AddressBookData> dataList,
                                     LinkedHashMap<Integer,AddressBookData> positionMapId){
        this.activity = activity;
        this.dataList = dataList;
        this.positionMapId = positionMapId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id, matching the integer keys of positionMapId.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        InviteLatestFriendItemView itemView = null;
        // New rows store their holder in the view tag, and recycled rows read it back, so the
        // child views are not looked up again.
        if(convertView == null){
            itemView = new InviteLatestFriendItemView(activity);
            view = itemView.getView();

            view.setTag(itemView);
        } else{
            view = convertView;
            itemView = (InviteLatestFriendItemView) view.getTag();
        }

        // Position here excludes the list header, so it matches the keys the activity puts in the
        // map.
        boolean isChecked = positionMapId.containsKey(position);
        itemView.render(dataList.get(position),isChecked);

        return view;
    }
}

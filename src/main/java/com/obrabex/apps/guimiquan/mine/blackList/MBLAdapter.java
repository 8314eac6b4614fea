/*
 * Presents the activity's shared list of MBLEntity rows in the list view, one row per entry in the
 * list it was given. Each row shows the entry's icon and name. Tapping the icon opens ZoneActivity
 * for that uid. Tapping delete reports the row's position and entry to the Callback, which carries
 * out the deletion.
 */
package com.obrabex.apps.guimiquan.mine.blackList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.List;

public class MBLAdapter extends BaseAdapter {
    
    public interface Callback{
        public void onDeleteClick(int position, MBLEntity entity);
    }
    
    private Context context;
    /**
     * The same list object the activity changes. getCount reads its current size on each call.
     */
    private List<MBLEntity> list;
    private LayoutInflater inflater;    
    private Callback callback;
    
    public MBLAdapter(
            Context context, 
            List<MBLEntity> list, 
            Callback callback
    ) {        
        this.context = context;
        this.list = list;
        this.callback = callback;
        inflater = LayoutInflater.from(this.context);        
    }
    
    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns null for every position; getView takes rows straight from the list instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The position is the id, so a row's id changes when earlier rows are removed.
     */
    @Override
    public long getItemId(int position) {        
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not used, so no state from
        // an earlier row carries over.
        View view = inflater.inflate(R.layout.mbl_list_item, null);
        final ImageView icon = (ImageView)view.findViewById(R.id.mbl_item_icon_iv);
        Button delBtn = (Button)view.findViewById(R.id.mbl_item_delete_btn);
        TextView nickNameTv = (TextView)view.findViewById(R.id.mbl_item_nickname_tv);
        final MBLEntity entity = list.get(position);
               
        BitmapLoader.execute(entity.icon, icon, "type_circle_head");
        
        nickNameTv.setText(entity.name);
        
        icon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int zoneType = 0;
                ZoneActivity.startActivityToZoneMain(
                		context, 
                		entity.uid, 
                		zoneType,
                		entity.status
                );
            }
        });
        
        delBtn.setOnClickListener(
                new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                                                
                        if (callback != null) {
                            // Passes the position the row had when drawn and its entry. The
                            // receiver finds the row again by the entry's user.
                            callback.onDeleteClick(position, entity);
                        }
                        
                    }
                }
         );

        return view;
    }

}

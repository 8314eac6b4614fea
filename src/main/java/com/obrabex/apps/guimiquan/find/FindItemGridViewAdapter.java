/*
 * Supplies a grid of FindItem tiles and sends a tap on a tile to the matching screen. getView
 * builds or reuses a tile through a ViewHolder, sets its label and icon, and attaches a listener
 * that captures that tile's item. onItemClick logs the tap and asks for a login when the item
 * requires one. It then picks a target screen by item id, and falls back to opening the item's
 * link. The login helper is created on the first tap that needs it and reused afterward.
 */
package com.obrabex.apps.guimiquan.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.find.hairstyle.HairstyleSetActivity;
import com.obrabex.apps.guimiquan.guimishuo.GmsHotActivity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelActivityV2;
import com.obrabex.apps.guimiquan.mine.setting.AppWallActivity;
import com.obrabex.apps.guimiquan.period.index.PeriodIndexActivity;
import com.obrabex.apps.guimiquan.topic.TopicDigestActivity;
import com.obrabex.apps.guimiquan.topic.TopicListActivity;

import java.util.ArrayList;

class FindItemGridViewAdapter extends BaseAdapter {
    
    /**
     * This empty list is replaced by the constructor argument, and the adapter reads the caller's
     * list directly.
     */
    private ArrayList<FindItem> findItems  = new ArrayList<FindItem>();
    private Activity activity;
    /**
     * Stays null until a tap on a login-only item first needs it.
     */
    private LoginBusiness loginBusiness;
    
    public FindItemGridViewAdapter(Activity activity, ArrayList<FindItem> findItems) {
        super();
        this.activity = activity;
        this.findItems = findItems;
    }

    @Override
    public int getCount() {
        return findItems.size();
    }

    @Override
    public FindItem getItem(int position) {
        return findItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The child views are looked up once, at inflation, and kept in the view's tag. Recycled
        // views get them back from the tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.item_gridview_find, parent, false);
            viewHolder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.item_gridview_find_layout);
            viewHolder.itemImageView = (ImageView)convertView.findViewById(R.id.item_gridview_find_icon);
            viewHolder.itemTextView = (TextView)convertView.findViewById(R.id.item_gridview_find_txt);
            viewHolder.tagTextView = (TextView)convertView.findViewById(R.id.item_gridview_find_txt_tag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        final FindItem findItem = getItem(position);
        
        //处理tag文字
        viewHolder.tagTextView.setVisibility(View.GONE);
        
        String txt = findItem.getLabel();
        viewHolder.itemTextView.setText(txt);
        
        // A null or empty label marks a placeholder tile, which gets a white background and a
        // placeholder icon.
        if(TextUtils.isEmpty(txt)) { //没有文字则置空
            viewHolder.itemLayout.setBackgroundColor(Color.WHITE);
            viewHolder.itemImageView.setImageResource(R.drawable.find_icon_null);
        } else {
            // A non-zero local resource id wins. A value of 0 means there is none, so the icon
            // string is loaded remotely instead.
            int imgId = findItem.getIconResId();
            if(imgId != 0) {
                viewHolder.itemImageView.setImageResource(imgId);
            } else {
                String icon = this.getItem(position).getIcon();
                NBitmapLoader.execute(icon, viewHolder.itemImageView, "type_rect");
            }
        }
        
        // The listener is set again on every bind and captures this position's item, so a recycled
        // view opens the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(findItem);
            }
        });
        return convertView;
    }
    
    private void onItemClick(FindItem findItem) {
        // The tap is counted before the login check, so taps by users who are not logged in are
        // counted too.
        MtaNewCfg.count(activity, "v240_find_item_click", findItem.getId());
        // When login is 1 and the user is not logged in, the login dialog is shown and nothing
        // opens. The user has to tap again after logging in.
        if (findItem.getLogin() == 1) {
            if (null == loginBusiness) {
                loginBusiness = new LoginBusiness(activity);
            }
            if (!loginBusiness.isLogon()) {
                loginBusiness.showLoginDialog(null);
                return;
            }
        }
        // Ids are matched against fixed values in order. For example, an id that matches none of
        // them reaches the last branch and is handled by LinkFactory with the item's link.
        String id = findItem.getId();
        if(id.equals(FindItem.ID_POST_DIGEST)){
            Intent intent = new Intent(activity, TopicDigestActivity.class);
            activity.startActivity(intent);
        }else if(id.equals(FindItem.ID_TOPIC_LIST)){
            Intent intent = new Intent(activity, TopicListActivity.class);
            activity.startActivity(intent);
        }else if(id.equals("1003")){
            Intent intent = new Intent(activity, GmsHotActivity.class);
            activity.startActivity(intent);
        }else if(id.equals(FindItem.ID_PERIOD)){
            Intent intent = new Intent(activity, PeriodIndexActivity.class);
            activity.startActivity(intent);
        }else if(id.equals(FindItem.ID_READ_3_MIN)){
            ActivityJump.startHeartHoleList(activity);
        }else if(id.equals(FindItem.ID_HAIR_STYLE)){
            Intent intent = new Intent(activity, HairstyleSetActivity.class);
            activity.startActivity(intent);
        }else if(id.equals(FindItem.ID_APP_WALL)){
            Intent intent = new Intent(activity, AppWallActivity.class);
            activity.startActivity(intent);
        }else if(id.equals(FindItem.ID_ACTIVITY_CENTER)){
            // Opens the activity-center web page with a fixed title string.
            ActivityJump.gotoH5Activity(activity, H5URLConfig.ACTIVITY_CENTER, "\u6d3b\u52a8\u4e2d\u5fc3");
        }else if(id.equals(FindItem.ID_SHOP_CHANNEL)){
            Intent intent = new Intent(activity, ShopChannelActivityV2.class);
            activity.startActivity(intent);	
        } else if (id.equals(FindItem.ID_GROUP_HOT)) {
        	// Passes a source tag so the group-hot screen knows it was opened from this list.
        	ActivityJump.startGroupHotActivity(activity, "from_findList");
        } else {
            LinkFactory.execute(activity, findItem.getLink());
        }
    }

    /**
     * Caches one tile's child views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        RelativeLayout itemLayout;
        ImageView itemImageView;
        TextView itemTextView;
        TextView tagTextView;
    }
}

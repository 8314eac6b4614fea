/*
 * Adapter that renders the activity's user list. It holds a reference to the caller's list, so the
 * activity changes that list and notifies the adapter instead of passing in new data. getView
 * inflates a row once, caches its child views in a ViewHolder stored as the row tag, then binds it
 * through setData. Image loading, name, constellation, labels and distance text are all handled by
 * CitySocialLogic. The location given through setCurrentLocation feeds the distance shown on each
 * row.
 */
package com.obrabex.apps.guimiquan.find.social;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.libs.location.VLocation;

import java.util.List;

public class CitySocialListAdapter extends BaseAdapter {
    private List<SocialPersonData> _list;
    private Activity _activity;
    private VLocation _currentLocation;
    private CitySocialLogic _logic;

    CitySocialListAdapter(final Activity activity, List<SocialPersonData> list,
                          VLocation location) {

        _activity = activity;
        // Keeps the caller's list itself, not a copy, so the owner's changes appear after a notify
        // call.
        _list = list;
        _logic = new CitySocialLogic(_activity);
        // The location may be null here; the activity passes it in again once a fix arrives.
        setCurrentLocation(location);
    }

    public void setCurrentLocation(VLocation location) {
        _currentLocation = location;
    }

    public int getCount() {
        return _list.size();
    }

    public Object getItem(int position) {
        return _list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so row ids carry no meaning.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A recycled row is reused as is, with its child views taken from the ViewHolder tag
        // instead of looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(_activity).inflate(R.layout.city_social_item, parent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.iconImgView = (ImageView) convertView.findViewById(R.id.city_social_img);
            viewHolder.levelImgView = (ImageView) convertView
                    .findViewById(R.id.city_social_level_img);
            viewHolder.onlineImgView = (ImageView) convertView
                    .findViewById(R.id.city_social_online_img);
            viewHolder.usernameTxt = (TextView) convertView
                    .findViewById(R.id.city_social_username_txt);
            viewHolder.tagTxt = (TextView) convertView.findViewById(R.id.city_social_tag_txt);
            viewHolder.distanceTxt = (TextView) convertView.findViewById(R.id.city_social_dis_txt);

            viewHolder.ageTxt = (TextView) convertView.findViewById(R.id.city_social_age_txt);
            viewHolder.locImgView = (ImageView) convertView.findViewById(R.id.city_social_loc_img);
            viewHolder.constellationTxt = (TextView) convertView
                    .findViewById(R.id.city_social_constellation_txt);

            viewHolder.statesTxt = (TextView) convertView.findViewById(R.id.city_social_states);
            viewHolder.labelTxt = (TextView) convertView.findViewById(R.id.city_social_labels);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call, including both visibility states, so recycled rows
        // keep nothing from their previous user.
        setData(viewHolder, position);
        return convertView;
    }

    private void setData(ViewHolder viewHolder, int position) {

        SocialPersonData socialPersonData = (SocialPersonData) getItem(position);

        _logic.showHeadImage(viewHolder.iconImgView, socialPersonData.getIconUrl());
        viewHolder.levelImgView.setImageResource(UserLevel.getLevImageSourse(socialPersonData
                .getLevel()));
        viewHolder.onlineImgView.setVisibility(socialPersonData.isOnline() ? View.VISIBLE : View.GONE);

        viewHolder.usernameTxt.setText(_logic.getName(socialPersonData));

        // Friend status is looked up on each bind from the MineFriendModel singleton.
        boolean isFriend = MineFriendModel.instance().isFriend(socialPersonData.getUserId());
        viewHolder.tagTxt.setVisibility(isFriend ? View.VISIBLE : View.GONE);
        // A negative age shows the privacy placeholder. Example: age 25 → "25岁", age -1 → "保密".
        viewHolder.ageTxt.setText(socialPersonData.getAge() >= 0 ? String.format("%d岁",
                socialPersonData.getAge()) : "保密");

        _logic.setConstellationByDate(viewHolder.constellationTxt, socialPersonData);

        _logic.showStatesTxt(viewHolder.statesTxt, socialPersonData);
        _logic.showLabels(viewHolder.labelTxt, socialPersonData);
        // The distance uses the adapter's location, which may still be null before a fix.
        _logic.setDistance(socialPersonData, _currentLocation, viewHolder.locImgView,
                viewHolder.distanceTxt);
    }

    private class ViewHolder {
        ImageView iconImgView;
        ImageView levelImgView;
        ImageView onlineImgView;// 在线
        TextView usernameTxt;
        TextView tagTxt;// 好友标志
        TextView distanceTxt;// 距离
        TextView ageTxt;// 年龄
        ImageView locImgView;// 位置
        TextView constellationTxt;// 星座
        TextView statesTxt;// 状态
        TextView labelTxt;// 标签
    }
}

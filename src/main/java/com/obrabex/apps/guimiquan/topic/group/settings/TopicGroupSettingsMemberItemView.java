/*
 * Builds one cell of the group settings member grid and fills it from a member entity. The
 * constructor inflates the layout and binds the child views, so render can be called right away
 * and again for each new entity. Two sentinel ids turn the cell into a fixed "remove" or "invite"
 * tile. Any other entity shows its avatar, and clicking the cell either opens that member's zone
 * page or passes the member to the Callback for removal.
 */
package com.obrabex.apps.guimiquan.topic.group.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

public class TopicGroupSettingsMemberItemView {
    private TopicGroupSettingsActivity activity;
    private View view;
    private ImageView iconImg;
    private TextView nameTxt;
    private ImageView removeImg;

    private Callback callback;

    TopicGroupSettingsMemberItemView (TopicGroupSettingsActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // With a null parent, the root's layout_* attributes are not applied until whoever calls
        // getView adds the view to a container.
        this.view = LayoutInflater.from(activity).inflate(R.layout.topic_group_settings_member_item, null);
        this.initView();
    }

    private void initView() {
        this.iconImg = (ImageView) this.view.findViewById(R.id.topic_group_settings_member_item_icon_img);
        this.nameTxt = (TextView) this.view.findViewById(R.id.topic_group_settings_member_item_name_txt);
        this.removeImg = (ImageView) this.view.findViewById(R.id.topic_group_settings_member_item_remove_img);
    }

    void render(boolean removable, TopicGroupMemberEntity entity) {
        this.nameTxt.setText(entity.getName());
        
        // Calling equals on the literal keeps a null entity id from throwing. The sentinel tiles
        // return before the listener line, so render attaches no click handler to them.
        if ("id_remove_member_item".equals(entity.getId())) {
            this.removeImg.setVisibility(View.GONE);
            this.iconImg.setImageResource(R.drawable.group_config_friend_delete_icon_selector);
            return;
        }
        
        if ("id_invite_member_item".equals(entity.getId())) {
            this.removeImg.setVisibility(View.GONE);
            this.iconImg.setImageResource(R.drawable.group_config_friend_add_icon_selector);
            return;
        }
        
        // In removable mode the badge is shown, and the whole cell's click is switched from
        // opening the profile to removing the member.
        this.removeImg.setVisibility(removable ? View.VISIBLE : View.GONE);
        BitmapLoader.execute(entity.getAvatar(), this.iconImg, "type_circle_head");
        this.view.setOnClickListener(removable ? new RemoveClickListener(entity) : new ViewClickListener(entity));
        
    }
    
    View getView() {
        return this.view;
    }
    
    private class ViewClickListener implements View.OnClickListener {

        private TopicGroupMemberEntity entity;
        
        ViewClickListener(TopicGroupMemberEntity entity) {
            this.entity = entity;
        }
        
        @Override
        public void onClick(View v) {
            // Passes the member's id and status, plus the fixed value 15, to the zone page.
            ZoneActivity.startActivityToZoneMain(TopicGroupSettingsMemberItemView.this.activity, 
                    this.entity.getId(), 
                    15,
                    this.entity.getStatus());
        }
        
    }
    
    private class RemoveClickListener implements View.OnClickListener {

        private TopicGroupMemberEntity memberEntity;
        
        public RemoveClickListener(TopicGroupMemberEntity memberEntity) {
            this.memberEntity = memberEntity;
        }

        @Override
        public void onClick(View v) {
            // With a null callback, clicks in removable mode do nothing.
            if (null != TopicGroupSettingsMemberItemView.this.callback) {
                TopicGroupSettingsMemberItemView.this.callback. onRemove(this.memberEntity);
            }
        }
        
    }
    
    public interface Callback {
        public void onRemove(TopicGroupMemberEntity memberEntity);
    }
}

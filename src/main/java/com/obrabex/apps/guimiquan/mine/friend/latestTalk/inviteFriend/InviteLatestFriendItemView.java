/*
 * Holds one invite-list row: it inflates the row layout once and keeps its checkbox, avatar, name
 * and signature views. render fills them for one friend, setting the checkbox from the given flag
 * and leaving name, signature and image display to FriendItemViewRenderer.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk.inviteFriend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.friend.common.FriendItemViewRenderer;
import com.obrabex.libs.addressBook.AddressBookData;

public class InviteLatestFriendItemView {

    private FriendItemViewRenderer friendItemViewRenderer;

    private View view;
    private ImageView icon;
    private TextView name;
    private TextView aboutText;
    private CheckBox checkView;

    public InviteLatestFriendItemView(Activity activity){
        friendItemViewRenderer = new FriendItemViewRenderer(activity);
        // Inflated with a null root, so the adapter's ListView attaches it as a plain row.
        view = LayoutInflater.from(activity).inflate(R.layout.listview_item_invite_follow_friend,null);
        checkView = (CheckBox)view.findViewById(R.id.active_choose);
        icon = (ImageView) view.findViewById(R.id.user_icon);
        name = (TextView) view.findViewById(R.id.user_name);
        aboutText = (TextView) view.findViewById(R.id.user_signature);
    }

    public void render(AddressBookData data,boolean isChecked){
        // Set on every render, because a recycled row may still show the previous friend's state.
        checkView.setChecked(isChecked);
        friendItemViewRenderer.showFriendName(name,data.getShowName());
        friendItemViewRenderer.showAbout(aboutText,data.getAbout());
        friendItemViewRenderer.showImage(icon, data.getIconURL());
    }



    public View getView(){
        return view;
    }
}

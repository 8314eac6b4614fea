/*
 * Holds one inflated friend row and fills it from a TalkableItemEntity. Render type 1 draws the
 * name with search highlighting; any other value shows the plain display name. The letter header
 * above a row is shown only when that row is the first of its letter group, as reported by
 * MineFriendListEntity.getPosition.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.friend.common.FriendItemViewRenderer;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;

public class MineFriendItemView {

    private int                 renderType;
    private FriendItemViewRenderer friendItemViewRenderer;

    private View          view;
    private ImageView            icon;
    private TextView             nameTxt;
    private TextView             alphaText;
    private TextView             aboutText;  // 个性签名
    private View                 lineUnderAlphaText;
    
    public MineFriendItemView(Activity activity) {
        friendItemViewRenderer = new FriendItemViewRenderer(activity);
        
        view = LayoutInflater.from(activity).inflate(R.layout.mine_friend_item, null);
        
        icon = (ImageView) view.findViewById(R.id.mine_firend_item_icon_img);
        nameTxt = (TextView) view.findViewById(R.id.mine_firend_item_nick_name_txt);
        alphaText = (TextView) view.findViewById(R.id.mine_firend_item_aplha_top_txt);
        aboutText = (TextView) view.findViewById(R.id.mine_firend_item_about_txt);
        lineUnderAlphaText = view.findViewById(R.id.mine_firend_item_aplha_top_line);
    }
    
    /**
     * Must be set before render: 1 selects the highlighted search layout, and any other value,
     * including the default 0, the plain name.
     */
    public void setRenderType(final int renderType) {
        this.renderType = renderType;
    }
    
    public void render(final int position, final TalkableItemEntity talkableItemEntity, final MineFriendListEntity mineFriendListEntity) {
        if (this.renderType == 1) { // 判断是否需要高亮显示
            final String highLightString = talkableItemEntity.getHighLightString();
            final String highLightStringName = talkableItemEntity.getName();
            final String name = talkableItemEntity.getShowName();
            final String guardianGmqId = talkableItemEntity.getGmqId();
            // The highlighted form gets the search term plus the name, display name and gmq id, so
            // the match can be marked in whichever of them it was found.
            friendItemViewRenderer.showSearchFriendName(nameTxt, highLightString, highLightStringName, 
                            name, guardianGmqId);
        } else {
            friendItemViewRenderer.showFriendName(nameTxt, talkableItemEntity.getShowName());
        }
        
        friendItemViewRenderer.showAbout(aboutText, talkableItemEntity.getAbout());
        
        friendItemViewRenderer.showImage(icon, talkableItemEntity.getIconUrl());
        // getPosition gives the first row of this row's letter group. For example, if "B" starts
        // at row 5, row 5 shows the "B" header and its line, while rows 6 and on hide both. This
        // lets reused rows drop a header they showed earlier.
        final int pos = mineFriendListEntity.getPosition(talkableItemEntity.getLetter());
        if (pos == position) {
            alphaText.setVisibility(View.VISIBLE);
            alphaText.setText(talkableItemEntity.getLetter());
            lineUnderAlphaText.setVisibility(View.VISIBLE);
        } else {
            alphaText.setVisibility(View.GONE);
            lineUnderAlphaText.setVisibility(View.GONE);
        }
    }

    public View getView() {
        return view;
    }
    
}

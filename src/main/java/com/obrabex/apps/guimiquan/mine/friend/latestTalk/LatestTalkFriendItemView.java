/*
 * Inflates one row layout and fills it from a TalkableItemEntity through FriendItemViewRenderer.
 * setRenderType chooses between a search-result name display and a plain display name; the about
 * text and the icon are shown the same way in both. getView returns the inflated row for an
 * adapter to place in the list.
 */
package com.obrabex.apps.guimiquan.mine.friend.latestTalk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.mine.friend.common.FriendItemViewRenderer;
import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;

public class LatestTalkFriendItemView {
    private FriendItemViewRenderer friendItemViewRenderer;

    private View view;
    private ImageView icon;
    private TextView name;
    private TextView aboutText;

    /**
     * The value 1 selects the search-result style. Any other value, including the default 0, uses
     * the plain name.
     */
    private int renderType;

    public LatestTalkFriendItemView(Activity activity) {
        friendItemViewRenderer = new FriendItemViewRenderer(activity);
        view = LayoutInflater.from(activity).inflate(R.layout.latest_talk_friend_item, null);
        icon = (ImageView) view.findViewById(R.id.search_friend_icon);
        name = (TextView) view.findViewById(R.id.search_friend_name);
        aboutText = (TextView) view.findViewById(R.id.friend_about_text);
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void render(TalkableItemEntity talkableItemEntity) {

        // 1: 搜索结果样式
        if (renderType == 1) {
            // The search style hands the renderer the highlight string along with the raw name,
            // the display name and the gmqId. The plain style passes only the display name.
            String aliasName = talkableItemEntity.getHighLightString();
            String defaultName = talkableItemEntity.getName();
            String remark = talkableItemEntity.getShowName();
            String guimiquanId = talkableItemEntity.getGmqId();
            friendItemViewRenderer.showSearchFriendName(name, aliasName, defaultName, remark, guimiquanId);
        } else {
            friendItemViewRenderer.showFriendName(name, talkableItemEntity.getShowName());
        }

        friendItemViewRenderer.showAbout(aboutText, talkableItemEntity.getAbout());
        friendItemViewRenderer.showImage(icon, talkableItemEntity.getIconUrl());
    }

    public View getView() {
        return view;
    }

}

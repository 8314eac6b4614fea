/*
 * Inflates one fan row and fills it from a FansNewRenderEntity: avatar, level icon, online mark,
 * name and a label. For users MineFriendModel reports as friends, the label marks a mutual friend
 * and the name comes from the friend record. Other users get the follower label and the name from
 * SocialPersonData. Tapping the row opens that user's zone.
 */
package com.obrabex.apps.guimiquan.message.fans;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.homeinfo.social.SocialPersonData;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookData;

class FansNewItemView implements CommonItemView<FansNewRenderEntity> {

    private View mView;
    private ImageView mUserIcon;
    private TextView mUserNameTxt;
    private ImageView mUserLevelIcon;
    private ImageView mOnlineImgv;
    private TextView mTypeTxt;

    /**
     * Views are found once here; render sets every one of them on each call, so nothing from an
     * earlier entity carries over.
     */
    FansNewItemView(ViewGroup parent) {
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_fans_new_friend_item, parent, false);
        mUserIcon = (ImageView)mView.findViewById(R.id.mine_fans_iv_s_iocn);
        mUserNameTxt = (TextView)mView.findViewById(R.id.mine_fans_tv_name);
        mUserLevelIcon = (ImageView)mView.findViewById(R.id.mine_fans_iv_grade);
        mOnlineImgv = (ImageView)mView.findViewById(R.id.mine_fans_imgv_online);
        mTypeTxt = (TextView)mView.findViewById(R.id.mine_fans_tv_remarks);
    }

    @Override
    public void render(FansNewRenderEntity entity) {
        final SocialPersonData itemData = entity.getSocialPersonData();

        BitmapLoader.execute(itemData.getIconUrl(), mUserIcon, "type_circle_head");

        mUserLevelIcon.setImageResource(UserLevel.getLevImageSourse(itemData.getLevel()));

        // GONE rather than INVISIBLE, so the mark takes no space for offline users.
        mOnlineImgv.setVisibility(itemData.isOnline() ? View.VISIBLE : View.GONE);

        String name = itemData.getName();

        // Friends get the mutual-friend label and their friend-record name; everyone else keeps
        // the server name with the followed-me label.
        if (isFriend(itemData.getUserId())) {
            mTypeTxt.setText("成为蜜友");
            name = getName(itemData.getUserId(), itemData.getName());
        } else {
            mTypeTxt.setText("关注了我");
        }

        mUserNameTxt.setText(name);

        // A new listener is set on each render, so a click always opens the user last rendered
        // into this row.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneActivity.startActivityToZoneMain(v.getContext(), itemData.getUserId(), 8, itemData.getUserStatus());
            }
        });

    }

    private boolean isFriend(String userId) {
        return MineFriendModel.instance().isFriend(userId);
    }

    /**
     * Falls back to originName only when there is no friend record; otherwise getShowName is used
     * as is, with no empty check.
     */
    private String getName(String userId, String originName) {
        String name = originName;

        AddressBookData friendData = MineFriendModel.instance().getFriendInfo(userId);

        if (friendData != null) {
            name = friendData.getShowName();
        }

        return name;
    }

    @Override
    public View getView() {
        return mView;
    }
}

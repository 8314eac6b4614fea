/*
 * Binds one social-person list row to a SocialPersonRenderEntity. The constructor looks up each
 * child view once. render then fills the avatar, level, online dot, display name, friend tag, age,
 * constellation, state, labels and distance, mostly through SocialPersonRenderer helpers, and
 * installs a click handler that forwards to the entity's listener. A row can be rendered again
 * with another entity, so each child is written on every render and nothing from the earlier
 * entity stays.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.libs.location.VLocation;

public class SocialPersonItemView implements CommonItemView<SocialPersonRenderEntity> {

    /**
     * Row root; it also receives the click listener set in render.
     */
    private View view;
    private ImageView iconImgView;
    private ImageView levelImgView;
    private ImageView onlineImgView;
    private TextView usernameTxt;
    private TextView tagTxt;
    private TextView distanceTxt;
    private TextView ageTxt;
    private ImageView locImgView;
    private TextView constellationTxt;
    private TextView statesTxt;
    private TextView labelTxt;

    public SocialPersonItemView(View view) {
        this.view = view;
        this.iconImgView = (ImageView) this.view.findViewById(R.id.icon_iv);
        this.levelImgView = (ImageView) this.view.findViewById(R.id.level_iv);
        this.onlineImgView = (ImageView) this.view.findViewById(R.id.online_icon_iv);
        this.usernameTxt = (TextView) this.view.findViewById(R.id.username_txt);
        this.tagTxt = (TextView) this.view.findViewById(R.id.tag_txt);
        this.distanceTxt = (TextView) this.view.findViewById(R.id.distance_txt);
        this.ageTxt = (TextView) this.view.findViewById(R.id.age_txt);
        this.locImgView = (ImageView) this.view.findViewById(R.id.loc_iv);
        this.constellationTxt = (TextView) this.view.findViewById(R.id.constellation_txt);
        this.statesTxt = (TextView) this.view.findViewById(R.id.state_txt);
        this.labelTxt = (TextView) this.view.findViewById(R.id.labels_txt);
    }

    @Override
    public void render(final SocialPersonRenderEntity renderEntity) {
        SocialPersonRenderer.showHeadImage(iconImgView, renderEntity.getIconUrl());
        levelImgView.setImageResource(UserLevel.getLevImageSourse(renderEntity.getLevel()));
        onlineImgView.setVisibility(renderEntity.isOnline() ? View.VISIBLE : View.GONE);
        usernameTxt.setText(SocialPersonRenderer.getName(renderEntity.getUserId(), renderEntity.getName()));
        tagTxt.setVisibility(MineFriendModel.instance().isFriend(renderEntity.getUserId())?View.VISIBLE:View.GONE);
        // A negative age shows "保密"; an age of 25 shows "25岁".
        ageTxt.setText(renderEntity.getAge() >= 0 ? String.format("%d岁", renderEntity.getAge()) : "保密");
        SocialPersonRenderer.setConstellationByDate(constellationTxt, renderEntity.getBirth());
        SocialPersonRenderer.showStatesTxt(statesTxt, renderEntity.getStateLabels());
        SocialPersonRenderer.showLabels(labelTxt, renderEntity.getIdentityLabels(), renderEntity.getInterestedLabels());
        // The value stays -1 when no current location is set, and setDistance then shows the
        // address without a distance.
        double distance = -1;
        VLocation location = renderEntity.getCurrentLocation();
        if (null != location) {
            distance = renderEntity.getDistanceString(location.getLat(), location.getLon());
        }
        SocialPersonRenderer.setDistance(locImgView, distanceTxt, renderEntity.getLocEnable(), renderEntity.getLocAddress(), distance);
        // The listener is replaced on every render, so a reused row reports the entity it now
        // shows. A null entity listener makes the click do nothing.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != renderEntity.getOnItemClickListener()) {
                    renderEntity.getOnItemClickListener().onItemClick(renderEntity);
                }
            }
        });

    }

    @Override
    public View getView() {
        return view;
    }
}

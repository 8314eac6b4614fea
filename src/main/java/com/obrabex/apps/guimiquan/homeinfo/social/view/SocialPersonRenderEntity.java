/*
 * List item model for one social person. It wraps a SocialPersonData and forwards each data getter
 * to it. It also holds two values that the list owner sets after construction: the viewer's
 * current location and an item click listener. createView inflates the row layout and wraps it in
 * a SocialPersonItemView, whose render reads these getters.
 */
package com.obrabex.apps.guimiquan.homeinfo.social.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.homeinfo.social.SocialPersonData;
import com.obrabex.apps.guimiquan.mine.infoEdit.label.LabelEntity;
import com.obrabex.libs.location.VLocation;

import java.util.List;

public class SocialPersonRenderEntity implements RenderEntity {

    /**
     * Not null-checked, and every data getter dereferences it, so the constructor must receive a
     * non-null value.
     */
    private SocialPersonData socialPersonData;
    /**
     * Null until setCurrentLocation is called; while it is null, the row shows the address but no
     * distance.
     */
    private VLocation currentLocation;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(SocialPersonRenderEntity renderEntity);
    }

    public SocialPersonRenderEntity(SocialPersonData socialPersonData) {
        this.socialPersonData = socialPersonData;
    }

    public String getBirth() {
        return socialPersonData.getBirth();
    }

    public boolean isOnline() {
        return socialPersonData.isOnline();
    }

    public List<LabelEntity> getIdentityLabels() {
        return socialPersonData.getIdentityLabels();
    }

    public List<LabelEntity> getInterestedLabels() {
        return socialPersonData.getInterestedLabels();
    }

    public List<LabelEntity> getStateLabels() {
        return socialPersonData.getStateLabels();
    }

    public String getUserId() {
        return socialPersonData.getUserId();
    }

    public String getName() {
        return socialPersonData.getName();
    }

    public String getIconUrl() {
        return socialPersonData.getIconUrl();
    }

    public int getAge() {
        return socialPersonData.getAge();
    }

    public int getUserStatus() {
        return socialPersonData.getUserStatus();
    }

    public int getLevel() {
        return socialPersonData.getLevel();
    }

    public boolean getLocEnable() {
        return socialPersonData.getLocEnable();
    }

    /**
     * Takes the viewer's latitude and longitude and returns the number that
     * SocialPersonRenderer.setDistance appends "KM" to. That number is shown only when it lies
     * between 0 and 100.
     */
    public double getDistanceString(double latC, double lngC) {
        return socialPersonData.getDistanceString(latC, lngC);
    }

    public String getLocAddress() {
        return socialPersonData.getLocAddress();
    }

    public VLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(VLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public CommonItemView createView(ViewGroup parent) {
        // attachToRoot is false, so the parent's layout params apply but the adapter decides when
        // to attach the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_person_item_layout, parent, false);
        return new SocialPersonItemView(view);
    }
}

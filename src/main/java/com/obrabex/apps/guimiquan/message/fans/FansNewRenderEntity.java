/*
 * Wraps one SocialPersonData as a list entry and creates the FansNewItemView that renders it,
 * linking the presenter's data to the row layout.
 */
package com.obrabex.apps.guimiquan.message.fans;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.common.adapter.RenderEntity;
import com.obrabex.apps.guimiquan.homeinfo.social.SocialPersonData;

class FansNewRenderEntity implements RenderEntity {

    private final SocialPersonData mSocialPersonData;

    FansNewRenderEntity(SocialPersonData socialPersonData) {
        mSocialPersonData = socialPersonData;
    }

    SocialPersonData getSocialPersonData() {
        return mSocialPersonData;
    }

    /**
     * Every call inflates a new row view under parent.
     */
    @Override
    public CommonItemView createView(ViewGroup parent) {
        return new FansNewItemView(parent);
    }


}

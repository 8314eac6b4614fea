/*
 * Shows one shop class's posts by plugging a ShopChannelCommonFragment into CommonItemActivity.
 * The always-visible menu opens the shop publishing flow for the class id taken from the intent.
 */
package com.obrabex.apps.guimiquan.guimishuo.shopChannel;

import android.content.Intent;

import com.obrabex.apps.guimiquan.commonitem.CommonItemActivity;
import com.obrabex.apps.guimiquan.commonitem.CommonItemFragment;

/**
 * The posts of one shop class. Its title and class id come from the "name" and "classId" intent
 * extras; the menu publishes a shop post in this class.
 */
public class ShopChannelCommonActivity extends CommonItemActivity {

    private ShopChannelCommonFragment fragment;

    @Override
    public String getTitleStr() {
        return getIntent().getStringExtra("name");
    }

    @Override
    public CommonItemFragment getFragment() {
        // Each call creates a new fragment and keeps it in the field, so onActivityResult forwards
        // results to the one created last.
        fragment = new ShopChannelCommonFragment();
        return fragment;
    }

    @Override
    protected void menuClick() {
        ShopAddPostLogic.initShopAddPostLogic().publishPostBusiness(this,
                getIntent().getStringExtra("classId"), false, null);
    }

    @Override
    public boolean isMenuVisiable() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity's own handling runs first, then the fragment gets the same result; before
        // getFragment has run there is no fragment to tell.
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Supplies a user-info row for the detail list. The layout is inflated once in the constructor and
 * render leaves it unchanged, so every entity shows the same static content.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.publish.entity.DetailUserInfoRenderEntity;

public class DetailUserInfoItemView implements CommonItemView<DetailUserInfoRenderEntity> {

    private final View view;

    public DetailUserInfoItemView(ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        this.view = inflater.inflate(R.layout.activity_detail_user_item,root, false);
    }

    @Override
    public View getView() {
        return this.view;
    }

    /**
     * Empty body: no field of the entity is read or shown.
     */
    @Override
    public void render(DetailUserInfoRenderEntity renderEntity) {
    }
}

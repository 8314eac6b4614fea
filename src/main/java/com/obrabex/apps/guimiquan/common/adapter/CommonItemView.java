/*
 * Row holder contract: getView returns the row, and render fills it from one entity.
 */
package com.obrabex.apps.guimiquan.common.adapter;

import android.view.View;

public interface CommonItemView<T extends RenderEntity> {

    public View getView();

    public void render(T renderEntity);

}

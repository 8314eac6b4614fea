/*
 * Contract for photo-option rows: getView returns the inflated row, and setData binds an entity
 * and the current selection.
 */
package com.obrabex.apps.guimiquan.photooperate.view;

import android.view.View;

import com.obrabex.apps.guimiquan.photooperate.entity.PhotoListEntity;

public interface PhotoOperateItemView {
    public View getView();
    public void setData(PhotoListEntity entity, int position, int selectedPosition);
}

/*
 * Inflates the best-item layout with the container's layout params but does not attach it
 * (attachToRoot is false), and returns it through getView.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.R;

public class GmsDetailBestItemView {

    private View view;

    public GmsDetailBestItemView(ViewGroup container) {
        this.view = LayoutInflater.from(container.getContext()).inflate(R.layout.gms_detail_best_item, container, false);
    }

    public View getView() {
        return view;
    }
}

/*
 * Inflates the row layout for a detail topic item once, and on each render writes the entity's
 * topic string into that row's text view.
 */
package com.obrabex.apps.guimiquan.publish.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.adapter.CommonItemView;
import com.obrabex.apps.guimiquan.publish.entity.DetailTopicRenderEntity;

public class DetailTopicItemView implements CommonItemView<DetailTopicRenderEntity> {

    private final TextView fromTxt;
    private View view;

    /**
     * The row is inflated against root with attachToRoot false, so it takes root's layout params
     * but the caller adds the returned view.
     */
    public DetailTopicItemView(ViewGroup root) {
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        this.view = inflater.inflate(R.layout.activity_detail_item, root, false);
        this.fromTxt = (TextView) this.view.findViewById(R.id.detial_topic_item_text);
    }

    @Override
    public void render(DetailTopicRenderEntity renderEntity) {
        this.fromTxt.setText(renderEntity.getTopic());
    }

    @Override
    public View getView() {
        return this.view;
    }
}

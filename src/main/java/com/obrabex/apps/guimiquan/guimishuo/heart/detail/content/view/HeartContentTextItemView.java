/*
 * Shows a text block by inflating one TextView layout and setting the entity's detail as its text.
 * A null entity leaves the text unchanged.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.ViewGroup;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentTextItemEntity;

class HeartContentTextItemView extends BaseContentItemView<HeartContentTextItemEntity> {

    private TextView contentTxt;

    HeartContentTextItemView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.item_heart_detail_content_txt);

        contentTxt = (TextView) contentView.findViewById(R.id.contentTxt);
    }

    @Override
    protected void setData() {
        if (null == itemEntity) {
            return;
        }

        contentTxt.setText(itemEntity.getDetail());
    }

}

/*
 * Shows a picture block scaled to the screen width less 30 dp, with the height kept to the
 * entity's aspect ratio, and loads the image through BitmapLoader. onCreate installs a tap
 * listener that reports the entity's detail to the item callback. When the entity has a link,
 * setData replaces it with one that opens the link.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.HeartDetailLogic;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentPictureItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.DeviceInfo;

class HeartContentPictureItemView extends BaseContentItemView<HeartContentPictureItemEntity> {

    private ImageView pictureImg;

    HeartContentPictureItemView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.item_heart_detail_content_picture);

        pictureImg = (ImageView) contentView.findViewById(R.id.pictureImg);
        pictureImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // itemEntity is read at tap time, so the tap reports the entity bound then and is
                // ignored before setupView or without a callback.
                if (null != itemClickCallback && null != itemEntity) {
                    itemClickCallback.onItemClick(itemEntity.getDetail());
                }
            }
        });
    }

    @Override
    protected void setData() {
        if (null == itemEntity) {
            return;
        }

        int width = DeviceInfo.getScreenWidth(contentView.getContext()) 
                - GmqUtil.dp2px(contentView.getContext(), 30.0f);

        // A width of zero or less becomes 1, so the division below cannot be by zero.
        int oriW = itemEntity.getWidth() <= 0 ? 1 : itemEntity.getWidth();
        int oriH = itemEntity.getHeight();
        // Multiplying before dividing keeps precision: width 990 and an 800 by 600 source give 600
        // * 990 / 800 = 742 after integer truncation.
        int height = oriH * width / oriW;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, 
                height);
        pictureImg.setLayoutParams(layoutParams);

        BitmapLoader.execute(itemEntity.getDetail(), pictureImg, "type_rect");

        if (!TextUtils.isEmpty(itemEntity.getLink())) {
            // This replaces the onCreate listener, so a linked picture opens its link and no
            // longer reaches itemClickCallback.
            pictureImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HeartDetailLogic.link(
                            contentView.getContext(), 
                            itemEntity.getLinkType(),
                            itemEntity.getLink());
                }
            });
        }
    }

}

/*
 * Shows an animated-image block at the exact size stored in its entity and loads the image
 * asynchronously. setData sizes the view and starts the load. When a link is present it also opens
 * that link on tap through HeartDetailLogic. The view's tag holds the last requested URL, and the
 * load callback applies the drawable only while the tag still equals its URL.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.gifloader.GifImageLoader;
import com.obrabex.apps.guimiquan.common.gifloader.GifLoadingListener;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.HeartDetailLogic;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.HeartContentGifItemEntity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.ULog;

import pl.droidsonroids.gif.GifImageView;

class HeartContentGifItemView extends BaseContentItemView<HeartContentGifItemEntity> {

    private GifImageView gifImageView;

    HeartContentGifItemView(ViewGroup parentView) {
        super(parentView);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.item_heart_detail_content_gif);

        gifImageView = (GifImageView) contentView.findViewById(R.id.gifImg);
    }

    @Override
    protected void setData() {
        if (null == itemEntity) {
            return;
        }

        // The cast requires gifImg to sit in a RelativeLayout; the entity's width and height are
        // used as raw pixels, not scaled to the screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();                
        layoutParams.width = itemEntity.getWidth();
        layoutParams.height = itemEntity.getHeight();        
        gifImageView.setLayoutParams(layoutParams);

        setGifView();

        // A tap listener is installed only when the entity has a non-empty link.
        if (!TextUtils.isEmpty(itemEntity.getLink())) {
            gifImageView.setOnClickListener(new View.OnClickListener() {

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

    private void setGifView() {
        // The converted URL is both the load key and the tag that results are matched against.
        String url = GmqUrlUtil.convertUrl(itemEntity.getDetail());
        ULog.d("setGifView.v=" + gifImageView + ",url=" + url);
        // The tag is set before the load starts, so a result delivered at once still matches.
        gifImageView.setTag(url);

        GifImageLoader.getInstance(gifImageView.getContext()).execute(url, new GifLoadingListener() {

            @Override
            public void onLoadSucc(String url, Drawable drawable) {
                ULog.d("d=" + drawable);
                // the view may have been rebound to another url meanwhile
                if (null == gifImageView
                        || null == gifImageView.getTag() || !gifImageView.getTag().equals(url)) {

                    return;
                }
                gifImageView.setImageDrawable(drawable);
            }
        });
    }

}

/*
 * This binds a post to the heart button. render shows the like count and whether the user liked
 * the post. Each setData variant then installs a new LikeClickListener and passes it the three
 * child views so it can update them after a tap. The overloads differ only in what they pass on: a
 * flag, which defaults to false, or a callback.
 */
package com.obrabex.apps.guimiquan.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LikeClickListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;

/**
 * The heart button of a post row: shows whether the user liked the post and its like count, and
 * likes the post on a tap through LikeClickListener.
 */
public class LikeView extends LinearLayout {

    /**
     * Asked before a tap is handled; returning true blocks the like.
     */
    public interface ILikeViewCallback {
        public boolean onforbidClick();
    }

    private ImageView likeImg;
    private TextView likeCountTxt;
    private TextView likeAddTxt;

    public LikeView(Context context) {
        super(context);
        init(context);
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // The layout is inflated straight into this view, so view_like must contain the three ids
        // looked up below.
        LayoutInflater.from(context).inflate(R.layout.view_like, this);
        likeImg = (ImageView) findViewById(R.id.like_view_img);
        likeCountTxt = (TextView) findViewById(R.id.like_view_count);
        likeAddTxt = (TextView) findViewById(R.id.like_view_add);
    }

    public void setData(PostItemBaseEntity entity) {
        setData(entity, false);
    }

    public void setData(PostItemBaseEntity entity, boolean isFromGms) {
        render(entity);
        // getContext() is cast to Activity, so this view needs an Activity context.
        setOnClickListener(new LikeClickListener((Activity) getContext(), entity, likeAddTxt,
                likeImg, likeCountTxt, isFromGms));
    }

    public void setData(PostItemBaseEntity entity, ILikeViewCallback callback) {
        render(entity);
        setOnClickListener(new LikeClickListener((Activity) getContext(), entity, likeAddTxt,
                likeImg, likeCountTxt, callback));
    }

    private void render(PostItemBaseEntity entity) {
        int goodNumber = entity.getStatusEntity().getGoodTimes();
        // A count of zero shows a fixed label in place of the number.
        likeCountTxt.setText(goodNumber == 0 ? "爱心" : String.valueOf(goodNumber));

        PostMyEntity myEntity = entity.getMyEntity();
        // A missing my-entity counts as not liked. The liked state shows a fixed pressed icon, and
        // the other state shows a selector.
        if (myEntity != null && myEntity.isVotedGood()) {
            likeImg.setImageResource(R.drawable.item_icon_love_pressed);
        } else {
            likeImg.setImageResource(R.drawable.item_love_selector);
        }
    }
}

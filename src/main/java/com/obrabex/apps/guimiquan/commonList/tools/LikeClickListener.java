/*
 * Handles a tap on a post's like control by passing the post to a LikeLogic built from the given
 * views, unless an optional callback vetoes the click.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.view.LikeView;

public class LikeClickListener implements View.OnClickListener {

    private PostItemBaseEntity postEntity;
    private LikeLogic likeLogic;
    private boolean isFromGms = false;
    private LikeView.ILikeViewCallback likeViewCallback;

    /**
     * Full form: it also passes the tip views, animation ids and a callback on to LikeLogic.
     */
    public LikeClickListener(Activity activity, PostItemBaseEntity postEntity,
            TextView likeCountTxt, ImageView likeNormalImage,
            ImageView likeTipImage, TextView likeTipTxt, TextView likeOkTxt,
            int likePlusAnimFlipId, int likeMinusAnimPlueId,
            LikeLogic.Callback likeCallback) {
        this.postEntity = postEntity;
        likeLogic = new LikeLogic(activity, likeCountTxt, likeNormalImage,
                likeTipImage, likeTipTxt, likeOkTxt, likePlusAnimFlipId,
                likeMinusAnimPlueId, likeCallback);
    }

    public LikeClickListener(Activity activity, PostItemBaseEntity postEntity,
            TextView likeCountTxt, ImageView likeNormalImage,
            TextView likeOkTxt) {
        this.postEntity = postEntity;
        likeLogic = new LikeLogic(activity, likeCountTxt, likeNormalImage,
                likeOkTxt);
    }

    /**
     * Chains to the short form, then sets the flag passed to zanAction; isFromGms stays false in
     * every other constructor.
     */
    public LikeClickListener(Activity activity, PostItemBaseEntity postEntity,
            TextView likeCountTxt, ImageView likeNormalImage,
            TextView likeOkTxt, boolean isFromGms) {
        this(activity, postEntity, likeCountTxt, likeNormalImage, likeOkTxt);
        this.isFromGms = isFromGms;
    }
    
    /**
     * Chains to the short form and stores a callback that is asked before each click; the other
     * constructors leave it null, so their clicks always go through.
     */
    public LikeClickListener(Activity activity, PostItemBaseEntity postEntity,
            TextView likeCountTxt, ImageView likeNormalImage,
            TextView likeOkTxt, LikeView.ILikeViewCallback likeViewCallback) {
        this(activity, postEntity, likeCountTxt, likeNormalImage, likeOkTxt);
        this.likeViewCallback = likeViewCallback; 
    }
    
    @Override
    public void onClick(View v) {
        // A true result from onforbidClick drops the click before LikeLogic runs.
        if (likeViewCallback != null && likeViewCallback.onforbidClick()) {
            return ;
        }
        
        likeLogic.zanAction(postEntity, isFromGms);
    }
}

/*
 * Sends a heart vote for one post and updates the given views straight away. zanAction checks
 * login and the post's voted state. zan then starts the scale and floating-text animations, sends
 * the request through GmsDataMaker, swaps the heart icons to their pressed images and rewrites the
 * count labels from the post entity. The request's result only clears the isLoading flag and
 * reaches the optional Callback; this class does not touch the changed views again. Any view
 * passed as null is skipped, so one instance can serve a list row or a detail page.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.common.GmsDataMaker;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONObject;

public class LikeLogic {
    
    /**
     * Optional hook told whether the server accepted the vote: onSuccess for result code 0,
     * onFailed for any other code or for a transport error.
     */
    public static interface Callback {
        public void onSuccess();
        public void onFailed();
    }
    
    private Activity activity;
    /** 点爱心特效文本*/
    private TextView goodAddTxt;
    /** 点赞红心图片*/
    private ImageView goodImgAnimate;
    /** 顶部点心数*/
    private TextView goodNum;
    /** 底部觉的的爱心icon*/
    private ImageView goodImgReplyArea;
    /** 底部点赞数*/
    private TextView goodNumBottom;
    
    /**
     * True from sending the request until its listener fires; zan returns early while it is set,
     * so repeated taps do not send a second request while one is pending.
     */
    private boolean isLoading = false;
    /**
     * Default pressed icon, kept when the four-argument constructor is used.
     */
    private int lovePressedImg = R.drawable.news_list_ic_love_pressed;
    /** 讨论区点击爱心的图标*/
    private int replyAreaLovePressImgRes = R.drawable.med_post_is_liked_discussion;
    private Callback callback;
    
    private PostItemBaseEntity postEntity;    

    
    public LikeLogic(Activity activity, TextView goodAddTxt, ImageView goodImgAnimate, ImageView goodImgReplyArea,
            TextView goodNumBottom, TextView goodNum, int lovePressedImg, int replyAreaLovePressImgRes,
            Callback callback) {
        this.activity = activity;
        this.goodAddTxt = goodAddTxt;
        this.goodImgAnimate = goodImgAnimate;
        this.goodNum = goodNum;
        
        this.lovePressedImg = lovePressedImg;
        this.callback = callback;
        this.goodImgReplyArea = goodImgReplyArea;
        this.goodNumBottom = goodNumBottom;
        this.replyAreaLovePressImgRes = replyAreaLovePressImgRes;
    }
    
    /**
     * Leaves goodImgReplyArea, goodNumBottom and callback null, so those steps are skipped, and
     * keeps the default pressed icons.
     */
    public LikeLogic(Activity activity, TextView goodAddTxt, ImageView goodImgAnimate, TextView goodNum) {
        this.activity = activity;
        this.goodAddTxt = goodAddTxt;
        this.goodImgAnimate = goodImgAnimate;
        this.goodNum = goodNum;
    }
    
    /**
     * Stores the post before the login check so that zan can use it later; isFromBtn only decides
     * whether the button-click counter event is recorded.
     */
    public void zanAction(PostItemBaseEntity postEntity, boolean isFromBtn) {
        this.postEntity = postEntity;
        
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }
        
        // If the post is already voted, nothing happens: no animation and no request.
        if (postEntity.getMyEntity().isVotedGood()) {
            return;
        }
        
        if (isFromBtn) {
            MtaNewCfg.count(activity, "v310_guimi_heart_click");
        }
        
        zan();
    }
    
    private void startTranslateAnimation() {
        if (null == goodAddTxt) {
            return;
        }
        
        // Moves the floating text 100 pixels upward from its resting place in 1.5 s at constant
        // speed.
        ObjectAnimator transAnim = ObjectAnimator.ofFloat(goodAddTxt, "translationY", 
                new float[]{0f, -100f});
        transAnim.setDuration(1500);
        transAnim.setInterpolator(new LinearInterpolator());
        transAnim.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator arg0) {
                goodAddTxt.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }
            
            @Override
            public void onAnimationEnd(Animator arg0) {
                SwitchLogger.i("Mtw", "good text anim end");  
                goodAddTxt.setVisibility(View.GONE);
            }
            
            @Override
            public void onAnimationCancel(Animator arg0) {
                SwitchLogger.i("Mtw", "good text anim cancel");
            }
        });
        transAnim.start();
    }
    
    private void zan() {
        if (isLoading) {
            return;
        }
        
        if (null != goodImgAnimate) {
            GmqUtil.startScaleAnimation(goodImgAnimate);
        }
        startTranslateAnimation();
        
        isLoading = true;
        
        MtaNewCfg.count(activity, "v310_write_all", "heart");
        
        if (postEntity.isBusiness()) {
            MtaNewCfg.count(activity, "v180_taohuo_fav");
        }
        
        // Both outcomes clear isLoading before notifying the callback; neither of them changes the
        // views or the entity.
        HttpListener listener = new HttpListener() {
            
            @Override
            public void onReceive(int code, JSONObject data) {
                isLoading = false;
                
                if (0 == code) {
                    ReportClient.report(activity, "article_love_succ");
                    if (null != callback) {
                        callback.onSuccess();
                        
                    }
                }else {
                    if (null != callback) {
                        callback.onFailed();
                        
                    }
                }
            }
            
            @Override
            public void onError() {
                isLoading = false;
                if (null != callback) {
                    callback.onFailed();
                    
                }
            }
        };
        
        GmsDataMaker dataMaker = new GmsDataMaker();
        dataMaker.zan(activity, postEntity.getId(), listener);
        
        // The icons, the entity and the labels are updated right after the request is sent,
        // without waiting for its result.
        if (null != goodImgAnimate) {
            goodImgAnimate.setImageResource(lovePressedImg);
        }
        
        if (null != goodImgReplyArea) {
            goodImgReplyArea.setImageResource(replyAreaLovePressImgRes);
        }
        
        postEntity.zan();
        // A null goodNum is treated as the detail page and picks the "postdetail" label for the
        // counter event; otherwise the label is "postlist".
        if (null == goodNum) {
            MtaNewCfg.count(activity, "v180_post_fav", "postdetail");
        } else {
            MtaNewCfg.count(activity, "v180_post_fav", "postlist");
        }
        
        // Read after postEntity.zan() so that the labels show the count as that call leaves it.
        int zanCount = postEntity.getStatusEntity().getGoodTimes();
        
        // A count of 0 shows the word 爱心 instead of a number; for example, goodTimes 5 sets both
        // labels to "5".
        if (0 == zanCount) {
            if (null != goodNum) {
                goodNum.setText("爱心");
            }
            
            if(null != goodNumBottom) {
                goodNumBottom.setText("爱心");
            }
            
        }else {
            if (null != goodNum) {
                goodNum.setText(String.valueOf(zanCount));
            }
            
            if (null != goodNumBottom) {
                goodNumBottom.setText(String.valueOf(zanCount));
            }
        }
    }
}

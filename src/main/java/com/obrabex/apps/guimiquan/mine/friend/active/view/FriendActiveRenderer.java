/*
 * Static helpers that render a single field of a friend-activity row onto views the caller passes
 * in; none of them keeps any state. Several forward directly to ArticleItemViewRenderer or
 * BaseItemRenderer, so these rows share formatting with article items. Both activity views call
 * renderUserRelation, and the post view also calls renderTopicTxt.
 */
package com.obrabex.apps.guimiquan.mine.friend.active.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleContentEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.article.ArticleItemViewRenderer;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;

import java.util.List;

public class FriendActiveRenderer {

    /**
     * Loads the avatar in the circular head style, the same call the activity views make in their
     * own setUserPic.
     */
    public static void renderUserPic(ImageView view, String picPath) {
        BitmapLoader.execute(picPath, view, "type_circle_head");
    }

    public static  void renderUserName(TextView view, String name) {
        view.setText(name);
    }

    public  static void renderLevelImg(ImageView view, int level) {
        view.setBackgroundResource(UserLevel.getLevImageSourse(level));
    }

    public  static  void renderUserOnline(ImageView view, boolean isOnline) {
        view.setVisibility(isOnline ? View.VISIBLE : View.GONE);
    }

    public static void renderTimeTxt(TextView view, long createTime) {
        view.setText(GmqTimeUtil.getGmqTimeStringBysecRule2(createTime));
    }

    /**
     * A disabled topic hides the whole title layout and returns before any text or colour is set.
     * Otherwise the layout is shown, the title is set and the colour is chosen. For example,
     * topicDeleted 1 gives R.color.fad5e8 and 0 gives R.color.gmq_color.
     */
    public static  void renderTopicTxt(View titleLayout, TextView view, String title, int topicDeleted, boolean isTopicDisabel) {
        if(isTopicDisabel) {
            titleLayout.setVisibility(View.GONE);
            return;
        }
        titleLayout.setVisibility(View.VISIBLE);
        view.setText(title);
        // Any non-zero value, not just 1, takes the deleted colour.
        if(topicDeleted != 0){ // 0 正常 1已删
            view.setTextColor(view.getResources().getColor(R.color.fad5e8));
        }else{
            view.setTextColor(view.getResources().getColor(R.color.gmq_color));
        }
    }

    public static void renderTitle(CustomTextView customTxtView, String title) {
        ArticleItemViewRenderer.renderTitle(customTxtView, title);
    }

    /**
     * Only the first string content of the list is rendered, as picked by getFirstStringContent.
     */
    public static void renderContent(CustomTextView contentTxt, List<ArticleContentEntity> contents) {
        ArticleItemViewRenderer.renderContent(contentTxt, ArticleItemEntity.getFirstStringContent(contents));
    }

    public static void renderReplyCnt(TextView replyCntTxt, int replyCnt) {
        ArticleItemViewRenderer.renderReplyCnt(replyCntTxt, replyCnt);
    }

    public static void renderImages(RelativeLayout imageLayout, List<ArticleContentEntity> contents, String title, boolean isDisabled, String authorName) {
        ArticleItemViewRenderer.showImages(imageLayout, contents, title, isDisabled, authorName);
    }

    public static void renderReadCnt(TextView readCntTxt, int readCnt) {
        ArticleItemViewRenderer.renderReadCnt(readCntTxt, readCnt);
    }
    
    /**
     * The disabled flag and the listener are passed through unchanged to the shared location
     * renderer.
     */
    public static void renderLocation(LinearLayout layout, TextView addressTxt, TextView distanceTxt, PostLocationEntity locationEntity, 
    		boolean disabled, LocationListener listener) {
    	BaseItemRenderer.renderLocationInfo(layout, addressTxt, distanceTxt, 
    			locationEntity, disabled, listener);
    }
    
    /**
     * Maps relation 0 and 1 to their "from" labels. Any other value matches no case and leaves the
     * text as it was, so a recycled view keeps its previous label.
     */
    public static void renderUserRelation(TextView relatioinTxt, int userRelation) {
        switch (userRelation){
            case 0:
                relatioinTxt.setText("来自 我的蜜友");
                break;
            case 1:
                relatioinTxt.setText("来自 我的关注");
                break;
        }
    }
}

/*
 * Binds one article activity record into an inflated list-item layout. The constructor looks up
 * every child view once. setData is called again for each record that a reused item shows, and it
 * passes the record's date, topic, images, counters, title, content and deletion state to
 * RecordRenderer helpers. Tapping the topic title first asks the inherited callback whether to
 * stop there. If not, it shows a tip when the topic was deleted, opens a shop channel screen for
 * business topics, or opens topic detail otherwise. getView and getDivView hand the root and the
 * divider to the owning list.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.article.ArticleItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.libs.common.ui.Tip;

public class RecordArticleView extends RecordBaseView {
    private final RelativeLayout pictureLayout;
    private final TextView monthTxt;
    private final TextView titleTxt;
    private final TextView dayTxt;
    private final TextView readCntTxt;
    private final TextView replyCntTxt;
    private final TextView contentTxt;
    private final ImageView divImg;
    private final View view;
    private final TextView topicTitleTxt;
    private final View topicTitleContainer;
    private final View delLayout;
    private final TextView delTipTxt;
    private final TextView topicTipTxt;
    
    public RecordArticleView(Activity activity, ViewGroup root) {
        // attachToRoot is false, so root only supplies layout params; the caller must add
        // getView() to its parent itself.
        view = LayoutInflater.from(activity).inflate(R.layout.record_item_articlepraiselist_view, root, false);
        pictureLayout = (RelativeLayout)view.findViewById(R.id.articlepraiselist_item_picture_layout);
        monthTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_year_month_txt);
        topicTipTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_topic_tip_txt);
        readCntTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_read_count_txt);
        titleTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_title_txt);
        dayTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_day_txt);
        topicTitleTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_topic_title_txt);
        topicTitleContainer = view.findViewById(R.id.articlepraiselist_item_topic_title_container);
        contentTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_content_txt);
        divImg = (ImageView)view.findViewById(R.id.articlepraiselist_item_div);
        replyCntTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_reply_count_txt);
        delLayout = view.findViewById(R.id.articlepraiselist_item_del_layout);
        delTipTxt = (TextView)view.findViewById(R.id.articlepraiselist_item_del_tip_txt);
    }
    
    @Override
    public void setData(final UserActiveItemEntity<BaseItemEntity> entity, final int position) {
        // The passive object must be an ArticleItemEntity; any other type makes this cast throw
        // ClassCastException.
        final ArticleItemEntity itemEntity = (ArticleItemEntity)entity.getPassiveObject();
        
        RecordRenderer.renderMonthTxt(monthTxt, entity.getActiveTime());
        RecordRenderer.renderDayTxt(dayTxt, entity.getActiveTime());
        RecordRenderer.renderTopicTitle(
                topicTitleContainer,
                topicTitleTxt, itemEntity.getTopicTitle(), 
                itemEntity.isBusiness(), 
                itemEntity.isDeleted() != 0, 
                itemEntity.getTopicDeleted() != 0,
                itemEntity.isTopicDisable());
        // The listener is replaced on every bind and captures this call's entity, item and
        // position, so a reused row always navigates with its latest record.
        topicTitleTxt.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The callback gets the first say; a true answer consumes the click before any
                // navigation or tip.
                if(isShowTipsWhenDeletd(entity, position)) {return;}
                gotoTopicDetail(v.getContext(), itemEntity);
            }
        });
        // Any nonzero deletion code (1, 2 or 3) counts as deleted here.
        RecordRenderer.renderTopicTipTxt(topicTipTxt, itemEntity.isDeleted() == 0? false : true);
        // The author name is read before renderImages runs, even for anonymous records, so
        // getAuthorEntity() must not return null.
        RecordRenderer.renderImages(
                pictureLayout, 
                itemEntity.getContentEntityList(),
                itemEntity.getId(),
                itemEntity.isAnonymous(), itemEntity.getAuthorEntity().getName());
        RecordRenderer.renderReplyCnt(replyCntTxt, itemEntity.getStatusEntity().getReplyTimes());
        RecordRenderer.renderReadCnt(readCntTxt, itemEntity.getStatusEntity().getViewTimes());
        RecordRenderer.renderTitle(titleTxt, itemEntity.getTitle());
        RecordRenderer.renderContent(contentTxt, itemEntity.getContentEntityList());
        RecordRenderer.renderDelView(delLayout, delTipTxt, itemEntity.isDeleted());
    }

    @Override
    public View getView() {
        return view;
    }
    
    @Override
    public View getDivView() {
        return divImg;
    }
    
    /**
     * With no callback set this returns false, so clicks always go on to navigate.
     */
    private boolean isShowTipsWhenDeletd(UserActiveItemEntity<BaseItemEntity> entity, int index) {
        return callback != null && callback.isShowDelete(entity, index);
    }
    
    /**
     * The checks run in a fixed order: a deleted topic only shows a tip, a business topic goes to
     * the shop channel, and everything else opens topic detail.
     */
    private void gotoTopicDetail(Context context, ArticleItemEntity entity) {
        if (entity.getTopicDeleted() != 0) {
            Tip.show(context, "该圈子已被删除了哦~");
            return;
        }
        if (entity.isBusiness()) {
            gotoShopTypeActivity(context, entity.getTopicId(), entity.getTopicTitle());
            return;
        }
        
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topicId", entity.getTopicId());
        intent.putExtra("from", 1005);
        context.startActivity(intent);
    }
    
    /**
     * The topic id travels as the "classId" extra and the topic title as "name".
     */
    private void gotoShopTypeActivity(Context context, String classId, String name) {
        Intent intent = new Intent();
        intent.setClass(context, ShopChannelCommonActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }
}

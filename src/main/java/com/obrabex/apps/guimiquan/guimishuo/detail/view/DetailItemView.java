/*
 * Builds and binds one comment row on a post's detail screen. The constructor inflates the layout
 * and keeps its child views; setData fills them from a reply entity. It sets the avatar, the name
 * (a friend's display name takes precedence), tags, time, rich text with @mention links, attached
 * images, like state, and up to three nested replies followed by a link to all of them. Clicks go
 * to the item callback passed in, which may be null. Long clicks open a menu dialog, and a
 * successful delete there is reported through the same callback. The post entity supplies the post
 * id for likes and the topic owner id. setData resets visibility and listeners of each part, so a
 * row can be bound again.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityURIJumper;
import com.obrabex.apps.guimiquan.common.UserLevel;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.AbsCustomText;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.TextSequence;
import com.obrabex.apps.guimiquan.common.customText.render.ClickShowPicRender;
import com.obrabex.apps.guimiquan.common.customText.render.ClickShowTipsRender;
import com.obrabex.apps.guimiquan.common.customText.render.ClickTextRender;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailAdapter;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailReplyLikeModel;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailReplyLongClickMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailSecondaryReplyEntity;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.post.common.PostLogic;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.webCache.WebCache;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 评论列表
 */
public class DetailItemView {

    private Activity context = null;
    private GmsDetailAdapter.GmsDetailItemEventCallback itemEventCallback;
    private View view = null;
    private ImageView head;
    private RelativeLayout image;
    private CustomTextView content;
    private TextView name;
    private ImageView lev;
    private TextView time;
    private ImageView reply;
    private ImageView likeImageView;
    private TextView likeNumTxt;
    private RelativeLayout dataLayout;
    private ImageView online;// 在线标示
    /**
     * Scratch offset used only inside getAtFriendTextEntity: where the current mention starts in
     * the buffer.
     */
    private int start;
    private LinearLayout secondReplyLayout;
    private TextView topicOwnerTag;
    private ImageView vipTag;
    /**
     * The post this comment belongs to; its id is sent with likes and compared with author ids for
     * the owner tag.
     */
    private PostItemBaseEntity itemEntity;

    public DetailItemView(Activity context, PostItemBaseEntity itemEntity, GmsDetailAdapter.GmsDetailItemEventCallback itemEventCallback) {
        this.context = context;
        this.itemEntity = itemEntity;
        this.itemEventCallback = itemEventCallback;
        // Inflated with no parent, so the root's layout_ attributes are not applied until a parent
        // adds the view.
        view = LayoutInflater.from(context).inflate(R.layout.gms_detail_item, null);
        head = (ImageView) view.findViewById(R.id.gms_detail_item_head);
        image = (RelativeLayout) view.findViewById(R.id.gms_detail_image);
        content = (CustomTextView) view.findViewById(R.id.gms_detail_content);
        secondReplyLayout = (LinearLayout) view.findViewById(R.id.gms_detail_second_reply_layout);
        name = (TextView) view.findViewById(R.id.gms_detail_item_name);
        topicOwnerTag = (TextView) view.findViewById(R.id.gms_detail_item_level_tag);
        vipTag = (ImageView) view.findViewById(R.id.gms_detail_item_vip_tag_img);
        lev = (ImageView) view.findViewById(R.id.gms_detail_item_lev);
        time = (TextView) view.findViewById(R.id.gms_detail_item_time);
        reply = (ImageView) view.findViewById(R.id.gms_detail_item_reply);
        likeImageView = (ImageView) view.findViewById(R.id.gms_detail_item_like_img);
        likeNumTxt = (TextView) view.findViewById(R.id.gms_detail_item_like_num_txt);
        dataLayout = (RelativeLayout)view.findViewById(R.id.gms_detail_item_data_layout);
        online = (ImageView)view.findViewById(R.id.gms_detail_item_head_ico);
    }

    public View getView() {
        return view;
    }

    public void setData(final GmsDetailReplyItemEntity detailPojo) {
        reply.setVisibility(View.VISIBLE);
        time.setVisibility(View.VISIBLE);
        name.setVisibility(View.VISIBLE);
        head.setVisibility(View.VISIBLE);
        lev.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.VISIBLE);
        // The online marker follows the author's online flag on every bind.
        online.setVisibility(detailPojo.getAuthor().isOnline()?View.VISIBLE:View.GONE);
        // Anonymous replies always show a fixed avatar path instead of the author's icon.
        BitmapLoader.execute(detailPojo.isAnonymous() ? "/resources/avatars/anonymous.jpg" : detailPojo.getAuthor().getAuthorIcon(), head, "type_circle_head");
        head.setOnClickListener(new ShowZoneListener(context, detailPojo.getAuthor().getAuthorId(), detailPojo.isAnonymous(), 3, detailPojo.getAuthor().getAuthorStatus()));
        // Cleared first, so text from an earlier bind never stays visible while the new content is
        // set.
        content.setText("");
        // A deleted reply shows placeholder text. The listeners are replaced with ones that do
        // nothing, and the long click returns true to consume the event, so listeners from an
        // earlier bind no longer fire.
        if(detailPojo.isDeleted()){
            content.setText("该评论已被删除");
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }else{
            AbsCustomText entity = getContentEntity(detailPojo);
            content.setText(entity);
            content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onReplyLongClick(detailPojo, null);
                    return true;
                }
            });
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemEventCallback != null){
                        itemEventCallback.onReplyClick(detailPojo);
                    }
                }
            });
        }
        name.setText(getAuthorName(detailPojo));
        showTopicOwnerTagIfNeed(detailPojo);
        showVipTagIfNeed(detailPojo);
        lev.setImageResource(UserLevel.getLevImageSourse(detailPojo.getAuthor().getAuthorLevel()));
        time.setText(GmqTimeUtil.getGmqPostTimeStringBysec(detailPojo.getTimestamp()));
        showImage(detailPojo);
        // Zero likes shows an empty label rather than "0".
        likeNumTxt.setText(detailPojo.getLikeNum() > 0 ? String.valueOf(detailPojo.getLikeNum()) : "");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemEventCallback != null){
                    itemEventCallback.onReplyClick(detailPojo);
                }
            }
        };
        reply.setOnClickListener(listener);

        final GmsDetailReplyLikeModel likeModel = GmsDetailReplyLikeModel.getInstance();
        // -1 表示未点赞
        if (GmsDetailReplyLikeModel.getInstance().getLikeState(detailPojo.getpId()) == -1) {
            // Any state other than -1 counts as liked and gets the pressed icon in red.
            likeImageView.setImageResource(R.drawable.gms_detail_item_like_normal);
            likeNumTxt.setTextColor(view.getResources().getColor(R.color.record_topic_tip_text));
        } else {
            likeImageView.setImageResource(R.drawable.gms_detail_item_like_pressed);
            likeNumTxt.setTextColor(Color.parseColor("#fe5c5f"));
        }
        likeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When PostLogic reports that a login dialog is needed, the tap changes nothing.
                if (PostLogic.isShowLoginDialog(context)) {
                    return;
                }
                // Only a reply that is not yet liked reacts; tapping an already liked reply does
                // nothing, so there is no unlike. The icon, count and color update at once, and
                // the count shown is the value returned by increaseLikeNum.
                if (likeModel.getLikeState(detailPojo.getpId()) == -1) {
                    likeImageView.setImageResource(R.drawable.gms_detail_item_like_pressed);
                    likeModel.like(itemEntity.getId(), detailPojo.getpId());
                    likeNumTxt.setText(String.valueOf(detailPojo.increaseLikeNum()));
                    likeNumTxt.setTextColor(Color.parseColor("#fe5c5f"));
                }
            }
        });
        setupSecondaryRely(detailPojo);
    }

    /**
     * Joins the reply's own text and its mention text into one sequence; either part is skipped
     * when absent.
     */
    private AbsCustomText getContentEntity(GmsDetailReplyItemEntity reply) {
        // 文本内容
        TextSequence.Builder builder = new TextSequence.Builder();
        TextEntity textEntity = reply.getTextEntity();
        if (textEntity != null) {
            builder.append(textEntity);
        }
        TextEntity atFriendText= getAtFriendTextEntity(reply.getAtFriendList());
        if(atFriendText!=null){
            builder.append(atFriendText);
        }
        return builder.create();
    }

    private TextEntity getAtFriendTextEntity(List<GmsAtFriendsEntity> friendList) {
        if(friendList==null || friendList.size()<=0)return null;
        StringBuffer buffer = new StringBuffer();
        List<ITextRender> mRenderList = new LinkedList<ITextRender>();
        buffer.append(" ");
        int size = friendList.size();
        for(int i=0;i<size;i++){
            start = buffer.length();
            GmsAtFriendsEntity friend = friendList.get(i);
            String remark = friend.getRemark();
            // An empty remark falls back to the friend's user name.
            if(TextUtils.isEmpty(remark)){
                remark = friend.getUserName();
            }
            String text = "@"+remark+" ";
            buffer.append(text);
            String uidLink = getUserProfileLink(friend.getUid());
            ClickTextRender render = new ClickTextRender(start, text.length(), text, uidLink,
                    context.getResources().getColor(R.color.forumlist_text_blue));
            mRenderList.add(render);
        }
        return new TextEntity(buffer.toString(), mRenderList);
    }

    private String getUserProfileLink(String uid) {
        return ActivityURIJumper.getInternalUserInfoCardUrl(uid);
    }

    private String getAuthorName(final GmsDetailReplyItemEntity detailPojo) {
        String mitangNickName = detailPojo.getAuthor().getAuthorName();
        AddressBookData friend = MineFriendModel.instance().getFriendInfo(detailPojo.getAuthor().getAuthorId());
        // A contact in the friend model takes precedence with its show name; otherwise the
        // author's nickname is used.
        return (friend != null) ? friend.getShowName() : mitangNickName;
    }

    private void showImage(final GmsDetailReplyItemEntity gmsDetailReplyItemEntity) {
        // A deleted reply never shows images, even if it has attachments.
        if(gmsDetailReplyItemEntity.isDeleted()){
            image.setVisibility(View.GONE);
            return;
        }
        List<PostImgEntity> imgUrlList = gmsDetailReplyItemEntity.getImageList();
        // 有图片时显示
        if (gmsDetailReplyItemEntity.isHasAttachMent() && imgUrlList != null && imgUrlList.size() > 0) {
            image.setVisibility(View.VISIBLE);
            // Each bind creates a new container and removes the previous one, so images from an
            // earlier bind never remain.
            ImageViewContainer container = new ImageViewContainer(context);
            image.removeAllViews();
            image.addView(container);
            // Anonymous replies pass an empty author name to the image viewer.
            container.show(imgUrlList, (short) 0, gmsDetailReplyItemEntity.isAnonymous()?"":gmsDetailReplyItemEntity.getAuthor().getAuthorName(), null);
        } else {
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most the first three nested replies, then always adds a link row with the total
     * count. E.g. 5 nested replies give three rows plus "查看5条评论>". Old rows are removed first
     * because the row may be bound again.
     */
    private void setupSecondaryRely(final GmsDetailReplyItemEntity gmsDetailReplyItemEntity) {
        List<GmsDetailSecondaryReplyEntity> replyList = gmsDetailReplyItemEntity.getSecondaryReplyList();
        if(replyList==null || replyList.size() == 0){
            secondReplyLayout.removeAllViews();
            secondReplyLayout.setVisibility(View.GONE);
            return;
        }
        secondReplyLayout.removeAllViews();
        secondReplyLayout.setVisibility(View.VISIBLE);
        for (int i=0;i< replyList.size() && i<3;i++) {
            final GmsDetailSecondaryReplyEntity reply = replyList.get(i);
            CustomTextView textView = (CustomTextView) LayoutInflater.from(context).inflate(R.layout.gms_detail_second_reply_item, secondReplyLayout, false);
            TextSequence.Builder builder = new TextSequence.Builder();
            TextEntity textEntity = reply.getTextEntity();
            StringBuffer buffer = new StringBuffer();
            List<ITextRender> mRenderList = new LinkedList<ITextRender>();
            // Replying to oneself is treated as having no reply target, so the line reads "Name:
            // text" instead of "Name回复Name: text".
            boolean hasReplyTo = reply.getReplyedAuthor() != null;
            if(hasReplyTo && reply.getAuthor().getAuthorId().equals(reply.getReplyedAuthor().getAuthorId())){
                hasReplyTo = false;
            }
            String authorName = reply.getAuthor().getAuthorName();
            // 状态 0 为正常用户
            if(reply.getAuthor().getAuthorStatus()==0){
                ClickTextRender render = new ClickTextRender(0, authorName.length(), authorName, getUserProfileLink(reply.getAuthor().getAuthorId()),
                        context.getResources().getColor(R.color.forumlist_text_blue));
                mRenderList.add(render);
            }else{
                String titleText = reply.getAuthor().getAuthorName();
                ClickShowTipsRender render = new ClickShowTipsRender(0,titleText.length(),authorName,context.getResources().getString(R.string.gms_comment_user_quit_tips),
                        context.getResources().getColor(R.color.forumlist_text_blue));
                mRenderList.add(render);
            }
            // The colon is added after the render was built, so the clickable span covers the name
            // only.
            if(!hasReplyTo){
                authorName += ": ";
            }
            buffer.append(authorName);
            if (hasReplyTo) {
                buffer.append("回复");
                String replyedName = reply.getReplyedAuthor().getAuthorName();
                authorName = replyedName + ": ";
                if(reply.getReplyedAuthor().getAuthorStatus()==0){
                    // The offset is taken after "回复" is appended, so the span starts right at the
                    // replied name. E.g. "Ann回复Bo: " has Ann at (0, 3) and Bo at (5, 2).
                    ClickTextRender render = new ClickTextRender(buffer.length(), replyedName.length(), replyedName, getUserProfileLink(reply.getReplyedAuthor().getAuthorId()),
                            context.getResources().getColor(R.color.forumlist_text_blue));
                    mRenderList.add(render);
                }else{
                    ClickShowTipsRender render = new ClickShowTipsRender(buffer.length(), replyedName.length(), replyedName, context.getResources().getString(R.string.gms_comment_user_quit_tips),
                            context.getResources().getColor(R.color.forumlist_text_blue));
                    mRenderList.add(render);
                }
                buffer.append(authorName);
            }
            builder.append(new TextEntity(buffer.toString(),mRenderList));
            builder.append(textEntity);
            TextEntity atFriendText = getAtFriendTextEntity(reply.getAtFriendList());
            if(atFriendText!=null){
                builder.append(atFriendText);
            }
            // Attached images appear as a clickable "[图片]" label, not as thumbnails. The render
            // opens the image list at the big-picture size type and reads through the small post
            // image cache.
            if(!(reply.getImageList() == null || reply.getImageList().size() <= 0)) {
                List<ITextRender> imgRenderList = new ArrayList<ITextRender>();
                ClickShowPicRender imgRender = new ClickShowPicRender(0, "[图片]".length(), "[图片]", context.getResources().getColor(R.color.forumlist_text_blue), GmqUrlUtil.getBigPictureSizeType(context), reply.getAuthor().getAuthorName(), reply.getImageList(), WebCache.getInstance(context, "type_cache_post_small_img"));
                imgRenderList.add(imgRender);
                TextEntity imgTextEntity = new TextEntity("[图片]", imgRenderList);
                builder.append(imgTextEntity);
            }
            textView.setText(builder.create());
            // A long click opens the menu for this nested reply. A normal click opens the detail
            // of the parent reply.
            textView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onReplyLongClick(gmsDetailReplyItemEntity, reply);
                    return true;
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemEventCallback != null){
                        itemEventCallback.onReplyDetail(gmsDetailReplyItemEntity);
                    }
                }
            });
            secondReplyLayout.addView(textView);
        }
        // The trailing link uses the total list size, not the number of rows shown.
        CustomTextView textView = (CustomTextView) LayoutInflater.from(context).inflate(R.layout.gms_detail_second_reply_item, secondReplyLayout, false);
        textView.setTextColor(context.getResources().getColor(R.color.forumlist_text_blue));
        textView.setText("查看" + replyList.size() + "条评论>");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemEventCallback != null){
                    itemEventCallback.onReplyDetail(gmsDetailReplyItemEntity);
                }
            }
        });
        secondReplyLayout.addView(textView);
    }

    private void showTopicOwnerTagIfNeed(GmsDetailReplyItemEntity replyItem) {
        // The owner tag appears only for a non-anonymous author with status 0 whose id equals the
        // topic owner id.
        if(!replyItem.isAnonymous() && replyItem.getAuthor().getAuthorStatus()==0){
            if (replyItem.getAuthor().getAuthorId().equals(itemEntity.getTopicOwnerId())) {
                topicOwnerTag.setVisibility(View.VISIBLE);
            } else {
                topicOwnerTag.setVisibility(View.GONE);
            }
        }else{
            topicOwnerTag.setVisibility(View.GONE);
        }
    }

    private void showVipTagIfNeed(GmsDetailReplyItemEntity replyItem) {
        // The listener is set or cleared together with visibility, so a hidden tag never keeps a
        // click action from an earlier bind.
        if (replyItem.getAuthor().hasMitangMedal()) {
            vipTag.setVisibility(View.VISIBLE);
            vipTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MineFacade.startMineMiTangMedal(context);
                }
            });
        } else {
            vipTag.setVisibility(View.GONE);
            vipTag.setOnClickListener(null);
        }
    }

    /**
     * Returns true on every path, so the long click is always consumed. No menu opens when
     * replyItem is null or the user is not logged in.
     */
    private boolean onReplyLongClick(final GmsDetailReplyItemEntity replyItem, final GmsDetailSecondaryReplyEntity secondaryReply) {
        if (replyItem == null) {
            return true;
        }
        if (!LoginBusiness.getInstance().isLogon()) {
            return true;
        }
        // The nested reply is the menu's target when present; otherwise it is the top-level reply.
        GmsDetailReplyBaseEntity reply = secondaryReply;
        if(reply == null){
            reply = replyItem;
        }
        GmsDetailReplyLongClickMenuDialog menu = new GmsDetailReplyLongClickMenuDialog(context, itemEntity, reply, new GmsDetailReplyLongClickMenuDialog.Callback() {
            @Override
            public void onDeleteReplySuccess(GmsDetailReplyBaseEntity replyBase) {
                if(itemEventCallback != null){
                    // The callback receives the original reply pair, not the entity handed back by
                    // the dialog.
                    itemEventCallback.onDeleteSuccess(replyItem, secondaryReply);
                }
            }
        });
        menu.show();
        return true;
    }
}

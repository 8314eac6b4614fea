/*
 * Binds the secondary replies under a post detail entry to list rows. getView inflates a row or
 * reuses one, caches its child views in a holder, then fills in the avatar, rank, author name,
 * owner and medal tags, time, images and a styled content text. The content text joins an optional
 * reply prefix, the reply's own text entity and trailing @-mentions. Each piece carries click
 * renders whose character offsets point into the joined string. Taps and long presses on the
 * content reach the owner through GmsDetailItemEventCallback; a long press first opens a menu
 * dialog, and a delete there is forwarded as onDeleteSuccess.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.reply;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.obrabex.apps.guimiquan.common.customText.render.ClickShowTipsRender;
import com.obrabex.apps.guimiquan.common.customText.render.ClickTextRender;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.common.entity.GmsAtFriendsEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailReplyLongClickMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailReplyBaseEntity;
import com.obrabex.apps.guimiquan.guimishuo.detail.entity.GmsDetailSecondaryReplyEntity;
import com.obrabex.apps.guimiquan.mine.MineFacade;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ReplyListAdapter extends BaseAdapter {
    
    /**
     * Child views of one inflated row, found once and stored as the row's tag so a recycled row
     * skips findViewById.
     */
    private static class ViewHolder {
        private ImageView _iconImg;
        private ImageView _rankImg;
        private ImageView _onlineImg;
        private TextView _authorNameTxt;
        private TextView _ownerTagTxt;
        private ImageView _vipImg;
        private TextView _dealTimeTxt;
        private CustomTextView _contentTxt;
        private RelativeLayout _imgContainerLayout;
        private View _dividerView;
    }

    /**
     * Stored as given rather than copied, so getCount and getItem always read the caller's current
     * list.
     */
    private List<GmsDetailSecondaryReplyEntity> _listData;
    private Activity _activity;
    /**
     * The post being viewed; its topic owner id decides the owner tag, and it is handed to the
     * long-press menu dialog.
     */
    private PostItemBaseEntity _itemEntity;
    /**
     * May be null; each use checks it before calling.
     */
    private GmsDetailItemEventCallback _callback;
    
    public ReplyListAdapter(Activity activity, List<GmsDetailSecondaryReplyEntity> listData, PostItemBaseEntity itemEntity, GmsDetailItemEventCallback callback ) {
        _activity = activity;
        _listData = listData;
        _itemEntity = itemEntity;
        _callback = callback;
    }
    
    @Override
    public GmsDetailSecondaryReplyEntity getItem(int position) {
        return _listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return _listData.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final GmsDetailSecondaryReplyEntity data = getItem(position);
        final ViewHolder holder;
        
        // A recycled row already carries its holder as tag; a new row is inflated without
        // attaching to the parent, since the list view adds it itself.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from( parent.getContext());
            view = inflater.inflate(R.layout.gms_detail_reply_item, parent, false);
            
            holder = new ViewHolder();
            holder._iconImg = (ImageView) view.findViewById(R.id.iconImg);
            holder._rankImg = (ImageView) view.findViewById(R.id.rankImg);
            holder._onlineImg = (ImageView) view.findViewById(R.id.onlineImg);
            holder._authorNameTxt = (TextView) view.findViewById(R.id.authorNameTxt);
            holder._ownerTagTxt = (TextView) view.findViewById(R.id.topicOwnerTxt);
            holder._vipImg = (ImageView) view.findViewById(R.id.vipImg);
            holder._dealTimeTxt = (TextView) view.findViewById(R.id.timeTxt);
            holder._contentTxt = (CustomTextView) view.findViewById(R.id.contentTxt);
            holder._imgContainerLayout = (RelativeLayout) view.findViewById(R.id.imageContainerLayout);
            holder._dividerView = view.findViewById(R.id.divider);
            
            view.setTag(holder);
        }
        
        // 显示分割线
        if (position < (getCount() - 1)) {
            // Every row but the last gets divider_1 and the last gets darkgreen: with three
            // replies, positions 0 and 1 use divider_1 and position 2 darkgreen. Both branches set
            // a color because a recycled row may keep the other one.
            holder._dividerView.setBackgroundColor(_activity.getResources().getColor(R.color.divider_1));
        } else {
            holder._dividerView.setBackgroundColor(_activity.getResources().getColor(R.color.darkgreen));
        }
        
        // 显示头像
        if ( null != data.getAuthor()) {
            // Each branch sets visibility, icon, click listener and rank, so nothing from an
            // earlier reply stays on a recycled row. A missing author is shown as anonymous: a
            // fixed avatar path, no online dot, no rank, and a zone listener built with a null id.
            holder._onlineImg.setVisibility(data.getAuthor().isOnline() ? View.VISIBLE : View.GONE);
            BitmapLoader.execute(data.getAuthor().getAuthorIcon(), holder._iconImg, "type_circle_head");
            holder._iconImg.setOnClickListener(new ShowZoneListener( parent.getContext(), data.getAuthor().getAuthorId(), false, 
                    3, data.getAuthor().getAuthorStatus()));
            holder._rankImg.setVisibility(View.VISIBLE);
            holder._rankImg.setImageResource(UserLevel.getLevImageSourse(data.getAuthor().getAuthorLevel()));
        } else {
            holder._onlineImg.setVisibility(View.GONE);
            String anonymousIcon = "/resources/avatars/anonymous.jpg";
            BitmapLoader.execute(anonymousIcon, holder._iconImg, "type_circle_head");
            holder._iconImg.setOnClickListener(new ShowZoneListener( parent.getContext(), null, true, 
                    3, 0));
            holder._rankImg.setVisibility(View.GONE);
        }
        
        // 显示文本内容
        AbsCustomText customText = getContentEntity(parent.getContext(), data);
        
        holder._contentTxt.setText(customText);
        // 长按文本弹出菜单
        holder._contentTxt.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {
                // The listener returns true, so the long press is consumed and no click follows
                // it.
                onReplyLongClick(data);
                return true;
            }
        });
        
        holder._contentTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_callback != null) {
                    _callback.onReplyClick(data);
                }
            }
        });
        
        // 显示作者
        holder._authorNameTxt.setText(getAuthorName(data));
        
        // 显示楼主标志
        showTopicOwnerTagIfNeed(holder._ownerTagTxt, data);
        
        // 显示VIP标志
        showVipTagIfNeed(holder._vipImg, data);
        
        // 显示时间
        holder._dealTimeTxt.setText(GmqTimeUtil.getGmqPostTimeStringBysec(data.getTimestamp()));
        
        // 显示图片
        showImage(holder._imgContainerLayout, data);
        
        return view;
    }
    
    /**
     * Shows images only when the reply flags an attachment and its image list has at least one
     * entry; otherwise the container is hidden. A new ImageViewContainer replaces any views left
     * from an earlier bind of this recycled row. The author name, or an empty string for an
     * anonymous reply, is passed along with the images.
     */
    private void showImage(RelativeLayout container, GmsDetailSecondaryReplyEntity data) {
        List<PostImgEntity> listImg = data.getImageList();
        if( data.isHasAttachMent() && null != listImg && listImg.size() > 0 ){
            container.setVisibility(View.VISIBLE);
            ImageViewContainer imgMap = new ImageViewContainer(_activity);
            container.removeAllViews();
            container.addView(imgMap);
            imgMap.show(listImg, (short)0, null != data.getAuthor() ? data.getAuthor().getAuthorName() : "",null);
        } else{
            container.setVisibility(View.GONE);
        }
    }
    
    /**
     * The owner tag needs a non-null author with status 0 whose id equals the post's topic owner
     * id; every other case hides it.
     */
    private void showTopicOwnerTagIfNeed(TextView tagTxt, GmsDetailSecondaryReplyEntity data) {
        if (data.getAuthor() != null && data.getAuthor().getAuthorStatus() == 0) {
            if (data.getAuthor().getAuthorId().equals(_itemEntity.getTopicOwnerId())) {
                tagTxt.setVisibility(View.VISIBLE);
            } else {
                tagTxt.setVisibility(View.GONE);
            }
        } else {
            tagTxt.setVisibility(View.GONE);
        }
    }
    
    /**
     * A hidden medal icon also loses its click listener, so a recycled row cannot open the medal
     * page for a reply whose author has no medal.
     */
    private void showVipTagIfNeed(ImageView vipImg, GmsDetailSecondaryReplyEntity data) {
        if (data.getAuthor() == null || !data.getAuthor().hasMitangMedal()) {
            vipImg.setVisibility(View.GONE);
            vipImg.setOnClickListener(null);
            return;
        }
        
        vipImg.setVisibility(View.VISIBLE);
        vipImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineFacade.startMineMiTangMedal(_activity);
            }
            
        });
        
    }
    
    /**
     * Anonymous replies read 匿名. Otherwise a friend entry found for the author id wins, and its
     * display name replaces the server name.
     */
    private String getAuthorName(GmsDetailSecondaryReplyEntity data) {
        if (data.getAuthor() == null) {
            return "匿名";
        }
        String authorName = data.getAuthor().getAuthorName();
        
        // 判断是否在通讯录
        AddressBookData abData = MineFriendModel.instance().getFriendInfo(data.getAuthor().getAuthorId());
        if (abData != null) {
            return abData.getShowName();
        }
        
        return authorName;
    }
    
    /**
     * Returns true without any action for a null reply or when no user is logged in. Otherwise it
     * shows the reply menu; when the menu reports a delete, the captured reply, not the dialog's
     * argument, goes to the callback.
     */
    private boolean onReplyLongClick(final GmsDetailSecondaryReplyEntity replyItem) {

        if( null == replyItem){
            return true;
        }

        if(!LoginBusiness.getInstance().isLogon()){
            return true;
        }
        
        GmsDetailReplyLongClickMenuDialog menuDialog = new GmsDetailReplyLongClickMenuDialog(_activity, _itemEntity, replyItem, new GmsDetailReplyLongClickMenuDialog.Callback() {

            @Override
            public void onDeleteReplySuccess(GmsDetailReplyBaseEntity itemRe) {
                if (_callback != null) {
                    _callback.onDeleteSuccess(replyItem);
                }
            }
        });
        
        menuDialog.show();

        return true;
    }

    /**
     * Builds the row text from three pieces, each added only if present and always in this order:
     * the reply prefix, the reply's own text entity, then the @-mention tail.
     */
    private AbsCustomText getContentEntity(Context context, GmsDetailSecondaryReplyEntity entity) {
        TextSequence.Builder builder = new TextSequence.Builder();
        
        /* 为他人回复 */
        boolean hasReplyOhterMsg = null != entity.getReplyedAuthor();
        // A reply to one's own message gets no prefix; this is decided by comparing author ids.
        if (hasReplyOhterMsg && null != entity.getAuthor()
                && (entity.getAuthor().getAuthorId().equals(entity.getReplyedAuthor().getAuthorId()))) {
            hasReplyOhterMsg = false; // 回复自己就忽略
        }
        
        if (hasReplyOhterMsg) {
            StringBuffer replyStrBuf = new StringBuffer();
            List<ITextRender> replyRenderList = new ArrayList<ITextRender>();
            replyStrBuf.append("回复");
            String replyedAuthName = entity.getReplyedAuthor().getAuthorName();
            String postfixKh = replyedAuthName + ": ";
            
            // Status 0 makes the name a link to the replied user's info card; any other status
            // gets a ClickShowTipsRender carrying the gms_comment_user_quit_tips string instead.
            if (entity.getReplyedAuthor().getAuthorStatus() == 0) {
                // The render starts right after 回复 and spans only the name: for the name Ann the
                // text becomes 回复Ann: and the render covers offsets 2 to 4, leaving the colon and
                // space plain.
                ClickTextRender clickTextRender = new ClickTextRender(replyStrBuf.length(), replyedAuthName.length(), 
                        replyedAuthName, getUserProfileLink(entity.getReplyedAuthor().getAuthorId()), 
                        context.getResources().getColor(R.color.reply_red));
                replyRenderList.add(clickTextRender);
                
            } else {
                replyRenderList.add(new ClickShowTipsRender(replyStrBuf.length(), replyedAuthName.length(), replyedAuthName, 
                        context.getResources().getString(R.string.gms_comment_user_quit_tips), context.getResources().getColor(R.color.reply_red)));
                
            }
            
            // Appended only after the render is built, because the render's start offset is read
            // from the buffer before the name is added.
            replyStrBuf.append(postfixKh);
            TextEntity replyEntity = new TextEntity(replyStrBuf.toString(), replyRenderList);
            
            builder.append(replyEntity);
        }
        
        TextEntity commContentEntity = entity.getTextEntity();
        
        if (commContentEntity != null) {
            builder.append(commContentEntity);
        }
        
        TextEntity atFriendEntity = getAtFriendTextEntity(context, entity.getAtFriendList());
        if (atFriendEntity != null) {
            builder.append(atFriendEntity);
        }
        
        return builder.create();
    }
    
    private TextEntity getAtFriendTextEntity(Context context, List<GmsAtFriendsEntity> atFriendList) {
        if(atFriendList == null || atFriendList.size() <= 0) {
            return null;
        }
        
        StringBuffer strBuf = new StringBuffer();
        List<ITextRender> renderList = new LinkedList<ITextRender>();
        
        strBuf.append(" ");
        int friendCount = atFriendList.size();
        for (int index = 0; index < friendCount; ++index) {
            // Read before appending, so the render points at the tag's first character.
            int startIndex = strBuf.length();
            GmsAtFriendsEntity friendItem = atFriendList.get(index);
            String atFriendName = friendItem.getRemark();
            if (TextUtils.isEmpty(atFriendName)) {
                atFriendName = friendItem.getUserName();
            }
            String atFriendTag = "@" + atFriendName + " ";
            
            strBuf.append(atFriendTag);
            
            ClickTextRender clickRender = new ClickTextRender(startIndex, atFriendTag.length(), atFriendTag, 
                    getUserProfileLink(friendItem.getUid()), context.getResources().getColor(R.color.reply_red));
            
            renderList.add(clickRender);
            
        }
        
        return new TextEntity(strBuf.toString(), renderList);
    }
    
    /**
     * Both the reply prefix and the mentions link through this internal user card URL.
     */
    private String getUserProfileLink(String userId) {
        return ActivityURIJumper.getInternalUserInfoCardUrl(userId);
    }
    
    /**
     * Implemented by the owner of the list: onReplyClick receives taps on the content text, and
     * onDeleteSuccess receives a reply removed through the long-press menu.
     */
    public interface GmsDetailItemEventCallback {
        void onDeleteSuccess(GmsDetailSecondaryReplyEntity replyEntity);
        void onReplyClick(GmsDetailReplyBaseEntity replyEntity);
    }
}

/*
 * Renders one group-chat card under a topic. The card shows the owner's avatar, name and optional
 * owner tag, a posted or last-joined time, a red countdown until the group disappears, the cover,
 * a row of member avatars and the tag labels. onCreate inflates the layout and caches every child
 * view, then setData reads the entity's TopicGroupEntity and hands each part to a small setter.
 * Several setters reset visibility or remove children first, so a later setData call starts from a
 * clean state. Clicking the avatar opens the owner's zone page, and clicking the topic title opens
 * the topic detail screen through onClick.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicGroupItemEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.itemViewRenderer.MPTItemTopicGroupItemRenderer;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupEntity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupMemberEntity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupOwnerEntity;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupTagEntity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.addressBook.AddressBookData;

import java.util.List;

public class TopicGroupItemView extends BaseItemView<TopicGroupItemEntity>
{
    private ImageView authorIconImg;
    private TextView authorNameTxt;
    private TextView topicOwnerTagTxt;
    private TextView timeTxt;
    private TextView leftTimeTxt;
    private TextView descTxt;
    private ImageView groupIconImg;
    private LinearLayout groupMemberLayout;
    private TextView locationLabelTxt;
    private TextView identityLabelTxt;
    private TextView ageLabelTxt;
    private TextView fromTipsTxt;
    private TextView fromTitleTxt;
    private TextView groupMemberCountTipsTxt;
    
    public TopicGroupItemView(Activity activity, String from, ViewGroup parent) {
        super(activity, from, parent);
    }
 
    @Override
    protected void onCreate() {
        // The layout must be inflated first, since initView looks up every child inside
        // contentView.
        setContentView(R.layout.topic_group_item_view);
        initView();
    }
    
    private void initView() {
        authorIconImg = (ImageView)this.contentView.findViewById(R.id.topic_group_item_author_iconimg);
        authorNameTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_author_nametxt);
        topicOwnerTagTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_owner_tagtxt);
        timeTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_post_time_txt);
        leftTimeTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_left_time_txt);
        descTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_desc_txt);
        groupIconImg = (ImageView)this.contentView.findViewById(R.id.topic_group_item_group_iconimg);
        groupMemberLayout = (LinearLayout)this.contentView.findViewById(R.id.topic_group_item_group_member_layout);
        locationLabelTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_location_labeltxt);
        identityLabelTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_identity_labeltxt);
        ageLabelTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_age_labeltxt);
        fromTipsTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_from_txt);
        fromTitleTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_from_title_txt);
        groupMemberCountTipsTxt = (TextView)this.contentView.findViewById(R.id.topic_group_item_group_member_count_tips_txt);
    }
    
    @Override
    public void onClick(View v) {
        // Only the topic title is routed here; the avatar gets its own listener in
        // setAuthorIconImg.
        switch (v.getId()) {
        case R.id.topic_group_item_from_title_txt:
            onTopicTitleClick();
            break;
        default:
            break;
        }
    }
    
    private void onTopicTitleClick() {
        Intent intent = new Intent(activity, TopicDetailActivity.class);
        intent.putExtra("topicId", itemEntity.getTopicId());
        // 1001 is passed as the from extra, the same value VideoItemView sends when the topic is
        // opened from GmsTrendFragment.
        intent.putExtra("from", 1001);
        activity.startActivity(intent);
    }

    @Override
    protected void setData() {
        // The group entity and its owner must be non-null, because the calls below use them
        // directly; setTime is the only setter that checks for null.
        TopicGroupEntity groupEntity = itemEntity.getTopicGroupEntity();
        setAuthorIconImg(groupEntity.getOwner());
        setAuthorName(groupEntity.getOwner());
        showOwnerTagIfNeed(groupEntity.getOwner());
        setTime(groupEntity);
        setLeftTime(groupEntity.getDeadLine());
        descTxt.setText(groupEntity.getDescription());
        BitmapLoader.execute(groupEntity.getCover(), groupIconImg, "type_rect");
        // The avatars come from the member list, while the overflow count and the tips use
        // memberCount, so the two can differ.
        setMemberLayout(groupEntity.getMemberList(), groupEntity.getMemberCount());
        setLabel(groupEntity.getTagList());
        setTopicTitle();
        setGroupMemberCountTips(groupEntity.getMemberCount());
    }
    
    private void setAuthorIconImg(final TopicGroupOwnerEntity authorEntity) {
        BitmapLoader.execute(authorEntity.getAvatar(), authorIconImg, "type_circle_head");
        authorIconImg.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // The value is 4 when the item has no topic id and 3 when it has one, and it is
                // passed on as the zone page's source.
                int infoFrom = TextUtils.isEmpty(itemEntity.getTopicId()) ? 4 : 3;
                // authorEntity is captured as final, so the listener opens the owner from this
                // bind and not a later one.
                ZoneActivity.startActivityToZoneMain(activity, authorEntity.getId(), infoFrom, authorEntity.getStatus());
            }
        });
    }
    
    private void setAuthorName(TopicGroupOwnerEntity authorEntity) {
        String userId = authorEntity.getId();
        String name = authorEntity.getName();
        // A friend entry's show name replaces the owner's own name; with no entry, the name from
        // the entity stays.
        AddressBookData addressBookData = MineFriendModel.instance().getFriendInfo(userId);
        if (addressBookData != null) {
            name = addressBookData.getShowName();
        }
        
        authorNameTxt.setText(name);
    }
    
    private void showOwnerTagIfNeed(TopicGroupOwnerEntity authorEntity) {
        // The tag shows only when status is 0 and the owner id equals the topic owner id; a null
        // id or any other status hides it.
        if (authorEntity.getStatus() != 0) {
            topicOwnerTagTxt.setVisibility(View.GONE);
            return;
        }
        
        String authorId = authorEntity.getId();
        if (authorId == null || !authorId.equals(itemEntity.getTopicOwnerId())) {
            topicOwnerTagTxt.setVisibility(View.GONE);
            return;
        }
        
        topicOwnerTagTxt.setVisibility(View.VISIBLE);
    }
    
    private void setTime(TopicGroupEntity groupEntity) {
        if (groupEntity == null) {
            return;
        }
        
        // The last join time takes priority over the creation time, and only positive values are
        // shown; each value is formatted with its own suffix.
        if (groupEntity.getLastJoinTime() > 0) {
            String timeStr = GmqTimeUtil.getGmqPostTimeStringBysec(groupEntity.getLastJoinTime());
            timeTxt.setText(timeStr + " 回复");
            return;
        }
        
        if (groupEntity.getCreateTime() > 0) {
            String timeStr = GmqTimeUtil.getGmqPostTimeStringBysec(groupEntity.getCreateTime());
            timeTxt.setText(timeStr + " 发表");
        }
    }
    
    private void setLeftTime(long deadline) {
        // The current time is passed in seconds, and the helper returns whole hours left; a result
        // of zero or less picks the fallback text.
        int leftTimeHour = MPTItemTopicGroupItemRenderer.convertLeftTimeToHourDisplay(System.currentTimeMillis()/1000, deadline);
        String leftTimeStr = null;
        String totalTimeStr = null;
        if (leftTimeHour > 0) {
            leftTimeStr = leftTimeHour + "h";
            totalTimeStr = leftTimeStr + "后消失";            
        } else {
            totalTimeStr = leftTimeStr = "即将消失";
        }
        
        SpannableStringBuilder spannableTxt = new SpannableStringBuilder(totalTimeStr);
        // The red span covers only the hour part: for 12 hours the text is "12h" plus the suffix,
        // and characters 0 to 3 are red. In the fallback case leftTimeStr is the whole text, so
        // all of it is red.
        spannableTxt.setSpan(new ForegroundColorSpan(0xffff0000), 0, leftTimeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        leftTimeTxt.setText(spannableTxt);
    }
    
    private void setMemberLayout(List<TopicGroupMemberEntity> memberList, int memberCount) {
        // Both sizes are converted from dp, so each avatar is a 23dp square followed by a 5dp gap.
        final int imgWidth = GmqUtil.dp2px(activity, 23);
        final int imgRightSpace = GmqUtil.dp2px(activity, 5);
        
        List<TopicGroupMemberEntity> displayList = memberList;
        // At most five avatars are drawn; subList gives a view of the first five entries, not a
        // copy.
        if (memberList.size() > 5) {
            displayList = memberList.subList(0, 5);
        }
        
        // Clearing first stops avatars from an earlier bind from piling up in the row.
        groupMemberLayout.removeAllViews();
        // One LayoutParams object is shared by every avatar and by the trailing add icon or count
        // view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgWidth);
        params.setMargins(0, 0, imgRightSpace, 0);
        
        for (TopicGroupMemberEntity memberEntity : displayList) {
            ImageView imageView = createMemberIconImg(params, memberEntity.getAvatar());
            groupMemberLayout.addView(imageView);
        }
        
        View addImgView;
        // Up to five members, the row ends with an add icon; above that, a count of the rest
        // follows. For example, 8 members give five avatars and "+3".
        if (memberCount <= 5) {
            addImgView = createAddIconImg(params);
        } else {
            addImgView = createLeftCountTxt(params, memberCount);
        }
        
        groupMemberLayout.addView(addImgView);
        
        // Groups with fewer than three members also get a short tips line after the row; the same
        // threshold of 3 switches the text in setGroupMemberCountTips.
        if (memberCount < 3) {
            TextView textView = createTipsTxt();
            groupMemberLayout.addView(textView);
        }
    }
    
    private ImageView createMemberIconImg(LinearLayout.LayoutParams params, String imgUrl) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(params);
        BitmapLoader.execute(imgUrl, imageView, "type_circle_head");
        return imageView;
    }
    
    private ImageView createAddIconImg(LinearLayout.LayoutParams params) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(params);
        BitmapLoader.executeDrawable(R.drawable.topic_group_add_icon, imageView, "type_circle_head");
        return imageView;
    }
    
    private TextView createLeftCountTxt(LinearLayout.LayoutParams params, int memberCount) {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(params);
        textView.setBackgroundResource(R.drawable.topic_group_left_cnt_bg);
        textView.setTextColor(activity.getResources().getColor(R.color.gray_text));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // memberCount is above 5 on this path, so the shown number is at least 1.
        textView.setText("+" + (memberCount - 5));
        
        return textView;
    }
    
    private TextView createTipsTxt() {
        TextView textView = new TextView(activity);
        // The tips text wraps its content instead of taking the shared 23dp avatar params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setSingleLine(true);
        textView.setTextColor(activity.getResources().getColor(R.color.gray_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setText("遇见闺蜜，谈天说地");
        return textView;
    }
    
    private void setLabel(List<TopicGroupTagEntity> tagList) {
        // All three labels are hidden first, so a label missing from this tag list does not keep
        // old text. Types 1, 2 and 3 then show location, identity and age; any other type is
        // ignored, and a repeated type keeps the last text.
        locationLabelTxt.setVisibility(View.GONE);
        identityLabelTxt.setVisibility(View.GONE);
        ageLabelTxt.setVisibility(View.GONE);
        
        for (TopicGroupTagEntity tagEntity : tagList) {
            switch(tagEntity.getType()) {
            case 1:
                locationLabelTxt.setText(tagEntity.getText());
                locationLabelTxt.setVisibility(View.VISIBLE);
                break;
            case 2:
                identityLabelTxt.setText(tagEntity.getText());
                identityLabelTxt.setVisibility(View.VISIBLE);
                break;
            case 3:
                ageLabelTxt.setText(tagEntity.getText());
                ageLabelTxt.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    
    /**
     * Subclasses can override this hook; returning false hides the from tip and the title in
     * setTopicTitle.
     */
    protected boolean isShowTopicTitle() {
        return true;
    }
    
    private void setTopicTitle() {
        // An empty title also hides both views, and then no click listener is attached.
        if (!isShowTopicTitle() || TextUtils.isEmpty(itemEntity.getTopicTitle())) {
            fromTipsTxt.setVisibility(View.GONE);
            fromTitleTxt.setVisibility(View.GONE);
            return;
        }
        
        fromTipsTxt.setVisibility(View.VISIBLE);
        fromTitleTxt.setVisibility(View.VISIBLE);
        fromTitleTxt.setText(itemEntity.getTopicTitle());
        fromTitleTxt.setOnClickListener(this);
        
        // A deleted topic keeps its title and click handling but is drawn in the hint gray.
        if (itemEntity.isTopicDeleted()) {
            fromTitleTxt.setTextColor(activity.getResources().getColor(R.color.gray_text_hint));
        } else {
            fromTitleTxt.setTextColor(activity.getResources().getColor(R.color.title_gray));
        }
    }
    
    private void setGroupMemberCountTips(int memberCount) {
        // Below three members the text counts how many have joined, otherwise how many are
        // chatting.
        if (memberCount < 3) {
            groupMemberCountTipsTxt.setText(memberCount + "位蜜蜜已加入>>");
        } else {
            groupMemberCountTipsTxt.setText(memberCount + "位蜜蜜热聊中>>");
        }
    }
}

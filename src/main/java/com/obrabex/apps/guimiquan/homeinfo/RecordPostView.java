/*
 * Binds one activity-record row for a post the user acted on. setData fills the date, topic title,
 * images, content, deletion banner and love/reply counts from a TextItemEntity, and onClick routes
 * taps on the title, reply and love areas. Views are inflated once in the constructor and then
 * reused, so each bind has to reset every visible state it touches. setData stores the entity,
 * position and post in fields that the click handlers read later. Each click first consults the
 * inherited callback's isShowDelete and is dropped when that returns true.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostMyEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LoveLogic;
import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.shopChannel.ShopChannelCommonActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.util.GmqTimeUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.smile.SmileTextView;

import java.util.List;

public class RecordPostView extends RecordBaseView implements View.OnClickListener{

    private TextView timeDayTxt;
    private TextView timeMonthTxt;
    private TextView postTxt;
    private ImageView divImg;
    private Activity activity;
    public View view;
    private TextView topicTitleTxt;
    private SmileTextView contentTxt;
    private RelativeLayout delLayout;
    private TextView delTipTxt;
    private TextView goodTxt; // 赞
    private TextView goodAddTxt;
    private ImageView goodImgv;
    private TextView replyTxt;
    /**
     * Created once over the love image, the count text and the goodAddTxt view; each love tap
     * hands it the post that is currently bound.
     */
    private LoveLogic loveLogic;
    /**
     * Holds the last TextItemEntity bound. setData leaves it unchanged when the passive object is
     * another type, and showImages and the click handlers read it.
     */
    private TextItemEntity topicFollowItemEntity;
    
    /**
     * Position and entity are kept from setData only to pass back to callback.isShowDelete when a
     * click arrives.
     */
    private int position;
    private UserActiveItemEntity<BaseItemEntity> entity;
    
    public RecordPostView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        initView(parent);
    }

    /**
     * Inflates without attaching, so the parent's layout params apply while the caller decides
     * where the row goes. Click listeners are set once here, not on each bind.
     */
    private void initView(ViewGroup parent) {
        view = LayoutInflater.from(activity).inflate(R.layout.item_record_post, parent, false);
        timeMonthTxt = (TextView) view.findViewById(R.id.record_post_time_month);
        timeDayTxt = (TextView) view.findViewById(R.id.record_post_time_day);
        postTxt = (TextView) view.findViewById(R.id.record_post_txt);
        divImg = (ImageView) view.findViewById(R.id.record_post_div1);
        topicTitleTxt = (TextView) view.findViewById(R.id.record_post_topic_title);
        topicTitleTxt.setOnClickListener(this);
        contentTxt = (SmileTextView) view.findViewById(R.id.record_post_content);
        contentTxt.bindSmileParser(SmileBusiness.getSmileParser(activity));
        delLayout = (RelativeLayout) view.findViewById(R.id.record_post_del_layout);
        delTipTxt = (TextView) view.findViewById(R.id.record_post_del_tips);
        goodTxt = (TextView) view.findViewById(R.id.record_post_good_txt);
        goodAddTxt = (TextView) view.findViewById(R.id.record_post_good_add);
        goodImgv = (ImageView) view.findViewById(R.id.record_post_good_img);
        replyTxt = (TextView) view.findViewById(R.id.record_post_reply_txt);
        view.findViewById(R.id.record_post_good_layout).setOnClickListener(this);
        view.findViewById(R.id.record_post_reply_layout).setOnClickListener(this);
        loveLogic = new LoveLogic(activity, goodAddTxt, goodImgv, goodTxt);
    }

    @Override
    public ImageView getDivView() {
        return divImg;
    }

    @Override
    public void setData(final UserActiveItemEntity<BaseItemEntity> entity, final int position) {
        this.position = position;
        this.entity = entity;
        // activeTime is scaled by 1000 to milliseconds. Casting before multiplying keeps the
        // product in long arithmetic, so 1500000000 becomes 1500000000000 rather than wrapping as
        // an int.
        timeMonthTxt.setText(GmqTimeUtil.getMonth((long) entity.getActiveTime() * 1000));
        timeDayTxt.setText(String.valueOf(GmqTimeUtil.getDay((long) entity.getActiveTime() * 1000)));
        BaseItemEntity itemEntity = entity.getPassiveObject();

        // Only text posts are rendered. For any other passive object every view keeps whatever the
        // previous bind set.
        if (itemEntity instanceof TextItemEntity) {
            topicFollowItemEntity = (TextItemEntity) itemEntity;
            // Business posts get a fixed prefix in front of the topic title.
            if (topicFollowItemEntity.isBusiness()) {
                topicTitleTxt.setText("淘货-" + topicFollowItemEntity.getTopicTitle());;
            } else {
                topicTitleTxt.setText(topicFollowItemEntity.getTopicTitle());;
            }
            
            showImages();
            
            String content = topicFollowItemEntity.getContent();
            // Null or empty content hides the text view entirely instead of leaving a blank line.
            if (TextUtils.isEmpty(content)) {
                contentTxt.setVisibility(View.GONE);
            } else {
                contentTxt.setVisibility(View.VISIBLE);
                contentTxt.setText(content);
                contentTxt.showSmile();
            }

            // Deletion codes are 0 for normal, 1 for removed by an administrator, 2 for removed by
            // the author and 3 for removed by the circle owner. Codes 1 to 3 show the banner and
            // grey the text. Any other code touches neither banner nor colours, so both stay as
            // the previous bind left them.
            switch (topicFollowItemEntity.isDeleted()) {
                case 0:
                    delLayout.setVisibility(View.GONE);
                    setColor(false);
                    break;
                case 1:
                    delLayout.setVisibility(View.VISIBLE);
                    delTipTxt.setText("帖子涉嫌违规，已被管理员删除");
                    setColor(true);
                    break;
                case 2:
                    delLayout.setVisibility(View.VISIBLE);
                    delTipTxt.setText("帖子已被作者删除");
                    setColor(true);
                    break;
                case 3:
                    delLayout.setVisibility(View.VISIBLE);
                    delTipTxt.setText("帖子涉嫌违规，已被圈主删除");
                    setColor(true);
                    break;
                default:
                    break;
            }

            // This runs after setColor, so the title colour follows the topic's own deletion flag
            // and overrides setColor's choice. A deleted post in a live topic still gets a
            // primary-coloured title.
            if (topicFollowItemEntity.getTopicDeleted() != 0) {
                topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
            } else {
                topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
            }
            
            PostMyEntity myEntity = topicFollowItemEntity.getMyEntity();
            // A null myEntity is treated as not voted.
            if(myEntity != null && myEntity.isVotedGood()){
                goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
            }else{
                goodImgv.setImageResource(R.drawable.item_love_selector);
            }
            int goodCnt = topicFollowItemEntity.getStatusEntity().getGoodTimes();
            String text;
            // A zero count shows a label word instead of a number: 0 loves shows the love label,
            // while 12 shows "12". The reply count below follows the same rule.
            if(goodCnt == 0){
                text = "爱心";
            }else{
                text = String.valueOf(goodCnt);
            }
            goodTxt.setText(text);
            int replyCnt = topicFollowItemEntity.getStatusEntity().getReplyTimes();
            if(replyCnt == 0){
                text = "评论";
            }else{
                text = String.valueOf(replyCnt);
            }
            replyTxt.setText(text);
        }
    }

    /**
     * Rebuilds the picture container on every bind, removing old children first so a reused row
     * never stacks containers from earlier posts. Posts without attachments hide the area even if
     * their image list is non-empty.
     */
    private void showImages() {
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.record_layout_picture);
        List<PostImgEntity> imageGroups = topicFollowItemEntity.getImgEntitys();
        if (!topicFollowItemEntity.isHasAttachMent()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
            layout.removeAllViews();
            layout.addView(imageViewContainer);
            imageViewContainer.show(imageGroups, (short) 1);
        }
    }

    /**
     * Deleted posts grey the title, content and post label with text3. Live posts restore the
     * normal colours, which is needed because the row is reused.
     */
    private void setColor(boolean isDeleted){
        if (isDeleted) {
            topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.text3));
            contentTxt.setTextColor(activity.getResources().getColor(R.color.text3));
            postTxt.setTextColor(activity.getResources().getColor(R.color.text3));
        } else {
            topicTitleTxt.setTextColor(activity.getResources().getColor(R.color.primary));
            contentTxt.setTextColor(activity.getResources().getColor(R.color.text1));
            postTxt.setTextColor(activity.getResources().getColor(R.color.text2));
        }
    }
    
    @Override
    public View getView() {
        return view;
    }
    
    @Override
    public void onClick(View v) {
        // Each action is skipped when isShowTipsWhenDeletd reports true.
        switch (v.getId()) {
        case R.id.record_post_topic_title:
            if (!isShowTipsWhenDeletd()) {
                gotoTopicDetail();
            }
            break;
        case R.id.record_post_reply_layout:
            if (!isShowTipsWhenDeletd()) {
                reply();
            }
            break;
        case R.id.record_post_good_layout:
            if (!isShowTipsWhenDeletd()) {
                loveLogic.zanAction(topicFollowItemEntity);
            }
            break;
        default:
            break;
        }
        
    }
    
    private void reply() {
        ActivityJump.gotoGmsDetailWithReply(activity, topicFollowItemEntity, 16);
    }

    /**
     * With no callback set this is false, so clicks always go through.
     */
    private boolean isShowTipsWhenDeletd() {
    	return (callback != null && callback.isShowDelete(entity, position));
    }

    /**
     * A deleted topic only shows a toast. Business topics open the shop channel, passing the topic
     * id as classId and the title as name; all other topics open topic details with the id and a
     * source code.
     */
    private void gotoTopicDetail() {
        boolean isDeleted = topicFollowItemEntity.getTopicDeleted() != 0;
        if (isDeleted) {
            Tip.show(activity, "该圈子已被删除了哦~");
        } else {
            if (topicFollowItemEntity.isBusiness()) {
                gotoShopTypeActivity(topicFollowItemEntity.getTopicId(), topicFollowItemEntity.getTopicTitle());
            } else {
                Intent intent = new Intent(activity, TopicDetailActivity.class);
                intent.putExtra("topicId", topicFollowItemEntity.getTopicId());
                intent.putExtra("from", 1005);
                activity.startActivity(intent);
            }
        }
    }

    private void gotoShopTypeActivity(String classId, String name) {
        Intent intent = new Intent();
        intent.setClass(activity, ShopChannelCommonActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("name", name);
        activity.startActivity(intent);
    }
    
}

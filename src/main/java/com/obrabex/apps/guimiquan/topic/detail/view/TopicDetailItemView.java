/*
 * Renders one text post in a topic list. onCreate inflates the layout and binds every child view.
 * setData then fills in the author, counters, time, images, location, pin flag, love state and
 * click listeners from itemEntity, so it needs onCreate to have run first. The arrow, topic title
 * and reply clicks all go through onClick. The from string, the simple class name of the hosting
 * screen, decides whether the author head and the topic title react to taps.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.WebCacheCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.NBitmapLoader;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.LoveClickListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailHotFragment;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailNewFragment;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;
import com.obrabex.libs.smile.SmileTextView;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class TopicDetailItemView extends BaseItemView<TextItemEntity> {

    private ImageView					authorHead;
    private TextView					authorName;
    private ImageView					arrowIcon;
    private ImageView					isTopImgv;
    private TextView					time;

    private SmileTextView				content;

    private LinearLayout			locationLayout;
    private TextView	            addressTxt;
    private TextView	            distanceTxt;

    private RelativeLayout              goodLayout;
    private TextView                    goodNum;
    private TextView					goodAddTxt;
    private ImageView					goodImgv;

    private TextView                    replyNum;
    private RelativeLayout			replyLayout;
    private LinearLayout			fromLayout;

    private WebCache iconWebCache;

    /**
     * Passes the fragment's activity and its simple class name to the base view. The from checks
     * below compare against simple class names of the same kind.
     */
    public TopicDetailItemView(Fragment fragment, ViewGroup parent) {
        super(fragment.getActivity(), fragment.getClass().getSimpleName(), parent);
    }
    
    // 初始化view
    private void initView() {
        authorHead = (ImageView) contentView
                .findViewById(R.id.item_post_author_icon);

        authorName = (TextView) contentView
                .findViewById(R.id.item_post_author_name);

        // 把arrow的listener放到onClick()
        arrowIcon = (ImageView) contentView
                .findViewById(R.id.item_post_arrow);

        isTopImgv = (ImageView) contentView
                .findViewById(R.id.item_post_top_img);

        time = (TextView) contentView.findViewById(R.id.item_post_time);

        content = (SmileTextView) contentView
                .findViewById(R.id.item_post_content);
        // The smile parser is bound once per view, so each later setContent only sets text and
        // calls showSmile.
        content.bindSmileParser(SmileBusiness.getSmileParser(activity));

        locationLayout = (LinearLayout) contentView
                .findViewById(R.id.item_post_location_layout);

        addressTxt = (TextView) contentView
                .findViewById(R.id.post_location_address_txt);
        distanceTxt = (TextView) contentView
                .findViewById(R.id.post_location_distance_txt);

        goodLayout = (RelativeLayout) contentView
                .findViewById(R.id.item_post_good_layout);
        goodNum = (TextView) contentView.findViewById(R.id.item_post_good_txt);
        goodAddTxt = (TextView) contentView.findViewById(R.id.item_post_good_add);
        goodImgv = (ImageView) contentView.findViewById(R.id.item_post_good_img);

        replyLayout = (RelativeLayout) contentView.findViewById(R.id.item_post_reply_layout);

        replyNum = (TextView) contentView.findViewById(R.id.item_post_reply_txt);

        fromLayout = (LinearLayout) contentView
                .findViewById(R.id.item_post_topic_from_layout);
    }

    // 设置内容
    private void setContent() {
        String contentString = itemEntity.getContent();

        // Null or empty content hides the text view. Setting VISIBLE again in the else branch
        // keeps the view correct if setData runs again with non-empty content.
        if (TextUtils.isEmpty(contentString)) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(contentString);
            content.showSmile();
        }
    }

    // 显示图片
    private void showImages() {
        RelativeLayout pictureLayout = (RelativeLayout) contentView
                .findViewById(R.id.item_post_layout_picture);

        List<PostImgEntity> imageGroups = ((TextItemEntity)itemEntity).getImgEntitys();

        // Images appear only when the attachment flag is true and the list is non-null and
        // non-empty. In every other case the whole picture layout is hidden.
        if (itemEntity.isHasAttachMent() && imageGroups != null && !imageGroups.isEmpty()) {
            pictureLayout.setVisibility(View.VISIBLE);

            ImageViewContainer imageViewContainer = new ImageViewContainer(activity);

            // Old children are cleared before a fresh container is added, so repeated calls never
            // stack several image containers.
            pictureLayout.removeAllViews();
            pictureLayout.addView(imageViewContainer);

            imageViewContainer.show(imageGroups, (short)0);

        } else {
            pictureLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
		// A tap on the topic title opens the topic only when this screen is not itself a topic
		// detail screen. Because of the &&, isTopicDeleted, and the tip it may show, runs only
		// when the title is clickable.
		switch (v.getId()) {
			case R.id.item_post_arrow:
				arrowIconClick();
				break;
			case R.id.item_post_topic_title:
            if(isTopicClickable() && !isTopicDeleted()) {
                gotoTopicDetailActivity();
            }
				break;
			case R.id.item_post_reply_layout:
				reply();
				break;
			default:
				break;
		}
    }

    @Override
    protected void onCreate() {
        // The layout must be set first, because initView looks up every child through contentView.
        setContentView(R.layout.item_listview_post);
        initView();
        this.iconWebCache = WebCacheCfg.getInstance().getWebCache(activity, "type_cache_user_head_img");
    }

    @Override
    protected void setData() {
        // Anonymous posts keep this default avatar path. Otherwise the author's icon replaces it,
        // and the loader draws either one as a circle.
        String headIcon = "/resources/avatars/anonymous.jpg";
        if (itemEntity.isAnonymous()) {
            authorName.setText("匿名");
        } else {
            headIcon = itemEntity.getAuthorEntity().getIcon();
            authorName.setText(itemEntity.getAuthorEntity().getNickName());
        }

        NBitmapLoader.execute(headIcon, authorHead,"type_circle");
        
        int goodNumber = itemEntity.getStatusEntity().getGoodTimes();
        int replyNumber = itemEntity.getStatusEntity().getReplyTimes();
        String text;
        // A zero count shows a label instead of a number. For example, goodTimes 0 shows the love
        // label, and 12 shows "12". The same rule applies to replies below.
        if(goodNumber == 0) {
            text = "爱心" ;
        } else {
            text = String.valueOf(goodNumber);
        }
        goodNum.setText(text);
        
        if(replyNumber == 0) {
            text = "评论";
        } else {
            text = String.valueOf(replyNumber);
        }
        replyNum.setText(text);

        // A last-post entity with a non-empty time shows that time followed by the reply suffix. A
        // null entity or an empty time falls back to the post time followed by the publish suffix.
        PostLastPostEntity postLastPostEntity = itemEntity.getLastPostEntity();
        if (postLastPostEntity != null) {
            final String lastPostTime = postLastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(lastPostTime)) {
                time.setText(lastPostTime + " 回复");
            } else {
                time.setText(itemEntity.getPostTime() + " 发表");
            }
        } else {
            time.setText(itemEntity.getPostTime() + " 发表");
        }

        showImages();

        setLocationInfo();

        if (itemEntity.isPin()) {
            isTopImgv.setVisibility(View.VISIBLE);
        } else {
            isTopImgv.setVisibility(View.GONE);
        }

        // The pressed heart shows only when the current user has already voted. Otherwise the
        // selector drawable is used.
        if (itemEntity.getMyEntity().isVotedGood()) {
            goodImgv.setImageResource(R.drawable.item_icon_love_pressed);
        }
        else {
            goodImgv.setImageResource(R.drawable.item_love_selector);
        }
        // A new listener is built on every setData, bound to this item and its three love views.
        goodLayout.setOnClickListener(new LoveClickListener(activity, itemEntity, goodAddTxt,
            goodImgv, goodNum));

        replyLayout.setOnClickListener(this);

        // Zone and assistant hosts get no head listener. Elsewhere headType is 0, or 2 when the
        // host is a topic detail screen.
        if(isHeadClickable()) {

            int headType = 0;
            if(!isTopicClickable()) {
                headType = 2;
            }

            authorHead.setOnClickListener(
                    new ShowZoneListener(activity, itemEntity.getAuthorEntity().getId(),
                    itemEntity.isAnonymous(), headType, itemEntity.getAuthorEntity().getStatus()));
        }

        // The topic-from row is always hidden here, and any text click listener on the content is
        // cleared with (0, null).
        fromLayout.setVisibility(View.GONE);
        content.setTextClickListener(0, null);

        setContent();

        arrowIcon.setOnClickListener(this);
    }
    
    /**
     * Distance text is shown only when there is a last known location and both post coordinates
     * are non-zero. For example, a post at lat 0 keeps the address but shows an empty distance.
     * The manager is initialised before each getLastLocation call.
     */
    private void setLocationInfo() {
        if (itemEntity.getLocationEntity() != null) {
            PostLocationEntity postLocationEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(postLocationEntity.getAddress());
            locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.init(activity);
            VLocation location = locationManager.getLastLocation();
            if(location != null && (postLocationEntity.getLat() != 0) && (postLocationEntity.getLng() != 0)) {
                distanceTxt.setText(postLocationEntity.getDistatce(location.getLat(), location.getLon()));
            } else {
                distanceTxt.setText("");
            }
        } else {
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
        
    }

    // 进入圈子详情页
    private void gotoTopicDetailActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, TopicDetailActivity.class);

        // The receiving activity gets the topic only through the topicId extra.
        intent.putExtra("topicId", itemEntity.getTopicId());
        activity.startActivity(intent);
    }
    
    // 长按的实现
    // 点击向下箭头，效果等同长按
    private void arrowIconClick() {
        MtaNewCfg.count(activity, "v230_postList_downClick");
        // The analytics event is counted first. performLongClick then sends the arrow tap to the
        // same handler as a long press on the whole item.
        contentView.performLongClick();
    }

    // 评论
    private void reply() {
        // The post entity goes as a Serializable with from_activity 1. The result comes back to
        // the host activity under request code 21.
        Intent intent = new Intent(activity, GmsDetailActivity.class);
        Bundle b = new Bundle();
        b.putInt("from_activity", 1);
        b.putSerializable("postEntity", itemEntity);
        intent.putExtras(b);

        activity.startActivityForResult(intent, 21);
    }
    
    // 来自空间或助手页时不能点头像
    private boolean isHeadClickable() {
        // from must be non-null here, since equals is called on it.
        if(from.equals(ZoneActivity.class.getSimpleName()) 
                || from.equals(AssistantIndexActivity.class.getSimpleName())) {
            return false;
        }
        
        return true;
    }
    
    // 圈子详情、详情推荐、详情最新，点进去不能点圈子
    private boolean isTopicClickable() {
        // Returns false for the new and hot topic fragments and for the topic detail activity
        // itself, so a topic never links to its own page.
        if(from.equals(TopicDetailNewFragment.class.getSimpleName())
                || from.equals(TopicDetailHotFragment.class.getSimpleName())
                || from.equals(TopicDetailActivity.class.getSimpleName())) {
            return false;
        }
        
        return true;
    }

    // 判断圈子是否被删除，并显示提示消息
    private boolean isTopicDeleted() {
        boolean result = false;

        // Codes 0 and any unknown value count as not deleted. Codes 1 and 2 each show their own
        // tip and return true. For example, code 2 shows the "deleted by author" tip and blocks
        // navigation.
        switch(itemEntity.getTopicDeleted()) {
            case 0:
                result = false;
                break;
            case 1:
                result = true;
                Tip.show(activity, "圈子涉嫌违规，已被管理员删除");
                break;
            case 2:
                result = true;
                Tip.show(activity, "圈子已被作者删除");
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

}

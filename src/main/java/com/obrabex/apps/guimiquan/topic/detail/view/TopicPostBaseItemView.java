/*
 * Builds a post row for a topic's list. onCreate inflates topic_post_base_item, caches its views,
 * hides the topic block, and fills the content text with the instruction string, whose tap starts
 * an upgrade check. setData then binds author, time, reply count, like state, top or advert badge
 * and location from the PostItemBaseEntity, and registers this view as click listener on the arrow
 * and reply area. onClick dispatches by view id to the upgrade check, the long-click shortcut or
 * reply navigation, and that navigation depends on which topic activity hosts the row.
 */
package com.obrabex.apps.guimiquan.topic.detail.view;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;
import com.obrabex.apps.guimiquan.topic.detail.TopicDetailActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicHotActivity;
import com.obrabex.apps.guimiquan.topic.detail.TopicOwnerActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

public class TopicPostBaseItemView extends BaseItemView<PostItemBaseEntity> {
    
    private ImageView authorHead;
    private TextView authorName;
    private ImageView vipTag;
    private TextView replyNum;
    private TextView time;
    private TextView content;
    private RelativeLayout replyLayout;
    private ImageView isTopImgv;
    private ImageView arrowIcon;
    private LinearLayout locationLayout;
    private TextView distanceTxt;
    private TextView addressTxt;
    private LikeView likeView;
    private TextView topicOwnerTag;
    
    public TopicPostBaseItemView(Activity activity, String from, ViewGroup itemparent) {
        super(activity, from, itemparent);
    }
    
    @Override
    protected void onCreate() {
        // initView searches contentView, so the layout must be set first.
        setContentView(R.layout.topic_post_base_item);
        initView();
    }
    
    private void initView() {
        authorHead = (ImageView) contentView.findViewById(R.id.authorHead);
        authorName = (TextView) contentView.findViewById(R.id.authorName);
        topicOwnerTag = (TextView) contentView.findViewById(R.id.topicOwnerTagTxt);
        vipTag = (ImageView) contentView.findViewById(R.id.vipTag);
        arrowIcon = (ImageView) contentView.findViewById(R.id.arrowIcon);
        isTopImgv = (ImageView) contentView.findViewById(R.id.isTopImg);
        time = (TextView) contentView.findViewById(R.id.time);
        content = (TextView) contentView.findViewById(R.id.content);
        locationLayout = (LinearLayout) contentView.findViewById(R.id.locationLayout);
        addressTxt = (TextView) contentView.findViewById(R.id.address);
        distanceTxt = (TextView) contentView.findViewById(R.id.distance);
        likeView = (LikeView) contentView.findViewById(R.id.likeView);
        replyLayout = (RelativeLayout) contentView.findViewById(R.id.replyLayout);
        replyNum = (TextView) contentView.findViewById(R.id.replyNum);
        // Content is filled once here and setData never touches it, so every row of this type
        // shows the same instruction text whatever entity it is bound to.
        initContentView();
        
        // The topic block is hidden at creation and nothing in this class shows it again.
        contentView.findViewById(R.id.topicLayout).setVisibility(View.GONE);
    }
    
    private void initContentView() {
        content.setOnClickListener(this);
        // Html.fromHtml turns the markup inside the string resource into styled text.
        content.setText(Html.fromHtml(activity.getString(R.string.instruction)));
    }

    @Override
    public void onClick(View v) {
        // Only three ids are acted on: content gets this listener in initContentView, and
        // arrowIcon and replyLayout get it in setData. Any other id falls through and is ignored.
        switch (v.getId()) {
        case R.id.arrowIcon:
            arrowIconClick();
            break;
        case R.id.content:
            checkUpgrade();
            break;
        case R.id.replyLayout:
            reply();
            break;
        default:
            break;
        }
    }

    @Override
    protected void setData() {
        // Starts from the fixed anonymous avatar path and the name "匿名", and only non-anonymous
        // posts replace both with the author's icon and nickname.
        String iconUrl = "/resources/avatars/anonymous.jpg";
        if (itemEntity.isAnonymous()) {
            authorName.setText("匿名");
        } else {
            iconUrl = itemEntity.getAuthorEntity().getIcon();
            authorName.setText(itemEntity.getAuthorEntity().getNickName());
        }

        showTopicOwnerTagIfNeed(itemEntity);

        // The vip tag is not gated on anonymity, so getAuthorEntity must be non-null even for
        // anonymous posts; the owner-tag check and ShowZoneListener read it as well.
        if (itemEntity.getAuthorEntity().hasMitangMadel()) {
            vipTag.setVisibility(View.VISIBLE);
        } else {
            vipTag.setVisibility(View.GONE);
        }
        // Loads the chosen icon into authorHead using the "type_circle_head" load type.
        BitmapLoader.execute(iconUrl, authorHead, "type_circle_head");

        int replyTimes = itemEntity.getStatusEntity().getReplyTimes();
        // A zero count shows the label "评论" instead of "0", while for example 5 replies shows "5".
        String replyTimesText = replyTimes == 0 ? "评论" : String.valueOf(replyTimes);
        replyNum.setText(replyTimesText);

        // A non-empty last-post time gives, for example, "<lastTime> 回复". A null last-post entity
        // or an empty time both fall back to "<postTime> 发表".
        PostLastPostEntity lastPostEntity = itemEntity.getLastPostEntity();
        if (lastPostEntity != null) {
            String lastPostTime = lastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(lastPostTime)) {
                time.setText(lastPostTime + " 回复");
            } else {
                time.setText(itemEntity.getPostTime() + " 发表");
            }
        } else {
            time.setText(itemEntity.getPostTime() + " 发表");
        }

        // LikeView binds itself from the whole entity.
        likeView.setData(itemEntity);

        replyLayout.setOnClickListener(this);
        // The avatar tap passes the author's id, the anonymity flag, the fixed value 2 and the
        // author's status to ShowZoneListener.
        authorHead.setOnClickListener(new ShowZoneListener(activity, itemEntity.getAuthorEntity().getId(), itemEntity.isAnonymous(), 
                2, itemEntity.getAuthorEntity().getStatus()));
        
        //显示广告
        if (itemEntity.isAdvert()) {
            // Advert takes priority over pin, and both hide the arrow and show the badge. An
            // advert's badge comes from its label via MainEntityUtils, a pinned post uses the
            // fixed top icon, and any other post shows the arrow instead.
            arrowIcon.setVisibility(View.GONE);
            isTopImgv.setVisibility(View.VISIBLE);
            MainEntityUtils.setTagImageView(isTopImgv, itemEntity.getLabel());
        } else if (itemEntity.isPin()) {
            isTopImgv.setVisibility(View.VISIBLE);
            arrowIcon.setVisibility(View.GONE);
            isTopImgv.setImageResource(R.drawable.post_item_top_icon);
        } else {
            isTopImgv.setVisibility(View.GONE);
            arrowIcon.setVisibility(View.VISIBLE);
        }
        // The listener is attached in every case, but while the arrow is GONE it cannot be tapped.
        arrowIcon.setOnClickListener(this);
        //显示地理位置信息
        setLocationInfo();
    }
    
    /**
     * Without a location entity the layout is hidden and the distance cleared. With one, the
     * address is shown, a tap opens LocationListener, and a distance appears only if a last device
     * fix exists.
     */
    private void setLocationInfo() {
        if (itemEntity.getLocationEntity() != null) {
            PostLocationEntity locationEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(locationEntity.getAddress());
            locationLayout.setOnClickListener(new LocationListener(activity,itemEntity));

            LocationManager locationManager = LocationManager.getInstance();
            // The shared LocationManager instance is initialised with the activity on every bind,
            // before its last location is read.
            locationManager.init(activity);

            VLocation lastLocation = locationManager.getLastLocation();
            // A zero latitude or longitude is treated as no coordinates, so a post stored with lat
            // 0 shows an empty distance even when a device fix exists.
            if (lastLocation != null && locationEntity.getLat() != 0 && locationEntity.getLng() != 0) {
                distanceTxt.setText(locationEntity.getDistatce(lastLocation.getLat(),lastLocation.getLon()));
            } else {
                distanceTxt.setText("");
            }

        } else {
            // Distance is cleared in every branch that shows none, so no text from an earlier
            // setData call on this view remains.
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
    }
    
    private void checkUpgrade() {
        // The upgrade check runs through the GmqUpgradeChecker singleton with this row's activity.
        GmqUpgradeChecker.getInstance().check(activity);
    }
    
    private void arrowIconClick() {
        // Counts the arrow tap, then long-clicks the whole row so the arrow reuses the row's
        // long-click handling.
        MtaNewCfg.count(activity, "v230_postList_downClick");
        contentView.performLongClick();
    }
    
    private void reply() {
        // Routes to the host activity's gotoGmsDetailActivity, and any other host type makes the
        // reply tap do nothing.
        if (activity instanceof TopicDetailActivity) {
            ((TopicDetailActivity) activity).gotoGmsDetailActivity(itemEntity);
        } else if (activity instanceof TopicOwnerActivity) {
            ((TopicOwnerActivity) activity).gotoGmsDetailActivity(itemEntity);
        } else if (activity instanceof TopicHotActivity) {
            ((TopicHotActivity) activity).gotoGmsDetailActivity(itemEntity);
        }
    }
    
    /**
     * The tag shows only when the post is not anonymous, the author's status is 0, and the author
     * id equals the topic owner id. For example, an owner whose status is 1 still gets the tag
     * hidden.
     */
    private void showTopicOwnerTagIfNeed(PostItemBaseEntity itemEntity) {
        PostAuthorEntity authorEntity = itemEntity.getAuthorEntity();
        if (itemEntity.isAnonymous()
                || authorEntity.getStatus() != 0) {
            topicOwnerTag.setVisibility(View.GONE);
        } else {
            String authorId = authorEntity.getId();
            if (authorId.equals(itemEntity.getTopicOwnerId())) {
                topicOwnerTag.setVisibility(View.VISIBLE);
            } else {
                topicOwnerTag.setVisibility(View.GONE);
            }
        }
    }

}

/*
 * Builds one search-result row for a vote post and binds a VoteItemEntity to it. The constructor
 * inflates the layout and looks up the child views once. Each render call stores the entity and
 * refills every part of the row: author, time, images, location, pin marker, likes, highlighted
 * text, vote widget and topic title. Taps on the arrow and the reply area come back through
 * onClick and act on the stored entity, so render must run before any click. The arrow opens a
 * share/collect/report menu; collect and report first require a logged-in user.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.customText.CustomTextView;
import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.VoteItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.VoteView;
import com.obrabex.apps.guimiquan.commonitem.view.renderer.BaseItemRenderer;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.search.SearchTextRender;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.share.util.PostShareUtil;
import com.obrabex.apps.guimiquan.view.ImageViewContainer;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchVoteItemView implements View.OnClickListener {
    protected Activity activity;
    private ViewGroup parent;
    protected View contentView;
    private ImageView authorHead;
    private TextView authorName;
    private ImageView arrowIcon;
    private ImageView isTopImgv;
    private TextView time;
    private CustomTextView content;
    private LinearLayout locationLayout;
    private TextView addressTxt;
    private TextView distanceTxt;
    private LikeView likeView;
    private VoteView voteView;
    private TextView replyNum;
    private RelativeLayout replyLayout;
    private LoginBusiness loginBusiness;
    private ShareController shareController;
    private View topicTitleLayout;
    private TextView topicTitleView;
    private TextView topicTitleTipView;

    /**
     * Entity from the most recent render call; it stays null until render runs, and every click
     * handler reads it.
     */
    protected VoteItemEntity itemEntity;

    public SearchVoteItemView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        createView();
    }

    private void createView() {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // without adding it; the caller attaches the returned view.
        contentView = LayoutInflater.from(activity).inflate(R.layout.vote_list_item_layout, parent, false);
        initView();
        loginBusiness = LoginBusiness.getInstance();
    }

    public View getContentView() {
        return contentView;
    }

    private void initView() {
        authorHead = (ImageView)contentView.findViewById(R.id.gms_list_header);
        authorName = (TextView)contentView.findViewById(R.id.gms_list_authorName);
        arrowIcon = (ImageView)contentView.findViewById(R.id.gms_list_arrowIcon);
        isTopImgv = (ImageView)contentView.findViewById(R.id.gms_list_isTop);
        time = (TextView)contentView.findViewById(R.id.gms_list_time);
        content = (CustomTextView)contentView.findViewById(R.id.gms_list_content);
        locationLayout = (LinearLayout)contentView.findViewById(R.id.gms_list_locationLayout);
        addressTxt = (TextView)contentView.findViewById(R.id.gms_list_address);
        distanceTxt = (TextView)contentView.findViewById(R.id.gms_list_distance);
        likeView = (LikeView)contentView.findViewById(R.id.like_view);
        voteView = (VoteView)contentView.findViewById(R.id.vote_item_view);
        replyLayout = (RelativeLayout)contentView.findViewById(R.id.vote_list_pinglun);
        replyNum = (TextView)contentView.findViewById(R.id.vote_list_reply_num);
        topicTitleLayout = contentView.findViewById(R.id.topic_title_layout);
        topicTitleView = (TextView)contentView.findViewById(R.id.topic_view);
        topicTitleTipView = (TextView)contentView.findViewById(R.id.topic_tip_view);
    }

    @Override
    public void onClick(View v) {
        // Only the arrow icon and the reply layout register this object as their listener, and
        // both are set inside render; any other id does nothing.
        switch (v.getId()){
            case R.id.gms_list_arrowIcon:
                arrowIconClick();
                break;
            case R.id.vote_list_pinglun:
                reply();
                break;
        }
    }

    /**
     * 渲染
     */
    public void render(VoteItemEntity itemEntity, SearchTextRender render) {
        this.itemEntity = itemEntity;
        // Anonymous posts keep this fixed avatar path and show a fixed name; otherwise the
        // author's icon and nickname replace them.
        String avatar = "/resources/avatars/anonymous.jpg";
        if (itemEntity.isAnonymous()) {
            authorName.setText("匿名");
        } else {
            avatar = itemEntity.getAuthorEntity()
                    .getIcon();
            authorName.setText(itemEntity.getAuthorEntity().getNickName());
        }

        BitmapLoader.execute(avatar, authorHead, "type_circle_head");
        int replyTimes = itemEntity.getStatusEntity().getReplyTimes();
        // With zero replies a generic label is shown instead of "0"; for example 5 replies shows
        // "5".
        String replyText = replyTimes == 0 ? "评论" : String.valueOf(replyTimes);
        replyNum.setText(replyText);
        PostLastPostEntity postLastPostEntity = itemEntity.getLastPostEntity();
        // The time line prefers the latest reply time with a reply suffix. It falls back to the
        // post time with a posted suffix when there is no last-post entity or its time is empty.
        if (postLastPostEntity != null) {
            String date =  postLastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(date)) {
                time.setText(date + " 回复");
            } else {
                time.setText(itemEntity.getPostTime() + " 发表");
            }
        } else {
            time.setText(itemEntity.getPostTime() + " 发表");
        }
        showImages();


        setLocationInfo();

        /*
         * 置顶信息
         */
        if (itemEntity.isPin()) {
            isTopImgv.setVisibility(View.VISIBLE);
        } else {
            isTopImgv.setVisibility(View.GONE);
        }

        likeView.setData(itemEntity);

        // Listeners are set again on every render so they act on this render's entity.
        replyLayout.setOnClickListener(this);
        // Tapping the avatar opens the author's zone; the listener receives the author id, the
        // anonymity flag and the author status.
        authorHead.setOnClickListener(new ShowZoneListener(activity,
                itemEntity.getAuthorEntity().getId(), itemEntity.isAnonymous(), 0,
                itemEntity.getAuthorEntity().getStatus()));

        // item 文字渲染
        content.setText("");
        setContent(render);

        arrowIcon.setOnClickListener(this);

        // The vote widget draws the options and results from the same entity.
        voteView.render(itemEntity);

        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), null, true, itemEntity.isTopicDisable());
    }
    /**
     * 经纬度信息
     */
    private void setLocationInfo() {
        // The location row appears only when the entity carries a location; tapping it hands the
        // whole entity to LocationListener.
        if(null != itemEntity.getLocationEntity()){
            PostLocationEntity postLocationEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(postLocationEntity.getAddress());
            locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));
            // 显示距离
            LocationManager locationManager = LocationManager.getInstance();
            // The location manager is initialised on each render before the last known device
            // position is read.
            locationManager.init(activity);
            VLocation location = locationManager.getLastLocation();
            // Distance is shown only when a device position exists and both post coordinates are
            // nonzero; a zero latitude or longitude counts as no coordinates. Otherwise the text
            // is cleared so no earlier value remains.
            if(null != location && postLocationEntity.getLat() != 0 && postLocationEntity.getLng() != 0){
                distanceTxt.setText(postLocationEntity.getDistatce(location.getLat(), location.getLon()));
            }else {
                distanceTxt.setText("");
            }
        }else {
            // Without a location both the distance text and the whole row are cleared or hidden.
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
    }

    private void showImages() {
        // The image layout is looked up on each call rather than cached in initView.
        RelativeLayout imgsLayout = (RelativeLayout)contentView.findViewById(R.id.gms_list_imgLayout);
        List<PostImgEntity> imgEntitys = itemEntity.getImgEntitys();
        // Images are shown only when the attachment flag is set and the image list is non-null and
        // non-empty.
        if (itemEntity.isHasAttachMent() && imgEntitys != null && !imgEntitys.isEmpty()) {
            imgsLayout.setVisibility(View.VISIBLE);
            ImageViewContainer container = new ImageViewContainer(activity);
            // Old children are removed first, so images from an earlier render do not pile up
            // beside the new container.
            imgsLayout.removeAllViews();
            imgsLayout.addView(container);
            // The author name is passed to the container only for non-anonymous posts; anonymous
            // posts pass null.
            String nickName = !itemEntity.isAnonymous() ? itemEntity.getAuthorEntity().getName() : null;
            container.show(imgEntitys, (short)0, nickName, itemEntity.getId());
        }else {
            imgsLayout.setVisibility(View.GONE);
        }
    }

    private void setContent(SearchTextRender render) {
        content.setText("");
        TextEntity textEntity = itemEntity.getContentEntity();
        // Text goes through the search renderer's text render, which carries the highlight words
        // set by the result screen. An absent or empty text leaves the view blank.
        if(null != textEntity && !TextUtils.isEmpty(textEntity.getText())){
            content.setText(textEntity.addRender(render.getTextRender()));
        }else{
            content.setText("");
        }
    }

    /**
     * 列表小箭头点击
     */
    private void arrowIconClick(){
        MtaNewCfg.count(activity, "v230_postList_downClick");
        // Menu order fixes the indices handled in onItemClick: 0 share, 1 collect, 2 report. The
        // middle label flips between collect and uncollect from the entity's current collected
        // flag.
        List<String> menuItems = new ArrayList<String>();
        menuItems.add("分享");
        menuItems.add(itemEntity.getMyEntity().isCollected() ? "取消收藏" : "收藏");
        menuItems.add("举报");

        GmqMenuDialog menuDialog = new GmqMenuDialog(activity, menuItems, new GmqMenuDialog.Callback() {
            @Override
            public void onItemClick(int itemNumber) {
                switch (itemNumber) {
                    case 0:
                        share();
                        break;
                    case 1:
                        collect();
                        break;
                    case 2:
                        report();
                        break;

                    default:
                        break;

                }
            }

            @Override
            public void onCancel() {

            }
        });

        menuDialog.show();
    }

    /**
     * 收藏
     */
    private void collect() {
        // The click is counted before the login check, so taps by logged-out users are counted
        // too.
        MtaNewCfg.count(activity, "v230_postList_collectClick");
        // A logged-out user gets the login dialog and the action is dropped; the user must tap
        // again after logging in.
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }

        new CollectListener(activity, itemEntity).action();
    }

    /**
     * 举报
     */
    private void report() {
        MtaNewCfg.count(activity, "v230_postList_reportClick");
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }
        // The report dialog receives the post id and whether the post is a business post.
        new ReportPostDialog(activity, itemEntity.getId() , itemEntity.isBusiness()).show();
    }

    /**
     * 跳转帖子详情页
     */
    private void reply() {
        GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 1);
    }

    /**
     * 分享帖子
     */
    private void share() {
        // The ShareController is created lazily on the first share and reused afterwards. The
        // extra GMQ platform is therefore added only once.
        if (null == shareController) {
            shareController = new ShareController(activity, "v190_postShare");
            shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        }
        PostShareUtil.startToShare(activity, itemEntity, shareController);
    }
}

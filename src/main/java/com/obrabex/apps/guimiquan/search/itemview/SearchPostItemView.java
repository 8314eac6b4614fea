/*
 * Builds one search-result row for a post and wires its taps. The constructor inflates the layout
 * and caches its child views. render() stores the entity in itemEntity and fills every part of the
 * row. The tap handlers (reply, and the arrow menu's share, collect and report) all read
 * itemEntity later, so render must run before any tap. Rows can be rebound to new entities, so
 * render sets each text, visibility and listener on every call instead of relying on earlier
 * state.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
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
import com.obrabex.apps.guimiquan.commonitem.entity.TextItemEntity;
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

/**
 * The item acts as its own click listener for the reply area and the arrow icon, and onClick tells
 * them apart by view id.
 */
public class SearchPostItemView implements View.OnClickListener {

    protected Activity activity;

    protected View contentView;

    /**
     * Holds the entity from the latest render call and stays null until then. Every click action
     * reads it, so it decides which post gets shared, collected, reported or replied to.
     */
    protected TextItemEntity itemEntity;

    private LoginBusiness loginBusiness;

    /**
     * Created on the first share and then reused for later shares from this row.
     */
    private ShareController shareController;

    private ImageView arrowIcon;

    private ImageView authorHead;

    private TextView authorName;

    private TextView time;

    private TextView addressTxt;

    private TextView distanceTxt;

    private CustomTextView content;

    private ImageView isTopImgv;

    private RelativeLayout replyLayout;
    
    private LinearLayout locationLayout;

    private LikeView likeView;

    private TextView replyNum;

    private View topicTitleLayout;

    private TextView topicTitleView;

    private TextView topicTitleTipView;

    /**
     * Supplies layout parameters during inflation only. Inflation does not attach to it, so the
     * caller must add contentView itself.
     */
    private ViewGroup parent;

    public SearchPostItemView(Activity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
        createView();
    }

    /**
     * initView must follow inflation because it looks up children of contentView.
     */
    private void createView() {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.list_postitem_layout, parent, false);
        initView();
        loginBusiness = LoginBusiness.getInstance();
    }

    public View getContentView() {
        return contentView;
    }

    private void initView() {

        authorHead = (ImageView) contentView.findViewById(R.id.author_head);
        authorName = (TextView) contentView.findViewById(R.id.author_name);
        arrowIcon = (ImageView) contentView.findViewById(R.id.arrow_icon);

        isTopImgv = (ImageView) contentView.findViewById(R.id.is_top);
        time = (TextView) contentView.findViewById(R.id.time);

        content = (CustomTextView) contentView.findViewById(R.id.content);

        locationLayout = (LinearLayout) contentView
                .findViewById(R.id.location_layout);
        addressTxt = (TextView) contentView.findViewById(R.id.txt_address);
        distanceTxt = (TextView) contentView.findViewById(R.id.txt_distance);

        likeView = (LikeView) contentView.findViewById(R.id.like_view);

        replyLayout = (RelativeLayout) contentView
                .findViewById(R.id.reply_layout);

        replyNum = (TextView) contentView.findViewById(R.id.reply_num);

        topicTitleLayout = contentView.findViewById(R.id.topic_title_layout);

        topicTitleView = (TextView) contentView.findViewById(R.id.topic_title);

        topicTitleTipView = (TextView) contentView
                .findViewById(R.id.topic_title_tip);

    }

    /**
     * render sets this listener only on reply_layout and arrow_icon, so any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply_layout:
                reply();
                break;
            case R.id.arrow_icon:
                arrowIconClick();
                break;
            default:
                break;
        }
    }

    public void render(TextItemEntity entity, SearchTextRender render) {
        itemEntity = entity;

        // An anonymous post uses a fixed avatar path and a fixed name label. The author entity is
        // still read further down for the zone listener, so it must be non-null even then.
        String headPath = "";
        if (entity.isAnonymous()) {
            headPath = "/resources/avatars/anonymous.jpg";
            authorName.setText("匿名");
        } else {
            headPath = entity.getAuthorEntity().getIcon();
            authorName.setText(entity.getAuthorEntity().getNickName());
        }
        BitmapLoader.execute(headPath, authorHead, "type_circle_head");
        int replyTimes = entity.getStatusEntity().getReplyTimes();
        // A count of zero shows a text label instead of "0", while a count such as 3 shows "3".
        String replyStr = replyTimes == 0 ? "评论" : String.valueOf(replyTimes);
        replyNum.setText(replyStr);

        // The time shows the last reply time with a reply suffix when that time is non-empty. With
        // no last-post entity or an empty time, it falls back to the post time with a publish
        // suffix.
        PostLastPostEntity lastEntity = entity.getLastPostEntity();
        if (lastEntity != null) {
            String lastTime = lastEntity.getPosttime();
            if (!TextUtils.isEmpty(lastTime)) {
                time.setText(lastTime + " 回复");
            } else {
                time.setText(entity.getPostTime() + " 发表");
            }
        } else {
            time.setText(entity.getPostTime() + " 发表");
        }

        showImages();

        setLocationInfo();

        // The pin badge is set in both branches so that a reused row doesn't keep the previous
        // post's badge.
        if (entity.isPin()) {
            isTopImgv.setVisibility(View.VISIBLE);
        } else {
            isTopImgv.setVisibility(View.GONE);
        }

        likeView.setData(entity);

        replyLayout.setOnClickListener(this);
        // A new listener is built on each render with this author's id, anonymous flag and status,
        // so a reused row never opens the previous author's zone.
        View.OnClickListener showZoneListener = new ShowZoneListener(activity,
                entity.getAuthorEntity().getId(), entity.isAnonymous(), 0, entity
                        .getAuthorEntity().getStatus());
        authorHead.setOnClickListener(showZoneListener);
        content.setText("");
        setContent(render);
        arrowIcon.setOnClickListener(this);

        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView,
                topicTitleTipView, entity.getTopicTitle(),
                entity.getTopicDeleted(), null, true, entity.isTopicDisable());
    }

    /**
     * Shows the post's address and, when the last known location is available,
     * the distance to it.
     */
    private void setLocationInfo() {
        if (itemEntity.getLocationEntity() != null) {
            PostLocationEntity locEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(locEntity.getAddress());
            locationLayout
                    .setOnClickListener(new LocationListener(activity, itemEntity));

            // The location manager is initialised with the activity on every render before the
            // last location is read.
            LocationManager locManager = LocationManager.getInstance();
            locManager.init(activity);
            VLocation curLoc = locManager.getLastLocation();
            // A latitude or longitude of exactly 0 counts as missing, so the distance stays blank.
            // It also stays blank when no last location is known.
            if (curLoc != null && locEntity.getLat() != 0 && locEntity.getLng() != 0) {
                distanceTxt.setText(locEntity.getDistatce(curLoc.getLat(),
                        curLoc.getLon()));
            } else {
                distanceTxt.setText("");
            }
        } else {
            // The distance is cleared in this branch too so that stale text from a reused row
            // can't appear.
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
    }

    private void showImages() {
        // The image area is looked up on each call rather than cached in initView.
        RelativeLayout imageLayout = (RelativeLayout) contentView
                .findViewById(R.id.image_layout);
        List<PostImgEntity> imgEntitys = itemEntity.getImgEntitys();
        // Images show only when the attachment flag is set and the list is non-null and non-empty.
        // Otherwise the area is hidden and left unchanged.
        if (!itemEntity.isHasAttachMent() || imgEntitys == null || imgEntitys.isEmpty()) {
            imageLayout.setVisibility(View.GONE);
            return;
        }

        imageLayout.setVisibility(View.VISIBLE);

        // A new container is created on each render. removeAllViews drops the previous one, so the
        // layout always holds exactly one container.
        ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
        imageLayout.removeAllViews();
        imageLayout.addView(imageViewContainer);
        // The author's name is passed only for non-anonymous posts, and null otherwise.
        imageViewContainer.show(imgEntitys, (short) 0,
                itemEntity.isAnonymous() ? null : itemEntity.getAuthorEntity()
                        .getName(), itemEntity.getId());
    }

    /**
     * Content with no entity or empty text is hidden. Otherwise the search text render is applied
     * to it. In that case render is dereferenced, so callers must pass a non-null render here,
     * unlike the topic and user rows.
     */
    private void setContent(SearchTextRender render) {
        content.setText("");
        TextEntity contentEntity = itemEntity.getContentEntity();
        if (contentEntity == null
                || TextUtils.isEmpty(contentEntity.getText())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(contentEntity.addRender(render.getTextRender()));
        }
    }

    /**
     * The menu item order must match the indices in onItemClick: 0 is share, 1 is collect and 2 is
     * report. The middle label reflects the post's current collected state.
     */
    private void arrowIconClick() {
        String tag = "v230_postList_downClick";
        MtaNewCfg.count(activity, tag);
        List<String> titleList = new ArrayList<String>();
        titleList.add("分享");
        titleList.add(itemEntity.getMyEntity().isCollected() ? "取消收藏" : "收藏");
        titleList.add("举报");

        GmqMenuDialog.Callback callback = new GmqMenuDialog.Callback() {

            @Override
            public void onItemClick(int index) {
                switch (index) {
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
        };
        GmqMenuDialog menuDialog = new GmqMenuDialog(activity, titleList, callback);
        menuDialog.show();
    }

    /**
     * The click is counted before the login check, so taps by logged-out users are counted too.
     * Those users get the login dialog and nothing is collected.
     */
    private void collect() {
        String tag = "v230_postList_collectClick";
        MtaNewCfg.count(activity, tag);
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }

        new CollectListener(activity, itemEntity).action();
    }

    /**
     * Like collect, this counts first and requires login. It then opens the report dialog with the
     * post id and business flag.
     */
    private void report() {
        String tag = "v230_postList_reportClick";
        MtaNewCfg.count(activity, tag);
        if (!loginBusiness.isLogon()) {
            GmqLoginDialog.show(activity, null);
            return;
        }

        new ReportPostDialog(activity, itemEntity.getId(), itemEntity.isBusiness())
                .show();

    }

    /**
     * Opens the post detail screen for itemEntity, passing 1 unchanged.
     */
    private void reply() {
        GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 1);
    }

    private void share() {
        // The extra GMQ platform is added only once, when the controller is first created.
        if (shareController == null) {
            shareController = new ShareController(activity, "v190_postShare");
            shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
        }

        PostShareUtil.startToShare(activity, itemEntity, shareController);

    }

}

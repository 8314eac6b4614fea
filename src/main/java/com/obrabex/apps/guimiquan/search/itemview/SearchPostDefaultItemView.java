/*
 * Builds one search-result row for a generic post and binds a PostItemBaseEntity to it. The body
 * text is not taken from the post: at construction it is set to an HTML string resource, and
 * tapping it runs the upgrade checker. render() fills the author, time, reply count, topic, tag or
 * pin marker and location, and stores the entity that the click handlers use later. The "more"
 * icon opens a share/collect/report menu. Collect and report need a login. Share only shows a tip.
 */
package com.obrabex.apps.guimiquan.search.itemview;

import android.app.Activity;
import android.text.Html;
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
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.entity.PostLastPostEntity;
import com.obrabex.apps.guimiquan.common.entity.PostLocationEntity;
import com.obrabex.apps.guimiquan.common.report.ReportPostDialog;
import com.obrabex.apps.guimiquan.commonList.MainEntityUtils;
import com.obrabex.apps.guimiquan.commonList.tools.CollectListener;
import com.obrabex.apps.guimiquan.commonList.tools.LocationListener;
import com.obrabex.apps.guimiquan.commonList.tools.ShowZoneListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.GmsDetailActivity;
import com.obrabex.apps.guimiquan.upgrade.GmqUpgradeChecker;
import com.obrabex.apps.guimiquan.view.LikeView;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchPostDefaultItemView implements View.OnClickListener{
    private Activity activity;
    private ViewGroup parent;
    
    private View contentView;
    private LoginBusiness loginBusiness;
    /**
     * Last entity passed to render(); reply, collect, report and the menu label all read it.
     */
    private PostItemBaseEntity itemEntity;
    private ImageView authorHead;
    private TextView authorName;
    private ImageView arrowIcon;
    private ImageView isTopImgv;
    private TextView time;
    private TextView content;
    private LinearLayout locationLayout;
    private TextView addressTxt;
    private TextView distanceTxt;
    private LikeView likeView;
    private RelativeLayout replyLayout;
    private TextView replyNum;
    private TextView topicTitleView;
    private TextView topicTitleTipsView;
    private LinearLayout topicTitleLayout;
    public SearchPostDefaultItemView(Activity activity, ViewGroup parent){
        this.activity = activity;
        this.parent = parent;
        createView();
    }
    
    public View getContentView(){
        return contentView;
    }
    
    private void createView(){
        // The row is inflated without being attached; the caller adds getContentView() to a
        // parent.
        contentView = LayoutInflater.from(activity).inflate(R.layout.gmq_guimi_default_list_item_layout, parent, false);
        initView();
        loginBusiness = LoginBusiness.getInstance();
    }
    
    private void initView(){
        authorHead = (ImageView)contentView.findViewById(R.id.guimi_time_line_post_item_author_head);
        authorName = (TextView)contentView.findViewById(R.id.guimi_time_line_post_item_author_name_txt);
        arrowIcon = (ImageView)contentView.findViewById(R.id.guimi_time_line_post_item_more_img);
        isTopImgv = (ImageView)contentView.findViewById(R.id.guimi_time_line_post_item_image_top_img);
        time = (TextView)contentView.findViewById(R.id.guimi_time_line_post_item_time_txt);
        content = (TextView)contentView.findViewById(R.id.guimi_time_line_post_item_content_txt);
        locationLayout = (LinearLayout)contentView.findViewById(R.id.guimi_time_line_post_item_location_layout);
        addressTxt = (TextView)contentView.findViewById(R.id.location_address_txt);
        distanceTxt = (TextView)contentView.findViewById(R.id.location_distance_txt);
        likeView = (LikeView) contentView.findViewById(R.id.guimi_time_line_post_item_like_view);
        replyLayout = (RelativeLayout) contentView.findViewById(R.id.guimi_time_line_post_item_reply_layout);
        replyNum = (TextView) contentView.findViewById(R.id.guimi_time_line_post_item_reply_txt);
        
        
        // Must run after content is looked up above, since it sets a listener and text on that
        // view.
        initContentView();
        topicTitleView = (TextView) contentView.findViewById(R.id.item_topic_title);
        topicTitleTipsView = (TextView) contentView.findViewById(R.id.item_topic_title_tips);
        topicTitleLayout = (LinearLayout) contentView.findViewById(R.id.topic_view);
    }
    
    private void initContentView(){
        content.setOnClickListener(this);
        // The string is parsed with Html.fromHtml, so markup in the resource becomes styled text.
        // render() never overwrites it, so every row shows the same text.
        String contentString = activity.getString(R.string.txt_upgrade_guimiquan);
        content.setText(Html.fromHtml(contentString));
    }
    
    @Override
    public void onClick(View view) {
        switch(view.getId()){
        // Only this view has the content id, and its listener is set at construction, so the
        // upgrade check works even before render().
        case R.id.guimi_time_line_post_item_content_txt:
            checkUpgrade();
            break;
        case R.id.guimi_time_line_post_item_reply_layout:
            reply();
            break;
        case R.id.guimi_time_line_post_item_more_img:
            arrowIconClick();
            break;
        }
    }
    
    public void render(PostItemBaseEntity itemEntity){
        this.itemEntity = itemEntity;
        String icon = "/resources/avatars/anonymous.jpg";
        
        if(this.itemEntity.isAnonymous()){
            authorName.setText("匿名");
        }
        else{
            icon = this.itemEntity.getAuthorEntity().getIcon();
            authorName.setText(this.itemEntity.getAuthorEntity().getNickName());
        }
        BitmapLoader.execute(icon, authorHead, "type_circle_head");
        int replyTimes = this.itemEntity.getStatusEntity().getReplyTimes();
        // Zero replies shows "评论" (comment) instead of "0"; for example, 12 replies shows "12".
        String reply = replyTimes==0?"评论":String.valueOf(replyTimes);
        replyNum.setText(reply);
        
        PostLastPostEntity lastPostEntity = this.itemEntity.getLastPostEntity();
        // A non-empty last-reply time gives "<time> 回复" (replied). A null last reply or an empty
        // time gives "<post time> 发表" (posted).
        if (lastPostEntity != null) {
            String posttime = lastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(posttime)) {
                time.setText(posttime+" 回复");
            } else {
                time.setText(this.itemEntity.getPostTime()+" 发表");
            }
        } else {
            time.setText(this.itemEntity.getPostTime()+" 发表");
        }
        
        // The layout is always shown; setTopicTitle() hides the title and tip views inside it when
        // there is no title.
        topicTitleLayout.setVisibility(View.VISIBLE);
        setTopicTitle();
        
        likeView.setData(itemEntity);
        replyLayout.setOnClickListener(this);        
        // The author entity is dereferenced even for anonymous posts, so it must be non-null.
        authorHead.setOnClickListener(new ShowZoneListener(activity, this.itemEntity.getAuthorEntity().getId(), this.itemEntity.isAnonymous(), 0, this.itemEntity.getAuthorEntity().getStatus()));
        // Adverts show a tag image chosen from the label and hide the "more" icon. Pinned posts
        // show the set_top drawable and also hide the icon. Only ordinary posts show the icon.
        // Every branch sets both views, so a reused row is reset.
        if(this.itemEntity.isAdvert()){
            arrowIcon.setVisibility(View.GONE);
            isTopImgv.setVisibility(View.VISIBLE);
            MainEntityUtils.setTagImageView(isTopImgv, this.itemEntity.getLabel());
        }
        else {
            if(this.itemEntity.isPin()){
                isTopImgv.setVisibility(View.VISIBLE);
                arrowIcon.setVisibility(View.GONE);
                isTopImgv.setImageResource(R.drawable.set_top);
            }
            else{
                isTopImgv.setVisibility(View.GONE);
                arrowIcon.setVisibility(View.VISIBLE);
            }
        }
        
        // Set on every render, but a GONE icon cannot be tapped, so adverts and pinned posts never
        // open the menu.
        arrowIcon.setOnClickListener(this);    
        
        setLocationInfo();
	}
    
    private void checkUpgrade(){
        GmqUpgradeChecker.getInstance().check(activity);
    }
    
    private void setLocationInfo(){
        if(itemEntity.getLocationEntity() != null){
            PostLocationEntity locationEntity = itemEntity.getLocationEntity();
            locationLayout.setVisibility(View.VISIBLE);
            addressTxt.setText(locationEntity.getAddress());
            locationLayout.setOnClickListener(new LocationListener(activity, itemEntity));
            
            LocationManager locationManager = LocationManager.getInstance();
            locationManager.init(activity);
            VLocation lastLocation = locationManager.getLastLocation();
            
            // The distance is filled only when a last device location exists and the post has
            // non-zero latitude and longitude. A post at lat 0 or lng 0 gets an empty distance, as
            // does a device whose location is still unknown.
            if(lastLocation != null && locationEntity.getLat()!=0 && locationEntity.getLng()!=0){
                distanceTxt.setText(locationEntity.getDistatce(lastLocation.getLat(), lastLocation.getLon()));
            }
            else{
                distanceTxt.setText("");
            }
        }
        else{
            distanceTxt.setText("");
            locationLayout.setVisibility(View.GONE);
        }
    }
    
    private void setTopicTitle(){
        String title = itemEntity.getTopicTitle();
        // A null or "" title hides both the title and its tip.
        if(title == null || "".equals(title)) {
            topicTitleView.setVisibility(View.GONE);
            topicTitleTipsView.setVisibility(View.GONE);
        } else {
            topicTitleView.setVisibility(View.VISIBLE);
            topicTitleTipsView.setVisibility(View.VISIBLE);
            topicTitleView.setText(itemEntity.getTopicTitle());
            // Any non-zero deleted flag draws the title in the grey border colour; 0 uses the
            // normal text colour.
            if(itemEntity.getTopicDeleted() != 0) {
                topicTitleView.setTextColor(activity.getResources().getColor(R.color.grey_border));
            } else {
                topicTitleView.setTextColor(activity.getResources().getColor(R.color.common_text_color_normal));
            }
        }
    }
    
    private void arrowIconClick(){
        MtaNewCfg.count(activity, "v230_postList_downClick");
        
        List<String> items = new ArrayList<String>();
        items.add("分享");
        // The middle label follows the collected state: "取消收藏" (remove from collection) or "收藏"
        // (collect). Position 1 calls collect() either way, and CollectListener decides the
        // action.
        items.add(itemEntity.getMyEntity().isCollected() ? "取消收藏":"收藏");
        items.add("举报");

        GmqMenuDialog menuDialog = new GmqMenuDialog(activity, items, new GmqMenuDialog.Callback(){
            @Override
            public void onItemClick(int which) {
                switch(which){
                case 0:             
                    share();
                    break;
                case 1:
                    collect();
                    break;
                case 2:
                    report();
                    break;
                }
            }

            @Override
            public void onCancel() {}                       
        });
        
        menuDialog.show();        
    }
    
    private void collect() {
        MtaNewCfg.count(activity, "v230_postList_collectClick");
        if(!loginBusiness.isLogon()){
            GmqLoginDialog.show(activity, null);
        } else { 	
            new CollectListener(activity, itemEntity).action(); 
	}
    }
    
    private void report() {
        // The event is counted before the login check, so logged-out taps are recorded too.
        MtaNewCfg.count(activity, "v230_postList_reportClick");
        if(!loginBusiness.isLogon()){
            GmqLoginDialog.show(activity, null);
        }
        else{
            new ReportPostDialog(activity, itemEntity.getId(), itemEntity.isBusiness()).show(); 
        }
    }
    
    private void reply() {
        // Opens the detail screen with reply for the last rendered entity.
        GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 1);
    }
    private void share() {
        // Shows the tip_function_developing string as a tip and shares nothing, so menu position 0
        // does no more than this.
        GmqTip.show(activity, R.string.tip_function_developing);
    }
}

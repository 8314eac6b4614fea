/*
 * Builds one search-result row for a photo post and fills it from a PhotoItemEntity. The
 * constructor inflates the layout and finds the child views once, so render() can be called again
 * to bind the same row to another entity. render() stores the entity in itemEntity, and every
 * click handler later reads that field, so actions always apply to the entity bound most recently.
 * The instance is its own click listener for the reply area and the "more" icon. The menu opened
 * by the icon maps positions 0, 1 and 2 to share, collect and report; collect and report show a
 * login dialog first when the user is not logged in.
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
import com.obrabex.apps.guimiquan.commonitem.entity.PhotoItemEntity;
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

public class SearchPhotoItemView implements View.OnClickListener{
    protected Activity activity;
    protected View contentView;
    /**
     * Set by each render call; onClick, the menu callback and share/collect/report/reply all act
     * on this value.
     */
    protected PhotoItemEntity itemEntity;
    
    private ViewGroup parent;
    private LoginBusiness loginBusiness;
    private ImageView authorHead;
    private TextView authorName;
    private ImageView arrowIcon;
    private ImageView isTopImgv;
    private TextView time;
    private CustomTextView content;
    /**
     * Created lazily by the first share() and reused by later shares from this row.
     */
    private ShareController shareController;
    private LinearLayout locationLayout;
    private TextView addressTxt;
    private TextView distanceTxt;
    private LikeView likeView;
    private RelativeLayout replyLayout;
    private TextView replyNum;
    private View topicTitleLayout;
    private TextView topicTitleView;
    private TextView topicTitleTipView;
    
    /**
     * Everything is inflated and looked up here, but no listeners are attached until render().
     */
    public SearchPhotoItemView(Activity activity, ViewGroup parent){
        this.activity = activity;
        this.parent = parent;
        createView();
    }
    
    private void createView(){
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it, so the caller decides where the row goes.
        contentView = LayoutInflater.from(activity).inflate(R.layout.gmq_guimi_pic_list_item_layout, parent, false);
        initView();
        loginBusiness = LoginBusiness.getInstance();
    }
    
    public View getContentView(){
        return contentView;
    }
    
    private void initView(){
        authorHead = (ImageView)contentView.findViewById(R.id.guimi_time_line_item_author_head);
        authorName = (TextView)contentView.findViewById(R.id.guimi_time_line_item_author_name_txt);
        arrowIcon = (ImageView)contentView.findViewById(R.id.guimi_time_line_item_more_img);
        isTopImgv = (ImageView)contentView.findViewById(R.id.guimi_time_line_item_image_top_img);
        time = (TextView)contentView.findViewById(R.id.guimi_time_line_item_time_txt);
        content = (CustomTextView)contentView.findViewById(R.id.guimi_time_line_item_content_txt);
        locationLayout = (LinearLayout)contentView.findViewById(R.id.guimi_time_line_item_location_layout);
        addressTxt = (TextView)contentView.findViewById(R.id.location_address_txt);
        distanceTxt = (TextView)contentView.findViewById(R.id.location_distance_txt);
        likeView = (LikeView) contentView.findViewById(R.id.guimi_time_line_item_like_view);
        replyLayout = (RelativeLayout) contentView.findViewById(R.id.guimi_time_line_item_reply_layout);
        replyNum = (TextView) contentView.findViewById(R.id.guimi_time_line_item_reply_txt);
        topicTitleLayout = contentView.findViewById(R.id.topic_view);
        topicTitleView = (TextView) contentView.findViewById(R.id.item_topic_title);
        topicTitleTipView = (TextView) contentView.findViewById(R.id.item_topic_title_tips);
    }
    
    @Override
    public void onClick(View view) {
        // Both ids handled here get this listener only inside render(), so a click always finds
        // itemEntity set.
        switch(view.getId()){
        case R.id.guimi_time_line_item_reply_layout:
            reply();
            break;
        case R.id.guimi_time_line_item_more_img:
            arrowIconClick();
            break;
        }
    }
    public void render(PhotoItemEntity itemEntity, SearchTextRender searchTextRender) {
        this.itemEntity = itemEntity;
        // Anonymous posts keep this fixed avatar path and the name "匿名" (anonymous); otherwise
        // both come from the author entity.
        String icon = "/resources/avatars/anonymous.jpg";
        if(itemEntity.isAnonymous()){
                authorName.setText("匿名");
        }else{
                icon = itemEntity.getAuthorEntity().getIcon();
                authorName.setText(itemEntity.getAuthorEntity().getNickName());
        }
        BitmapLoader.execute(icon, authorHead, "type_circle_head");
        int replyTimes = itemEntity.getStatusEntity().getReplyTimes();
        // Zero replies shows the label "评论" (comment) rather than a count; 5 replies shows "5".
        String reply = replyTimes==0?"评论":replyTimes+"";
        replyNum.setText(reply);
        
        // A last reply with a non-empty time shows "<that time> 回复" (replied). A missing last
        // reply or an empty time falls back to "<post time> 发表" (posted), so the time text is
        // reset on every path.
        PostLastPostEntity lastPostEntity = itemEntity.getLastPostEntity();
        if (lastPostEntity != null){
            String posttime = lastPostEntity.getPosttime();
            if (!TextUtils.isEmpty(posttime)) {
                time.setText(posttime+" 回复");
            } else {
                time.setText(itemEntity.getPostTime()+" 发表");
            }
        } 
        else {
            time.setText(itemEntity.getPostTime()+" 发表");
        }
        
        showImages();
        setLocationInfo();
        // Both branches set visibility, so a reused row does not keep the pin marker from an
        // earlier entity.
        if(itemEntity.isPin()){
            isTopImgv.setVisibility(View.VISIBLE);
        }
        else{
            isTopImgv.setVisibility(View.GONE);
        }
        likeView.setData(itemEntity);
        replyLayout.setOnClickListener(this);
        // The author entity is read here even for anonymous posts, so render() needs
        // getAuthorEntity() to be non-null in every case. The anonymous flag is handed to
        // ShowZoneListener together with the id.
        authorHead.setOnClickListener(new ShowZoneListener(activity, itemEntity.getAuthorEntity().getId(), itemEntity.isAnonymous(), 0, itemEntity.getAuthorEntity().getStatus()));
        content.setText("");
        
        setContent(searchTextRender);
        
        arrowIcon.setOnClickListener(this);    
        
        BaseItemRenderer.renderTopicView(topicTitleLayout, topicTitleView, topicTitleTipView, itemEntity.getTopicTitle(), itemEntity.getTopicDeleted(), null,true,itemEntity.isTopicDisable());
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
    
    /**
     * The images layout is looked up on each call rather than cached in a field.
     */
    private void showImages(){
        RelativeLayout postImagesLayout = (RelativeLayout) contentView.findViewById(R.id.guimi_time_line_item_images_layout);
        
        List<PostImgEntity> imgList = itemEntity.getImgEntitys();
        
        // Images show only when the attachment flag is set and the list is non-null and non-empty;
        // any other case hides the layout.
        if(itemEntity.isHasAttachMent() && imgList != null && !imgList.isEmpty()) {
        	postImagesLayout.setVisibility(View.VISIBLE);
            ImageViewContainer imageViewContainer = new ImageViewContainer(activity);
            // Old children are removed first so a reused row holds only the container for the
            // current entity.
            postImagesLayout.removeAllViews();
            postImagesLayout.addView(imageViewContainer);
            // For anonymous posts the author name passed to the image container is null, so the
            // author's name is not handed on with the images.
            String authorName = itemEntity.isAnonymous() ? null : itemEntity.getAuthorEntity().getName();
            imageViewContainer.show(imgList,(short)0,authorName,itemEntity.getId());
            return;
		}
        postImagesLayout.setVisibility(View.GONE);
        
    }

    private void setContent(SearchTextRender searchTextRender){
        content.setText("");
        TextEntity contentEntity = itemEntity.getContentEntity();
        
        // Empty or missing text hides the view. Otherwise the text entity is built with the search
        // renderer's text render, so this view depends on the SearchTextRender passed to render().
        if(contentEntity != null && !TextUtils.isEmpty(contentEntity.getText())){
            content.setVisibility(View.VISIBLE);            
            content.setText(contentEntity.addRender(searchTextRender.getTextRender()));
        }
        else{
            content.setVisibility(View.GONE);
        }
    }
    
    
    
    private void arrowIconClick(){
        MtaNewCfg.count(activity, "v230_postList_downClick");
        
        // Label order must match the switch in onItemClick. Index 1 reads "取消收藏" (remove from
        // collection) when the post is already collected and "收藏" otherwise.
        List<String> items = new ArrayList<String>();
        items.add("分享");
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
        // The count is recorded before the login check, so taps from logged-out users are counted
        // as well.
        MtaNewCfg.count(activity, "v230_postList_collectClick");
        if(!loginBusiness.isLogon()){
            GmqLoginDialog.show(activity, null);
        } else { 	
            new CollectListener(activity, itemEntity).action(); 
	}
    }
    
    private void report() {
        MtaNewCfg.count(activity, "v230_postList_reportClick");
        if(!loginBusiness.isLogon()){
            GmqLoginDialog.show(activity, null);
        }
        else{
            new ReportPostDialog(activity, itemEntity.getId(), itemEntity.isBusiness()).show(); 
        }
    }
    
    private void reply() {
        GmsDetailActivity.gotoGmsDetailWithReply(activity, itemEntity, 1);
    }
    private void share() {
        // The GMQ platform is added only when the controller is created, so it goes into the
        // config once, not once per share.
        if(null==shareController){
            shareController = new ShareController(activity,"v190_postShare");
            shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);//将圈聊配置加进配置信息
        }
        PostShareUtil.startToShare(activity,itemEntity,shareController);//启动share
    }
}

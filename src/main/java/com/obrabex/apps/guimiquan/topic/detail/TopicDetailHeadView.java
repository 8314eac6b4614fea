/*
 * Builds the header of a topic detail screen. It inflates a layout and fills it from a topic
 * entity: title, focus and post counts, notice, icon, heat bar, member avatars and a group-gather
 * entry. It also hosts a pager of top posts with a row of dot indicators. The constructor inflates
 * the views and prepares the pager. setupView(entity, focusListener) must then run before any
 * method that reads the entity. Header clicks route through one inner listener that reports the
 * event and opens the info, hot-post or member screens. Every change to the top-post list goes
 * through refreshTopPost, which resets the page and rebuilds the dots.
 */
package com.obrabex.apps.guimiquan.topic.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.commonList.tools.ShowFocusListener;
import com.obrabex.apps.guimiquan.commonitem.entity.PostItemBaseEntity;
import com.obrabex.apps.guimiquan.commonitem.entity.TopicItemEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.topic.detail.view.toppost.TopicDetailTopPostAdapter;
import com.obrabex.apps.guimiquan.topic.detail.view.toppost.TopicDetailTopPostViewPager;
import com.obrabex.apps.guimiquan.topic.expert.TopicExpertActivity;
import com.obrabex.apps.guimiquan.topic.group.gather.TopicGroupGatherActivity;
import com.obrabex.apps.guimiquan.topic.info.TopicInfoActivity;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.container.SolifyArrayList;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.List;

public class TopicDetailHeadView {
    private TopicDetailActivity         activity;
    private View                        view;
    private RelativeLayout              headTopLayout;
    private ImageView                   iconImageView;
    private TextView                    titleTxt;
    private TextView                    focusNumTxt;
    private TextView                    postNumTxt;
    private RelativeLayout              focusLayout;
    private TextView                    noticeTxt;
    private TextView                    heatTxt;
    private TextView                    heatSuccessTxt;
    private TopicDetailHeatProgressBar  heatProgressBar;
    
    private LinearLayout        hotLayout;
    private LinearLayout        expertLayout;
    private LinearLayout        noticeLayout;
    private TextView            hotNumTxt;
    private TextView            expertNumTxt;
    private LinearLayout        expertContainerLayout;

    private RelativeLayout              groupGatherEntryLayout;
    private ImageView                   groupGatherEntryIconImg;
    private ImageView                   groupGatherEntryHeatImg;
    
    /**
     * Null until setupView(entity, focusListener) runs; nearly every setup method and click target
     * dereferences it, so they must not run before that call.
     */
    private TopicItemEntity             entity;
    private ShowFocusListener           focusListener;
    private TopicDetailHeadClickListener        listener;
    /**
     * Created in setupHeat; setupFocus calls into it, so setupHeat must run first.
     */
    private TopicDetailHeatView         heatView;
    
    /**
     * Avatar size, margin, padding and count are written by addExpertHeadIntoLayout and then read
     * by addExpertHead for each avatar it creates.
     */
    private int side;
    private int margin;
    private int padding;
    private int maxWidth;
    private int imageWidth;
    private int imageNum;
    
    private TopicDetailTopPostViewPager     viewPager;
    private TopicDetailTopPostAdapter      topPostAdapter;
    private RadioGroup                      dotGroup;
    /**
     * Shared with topPostAdapter, so changes made here are what the pager shows once
     * refreshTopPost notifies the adapter.
     */
    private List<PostItemBaseEntity>         topPostDataList;
    private Callback                        callback;
    
    public interface Callback{
        void onTopPostLongClick(PostItemBaseEntity entity);
    }
    
    /**
     * callback is assigned before findView because findView ends in initViewPager, which hands
     * callback to the top-post adapter. The layout is inflated with no parent; the caller attaches
     * it through getView.
     */
    public TopicDetailHeadView(TopicDetailActivity activity, Callback callback){
        this.activity = activity;
        this.callback = callback;
        view = LayoutInflater.from(activity).inflate(R.layout.cmn_topic_detail_head, null);
        findView();
    }

    public boolean isEntityNull(){
        return (entity == null);
    }
    
    private void findView() {
        headTopLayout = (RelativeLayout)view.findViewById(R.id.topic_detail_head_top_layout);
        iconImageView = (ImageView)view.findViewById(R.id.topic_detail_head_icon_img);
        titleTxt = (TextView)view.findViewById(R.id.topic_detail_head_title_txt);
        focusNumTxt = (TextView)view.findViewById(R.id.topic_detail_head_focus_num_txt);
        postNumTxt = (TextView)view.findViewById(R.id.topic_detail_head_post_num_txt);
        focusLayout = (RelativeLayout)view.findViewById(R.id.topic_detail_head_focus_layout);
        noticeTxt = (TextView)view.findViewById(R.id.topic_detail_head_notice_txt);
        heatTxt = (TextView)view.findViewById(R.id.topic_detail_head_heat_txt);
        heatSuccessTxt = (TextView)view.findViewById(R.id.topic_detail_head_heat_success_txt);
        heatProgressBar = (TopicDetailHeatProgressBar)view.findViewById(R.id.topic_detail_head_heat_progress);
        hotLayout = (LinearLayout)view.findViewById(R.id.topic_detail_head_hot_layout);
        expertLayout = (LinearLayout)view.findViewById(R.id.topic_detail_head_expert_layout);
        noticeLayout = (LinearLayout)view.findViewById(R.id.topic_detail_head_notice_layout);
        hotNumTxt = (TextView)view.findViewById(R.id.topic_detail_head_hot_bottom_txt);
        expertNumTxt = (TextView)view.findViewById(R.id.topic_detail_head_expert_bottom_txt);
        expertContainerLayout = (LinearLayout)view.findViewById(R.id.topic_detail_head_expert_container_layout);
        
        groupGatherEntryLayout = (RelativeLayout) view.findViewById(R.id.topic_detail_group_gather_entry_layout);
        groupGatherEntryIconImg = (ImageView)view.findViewById(R.id.topic_detail_group_gather_entry_icon_img);
        groupGatherEntryHeatImg = (ImageView)view.findViewById(R.id.topic_detail_group_gather_entry_heat_img);

        initViewPager();
    }

    /**
     * A fresh click listener is built here, before setupView() wires it to the header views in
     * setupListener.
     */
    public void setupView(TopicItemEntity entity, ShowFocusListener focusListener){
        this.entity = entity;
        this.focusListener = focusListener; 
        listener = new TopicDetailHeadClickListener();
        
        setupView();
    }
    
    /**
     * Order matters: setupHeat creates heatView, and setupFocus then shows or hides its number.
     * Swapping those two calls would dereference a null heatView.
     */
    private void setupView() {
        setupTitle();
        setupFocusNum();
        setupPostNum();
        setupNotice();
        setupHeat();
        setupFocus();
        setupTopicIcon();
        setupListener();
        setupHot();
        setupExpert();
        setupTopicGroupGatherEntryView();
    }
    
    private void setupTitle(){
        titleTxt.setText(entity.getTopicTitle());
    }
    
    public void setupFocusNum(){
        focusNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()));
    }
    
    protected void setupPostNum(){
        postNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFollows()));
    }
    
    protected void setupNotice(){
        noticeTxt.setText(entity.getContent());
    }
    
    /**
     * The heat callback reads entity.getHeats() when the click happens, so the bar animates to
     * whatever count the entity holds at that moment.
     */
    private void setupHeat(){
        heatView = new TopicDetailHeatView(activity, heatTxt, heatSuccessTxt, entity, new TopicDetailHeatView.CallBack() {
            
            @Override
            public void onHeatClick() {
                ReportClient.report(activity, "circle_entry", "item", "heatup");
                heatProgressBar.heat();
                heatProgressBar.setProgressWithAnimation(entity.getHeats());
                heatProgressBar.setHeatNum(GmqUtil.convertNumberToThousand(entity.getHeats()));
            }
        });
        // heat state 1: already heated
        if(TopicHeatModel.getInstance().getHeatState(entity.getId()) == 1){
            heatProgressBar.heat();
        }
        // Both the label and the bar position are set without animation here; only a click in the
        // callback animates the bar.
        heatProgressBar.setHeatNum(GmqUtil.convertNumberToThousand(entity.getHeats()));
        heatProgressBar.setProgress(entity.getHeats());
    }
    
    /**
     * Public so it can be called again after the focus state changes. Focused users see the heat
     * progress bar and no focus button, and heatView hides its own number. Non-focused users see
     * the reverse. The author check needs a logged-in account; otherwise only
     * getMyEntity().isFocused() decides.
     */
    public void setupFocus(){
        boolean isFocus = entity.getMyEntity().isFocused();
        
        // the topic's author counts as focused
        String tuid = entity.getAuthorEntity().getId();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        if(loginBusiness.isLogon() && loginBusiness.getAccount().getUid().equals(tuid)){
            isFocus = true;
        }
        if(isFocus){
            focusLayout.setVisibility(View.GONE);
            heatProgressBar.setVisibility(View.VISIBLE);
            heatView.hideHeatNum();
        }
        else{
            focusLayout.setVisibility(View.VISIBLE);
            heatProgressBar.setVisibility(View.GONE);
            heatView.showHeatNum();
        }
    }
    
    private void setupTopicIcon(){
        BitmapLoader.execute(GmqUrlUtil.getSizeUrl(entity.getTopicImg(), 1), iconImageView, "type_topic_round");
    }
    
    private void setupListener(){
        headTopLayout.setOnClickListener(listener);
        iconImageView.setOnClickListener(listener);
        focusLayout.setOnClickListener(focusListener);
        hotLayout.setOnClickListener(listener);
        expertLayout.setOnClickListener(listener);
        noticeLayout.setOnClickListener(listener);
    }
    
    /**
     * Only a TopicDetailEntity carries hotPostNum. For a plain TopicItemEntity the hot count text
     * is left as it was.
     */
    public void setupHot(){
        if(entity instanceof TopicDetailEntity){
            TopicDetailEntity topicDetail = (TopicDetailEntity)entity;
            hotNumTxt.setText(String.valueOf(topicDetail.hotPostNum));
        }
    }
    
    /**
     * An online count above 1 is shown as HTML, with the number in red. Otherwise the focus count
     * is shown. Whichever count is shown is also passed on, because the small-screen rule in
     * addExpertHeadIntoLayout depends on it.
     */
    private void setupExpert(){
        if(entity instanceof TopicDetailEntity){
            final TopicDetailEntity topicDetail = (TopicDetailEntity)entity;
            int tmpFocusNum = 0;
            if(topicDetail.onlineNum > 1){
                tmpFocusNum = topicDetail.onlineNum;
                String num = GmqUtil.convertNumberToThousand(topicDetail.onlineNum);
                String str = "<font color='#ff5e5e'>" + num + "</font>人在线";
                expertNumTxt.setText(Html.fromHtml(str));
            }else{
                expertNumTxt.setText(GmqUtil.convertNumberToThousand(entity.getFocuses()) + "人");
                tmpFocusNum = topicDetail.getFocuses();
            }
            // Copied into a final local so the anonymous layout listener below can capture it.
            final int numToMeasureImgNum = tmpFocusNum;
            
            // the container's width is only known after layout
            expertContainerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    addExpertHeadIntoLayout(topicDetail.memberList, numToMeasureImgNum);
                    // The listener removes itself after its first run, so avatars are built once
                    // per setupExpert call. removeOnGlobalLayoutListener exists only from API 16;
                    // older versions use the deprecated removeGlobalOnLayoutListener.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
                        expertContainerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    else{
                        expertContainerLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }
    
    /**
     * The entry appears only when a TopicDetailEntity supplies a non-null icon URL. Any other
     * entity type hides it.
     */
    private void setupTopicGroupGatherEntryView() {
        String iconUrl = null;
        if (entity instanceof TopicDetailEntity) {
            iconUrl = ((TopicDetailEntity) entity).getTopicGroupGatherIcon();
        }
        
        if (iconUrl == null) {
            hideTopicGroupGatherEntryView();
        } else {
            showTopicGroupGatherEntryView(iconUrl);
        }
    }
    
    /**
     * Package-private for other classes in this package. It clears the click listener and stops
     * the heat animation before hiding the entry, so a hidden entry neither reacts to clicks nor
     * keeps animating.
     */
    void hideTopicGroupGatherEntryView() {
        groupGatherEntryLayout.setOnClickListener(null);
        // Assumes the heat image's drawable is an AnimationDrawable set by the layout.
        AnimationDrawable anim = (AnimationDrawable)groupGatherEntryHeatImg.getDrawable();
        anim.stop();
        groupGatherEntryLayout.setVisibility(View.GONE);
    }
    
    private void showTopicGroupGatherEntryView(String iconUrl) {
        BitmapLoader.execute(iconUrl, groupGatherEntryIconImg, "type_rect");
        groupGatherEntryLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TopicGroupGatherActivity.start(activity, entity.getId());
            }
        });
        groupGatherEntryLayout.setVisibility(View.VISIBLE);
        AnimationDrawable anim = (AnimationDrawable)groupGatherEntryHeatImg.getDrawable();
        anim.start();
    }
    
    /**
     * Acts only when the entry is GONE, so an entry that is already visible is not reloaded and
     * its animation is not restarted.
     */
    void showTopicGroupGatherEntryViewIfNeed(String iconUrl) {
        if (groupGatherEntryLayout.getVisibility() == View.GONE) {
            showTopicGroupGatherEntryView(iconUrl);
        }
    }
    
    /**
     * Picks how many avatars fit, clears the container and adds them in list order. It must run
     * after layout, because it reads the container's measured width. Example at density 2:
     * imageWidth is 62px, so a 200px container fits 200/62 = 3 avatars from a list of 10.
     */
    private void addExpertHeadIntoLayout(List<TopicMemberEntity> list, int num){
        side = GmqUtil.dp2px(view.getContext(), 25f);
        margin = GmqUtil.dp2px(view.getContext(), 2f);
        padding = GmqUtil.dp2px(view.getContext(), 1f);
        maxWidth = expertContainerLayout.getWidth();
        imageWidth = GmqUtil.dp2px(view.getContext(), 31f);
        imageNum = Math.min(list.size(), maxWidth/imageWidth);
        
        // A small screen (480px wide or less) with a count of 1000 or more gets exactly 3 avatars,
        // leaving room for the longer number text. This never exceeds list.size().
        if(DeviceInfo.getScreenWidth(view.getContext()) <= 480 && num >= 1000){
            imageNum = Math.min(3, list.size());
        }
        // Caps at 5. A 400px container at density 2 would fit 400/62 = 6, but only 5 are shown.
        imageNum = (imageNum < 5 ? imageNum : 5);
        
        // Clearing first keeps repeated calls from stacking avatars.
        this.expertContainerLayout.removeAllViews();
        for(int i = 0; i < imageNum; i ++){
            addExpertHead(list.get(i).icon);
        }
    }
    
    /**
     * Each avatar is a square of side pixels with margin on all four sides. That is 25dp + 2×2dp =
     * 29dp, which fits inside the 31dp per-avatar width used to count them.
     */
    private void addExpertHead(String data) {
        ImageView img = new ImageView(view.getContext());
        img.setPadding(padding, padding, padding, padding);
        img.setBackgroundResource(R.drawable.group_member_bk);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
        lp.setMargins(margin, margin, margin, margin);
        img.setLayoutParams(lp);
        setHeadImage(img, data);
        expertContainerLayout.addView(img);
    }
    
    private void setHeadImage(ImageView img, String url){
        BitmapLoader.execute(url, img, "type_circle_head");
    }
    
    /**
     * topPostDataList's size right after construction decides how many pages and dots appear
     * before any update. pageChangeListener is a field initializer, so it is already set when this
     * runs from the constructor.
     */
    private void initViewPager(){
        viewPager = (TopicDetailTopPostViewPager)view.findViewById(R.id.topic_detail_top_post_view_pager);
        dotGroup = (RadioGroup) view.findViewById(R.id.top_post_dot);
        viewPager.setOnPageChangeListener(pageChangeListener);
        topPostDataList = new SolifyArrayList<PostItemBaseEntity>(activity, "top_post_list", 3);
        topPostAdapter = new TopicDetailTopPostAdapter(activity, topPostDataList, callback);
        // A limit equal to the page count keeps every top-post page alive instead of recreating
        // pages on swipe.
        viewPager.setOffscreenPageLimit(topPostDataList.size());
        viewPager.setAdapter(topPostAdapter);
        viewPager.setCurrentItem(0);
        addDotToViewPagerIfNeed(topPostDataList.size());
        
        // API 9 is where setOverScrollMode exists.
        if(android.os.Build.VERSION.SDK_INT>=9){
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
    
    /**
     * Replaces the whole list in place, keeping the instance the adapter holds.
     */
    public void updateTopPost(List<PostItemBaseEntity> list){
        topPostDataList.clear();
        topPostDataList.addAll(list);
        refreshTopPost();
    }
    
    public void addTopPost(int index, PostItemBaseEntity entity ){
        topPostDataList.add(index , entity);
        refreshTopPost();
    }
    
    /**
     * Removes only the first post whose id matches, then stops. A null postId matches nothing and
     * leaves the list unchanged.
     */
    public void removeTopPostIfNeed(String postId){
        for(int i=0; i<topPostDataList.size(); i++ ){
            if(postId != null && postId.equals(topPostDataList.get(i).getId())){
                topPostDataList.remove(i);
                refreshTopPost();
                return;
            }
        }
    }
    
    /**
     * Every list change lands here. It resets the pager to page 0 and rebuilds the dots with the
     * first one checked, so the pager and the indicator agree again.
     */
    private void refreshTopPost(){
        topPostAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(topPostDataList.size());
        addDotToViewPagerIfNeed(topPostDataList.size());
    }
    
    /**
     * With 0 or 1 posts no dots are shown. Each dot is 6dp tall and 6 + 5×2 = 16dp wide (32px at
     * density 2), with a 9dp bottom margin. Dots are not clickable; they only mirror the pager.
     */
    private void addDotToViewPagerIfNeed(int num) {
        dotGroup.removeAllViews();
        if (num <= 1) {
            return;
        }

        for (int i = 0; i < num; i++) {
            final RadioButton dot = new RadioButton(activity);
            int dotWidth = GmqUtil.dp2px(activity, 6);
            RadioGroup.LayoutParams buttonLp = new RadioGroup.LayoutParams(dotWidth + GmqUtil.dp2px(activity, 5) * 2, dotWidth);
            buttonLp.setMargins(0, 0, 0, GmqUtil.dp2px(activity, 9));
            dot.setLayoutParams(buttonLp);
            dot.setButtonDrawable(R.drawable.vp_comment_dot_selector);
            dot.setClickable(false);
            if (i == 0) {
                dot.setChecked(true);
            }
            dotGroup.addView(dot);
        }
        
    }
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int index) {
            setCurrentPage(index);
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    
    /**
     * Ignores indexes with no matching dot, such as a single-page pager that has none. Otherwise
     * it checks exactly the selected dot and unchecks the rest.
     */
    private void setCurrentPage(int index) {
        if(index >= dotGroup.getChildCount()){
            return;
        }

        for (int i = 0; i < dotGroup.getChildCount(); i++) {
            if (i == index) {
                ((RadioButton) dotGroup.getChildAt(i)).setChecked(true);
            } else {
                ((RadioButton) dotGroup.getChildAt(i)).setChecked(false);
            }
        }
    }
    
    private void onHeadTopClick(){
        gotoTopicInfo();
    }
    
    private void onIconClick(){
        gotoTopicInfo();
    }
    
    /**
     * Request code 347 lets the activity's result callback tell a return from topic info apart
     * from other results, such as the hot-post screen's 2012.
     */
    private void gotoTopicInfo() {
        ReportClient.report(activity, "circle_entry", "item", "description");
        MtaNewCfg.count(activity, "v300_topicdetail_pv");
        Intent intent = new Intent(activity, TopicInfoActivity.class);
        intent.putExtra("topic_info_topic_item_entity", entity);
        activity.startActivityForResult(intent, 347);
    }
    
    private void onExpertClick(){
        ReportClient.report(activity, "circle_entry", "item", "member");
        gotoTopicExpert();
    }
    
    private void gotoTopicExpert(){
        Intent intent = new Intent(activity, TopicExpertActivity.class);
        intent.putExtra("topicId", entity.getId());
        activity.startActivity(intent);
    }
    
    private void onHotPostClick(){
        ReportClient.report(activity, "circle_entry", "item", "elite");
        gotoTopicHot();
    }
    
    private void gotoTopicHot() {
        Intent intent = new Intent(activity, TopicHotActivity.class);
        intent.putExtra("topicEntity", entity);
        activity.startActivityForResult(intent, 2012);
    }
    
    protected void onNoticeClick(){
        gotoTopicInfo();
    }
    
    /**
     * Fires focusLayout's click, which triggers the focusListener installed by setupListener, if
     * any.
     */
    public void clickFocusTxt(){
        focusLayout.performClick();
    }

    /**
     * Dispatches by view id. focusLayout has its own listener and is not handled here; unknown ids
     * do nothing.
     */
    private class TopicDetailHeadClickListener implements View.OnClickListener {
    
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.topic_detail_head_top_layout:
                    onHeadTopClick();
                    break;
                case R.id.topic_detail_head_icon_img:
                    onIconClick();
                    break;
                case R.id.topic_detail_head_hot_layout:
                    onHotPostClick();
                    break;
                case R.id.topic_detail_head_expert_layout:
                    onExpertClick();
                    break;
                case R.id.topic_detail_head_notice_layout:
                    onNoticeClick();
                    break;
                default:
                    break;
            }
        
        }
    
    }

    public View getView(){
        return view;
    }
}

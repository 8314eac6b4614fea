/*
 * Shows a sticker gather page. It reads a sticker id from the launching intent, fetches the detail
 * entity through StickerGatherModel, then fills the title and description, an optional poster
 * banner with a countdown, and a two-page ViewPager of "all" and "hot" fragments. Loading, data
 * and error states swap the tips view against the root touch layout, and an error offers a retry
 * that runs the same fetch. Tab clicks, page swipes and the sliding cursor are kept in step
 * through setCurrentPage and the shared currentIndex. Click handlers read stickerEntity, which is
 * only set once a load succeeds.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.LinkFactory;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.homeinfo.HomeInfoTouchLinearLayout;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollGridView;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;

public class StickerGatherActivity extends BaseActivity implements View.OnClickListener{
    private final String LOG_TAG = StickerGatherActivity.class.getSimpleName();
    private CountDownTimer countTimer;
    private ShareController shareController;
    private StickerGatherLogic stickerGatherLogic;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    /**
     * Page positions in fragmentList and the ViewPager: the "all" tab is page 0 and the "hot" tab
     * is page 1.
     */
    private final int TAB_INDEX_ALL = 0;
    private final int TAB_INDEX_HOT = 1;
    
    private RelativeLayout bannerLayout = null;
    private ImageView bannerImg = null;
    private TextView bannerTime = null;
    private ImageView stickerImgView = null;
    private TextView stickerContent = null;
    private TextView stickerTitleName = null;
    private ImageView postPictureImageView = null;
    
    private RadioGroup stickerGatherGroup = null;
    private RadioButton stickerHotBtn = null;
    private RadioButton stickerAllBtn = null;
    private SlidingCursorImageView cursorImageView = null;
    private ViewPager viewPager = null;
    private HomeInfoTouchLinearLayout touchLinearLayout = null;
    
    /**
     * Shared current page, starting at 0 (the all tab). Read by setCurrentPage's no-op check, the
     * cursor offsets and the touch give-up check.
     */
    private int currentIndex = 0;
    /**
     * Set in initCursor to the screen width divided by the cursor's count, e.g. 720 px / 2 = 360
     * px, so page 1 sits 360 px across.
     */
    private int cursorWidth = 0;
    /**
     * Time of the last click that did not trigger moveToTop; 0 until the first click.
     */
    private long beforeClickTime = 0;
    
    private String stickerId = "";
    private StickerGatherDetailEntity stickerEntity = null;
    private ArrayList<Fragment> fragmentList = null;
    private StickerGatherHotFragment hotFragment = null;
    private StickerGatherAllFragment allFragment = null;
    
    /**
     * The extra key must match the one initIntent reads; an empty id makes the new activity finish
     * itself.
     */
    public static void start(Activity fromAct, String stickerId) {
        Intent intent = new Intent(fromAct, StickerGatherActivity.class);
        intent.putExtra("stickerId", stickerId);
        fromAct.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_sticker_gather);
        
        // initView has to run before the fetch, because showLoading changes the visibility of
        // touchLinearLayout, which initView looks up.
        initIntent();
        initLogic();
        initView();
        
        getStickerGatherDetailData();
    }
    
    /**
     * With no intent, stickerId keeps its empty default and the activity stays open. With an
     * intent whose extra is null or empty, finish is requested.
     */
    private void initIntent(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        stickerId = intent.getStringExtra("stickerId");
        if(TextUtils.isEmpty(stickerId)){
            finish();
            return;
        }
    }
    
    private void initView(){
        postPictureImageView = (ImageView)findViewById(R.id.sticker_post_picture_img);
        
        bannerLayout = (RelativeLayout)findViewById(R.id.sticker_banner_rl);
        bannerImg = (ImageView)findViewById(R.id.sticker_banner_img);
        bannerTime = (TextView)findViewById(R.id.sticker_banner_time);
        
        stickerImgView = (ImageView)findViewById(R.id.sticker_gather_img);
        stickerContent = (TextView)findViewById(R.id.sticker_detail_text_tv);
        // Below API 11 the description's ellipsize setting is cleared.
        if(DeviceInfo.getVersionSDK() < 11){
            stickerContent.setEllipsize(null);
        }
        
        stickerGatherGroup = (RadioGroup)findViewById(R.id.sticker_gather_group);
        stickerHotBtn = (RadioButton)findViewById(R.id.sticker_gather_hot_btn);
        stickerAllBtn = (RadioButton)findViewById(R.id.sticker_gather_all_btn);
        
        cursorImageView = (SlidingCursorImageView)findViewById(R.id.sticker_all_cursor_img); 
        viewPager = (ViewPager)findViewById(R.id.sticker_gather_viewpager);
        touchLinearLayout = (HomeInfoTouchLinearLayout)findViewById(R.id.root_layout);
        
        stickerTitleName = (TextView)findViewById(R.id.sticker_title_name_tv);
        
        findViewById(R.id.sticker_title_left_btn).setOnClickListener(this);
        findViewById(R.id.sticker_title_right_btn).setOnClickListener(this);
        findViewById(R.id.sticker_title_more_btn).setOnClickListener(this);
        
        bannerLayout.setOnClickListener(this);
        postPictureImageView.setOnClickListener(this);
        stickerHotBtn.setOnClickListener(this);
        stickerAllBtn.setOnClickListener(this);
        stickerContent.setOnClickListener(this);
        
        // initCursor depends on cursorImageView having been found above. initDataTips may leave
        // the tips helper null if building it throws.
        initCursor();
        initDataTips();
    }
    
    private void initLogic(){
        stickerGatherLogic = new StickerGatherLogic(this);
        shareController = new ShareController(this, "");
    }
    
    /**
     * If the constructor throws, _pageDataTipsViewBusiness stays null and every show method skips
     * the tips view. The retry action simply refetches the detail data.
     */
    private void initDataTips(){
        View root = findViewById(R.id.sticker_datatips_root);
        try{
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(root);
        }catch(Exception ex){
            ex.printStackTrace();
            return;
        }
        
        _pageDataTipsViewBusiness.setErrorActionTips("重新加载");
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack(){
            @Override
            public void onAction() {
                getStickerGatherDetailData();
            }
        });
    }
    
    private void showLoading() {
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showLoading();
        }
        // The content layout is hidden even when the tips helper is missing.
        touchLinearLayout.setVisibility(View.GONE);
    }
    
    private void showData() {
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.hide();
        }
        touchLinearLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Without a tips helper it returns before touching the content layout, which stays as
     * showLoading left it.
     */
    private void showError(int errorCode) {
        if (_pageDataTipsViewBusiness == null) {
            return;
        }

        touchLinearLayout.setVisibility(View.GONE);
        _pageDataTipsViewBusiness.showError();
    }
    
    /**
     * Runs only after a successful load, because it reads gatherId from stickerEntity.
     */
    private void initViewPager(){
        // Lets the root layout ask whether the current page's grid is scrolled to its top; see
        // GiveUpTouchClickLisnter.
        touchLinearLayout.setOnGiveUpTouchEventListener(new GiveUpTouchClickLisnter());
        
        fragmentList = new ArrayList<Fragment>();
        hotFragment = new StickerGatherHotFragment();
        allFragment = new StickerGatherAllFragment();
        
        // One Bundle instance is shared by both fragments and carries the ids their setData reads.
        Bundle bundle = new Bundle();
        bundle.putString("stickerId", stickerId);
        bundle.putString("gatherId", stickerEntity.getGatherId());
        hotFragment.setArguments(bundle);
        allFragment.setArguments(bundle);
        
        // Adding by index into an empty list only works in this order. Adding at index 1 first
        // would throw IndexOutOfBoundsException.
        fragmentList.add(TAB_INDEX_ALL, allFragment);
        fragmentList.add(TAB_INDEX_HOT, hotFragment);
        
        viewPager.setAdapter(new GmqFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int arg0) {
                setCurrentPage(arg0);
            }
        };
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // Opens the pager on whatever page currentIndex already holds.
        viewPager.setCurrentItem(currentIndex);
        // Over-scroll effects are turned off above Gingerbread.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
    
    /**
     * Both callbacks drop their result if the activity is finishing, so views of a closing
     * activity are not updated.
     */
    private void getStickerGatherDetailData(){
        showLoading();
        StickerGatherModel.getInstance().stickerGatherDetailData(this, stickerId, new StickerGatherModel.StickerGatherDetailDataCallback() {
            
            @Override
            public void onSuccess(StickerGatherDetailEntity entity) {
                if(isFinishing()){
                    return;
                }
                stickerGatherDetailSuccess(entity);
            }
            
            @Override
            public void onFail(int errorCode) {
                if(isFinishing()){
                    return;
                }
                showError(errorCode);
            }
        });
    }
    
    /**
     * The entity is stored first because initViewPager and the click handlers read the field, not
     * the parameter.
     */
    private void stickerGatherDetailSuccess(StickerGatherDetailEntity stickerEntity){
        this.stickerEntity = stickerEntity;
        
        showData();
        setStickerGather(stickerEntity);
        setBannerInfo(stickerEntity);
        initViewPager();
    }
    
    /**
     * Hides the whole banner when there is no poster. Otherwise the image is sized to 2/5 of the
     * screen width, e.g. 1080 px wide gives 432 px tall.
     */
    private void setBannerInfo(StickerGatherDetailEntity entity){
        if(!entity.isHasPoster()){
            hideBannerLayout();
            return;
        }
        showBannerLayout();
        
        int width = DeviceInfo.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int)(width * 1.0f * 2 / 5));
        bannerImg.setLayoutParams(layoutParams);
        
        BitmapLoader.execute(entity.getPosterImg(), bannerImg, "type_no_default_image");
        
        // The time label is hidden for a disabled status or a negative value, shows the ended text
        // at exactly 0, and otherwise counts down.
        long leftTime = entity.getPosterLefetTime();
        if(entity.getStatus() == StickerGatherDetailEntity.STICKER_STATUS_DISABLE 
                || leftTime < 0){
            bannerTime.setVisibility(View.GONE);
            return;
        }
        bannerTime.setVisibility(View.VISIBLE);
        if(leftTime == 0){
            bannerTime.setText("活动已结束");
            return;
        }
        
        // The value is in seconds and is scaled to milliseconds with 1 s ticks, e.g. 90 becomes a
        // 90000 ms countdown.
        countTimer = new PosterCounter(leftTime * 1000, 1000);
        countTimer.start();
    }
    
    /**
     * The gather image is bound to its view. The sticker image URL goes to BitmapLoader.preExecute
     * with no target view.
     */
    private void setStickerGather(StickerGatherDetailEntity entity){
        stickerTitleName.setText(entity.getGatherName());
        stickerContent.setText(entity.getStickerDetail());
        
        BitmapLoader.execute(entity.getGatherImg(), stickerImgView, "type_no_anim");
        BitmapLoader.preExecute(entity.getStickerImg());
    }
    
    private void hideBannerLayout(){
        bannerLayout.setVisibility(View.GONE);
    }
    
    private void showBannerLayout(){
        bannerLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * The equality check ends the loop where setViewPagerItem's setCurrentItem fires
     * onPageSelected, which calls back here with the same index. For example, clicking hot sets
     * currentIndex to 1, and the echoed onPageSelected(1) returns at once.
     */
    private void setCurrentPage(int arg0) {
        if(currentIndex == arg0){
            return;
        }
        currentIndex = arg0;
        cursorMoving(arg0, 200);
        setViewPagerItem(arg0);
    }
    
    private void setViewPagerItem(int index){
        // Passing false jumps straight to the page without a smooth scroll.
        viewPager.setCurrentItem(index, false);
        ((RadioButton)stickerGatherGroup.getChildAt(index * 2)).setChecked(true);
    }
    
    /**
     * A TranslateAnimation does not move the view itself, so fillAfter keeps the cursor drawn at
     * its end offset. Offsets are cursorWidth times a page index.
     */
    private void cursorMoving(int arg0, long length) {
        float fromXDelta = cursorWidth * currentIndex;
        float toXDelta = cursorWidth * arg0;
        
        Animation animation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(length);
        cursorImageView.startAnimation(animation);
    }
    
    private void initCursor(){
        // The cursor's count must be non-zero or this integer division throws. At startup
        // currentIndex is 0, so the matrix offset is 0.
        cursorWidth = DeviceInfo.getScreenWidth(this) / cursorImageView.getCount();
        
        Matrix offset = new Matrix();
        offset.postTranslate(cursorWidth * currentIndex, 0);
        cursorImageView.setImageMatrix(offset);
    }
    
    /**
     * Zero or negative gives the bare two-character label. Otherwise three spaces and the
     * formatted count are appended, which is the layout setHotValue expects.
     */
    protected String hotSize(long size) {
        return size <= 0 ? "精选" : "精选   "
                + GmqUtil.convertNumberToThousand(size);
    }

    protected String allSize(long size) {
        return size <= 0 ? "全部" : "全部   "
                + GmqUtil.convertNumberToThousand(size);
    }

    /**
     * The text must have at least 2 characters, or the first setSpan throws. The count style
     * starts at 3, so the first of the three spaces is left unstyled. For a count text "12", "精选
     * 12" has length 7: label 0–2, count 3–7.
     */
    protected void setHotValue(String text) {
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new TextAppearanceSpan(this, R.style.sticker_gather_tab_label), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text.length() > 2) {
            spanText.setSpan(new TextAppearanceSpan(this, R.style.sticker_gather_tab_count), 3, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        stickerHotBtn.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same span layout as setHotValue, applied to the all tab button.
     */
    protected void setAllValue(String text) {
        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(new TextAppearanceSpan(this, R.style.sticker_gather_tab_label), 0, 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text.length() > 2) {
            spanText.setSpan(new TextAppearanceSpan(this, R.style.sticker_gather_tab_count), 3, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        stickerAllBtn.setText(spanText, TextView.BufferType.SPANNABLE);
    }
    
    /**
     * Cancelling stops onTick and onFinish from writing to bannerTime after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(countTimer != null){
            countTimer.cancel();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // This case and the share, post and content cases pass stickerEntity, which is null
            // until the first successful load.
            case R.id.sticker_banner_rl:{
                LinkFactory.execute(this, stickerEntity.getPosterLink());
                break;
            }
            case R.id.sticker_title_left_btn:{
                finish();
                break;
            }
            case R.id.sticker_title_right_btn:{
                stickerGatherLogic.shareGather(stickerEntity, shareController);
                break;
            }
            case R.id.sticker_title_more_btn:{
                moveToTop();
                break;
            }
            case R.id.sticker_gather_hot_btn:{
                setCurrentPage(TAB_INDEX_HOT);
                break;
            }
            case R.id.sticker_gather_all_btn :{
                setCurrentPage(TAB_INDEX_ALL);
                break;
            }
            case R.id.sticker_post_picture_img:{
                stickerGatherLogic.startPhotoPost(stickerEntity);
                break;
            }
            case R.id.sticker_detail_text_tv:{
                stickerGatherLogic.showContentDetailDialog(stickerEntity);
                break;
            }
        }
    }
    
    // Scrolls back to the top only on a second click within 350 ms
    public void moveToTop(){
        // The first click only records its time. A second click within 350 ms scrolls, e.g. clicks
        // at 1000 and 1300 ms. A scrolling click does not update beforeClickTime, so another click
        // at 1340 ms scrolls again.
        long nowClickTime = System.currentTimeMillis();
        if(nowClickTime - beforeClickTime > 350){
            beforeClickTime = nowClickTime;
            return;
        }
        
        // Both fragments are reset, not just the visible one, and the root layout is reset as
        // well.
        if(allFragment != null){
            allFragment.moveToTop();
        }
        if(hotFragment != null){
            hotFragment.moveToTop();
        }
        if(touchLinearLayout != null){
            touchLinearLayout.resetView();
        }
    }
    
    /**
     * Writes the remaining time, formatted by stickerGatherLogic, into bannerTime each second, and
     * the ended text when done.
     */
    private class PosterCounter extends CountDownTimer{

        public PosterCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {
            bannerTime.setText("活动已结束");
        }
        @Override
        public void onTick(long millisUntilFinished) {
            String leftTime = stickerGatherLogic.leftTime(millisUntilFinished);
            bannerTime.setText("剩余时间" + leftTime);
        }
    }
    
    /**
     * Answers true only when the current page's grid shows position 0 as its first visible item.
     * It answers false when the fragment or its grid is absent.
     */
    private class GiveUpTouchClickLisnter implements HomeInfoTouchLinearLayout.OnGiveUpTouchEventListener{

        @Override
        public boolean giveUpTouchEvent(MotionEvent ev) {
            
            ScrollGridView view = null;
            switch(currentIndex){
                case TAB_INDEX_ALL:{
                    view = allFragment != null ? allFragment.getScrollGridView() : null;
                    break;
                }
                case TAB_INDEX_HOT:{
                    view = hotFragment != null ? hotFragment.getScrollGridView() : null;
                    break;
                }
                default:
                    view = null;
            }
            
            if(view == null){
                return false;
            }
            GridView gridView = view.getRefreshableView();
            
            int firstVisiblePosition = gridView.getFirstVisiblePosition(); 
            
            SwitchLogger.d(LOG_TAG, LOG_TAG + " currentIndex=" + currentIndex + ",firstVisiblePosition=" + firstVisiblePosition);
            
            return gridView != null && firstVisiblePosition == 0;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // The back key first goes to stickerGatherLogic, then closes an open share board, and only
        // otherwise reaches the default handling.
        if(keyCode ==  KeyEvent.KEYCODE_BACK){
            if(stickerGatherLogic.onKeyDown()){
                return true;
            }
            if(shareController != null && shareController.isShareBoardShow()){
                shareController.dismissShareBoard();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Hosts four post-list pages in a ViewPager under a row of tab labels and a sliding cursor. Tab
 * clicks, swipes, a one-shot request in GmsPageStatusModel, a post-registration preference and a
 * backend setting all lead to setTab or setCurrentPage. Both of these move the cursor, store
 * currentIndex, select the pager page and highlight its label. The constants FOCUS to NEW index
 * the page list, the label array and the cursor slot alike. The view is inflated once and reused,
 * and the fragment observes MessageData only between onResume and onDestroyView to show the unread
 * tip on the focus tab.
 */
package com.obrabex.apps.guimiquan.guimishuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.obrabex.apps.guimiquan.BaseFragment;
import com.obrabex.apps.guimiquan.GmqFragmentPagerAdapter;
import com.obrabex.apps.guimiquan.GuideState;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.MessageData;
import com.obrabex.apps.guimiquan.MessageDataEntity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.mix.BackendCfgMix;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoginDialog;
import com.obrabex.apps.guimiquan.guimishuo.focus.GmsFocusFragment;
import com.obrabex.apps.guimiquan.guimishuo.model.GmsPageStatusModel;
import com.obrabex.apps.guimiquan.guimishuo.newest.GmsNewFragment;
import com.obrabex.apps.guimiquan.publish.PublishEditActivity;
import com.obrabex.apps.guimiquan.publish.PublishExtrasEntity;
import com.obrabex.apps.guimiquan.publish.PublishTopicSearchTopicEntity;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.search.MultiSearchActivity;
import com.obrabex.apps.guimiquan.video.play.VideoPlayCenter;
import com.obrabex.apps.guimiquan.view.SlidingCursorImageView;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class GmsFragment extends BaseFragment implements View.OnClickListener, Observer {

    // 是否是第一次进入精华帖子页面
    private boolean isFirstGoodPost = true;
    /**
     * Starts at FAVOR (1), so initCursor and the first setCurrentItem place the cursor and pager
     * on the second tab before setDefaultTab runs.
     */
    private int currentIndex = 1;
    private SlidingCursorImageView cursorImageView;// 说盟页标签指示器图标
    /**
     * Computed as screen width divided by the cursor's slot count; for example a 1080 px screen
     * with 4 slots gives 270, so tab NEW sits at 810.
     */
    private int cursorWidth;// 说盟页标签指示器宽度
    /**
     * Kept across onCreateView calls so the same page tree, and its loaded lists, come back when
     * the fragment's view is recreated.
     */
    private View view;

    private GmsFavorFragment favorFragment;
    private GmsHeadLineFragment headLineFragment;
    private GmsFocusFragment focusFragment;
    private GmsNewFragment newFragment;
    /**
     * Read only by dealBackKey to decide whether the back key is consumed.
     */
    private boolean isShowingPostDialog = false;

    private RelativeLayout tabFocus;
    private TextView tabFocusTxt;
    /**
     * Made visible by update when friend trends arrive, and hidden again when the FOCUS tab is
     * selected.
     */
    private TextView tabFocusTips;
    private TextView tabFavorTxt;
    private TextView tabHeadLineTxt;
    private TextView tabNewTxt;
    /**
     * Order must match FOCUS, FAVOR, HEADLINE, NEW because setViewPagerItem indexes this array by
     * page position.
     */
    private TextView[] tabTxts;
    private ViewPager viewPager;
    private LinearLayout radioGroup;
    /**
     * Time of the last title tap, compared by doubleClick.
     */
    private long lastClickTime = 0;
    private LoginBusiness loginBusiness;
    /**
     * Set once the child pages exist; advertTimerControl does nothing before then.
     */
    private boolean isInitData;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            ReportClient.report(getActivity(), "main_bbs");
        // May run before onCreateView; the isInitData guard makes it a no-op in that case.
        advertTimerControl(isVisibleToUser);
    }

    public static GmsFragment newInstance() {
        GmsFragment fragment = new GmsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Emptying the bundle before super.onCreate means the superclass finds no saved entries,
    	// so the pages are built fresh by initViewPagerAndFragments and not restored from the
    	// bundle.
    	if(null != savedInstanceState){
    		savedInstanceState.clear();
    	}
        super.onCreate(savedInstanceState);
        loginBusiness = LoginBusiness.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the views; later calls return the cached view,
        // which onDestroyView detached from its old parent.
        if (view == null) {
            view = inflater.inflate(R.layout.gms_title, container, false);
            this.initViews();
            setDefaultTab();
            isInitData = true;
        }
        // Called on every view creation, but the GuideState flag limits the overlay to one
        // showing.
        showGuideAdd();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the pending new-tab check, so when both apply the GmsPageStatusModel request
        // decides the final tab.
        setTabAfterRegister();
        // Observable.addObserver skips an observer already registered, so repeated resumes do not
        // cause duplicate updates.
        MessageData.instance().addObserver(this);

        // 判断是否需要跳到新鲜tab
        if (GmsPageStatusModel.isShouldSetNewTab()) {
            setTab(GmsPageStatusModel.getNewTabIndex());
            GmsPageStatusModel.setShouldSetNewTab(false);
        }
    }

    /**
     * Applies only to a logged-on user; the preference makes the FAVOR tab open once and is then
     * reset so later resumes keep the user's tab.
     */
    private void setTabAfterRegister() {
        if (!loginBusiness.isLogon()) {
            return;
        }
        if (SharedPerferencesUtils.initPerferencesUtils(getActivity()).notfocusTopicWhenRegister()) {
            this.setTab(FAVOR);
            SharedPerferencesUtils.initPerferencesUtils(getActivity()).setNotfocusTopicWhenRegister(false);
        }
    }

    @Override
    public void onDestroyView() {
        // The cached view must leave its old container, or adding it to a new one in the next
        // onCreateView would fail because a view can have only one parent.
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        super.onDestroyView();
        // Balances the registration in onResume.
        MessageData.instance().deleteObserver(this);
    }

    /**
     * Labels and the cursor are set up before the pager, because selecting a pager page leads to
     * cursor and label updates.
     */
    private void initViews() {
        initTitle();
        initTabs();
        initCursor();
        initViewPagerAndFragments();
        initMoreBtnView();
    }

    private void initTitle() {
        view.findViewById(R.id.gmsTitle).setOnClickListener(this);
        ((ImageButton) view.findViewById(R.id.gms_add_new_subject)).setOnClickListener(this);
    }

    private void initTabs() {
        radioGroup = (LinearLayout) view.findViewById(R.id.radioGroup);
        tabFocus = (RelativeLayout) view.findViewById(R.id.gms_tab_focus);
        tabFocus.setOnClickListener(this);
        tabFocusTxt = (TextView) view.findViewById(R.id.gms_tab_focus_tv);

        tabFavorTxt = (TextView) view.findViewById(R.id.gms_tab_excellent);
        tabFavorTxt.setOnClickListener(this);

        tabHeadLineTxt= (TextView) view.findViewById(R.id.gms_tab_focus_topic);
        tabHeadLineTxt.setOnClickListener(this);

        tabNewTxt = (TextView) view.findViewById(R.id.gms_tab_new);
        tabNewTxt.setOnClickListener(this);
        tabFocusTips = (TextView) view.findViewById(R.id.guimi_focus_tips);
        tabFocusTips.setVisibility(View.GONE);
        tabTxts = new TextView[]{tabFocusTxt, tabFavorTxt, tabHeadLineTxt, tabNewTxt};
    }

    private void initCursor() {
        SwitchLogger.d("GmsFragment", "GmsFragment.initCursor()");
        cursorImageView = (SlidingCursorImageView) view.findViewById(R.id.gmsTagCursor);
        // One slot per page; the cursor view's count is expected to equal the four pages.
        cursorWidth = DeviceInfo.getScreenWidth(getActivity()) / cursorImageView.getCount();
        Matrix matrix = new Matrix();
        SwitchLogger.e("GmsFragment", "cursorWidth * currentIndex =" + cursorWidth + " * " + currentIndex);
        // Places the cursor image under the tab at currentIndex, e.g. 270 * 1 = 270 px for FAVOR.
        matrix.postTranslate(cursorWidth * currentIndex, 0);
        cursorImageView.setImageMatrix(matrix);
    }

    /**
     * 初始化viewpager和fragment
     */
    private void initViewPagerAndFragments() {
        viewPager = (ViewPager) view.findViewById(R.id.gms_page);

        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // 精华
        favorFragment = new GmsFavorFragment();
        // 头条
        headLineFragment = new GmsHeadLineFragment();
        // 关注帖子fragment
        focusFragment = new GmsFocusFragment();
        // 最新
        newFragment = new GmsNewFragment();

        // ArrayList.add(index, element) needs the indexes in order 0 to 3 on the growing list, so
        // this sequence fixes page order to the constants.
        fragments.add(FOCUS, focusFragment);
        fragments.add(FAVOR, favorFragment);
        fragments.add(HEADLINE, headLineFragment);
        fragments.add(NEW, newFragment);

        GmqFragmentPagerAdapter pagerAdapter = new GmqFragmentPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Limit equals the page count so all four pages stay alive and keep their loaded state
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        ViewPager.OnPageChangeListener pageChange = new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            public void onPageSelected(int pos) {
                // Swipes go through setCurrentPage, so they stop video and report just like tab
                // clicks.
                setCurrentPage(pos);
            }
        };
        viewPager.setOnPageChangeListener(pageChange);
        // currentIndex is still FAVOR here; any resulting onPageSelected call is ignored by
        // setCurrentPage because the index is unchanged.
        viewPager.setCurrentItem(currentIndex);

        if(Build.VERSION.SDK_INT >= 9){  
            // setOverScrollMode exists only from API level 9, hence the check.
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
        }  
    }

    private void initMoreBtnView() {
        ImageButton subject = (ImageButton) view.findViewById(R.id.gms_search);
        subject.setOnClickListener(this);
    }

    /**
     * Page positions shared by the fragment list, the tab labels and the cursor offset.
     */
    private static final int FOCUS = 0;
    private static final int FAVOR = 1;
    private static final int HEADLINE = 2;
    private static final int NEW = 3;

    /**
     * A pending request from GmsPageStatusModel wins; otherwise FAVOR is shown at once and the
     * backend setting may change it later.
     */
    private void setDefaultTab() {
        if (GmsPageStatusModel.isShouldSetNewTab()) {
            setTab(GmsPageStatusModel.getNewTabIndex());
            GmsPageStatusModel.setShouldSetNewTab(false);
        } else {
            // 先默认热点tab，再按后台配置切换
            setTab(FAVOR);
            // The callback can arrive after the host activity has gone, so onSucc checks it before
            // touching views.
            BackendCfgCenter.getInstance(getActivity()).get(1, new BackendCfgCenter.Callback() {
                @Override
                public void onSucc(int cfgType, IBackendCfg cfg) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    BackendCfgMix.Maintence maintence = ((BackendCfgMix) cfg).getMaintence();
                    //判断是否登录，set默认页
                    String defaultTab = "";
                    if (loginBusiness.isLogon()) {
                        defaultTab = maintence.defaultTabMember;
                    } else {
                        defaultTab = maintence.defaultTabGuest;
                    }
                    int position = convertTabPosition(defaultTab);
                    // The page view is counted before the equality check, so it is reported even
                    // when no switch happens.
                    reportMta(position);
                    if (currentIndex == position) {
                        return;
                    }
                    setTab(position);
                }

                @Override
                public void onFail(int reason) {
                    // On failure the current tab stays and is still reported.
                    reportMta(currentIndex);
                }
            });
        }
    }

    /**
     * Maps a backend code to a page; for example "toutiao" gives HEADLINE (2) and "102" gives NEW
     * (3), while null, empty or unknown codes fall back to FAVOR.
     */
    private int convertTabPosition(String defaultTab) {
        if ((defaultTab == null) || ("".equals(defaultTab))) {
            return FAVOR;
        } else if (defaultTab.equals("101")) {
            return FOCUS;
        } else if (defaultTab.equals("103")) {
            return FAVOR;
        } else if (defaultTab.equals("toutiao")) {
            return HEADLINE;
        } else if (defaultTab.equals("102")) {
            return NEW;
        } else {
            return FAVOR;
        }
    }

    /**
     * Unlike setCurrentPage it always applies the tab, and neither stops video nor reports.
     */
    private void setTab(int position) {
        cursorMoving(position);
        currentIndex = position;
        setViewPagerItem(position);
    }

    /**
     * 切换到指定标签
     *
     * @param currentIndex
     */
    public void setCurrentPage(int currentIndex) {
        // Also stops the echo from onPageSelected: setViewPagerItem selects the pager page, the
        // listener calls back here with the same index, and it returns at once.
        if (this.currentIndex == currentIndex) {
            return;
        }
        // Any playing video is stopped before leaving the current page.
        VideoPlayCenter.stop();
        // Stored before setViewPagerItem, which reads this field rather than its argument.
        this.currentIndex = currentIndex;
        cursorMoving(currentIndex);
        setViewPagerItem(currentIndex);
        reportMta(currentIndex);
    }

    /**
     * HEADLINE has no counter here; HEADLINE reports its own visit in its setUserVisibleHint.
     */
    private void reportMta(int position) {
        if (position == FAVOR) {
            MtaNewCfg.count(getActivity(), "v320_reyi_pv");
        } else if (position == FOCUS) {
            MtaNewCfg.count(getActivity(), "v300_guanzhu_pv");
        } else if (position == NEW) {
            MtaNewCfg.count(getActivity(), "v300_dongtai_pv");
        }
    }

    /**
     * 设置viewpager的内容
     *
     * @param position
     */
    private void setViewPagerItem(int position) {
        // Uses the field currentIndex; every caller assigns it to position first, so both agree.
        // false jumps without animation.
        viewPager.setCurrentItem(currentIndex, false);
        if (position == FOCUS) {
            tabFocusTips.setVisibility(View.GONE);
        }
        // Resets every label to the default color, then highlights only the selected one.
        for (TextView tv : tabTxts) {
            tv.setTextColor(getResources().getColor(R.color.gms_tab_default));
        }
        tabTxts[position].setTextColor(getResources().getColor(R.color.gms_tab_focus));
    }

    /**
     * 当前页回到顶部
     */
    public void moveToTop() {
        if (viewPager == null) return;
        // Reads the pager's own page rather than currentIndex.
        int index = viewPager.getCurrentItem();
        switch (index) {
            case FOCUS:
                if (focusFragment != null)
                    focusFragment.moveToTop();
                break;
            case FAVOR:
                if (favorFragment != null)
                    favorFragment.moveToTop();
                break;
            case HEADLINE:
                if (headLineFragment != null)
                    headLineFragment.moveToTop();
                break;
            case NEW:
                if (newFragment != null)
                    newFragment.moveToTop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gms_add_new_subject:
                onPostBtnClick();
                break;
            case R.id.gms_search:
                onSearchBtnClick();
                break;
            case R.id.gms_tab_focus:
                setCurrentPage(FOCUS);
                break;
            case R.id.gms_tab_excellent:
                // The tip appears on the first tap per fragment instance; the flag is not
                // persisted.
                if (isFirstGoodPost) {
                    isFirstGoodPost = false;
                    Tip.show(getActivity(), R.string.tip_good_post);
                }
                setCurrentPage(FAVOR);
                break;
            case R.id.gms_tab_focus_topic: //头条
                setCurrentPage(HEADLINE);
                break;
            case R.id.gms_tab_new:
                setCurrentPage(NEW);
                break;
            case R.id.gmsTitle:
                // 计算双击
                doubleClick();
                break;
            default:
                break;
        }
    }

    /**
     * Two taps within 500 ms scroll to top: taps at 1000 and 1300 ms differ by 300, so moveToTop
     * runs; the time is not updated then, so a tap at 1450 (450 after 1000) also does.
     */
    private void doubleClick() {
        long currentDate = System.currentTimeMillis();
        if (currentDate - lastClickTime > 500) {
            lastClickTime = currentDate;
        } else {
            moveToTop();
        }
    }

    /**
     * Forwarded to every page that has been created, whichever is visible.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SwitchLogger.d("GmsFragment", "GmsFragment.onActivityResult()" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (favorFragment != null) {
            favorFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (headLineFragment != null) {
            headLineFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (focusFragment != null) {
            focusFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (newFragment != null) {
            newFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onSearchBtnClick() {
        ReportClient.report(getActivity(), "main_bbs_search");
        MtaNewCfg.count(getActivity(), "v180_tab_class");
        MtaNewCfg.count(getActivity(), "v310_guimi_search");
        Intent intent = new Intent(getActivity(), MultiSearchActivity.class);
        startActivity(intent);
    }

    private void onPostBtnClick() {
        // Both counters fire before the login check, so they count taps by guests too.
        ReportClient.report(getActivity(), "main_bbs_more");
        MtaNewCfg.count(getActivity(), "v300_guimi_more");
        if (!LoginBusiness.getInstance().isLogon()) {
            GmqLoginDialog.show(getActivity(), null);
            return;
        }

        // The activity may be finishing after the dialog path, so the editor is only started while
        // it is live.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        MtaNewCfg.count(getActivity(), "v180_post_button", "button_shouye");
        goToPublishEditActivity(getActivity());
    }

    /**
     * Opens the editor with the default topic entity.
     */
    public void goToPublishEditActivity(Activity activity) {
        PublishEditActivity.start(activity,
                new PublishExtrasEntity(PublishTopicSearchTopicEntity.createDefaultPublishTopicSearchTopicEntity(), null, 1, null));
    }

    /**
     * 说盟页处理返回键
     *
     * @return true:正在显示发帖框
     */
    public boolean dealBackKey() {
        // true means the key is consumed here; false leaves it to the caller.
        if (!isShowingPostDialog) {
            return false;
        }
        return true;
    }

    /**
     * setTranslationX sets an absolute offset, so repeated calls for the same position do not
     * drift.
     */
    private void cursorMoving(int position) {
        // 移动当前指示器图标到新的页面
        float offset = cursorWidth * position;
        ViewHelper.setTranslationX(cursorImageView, offset);
    }

    /**
     * 引导浮层
     */
    private void showGuideAdd() {
        //发帖引导浮层
        boolean flag = GuideState.getGuideFlag(getActivity(), "guide_gms_add");
        if (!flag) {
            ((MainActivity) getActivity()).showGuideView(R.layout.j_egg_post_layout);
            GuideState.setGuideFlag(getActivity(), "guide_gms_add");
        }
    }

    //广告定时器控制
    private void advertTimerControl(boolean isVisibleToUser) {
        // Only the NEW and FAVOR pages receive ad timer control.
        if (!isInitData) return;
        if (newFragment != null) {
            newFragment.controlAdvertTimerWithUserVisible(isVisibleToUser);
        }
        if (favorFragment != null) {
            favorFragment.controlAdvertTimerWithUserVisible(isVisibleToUser);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a MessageDataEntity; the tip is only turned on here, never off.
        MessageDataEntity entity = (MessageDataEntity) data;
        int newNum = entity.getFriendTrendNum();
        if (newNum > 0) {
            tabFocusTips.setVisibility(View.VISIBLE);
        }
    }
}

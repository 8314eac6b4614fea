/*
 * Shows one group announcement, fetched for the group id from the launching intent, and lets the
 * group owner open the posting screen to replace it. Loading runs from onCreate through getData to
 * the group's refreshAnnouncement callback, which stores the result in the announcement field and
 * has setData fill the views. Meanwhile the page tips view switches between loading, error and
 * hidden states. When the announcement is fetched again after the posting screen returns, the
 * activity marks it as changed and hands its content back to its own caller on leaving.
 */
package com.obrabex.apps.guimiquan.group.announcement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.UserLogic;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.dialog.CopyContentDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.smile.SmileTextView;

public class AnnouncementDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout bottomLayout;
    private ImageView icon;
    private TextView nameTxt;
    private TextView timeTxt;
    private SmileTextView contentTxt;
    /**
     * Group id from the intent; getData and setData use it to look up the group in MineGroupModel,
     * and it is forwarded to the posting screen.
     */
    private String groupId = "";
    /**
     * Set only when a fetch that is not a first load succeeds, which happens after a post from the
     * posting screen; onBack then returns the new content as a result.
     */
    private boolean hasChangeAnnouce = false;
    private Announcement announcement;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    /**
     * Source tag from the intent, used as the value of the page-view count on each resume; a null
     * or empty tag skips the count.
     */
    private String from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_detail);
        getIntentData();
        init();
        showLoading();
        getData(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(from != null && !"".equals(from)) {
            MtaNewCfg.count(this, "v210_group_notice_pv", from);
        }
    }
    
    /**
     * isFirst separates the initial load and retries from the error page, which use the full-page
     * error state, from the reload after posting, which only shows a tip on failure and marks the
     * announcement as changed on success.
     */
    private void getData(final boolean isFirst) {
        // The network check is made only on a first load; a reload goes straight to the request.
        if(isFirst && !NetUtil.isConnected(this)) {
            _pageDataTipsViewBusiness.setErrorTips(getResources().getString(R.string.net_error_tip));
            showError();
            return;            
        }
        MineGroupEntity mineEntity = MineGroupModel.getInstance(this).getGroupInfo(groupId);
        // If the group is not in MineGroupModel or has no group info, nothing is requested and the
        // page keeps its current state, such as loading.
        if(mineEntity == null || mineEntity.getGroupInfo() == null) {
            return;
        }
        mineEntity.getGroupInfo().refreshAnnouncement(this, new GroupInfo.OnFreshAnnouncementCallback() {
            
            @Override
            public void onSucc(Announcement announcement) {
                AnnouncementDetailActivity.this.announcement = announcement;
                setData();
                showData();
                if(isFirst == false) {
                    hasChangeAnnouce = true;
                }
            }
            
            @Override
            public void onFail(int errorCode) {
                if (isFirst) {
                    showError();
                } else {
                    Tip.show(AnnouncementDetailActivity.this, R.string.net_error_tip);
                }
            }
        });
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }
        groupId = intent.getStringExtra("intent_key_groupid");
        from = intent.getStringExtra("from");
    }
    
    private void init() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        TextView topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("群公告详情");
        icon = (ImageView) findViewById(R.id.icon);
        icon.setOnClickListener(this);
        nameTxt = (TextView) findViewById(R.id.name_txt);
        timeTxt = (TextView) findViewById(R.id.time_txt);
        contentTxt = (SmileTextView) findViewById(R.id.content_txt);
        contentTxt.bindSmileParser(SmileBusiness.getSmileParser(this));
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        bottomLayout.setVisibility(View.GONE);
        findViewById(R.id.post_btn).setOnClickListener(this);
        initBgTips();   
    }
    
    /**
     * Runs on every successful fetch; a null announcement from the callback puts the page into the
     * error state instead of filling the views.
     */
    private void setData() {
        if(announcement == null) {
            showError();
            return;
        }
        UserLogic userLogic = new UserLogic(this);
        userLogic.showIcon(icon, announcement.uIcon);
        nameTxt.setText(announcement.uName);
        // The time is formatted with a full date-time pattern, and a fixed suffix is appended
        // after it.
        timeTxt.setText(GmqUtil.formatTime("yyyy-MM-dd HH:mm:ss", announcement.time) + "发表");
        contentTxt.setText(announcement.content);   
        contentTxt.showSmile();
        // The long-press listener reads the announcement field when pressed, so after a reload it
        // copies the newest content.
        findViewById(R.id.content_layout).setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                new CopyContentDialog(AnnouncementDetailActivity.this, announcement.content).show();
                return true;
            }
        });
        MineGroupEntity mine = MineGroupModel.getInstance(this).getGroupInfo(groupId);
        String loginUid = LoginBusiness.getInstance().getAccount().getUid();
        // Only the group owner, matched by uid against the logged-in account, sees the bottom bar
        // that holds the post button.
        if(mine.getOwnId().equals(loginUid)) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * If the tips view helper cannot be built, the field stays null and the showLoading, showData
     * and showError helpers do nothing.
     */
    private void initBgTips() {
        View pageDataTipsView = findViewById(R.id.page_tips_id);
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTipsView);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if(_pageDataTipsViewBusiness == null) {
            return;
        }
        _pageDataTipsViewBusiness.setErrorTips("加载失败，请点击重试");
        _pageDataTipsViewBusiness.setErrorActionTips("点击重试");
        _pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
            @Override
            public void onAction() {
                // Tapping retry repeats the first-load path, including its network check.
                showLoading();
                getData(true);
            }
        });
    }
    
    private void showData() {
        if(_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.hide();
        }
    }
    
    private void showLoading() {
        if(_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showError() {
        if(_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showError();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
        case R.id.back_btn:
            onBack();
            break;
            
        case R.id.post_btn:
            startAnnouncementPostActivity();
            break;
            
        case R.id.icon:
            // Opens the author's zone with the uid and status taken from the loaded announcement.
            ZoneActivity.startActivityToZoneMain(this, announcement.uid, 0,
                    announcement.uStatus);
            break;
        default:
            break;
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBack so a changed announcement is returned before finishing, and the
        // key is then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void onBack() {
        // The result is set only after a post was reloaded; otherwise the caller gets no result
        // data.
        if(hasChangeAnnouce == true) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_for_announcement", announcement.content);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches startAnnouncementPostActivity, and RESULT_OK from the posting
        // screen means a new announcement was published, so it is fetched again as a non-first
        // load.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getData(false);
        }
    }
    
    private void startAnnouncementPostActivity() {
        Intent intent = new Intent(this, AnnouncementPostActivity.class);
        intent.putExtra("intent_key_groupid", groupId);
        startActivityForResult(intent, 1);
    }

}

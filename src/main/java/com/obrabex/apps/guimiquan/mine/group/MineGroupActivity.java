/*
 * Shows the signed-in user's groups, owned ones first, and either opens a tapped group's info or,
 * when the intent carries a command, hands the group to that command instead. onCreate reads the
 * intent, gets the model, builds the views and starts a network fetch; onResume redraws from the
 * model's cache, so the cached list can appear before the fetch answers. Both paths funnel into
 * show, which refills _groupList in place because the adapter holds that same list. _isLoadingData
 * marks a pending fetch so an empty list is not taken for an empty state too early.
 */
package com.obrabex.apps.guimiquan.mine.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.ActivityJump;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness.CallBack;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase.OnRefreshListener;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.mine.friend.command.AbsShareCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.ActionCommand;
import com.obrabex.apps.guimiquan.mine.friend.command.SendPictureCommand;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineGroupActivity extends BaseActivity {
    
    private static final String LOG_TAG = MineGroupActivity.class.getSimpleName();
    /**
     * Extra keys callers put into the starting intent: an origin tag for event counting and a
     * serializable command that switches the screen into picking mode.
     */
    public static String INTENT_KEY_FROM = "intent_from";
    public static String INTENT_KEY_COMMAND = "intent_command";
    private MineGroupModel _mineGroupModel;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    private ScrollListView _listView;
    private MineGroupAdapter _listAdapter;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned.
     */
    private List<MineGroupEntity> _groupList = new ArrayList<MineGroupEntity>();
    /**
     * Null means browse mode, where a tap opens group info; otherwise each tap runs this command.
     */
    private GroupActionCommand _actionCommand;
    private String from = null;
    /**
     * True from the start of a fetch until either callback, which keeps showData from showing the
     * empty state mid-fetch.
     */
    private boolean _isLoadingData = false;
    /**
     * Time of the tap that opened the current double-tap window, zero before any tap.
     */
    private long beforeClickTime = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_group_activity_ex);
        // Must run before initView, since the header title and create button depend on
        // _actionCommand.
        getIntentData();
        _mineGroupModel = MineGroupModel.getInstance(this);
        // Without a model nothing is built or fetched; onResume checks the same null and returns
        // early.
        if (null == _mineGroupModel) {
            SwitchLogger.e(LOG_TAG, "onCreate with mineGroupModel null");
            Tip.show(this, "登录态失效");
            return;
        }
        initView();
        // Needs both the model and the list view, so it follows the null check and initView.
        refreshGroupList();
        reportShareMtaIfNeed();
    }
    
    private void reportShareMtaIfNeed() {
        if (_actionCommand == null) {
            return;
        }
        // Only share-type and send-picture commands count as a group share event.
        if (_actionCommand instanceof AbsShareCommand
                || _actionCommand instanceof SendPictureCommand) {
            MtaNewCfg.count(this, "v310_share_group");
        }
    }
    
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getStringExtra(INTENT_KEY_FROM);
        }
        // A missing command leaves browse mode; one that is not an ActionCommand ends the
        // activity.
        Serializable object = intent.getSerializableExtra(INTENT_KEY_COMMAND);
        if (null == object) {
            return;
        }
        if (!(object instanceof ActionCommand)) {
            SwitchLogger.d(LOG_TAG, "intent extra command is not the instance of ActionCommand");
            finish();
            return;
        }
        _actionCommand = (ActionCommand)object;
    }
    
    private void reportMta() {
        // Runs on every resume, so each return to the screen is counted again when an origin tag
        // is present.
        if (from == null || "".equals(from)) return;
        MtaNewCfg.count(this, "v210_group_myGroup", from);
    }
    
    protected void onResume() {
        super.onResume();
        reportMta();
        if (_mineGroupModel == null) {
            SwitchLogger.d(LOG_TAG, "onResume with minegroupModel null");
            return;
        }
        // A null cache leaves the current list untouched, since show ignores null.
        List<MineGroupEntity> mineGroupList = _mineGroupModel.getFromCache();
        show(mineGroupList);
    }

    private void initView() {
        initHeadView();
        initListView();
        initPageDataTipsView();
        titleLyaoutClick();
    }
    
    private void initHeadView() {
        TextView titleText = (TextView) findViewById(R.id.title_text_id);
        // The command's title is used only when it is non-empty, otherwise the default group
        // title.
        if (_actionCommand != null
                && !TextUtils.isEmpty(_actionCommand.getGroupShareTitle())) {
            titleText.setText(_actionCommand.getGroupShareTitle());
        } else {
            titleText.setText(R.string.mine_group_head_text_title);
        }
        findViewById(R.id.title_back_layout_id).setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
            );
        ImageButton createGrpBtn = (ImageButton) findViewById(R.id.title_right_btn_id);
        createGrpBtn.setImageResource(R.drawable.mine_group_create_btn);
        // The create button is hidden in both modes; only in browse mode does it get a listener
        // that counts the event and asks the server before opening group creation.
        if (_actionCommand != null) {
            createGrpBtn.setVisibility(View.GONE);
        } else {
            createGrpBtn.setVisibility(View.GONE);
            createGrpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MtaNewCfg.count(MineGroupActivity.this, "v210_group_build", "from_myGroup");
                    createGroup();
                }
            });
        }
    }
    
    private void initListView(){
        _listView = (ScrollListView) findViewById(R.id.activity_minegroup_listview);
        _listAdapter = new MineGroupAdapter(this, _groupList);
        _listView.getRefreshableView().setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps at or past the end of the group list, such as position 4 with four groups,
                // are logged and dropped.
                if(position >= _groupList.size()){
                    SwitchLogger.e(LOG_TAG, "onItemClick with position="+position+"out of bound " + _groupList.size());
                    return;
                }
                MineGroupEntity temp = _groupList.get(position);
                actionGroupInfo(temp);
            }
        });
        // Pulling from the top refetches; the bottom action is empty because the list has no
        // paging and no footer.
        _listView.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onTopAction() {
                refreshGroupList();
            }
            @Override
            public void onBottomAction() {
            }
        });
        _listView.getRefreshableView().setAdapter(_listAdapter);
        _listView.setNoFoot();
    }
    
    private void initPageDataTipsView(){
        View pageView = findViewById(R.id.activity_minegroup_tipsview);
        // A failed tips-view constructor is only logged; every later use checks for null, so the
        // list still works without it.
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageView);
        }  catch (Exception e) {
            SwitchLogger.e(LOG_TAG, "initPageDataTips error");
            e.printStackTrace();
        }
        if (_pageDataTipsViewBusiness == null) return;
        _pageDataTipsViewBusiness.setNullTips(getString(R.string.my_group_null_tips));
        _pageDataTipsViewBusiness.setNullTips1(getString(R.string.my_group_null_tips1));
        _pageDataTipsViewBusiness.setNullActionTips(getString(R.string.my_group_null_btn));
        // The empty state's button leads to popular groups; the error state's button retries the
        // fetch.
        _pageDataTipsViewBusiness.setNullActionCallback(new CallBack(){
            @Override
            public void onAction() {
                goHotGroup();
            }
        });
        _pageDataTipsViewBusiness.setErrorActionCallBack(new CallBack(){
            @Override
            public void onAction() {
                refreshGroupList();
            }
        });
    }
    
    private void showLoading() {
        // With groups already shown, a refresh keeps them on screen instead of swapping to the
        // loading view.
        if (_groupList.size() > 0) return;
        _listView.setVisibility(View.GONE);
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showLoading();
        }
    }
    
    private void showNull() {
        _listView.setVisibility(View.GONE);
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showNull();
        }
    }
    
    private void showError() {
        // The toast appears on every failure, but the error panel only when there is nothing to
        // show.
        Tip.show(this, R.string.net_error);
        if (_groupList.size() > 0) return;
        _listView.setVisibility(View.GONE);
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.showError();
        }
    }
    
    private void showData() {
        // Empty and not loading gives the empty state; empty while a fetch is pending falls
        // through, shows the empty list and hides the tips view.
        if (_groupList.size() <= 0
                && !_isLoadingData) {
            showNull();
            return;
        }
        _listView.setVisibility(View.VISIBLE);
        if (_pageDataTipsViewBusiness != null) {
            _pageDataTipsViewBusiness.hide();
        }
        _listAdapter.notifyDataSetChanged();
        // Ends the pull-to-refresh state, passing how many groups are now listed.
        _listView.onTopActionSuccess(_groupList.size());
    }
    
    private void refreshGroupList() {
        // Set before anything is shown, so a cache redraw during the fetch does not show the empty
        // state.
        _isLoadingData = true;
        showLoading();
        _mineGroupModel.getFromNetWork(new MineGroupModel.Callback() {

            @Override
            public void onSucc(List<MineGroupEntity> data) {
                _isLoadingData = false;
                show(data);
            }

            @Override
            public void onFail(int status) {
                // Cleared first so a later cached redraw can show the empty state;
                // onTopActionFailed ends the pull gesture.
                _isLoadingData = false;
                showError();
                _listView.onTopActionFailed();
            }
        });
    }
    
    private void show(List<MineGroupEntity> data) {
        // Null data keeps whatever list is on screen.
        if (null == data) {
            SwitchLogger.d(LOG_TAG, "show with null group list");
            return;
        }
        _groupList.clear();
        _groupList.addAll(data);
        // groups owned by the user come first
        Collections.sort(_groupList, new Comparator<MineGroupEntity>(){
            public int compare(MineGroupEntity lhs, MineGroupEntity rhs) {
                if(lhs.isMineOwn() == rhs.isMineOwn()) {
                    return 0;
                }
                if(lhs.isMineOwn() && !rhs.isMineOwn()) {
                    return -1;
                }
                return 1;
            }
            
        });
        showData();
    }
    
    private void createGroup(){
        // Asks the server whether the user may build a group, sending the account's auth and
        // pauth; any success opens group creation.
        Map<String, String> params = new HashMap<String, String>();
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        params.put("auth", loginBusiness.getAccount().getAuth());
        params.put("pauth", loginBusiness.getAccount().getPauth());
        // The loading dialog opens before the request and each callback cancels it.
        GmqLoadingDialog.create(this);
        
        new NHttpRequestHelper<Object>(this, new NHttpRequestHelper.Callback<Object>(){
            @Override
            public void onSuccess(Object data) {
                GmqLoadingDialog.cancel();
                ActivityJump.startTalkGroupCreateActivity(MineGroupActivity.this);
            }
            @Override
            public void onError(int httpStatusCode, JSONObject errorData) {
                GmqLoadingDialog.cancel();
                String tips = null;
                if(errorData != null){
                    // A missing msg becomes empty and, like null, falls back to the generic
                    // network error text.
                    tips = errorData.optString("msg", "");
                }
                if(tips == null || tips.length() <= 0){
                    tips = getString(R.string.net_error);
                }
                Tip.show(MineGroupActivity.this, tips);
            }
            @Override
            public Object doParse(JSONObject response) throws JSONException {
                // The response body is not used; success alone means creation may proceed.
                return null;
            }
        }).startGetting("/mobi/v6/group/validate_group_build.json", params);
    }
    
    private void actionGroupInfo(MineGroupEntity mineGroupEntity){
        // A command consumes the tap; the info screen opens only in browse mode.
        if(null != _actionCommand){
            _actionCommand.excute(this, mineGroupEntity);
            return;
        }
        showGroupInfo(mineGroupEntity);
    }
    
    private void showGroupInfo(MineGroupEntity mineGroupEntity){
        ActivityJump.startGroupInfoActivity(MineGroupActivity.this, mineGroupEntity.getGroupId(), "from_groupMylist");
    }
    
    private void goHotGroup(){
        ActivityJump.startGroupHotActivity(this, "from_myGroup");
    }
    
    private void titleLyaoutClick(){
        findViewById(R.id.title_lyt_id).setOnClickListener(
                new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        moveToTop();
                    }
                }
        );
    }
    
    // a second tap on the title within 350 ms scrolls the list to the top
    private void moveToTop() {
        long clickTime = System.currentTimeMillis();
        // The first tap, or one after the window has passed, only records its time;
        // beforeClickTime is not updated when scrolling, so later quick taps keep scrolling until
        // the window from the recorded tap ends.
        if(clickTime - beforeClickTime > GmqConst.DOUBLE_CLICK_TIME){
            beforeClickTime = clickTime;
            return;
        }
        if(_listView != null){
            GmqUtil.listviewScrollToTop(_listView.getRefreshableView());
        }
    }
}

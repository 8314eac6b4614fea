/*
 * Shows and edits one group's settings for the signed-in user. onCreate builds the views, then
 * reads the GroupInfo extra and looks up the cached MineGroupEntity. If it is not cached, it
 * fetches the group list from the network, and renderView runs once the entity is known. Toggle
 * taps are batched: edit() schedules a single delayed commit that compares each toggle with the
 * entity and sends only the changed fields. It updates the entity before the request and rolls it
 * back on error. The bottom button dismisses the group for an owner or quits it for a member after
 * a confirm dialog. back() and a successful dismiss or quit hand a result intent to the caller.
 */
package com.obrabex.apps.guimiquan.group.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.backendCfgCenter.BackendCfgCenter;
import com.obrabex.apps.guimiquan.backendCfgCenter.IBackendCfg;
import com.obrabex.apps.guimiquan.backendCfgCenter.group.BackendCfgGroup;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.dialog.ReportGroupDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupInfoEditor;
import com.obrabex.apps.guimiquan.group.info.GroupMemberListActivity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupSettingActivity extends BaseActivity implements OnClickListener {

    private static final String LOG_TAG = GroupSettingActivity.class.getSimpleName();

    //权限相关
    private boolean _isOwner = false;

    //group相关
    private GroupInfo _groupInfo;
    /**
     * Per-user settings for this group, null until the model cache or a network refresh supplies
     * it. Its flags hold the last values sent to the server, and both commit checks diff the
     * toggles against them.
     */
    private MineGroupEntity _mineGroupEntiry;


    /**
     * True from the first toggle tap until _editRunnable has run, so at most one delayed commit is
     * ever queued.
     */
    private boolean _isWaitingForCommit = false;
    /**
     * Runs both checks, and each returns early when nothing changed. The flag is cleared only
     * after both requests are started, so taps inside the delay window are folded into this run
     * rather than queued again.
     */
    private Runnable _editRunnable = new Runnable() {
	public void run() {
	    checkUserSettingChangeAndCommit();
	    checkOwnerSettingChangeAndCommit();
	    _isWaitingForCommit = false;
	}
    };
    /**
     * Created with no looper argument while the activity is constructed on the main thread, so the
     * runnable runs on that thread and may read the toggle states.
     */
    private Handler _handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.group_talk_setting_layout);

	// initView must come first, because initGroupData may call renderView synchronously and that
	// uses the buttons found in initContentView.
	initView();
	initGroupData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean res = false;
	// Back is routed through back() so the visibility result is set before finishing; returning
	// true consumes the key.
	if(keyCode == KeyEvent.KEYCODE_BACK) {
	    back();
	    res = true;
	}
	else {
	    res = super.onKeyDown(keyCode, event);
	}
	return res;
    }

    private void initGroupData() {
	// Expects the "group_info" extra to be present; getIsOwned() == 1 is only a first guess at
	// ownership.
	_groupInfo = (GroupInfo)getIntent().getSerializableExtra("group_info");
	_isOwner = _groupInfo.getIsOwned() == 1;

	// On a cache hit the entity's own owner flag replaces the guess and the view renders at once;
	// on a miss, rendering waits for the network callback.
	_mineGroupEntiry = MineGroupModel.getInstance(GroupSettingActivity.this).getGroupInfo(_groupInfo.getGroupId());
	if(null == _mineGroupEntiry){
	    getMineGroupInfo();
	}else{
	    _isOwner = _mineGroupEntiry.isMineOwn();
	    _mineGroupEntiry.setGroupInfo(_groupInfo);
	    renderView();
	}   
    }

    private void getMineGroupInfo() {
	// The loading dialog stays up until one of the callbacks below cancels it.
	GmqLoadingDialog.create(GroupSettingActivity.this);
        final MineGroupModel mineGroupModel = MineGroupModel.getInstance(GroupSettingActivity.this);
        mineGroupModel.getFromNetWork(new MineGroupModel.Callback() {

            @Override
            public void onSucc(List<MineGroupEntity> groups) {
        	// The request may finish after the activity is already closing, so the result is
        	// dropped.
        	if(isFinishing()){
        	    return;
        	}
            
    		_mineGroupEntiry = mineGroupModel.getGroupInfo(_groupInfo.getGroupId());
    		// After a fresh fetch, a group missing from the user's list means the user is no
    		// longer in it, so the screen shows a tip and closes.
    		if(null == _mineGroupEntiry){
    		    Tip.show(GroupSettingActivity.this, "你已不在该群");
    		    finish();
    		}else{
    		    GmqLoadingDialog.cancel();
    		    _mineGroupEntiry.setGroupInfo(_groupInfo);
    		    _isOwner = _mineGroupEntiry.isMineOwn();
    		    renderView();
    		}   
            }

            @Override
            public void onFail(int ret) {
        	// On failure, offer a retry dialog instead of rendering without settings.
        	GmqLoadingDialog.cancel();
		showMineGroupInfoNull();
            }
        
        });
    }

    private void showMineGroupInfoNull() {
	new GmqAlertDialog(GroupSettingActivity.this, "无法获取群设置信息，是否重试", "重试", "取消", new GmqAlertDialog.Callback(){

	    @Override
	    public boolean onOk() {
		// Retrying runs the whole fetch again, including a new loading dialog; cancelling closes
		// the screen.
		getMineGroupInfo();
		return false;
	    }

	    @Override
	    public void onCancel() {
		finish();
	    }
	}).show();
    }

    private void initView() {
	initHeadView();
	initContentView();
    }

    private void initHeadView() {
	findViewById(R.id.header_back_button).setOnClickListener(new OnClickListener() {
	    
            @Override
	    public void onClick(View view) {
		back();
	    }
	});
	((TextView)findViewById(R.id.header_title)).setText(R.string.group_setting_activity_title);
	findViewById(R.id.header_function_button).setVisibility(View.GONE);;
    }

    private Button _destroyBtn;
    private ToggleButton _exposedBtn;
    private ToggleButton _joinNoCheckBtn;
    private ToggleButton _callBtn;
    private ToggleButton _soundBtn;
    
    /**
     * The toggles and the destroy button all dispatch to this activity's onClick. The member and
     * report rows get listeners later in renderView, and only for the role that shows them.
     */
    private void initContentView() {
	_callBtn = (ToggleButton)findViewById(R.id.group_setting_calllistener_btn);
	_soundBtn = (ToggleButton)findViewById(R.id.group_setting_soundremind_btn);
	_exposedBtn = (ToggleButton)findViewById(R.id.group_setting_exposed_btn);
	_joinNoCheckBtn = (ToggleButton)findViewById(R.id.group_setting_nocheck_join_btn);

	_callBtn.setOnClickListener(this);
	_soundBtn.setOnClickListener(this);
	_exposedBtn.setOnClickListener(this);
	_joinNoCheckBtn.setOnClickListener(this);

	_destroyBtn = (Button)findViewById(R.id.group_setting_destory_btn);
	_destroyBtn.setOnClickListener(this);
    }

    private void renderView() {
	View reportView = findViewById(R.id.group_setting_report_layout);
	View callView = findViewById(R.id.group_setting_calllistener_layout);
	View exposeView = findViewById(R.id.group_setting_exposed_layout);
	View joinView = findViewById(R.id.group_setting_nocheck_join_layout);
	View memberView = findViewById(R.id.group_setting_show_group_member_layout);
	// Owner: the report and call rows are hidden, the member list is clickable and the button
	// reads destroy. Member: the call row is shown, the owner-only rows are hidden, report is
	// clickable and the button reads quit.
	if(_isOwner) {
	    reportView.setVisibility(View.GONE);
	    callView.setVisibility(View.GONE);
	    _destroyBtn.setText(R.string.group_setting_destory);
	    memberView.setOnClickListener(this);
	}
	else {
	    callView.setVisibility(View.VISIBLE);
	    exposeView.setVisibility(View.GONE);
	    joinView.setVisibility(View.GONE);
	    memberView.setVisibility(View.GONE);
	    _destroyBtn.setText(R.string.group_setting_quit);
	    reportView.setOnClickListener(this);
	}
	// Toggle states come only from the entity, so they are filled in only once it is known.
	if(_mineGroupEntiry != null){
	    renderSetting();
	}
    }

    private void renderSetting() {
        renderUserSetting();
        renderOwnerSetting();
    }

    private void renderUserSetting() {
	_callBtn.setChecked(_mineGroupEntiry.isCallRecieve());
	_soundBtn.setChecked(_mineGroupEntiry.isMessageRemind());
    }

    private void renderOwnerSetting() {
	_exposedBtn.setChecked(_mineGroupEntiry.isVisibal());

	//注意，逻辑难理，是否开放显示“否”
	_joinNoCheckBtn.setChecked(!_mineGroupEntiry.isJoinCheck());
    }

    private void back() {
	Intent intent = new Intent();
	// The caller gets visibility as 1 or 0 only when the entity is known; otherwise the screen
	// finishes without setting a result.
	if(_mineGroupEntiry != null){
	    intent.putExtra("intent_result_isvisible", _mineGroupEntiry.isVisibal() ? 1 : 0);
	    setResult(Activity.RESULT_OK,intent);
	}
	finish();
    }

    public void onClick(View view) {
	// All four toggles share edit(), because the delayed commit re-reads every toggle anyway.
	switch(view.getId()) {
	case R.id.group_setting_show_group_member_layout:
	    showGroupMember();
	    break;
	case R.id.group_setting_report_layout:
	    reportGroup();
	    break;
	case R.id.group_setting_exposed_btn:
	    edit();
	    break;
	case R.id.group_setting_nocheck_join_btn:
	    edit();
	    break;
	case R.id.group_setting_calllistener_btn:
	    edit();
	    break;
	case R.id.group_setting_soundremind_btn:
	    edit();
	    break;
	case R.id.group_setting_destory_btn:
	    destoryGroup();
	    break;
	default:
	    break;
	}       
    }

    private void showGroupMember() {
	Intent intent = new Intent(this, GroupMemberListActivity.class);
	intent.putExtra("intent_key_group_id", _groupInfo.getGroupId());
	startActivity(intent);
    }


    /**
     * Does nothing when not logged in. Ownership is read from the refreshed _isOwner, matching
     * the rendered button.
     */
    private void destoryGroup() {
	// When the user is not logged in, the tap is ignored; otherwise a confirm dialog leads to
	// dismissGroup or quitGroup.
	final LoginBusiness loginBusiness = new LoginBusiness(this);
	if(loginBusiness.isLogon()) {
	    if(_isOwner) {
		final GmqAlertDialog dialog = new GmqAlertDialog(this, getString(R.string.group_setting_destory_title), "确定", "取消", new GmqAlertDialog.Callback() {

		    @Override
		    public boolean onOk() {
			dismissGroup(loginBusiness.getAccount());
			return false;
		    }

		    @Override
		    public void onCancel() { }

		});
		dialog.show();
	    }
	    else {
		final GmqAlertDialog dialog = new GmqAlertDialog(this, getString(R.string.group_setting_quit_title), "确定", "取消", new GmqAlertDialog.Callback() {

		    @Override
		    public boolean onOk() {
			quitGroup(loginBusiness.getAccount());
			return false;
		    }

		    @Override
		    public void onCancel() { }

		});
		dialog.show();
	    }
	}
    }

    private void dismissGroup(Account accont) {
	// With no connection, only a tip is shown and no request or loading dialog is started.
	if(!NetUtil.isConnected(this)) {
	    Tip.show(this, R.string.network_error_draw_msg);
	}
	else {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("auth", accont.getAuth());
	    params.put("pauth", accont.getPauth());
	    params.put("groupId", _groupInfo.getGroupId());
	    GmqLoadingDialog.create(this, R.string.loading_dialog_hint);

	    HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
		    return null;
		}

		@Override
		public void onSuccess(Object response) {
		    //统计
		    MtaNewCfg.count(GroupSettingActivity.this, "v210_group_dismiss", "from_groupSet");
		    
		    GmqLoadingDialog.cancel();
		    Tip.show(GroupSettingActivity.this, R.string.group_setting_destory_success_hint);
		    // After the server confirms, the group's local messages and cached entity are removed,
		    // so other screens stop showing it. The result flag intent_result_isdestroy tells the
		    // caller the group is gone.
		    TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(_groupInfo.getGroupId());
		    MineGroupModel.getInstance(GroupSettingActivity.this).removeGroupEntity(_groupInfo.getGroupId());

		    Intent intent = new Intent();
		    intent.putExtra("intent_result_isdestroy", true);
		    setResult(Activity.RESULT_OK,intent);

		    finish();
		}

		@Override
		public void onError(int ret) {
		    // Every error path closes the loading dialog first. Codes without a specific message
		    // fall back to the generic network tip.
		    GmqLoadingDialog.cancel();
		    //147群已经解散
		    if(147 == ret) {
			Tip.show(GroupSettingActivity.this, "该群已经解散 ");
		    }
		    //146 没有权限 
		    else if (146 == ret) {
			Tip.show(GroupSettingActivity.this, "没有权限");
		    }
		    else if (2 == ret) {
			Tip.show(GroupSettingActivity.this, "系统繁忙");
		    }
		    else {
			Tip.show(GroupSettingActivity.this, R.string.network_error_draw_msg);
		    }
		}

	    };
	    HttpRequestHelper helper = new HttpRequestHelper(this, callback);
	    helper.startGetting("/mobi/v6/group/group_dismiss.json", params);
	}
    }

    /**
     * Follows the same flow as dismissGroup, but uses the quit endpoint and reports
     * intent_result_isquit to the caller.
     */
    private void quitGroup(Account account) {
	if(!NetUtil.isConnected(this)) {
	    Tip.show(this, R.string.network_error_draw_msg);
	}
	else {
	    GmqLoadingDialog.create(this, R.string.loading_dialog_hint_for_quit);
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("auth", account.getAuth());
	    params.put("pauth", account.getPauth());
	    params.put("groupId", _groupInfo.getGroupId());
	    HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
		    return null;
		}

		@Override
		public void onSuccess(Object response) {
		    //统计
		    MtaNewCfg.count(GroupSettingActivity.this, "v210_group_quit", "from_groupSet");
		    
		    GmqLoadingDialog.cancel();

		    MineGroupModel.getInstance(GroupSettingActivity.this).removeGroupEntity(_groupInfo.getGroupId());
		    TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(_groupInfo.getGroupId());
		    Intent intent = new Intent();
		    intent.putExtra("intent_result_isquit", true);
		    setResult(Activity.RESULT_OK, intent);
		    finish();
		}

		@Override
		public void onError(int ret) {
		    GmqLoadingDialog.cancel();
		    // 134没有加入该群
		    if(134 == ret) {
			Tip.show(GroupSettingActivity.this, "没有加入该群");
		    }
		    else {
			if(2 == ret) {
			    Tip.show(GroupSettingActivity.this, "系统繁忙 ");
			}
			else {
			    Tip.show(GroupSettingActivity.this, R.string.network_error_draw_msg);
			}
		    }
		}

	    };
	    HttpRequestHelper helper = new HttpRequestHelper(this, callback);
	    helper.startGetting("/mobi/v6/group/group_quit.json", params);
	}
    }

    /**
     * Fetches backend config of type 4 and uses its group report types to fill the report dialog;
     * the cast assumes that type returns a BackendCfgGroup.
     */
    private void reportGroup() {
	BackendCfgCenter backendCfgCenter = BackendCfgCenter.getInstance(this);
	backendCfgCenter.get(4, new BackendCfgCenter.Callback() {
            
            @Override
            public void onSucc(int type, IBackendCfg backendCfg) {
        	// Skips the dialog when no config came back or the screen is already closing.
        	if(null == backendCfg || GroupSettingActivity.this == null || GroupSettingActivity.this.isFinishing()){
        	    return;
        	}
        	new ReportGroupDialog(GroupSettingActivity.this, _groupInfo.getGroupId(), ((BackendCfgGroup)backendCfg).getGroupReportType()).show();
            }
            
            @Override
            public void onFail(int type) {
        	Tip.show(GroupSettingActivity.this, R.string.network_error_draw_msg);
            }
        });
    }


    /**
     * The first tap schedules a commit 2000 ms later, and later taps only log, since the runnable
     * reads the final toggle states. Example: sound switched off at 0 s and back on at 1 s leaves
     * the toggle equal to the entity at 2 s, so no request is sent.
     */
    private void edit() {
	if(_isWaitingForCommit){
	    SwitchLogger.d(LOG_TAG, "edit when isWaitingForCommit : " + _isWaitingForCommit);
	}else{
	    _handler.postDelayed(_editRunnable, 2000);	
	    _isWaitingForCommit = true;
	}
    }

    private void checkUserSettingChangeAndCommit() {
	if(null == _mineGroupEntiry){
	    SwitchLogger.e(LOG_TAG, "checkUserSettingChangeAndCommit with minegroupentity null");
	    return;
	}

	final boolean callCheck = _callBtn.isChecked();
	final boolean soundCheck = _soundBtn.isChecked();
	// XOR is true only when the toggle differs from the committed value. Example: callCheck true
	// with isCallRecieve false gives a change, so callSwitch is sent as "1".
	final boolean callSettingChange = callCheck ^ _mineGroupEntiry.isCallRecieve();
	final boolean soundSettingChange = soundCheck ^ _mineGroupEntiry.isMessageRemind();
	if (!callSettingChange && !soundSettingChange) {
	    SwitchLogger.d(LOG_TAG, "checkUserSetting with none setting change");
	    return;
	}else{
	    Map<String, String> params = new HashMap<String, String>();
	    Account account = new LoginBusiness(this).getAccount();
	    params.put("auth", account.getAuth());
	    params.put("pauth", account.getPauth());
	    params.put("groupId", _groupInfo.getGroupId());

	    // Only changed switches go into the request. The entity is updated before the reply, so a
	    // later commit will not resend the same value.
	    if(callSettingChange){
		params.put("callSwitch", callCheck ? "1" : "0");
		_mineGroupEntiry.setCallRecieve(callCheck);
	    }
	    
	    if(soundSettingChange){
		params.put("messageRemindSwitch", soundCheck ? "1" : "0");
		_mineGroupEntiry.setMessageRemind(soundCheck);
	    }

	    HttpRequestHelper.Callback callback = new HttpRequestHelper.Callback() {

		@Override
		public Object doParse(JSONObject jsonObject) throws JSONException {
		    return null;
		}

		@Override
		public void onSuccess(Object response) {
		    //统计
		    if(callSettingChange){
			if(!callCheck){
			    MtaNewCfg.count(GroupSettingActivity.this, "v210_group_qunhuhuan");
			}
		    }
		    if(soundSettingChange){
			if(!soundCheck){
			    MtaNewCfg.count(GroupSettingActivity.this, "v210_group_messageMind");
			}
		    }
		}

		@Override
		public void onError(int ret) {
		    SwitchLogger.w(LOG_TAG, "checkUserSettingChangeAndCommit error ret=" + ret);

		    // A change means the old value was the opposite of the one sent, so negating restores
		    // it. This rollback runs even when the screen is closing; only the re-render and tips
		    // are skipped.
		    if(callSettingChange){
			_mineGroupEntiry.setCallRecieve(!callCheck);
		    }
		    if(soundSettingChange){
			_mineGroupEntiry.setMessageRemind(!soundCheck);
		    }
		    
		    if(GroupSettingActivity.this == null || GroupSettingActivity.this.isFinishing()){
			return;
		    }
		    // Re-renders the toggles from the rolled-back entity, so the UI shows the value the
		    // server kept.
		    renderUserSetting();

		    //134没有加入该群
		    if (ret == 134) {
			Tip.show(GroupSettingActivity.this, "你还没有加入该群");
			finish();
		    }
		    //28被系统拉黑
		    else if (ret == 28) {      
			Tip.show(GroupSettingActivity.this, "你已经被系统拉黑，无法操作");
			finish();
		    }
		    else {
			Tip.show(GroupSettingActivity.this, "设置失败，请检查网络连接");
		    }
		}

	    };
	    HttpRequestHelper httpRequestHelper = new HttpRequestHelper(this, callback);
	    httpRequestHelper.startGetting("/mobi/v6/group/my_group_setting_edit.json", params);
	}
    }


    private void checkOwnerSettingChangeAndCommit() {
	if(null == _mineGroupEntiry){
	    SwitchLogger.e(LOG_TAG, "checkOwnerSettingChangeAndCommit with minegroupentity null");
	    return;
	}

	final boolean exposedCheck = _exposedBtn.isChecked();
	// The toggle means "join without check", so its inverse is the join-check value. Example:
	// toggle on gives joinCheck false; with isJoinCheck true this counts as a change, and the
	// editor is given false.
	final boolean joinCheck = _joinNoCheckBtn.isChecked() ? false : true;
	final boolean exposeSettingChange = exposedCheck ^ _mineGroupEntiry.isVisibal();
	final boolean joinNoCheckSettingChange = joinCheck ^ _mineGroupEntiry.isJoinCheck();
	if (!exposeSettingChange && !joinNoCheckSettingChange) {
	    SwitchLogger.d(LOG_TAG, "checkOnwerSetting with none setting change");
	    return;
	}else{
	    Account account = new LoginBusiness(this).getAccount();
	    // The editor carries only the fields set below, so the commit sends just the changed owner
	    // settings.
	    GroupInfoEditor groupInfoEditor = new GroupInfoEditor(account.getAuth(), account.getPauth(), _groupInfo.getGroupId());

	    if(exposeSettingChange){
		groupInfoEditor.setGroupVisible(exposedCheck);
		_mineGroupEntiry.setVisible(exposedCheck);
	    }

	    if(joinNoCheckSettingChange){
		groupInfoEditor.setGroupJoinCheck(joinCheck);
		_mineGroupEntiry.setJoinCheck(joinCheck);
	    }

	    groupInfoEditor.commit(GroupSettingActivity.this, new NHttpRequestHelper.Callback<Object>(){

		public Object doParse(JSONObject jsonObject) throws JSONException {
		    return null;
		}

		public void onSuccess(Object response) {
		    //统计
		    if(joinNoCheckSettingChange){
			if(joinCheck){
			    MtaNewCfg.count(GroupSettingActivity.this, "v210_group_shenhe", "from_setup");
			}
		    }
		    if(exposeSettingChange){
			if(!exposedCheck){
			    MtaNewCfg.count(GroupSettingActivity.this, "v210_group_duiwai_show");
			}
		    }
		}

		public void onError(int ret, JSONObject jsonObject) {
		    SwitchLogger.w(LOG_TAG, "checkOwnerSettingChangeAndCommit error ret=" + ret);

		    // Restores the previous values the same way as the user-setting rollback. (!joinCheck)
		    // ? true : false is simply !joinCheck.
		    if(exposeSettingChange){
			_mineGroupEntiry.setVisible(!exposedCheck);
		    }
		    if(joinNoCheckSettingChange){
			_mineGroupEntiry.setJoinCheck((!joinCheck) ? true : false);
		    }
		    
		    if(GroupSettingActivity.this == null || GroupSettingActivity.this.isFinishing()){
			return;
		    }
		    // Re-renders only the owner toggles; the user toggles are left as they are.
		    renderOwnerSetting();

		    //134没有加入该群
		    if (ret == 134) {
			Tip.show(GroupSettingActivity.this, "你还没有加入该群");
			finish();
		    }
		    //28被系统拉黑
		    else if (ret == 28) {      
			Tip.show(GroupSettingActivity.this, "你已经被系统拉黑,无法操作");
			finish();
		    }
		    else {
			Tip.show(GroupSettingActivity.this, "设置失败，请检查网络连接");
		    }
		}

	    });
	}

    }
}

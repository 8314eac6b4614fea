/*
 * Shows the chat settings for one conversation between the logged-in user and a friend, both
 * passed as serializable extras by start(). onCreate checks those extras and either builds the
 * view or leaves at once. A single click listener sends each row to its action: open the friend's
 * zone, pick a background, search or clear history, or report. The toggle pins the conversation
 * through TalkModel. The exit button, the back key and a friend-removal result from the zone
 * screen all finish through exit(), which hands the caller a removal flag.
 */
package com.obrabex.apps.guimiquan.talk.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.report.ReportUserDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.background.TalkBackgroundListActivity;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.search.TalkSearchActivity;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;
import com.obrabex.libs.common.ui.Tip;

import java.io.Serializable;

public class TalkSettingActivity extends BaseActivity {    

    private int _userType;
    private TalkUser _logonUser;
    private TalkUser _friendUser;
    private boolean _hasRemovedFriend;
    
    /**
     * The extra keys must match the ones read in getIntentData, including the user-type key
     * spelled "intetn"; keep both spellings identical. The caller receives this screen's result in
     * its onActivityResult under requestCode.
     */
    public static void start(Activity from, int requestCode, int userType, TalkUser logonUser, TalkUser friendUser) {
        Intent intent = new Intent(from, TalkSettingActivity.class);
        intent.putExtra("intetn_key_user_type", userType);
        intent.putExtra("intent_key_logon_user", logonUser);
        intent.putExtra("intent_key_friend_user", friendUser);
        from.startActivityForResult(intent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_setting);
        // When either user extra is missing, exit() returns RESULT_OK with the removal flag false.
        // The return is required, because initView would otherwise read fields of a null
        // _friendUser.
        if(!getIntentData()){
            exit();
            return;
        }

        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 24600 is the request code startUserZone passes to ZoneActivity, so only the friend-zone
        // result is inspected here.
        if (requestCode == 24600 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // The zone screen reports removal under "BUNDLE_KEY_REMOVE_FRIEND". When it is
                // true, this screen closes too and forwards the flag to its own caller under
                // "return_key_remove_friend".
                _hasRemovedFriend = bundle.getBoolean("BUNDLE_KEY_REMOVE_FRIEND", false);
                if (_hasRemovedFriend) {
                    exit();
                }
            }
        }
    }
    
    /**
     * Returns false unless both user extras are TalkUser instances. A missing user type defaults
     * to 0, the value that restricts startUserZone to the logged-in user's own zone.
     */
    private boolean getIntentData(){
        Serializable gotLogonUser = getIntent().getSerializableExtra(
                "intent_key_logon_user");
        Serializable gotFriendUser = getIntent().getSerializableExtra(
                "intent_key_friend_user");
        if(gotLogonUser == null || !(gotLogonUser instanceof TalkUser)
                || gotFriendUser == null || !(gotFriendUser instanceof TalkUser)){          
            return false;
        }
        _userType = getIntent().getIntExtra("intetn_key_user_type", 0);
        _logonUser = (TalkUser)gotLogonUser;
        _friendUser = (TalkUser)gotFriendUser;
        return true;
    }
    
    private void initView(){
        TextView friendText = (TextView)findViewById(R.id.talk_setting_friend_name);
        // An empty name leaves whatever text the layout provides.
        if (!TextUtils.isEmpty(_friendUser.name)){          
            friendText.setText(_friendUser.name);
        }
        ImageView friendIcon = (ImageView)findViewById(R.id.talk_setting_friend_icon);
        BitmapLoader.execute(_friendUser.icon, friendIcon, "type_circle_head");
        ToggleButton stickToggle = (ToggleButton) findViewById(R.id.talk_setting_stick_toggle_btn);
        stickToggle.setOnCheckedChangeListener(_checkedChangeListener);
        findViewById(R.id.talk_setting_exit).setOnClickListener(_onClickListener);
        findViewById(R.id.talk_setting_show_friend).setOnClickListener(_onClickListener);
        findViewById(R.id.talk_setting_background).setOnClickListener(_onClickListener);
        findViewById(R.id.talk_setting_chat_search).setOnClickListener(_onClickListener);
        findViewById(R.id.talk_setting_clear_faq).setOnClickListener(_onClickListener);
        findViewById(R.id.talk_setting_report).setOnClickListener(_onClickListener);
        
        // The listener is already attached, so this may fire onCheckedChanged. stickTalk then sees
        // the same value the model holds and writes nothing.
        stickToggle.setChecked(isTopForTalkList());
    }
    
    /**
     * Finishes with RESULT_OK on every path. The caller reads only "return_key_remove_friend" to
     * learn whether the friend was removed from inside the zone screen.
     */
    private void exit(){
        Intent intent = new Intent();
        intent.putExtra("return_key_remove_friend", _hasRemovedFriend);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result before the default handling finishes the activity.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            exit();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private View.OnClickListener _onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.talk_setting_exit:
                exit();
                break;
            case R.id.talk_setting_show_friend:
                startUserZone(_friendUser.uid, _friendUser.status);
                break;
            case R.id.talk_setting_background:
                setTalkBackground();
                break;
            case R.id.talk_setting_chat_search:
                searchTalkHistory();
                break;
            case R.id.talk_setting_clear_faq:
                clearTalkHistory();
                break;
            case R.id.talk_setting_report:
                report();
                break;
            default:
                break;
                    
            }
        }
    };
    
    private void startUserZone(String uid, int followStatus) {
        // With user type 0, only the logged-in user's own uid passes. Any other uid shows a tip
        // and opens nothing.
        if ((0 == _userType) && (!uid.equals(_logonUser.uid))) {
            Tip.show(this, "无法查看非好友非商家用户的个人主页");
            return;
        }
        //start user zone
        Intent intent = new Intent();
        // Both assistant ids open the assistant index with source 0 and expect no result. Every
        // other uid opens the zone for result 24600, passing the follow status through.
        if (uid.equals(GmqConst.GMQ_ASSISTANT_ID)
                || uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) { // assistant user
            intent.setClass(this, AssistantIndexActivity.class);
            intent.putExtra("assistant_source_key", 0);
            startActivity(intent);
        } else {
            ZoneActivity.startActivityToZoneMainForResult(this, uid, 1, followStatus, 24600);
        }
    }
    
    private CompoundButton.OnCheckedChangeListener _checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            stickTalk(isChecked);
        }
    };
    
    //stick or unstick this session
    private void stickTalk(boolean stick) {
        // Skips the write when the model already matches, which also absorbs the call made by
        // setChecked in initView.
        if (stick == isTopForTalkList()) {
            return;
        }
        TalkModel.instance().setLatestMsgTop(_friendUser.uid, stick);
    }
    
    private void setTalkBackground() {
        TalkBackgroundListActivity.start(this);
    }
    
    private void searchTalkHistory() {
        TalkSearchActivity.startTalk(this, _logonUser, _friendUser);
    }
    
    private void clearTalkHistory() {
        GmqAlertDialog dialog = new GmqAlertDialog(this, "确定清空聊天记录吗？", "确定", "取消", new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                GmqLoadingDialog.create(TalkSettingActivity.this, "正在清除聊天记录...");
                // The stored messages are cleared, and the latest-message text is set to an empty
                // string so the conversation's preview no longer shows old content.
                TalkModel.instance().clearMsg(_friendUser.uid);
                TalkModel.instance().updateLatestMsg(_friendUser.uid, "");
                Tip.show(TalkSettingActivity.this, "已经清空啦~");
                GmqLoadingDialog.cancel();
                return false;
            }
            
            @Override
            public void onCancel() {
                
            }
        });
        
        dialog.show();
    }
    
    private void report() {
        ReportUserDialog dialog = new ReportUserDialog(this, _friendUser.uid);
        dialog.show();
    }
    
    /**
     * The pin state lives in TalkModel keyed by the friend's uid. It is read once to set the
     * toggle and again on every toggle change.
     */
    private boolean isTopForTalkList() {
        return TalkModel.instance().getLatestMsgTop(_friendUser.uid);
    }

}

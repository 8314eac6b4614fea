/*
 * Runs a group chat screen: it loads the group's stored messages page by page into a list, listens
 * to the chat client for sent, received and uploaded messages, and lets the user send text,
 * pictures, audio and GIFs, plus a call to all members that only the owner can send. onCreate runs
 * init, which checks login and the intent and builds the title, tips view and reply bar. It then
 * either shows a blacklist notice or, once the group info is present (fetched from the network if
 * needed), runs show to wire the announcement, logic, adapter, list and client callbacks and load
 * the first page. The _tliList field is shared with GroupTalkLogic and TalkAdapter: the logic adds
 * rows to it and refreshListView asks the adapter to redraw. _beforeCreateTime pages backward
 * through history, _latestCreateTime filters out incoming messages already on screen, and the
 * client callbacks added in show are removed in onDestroy.
 */
package com.obrabex.apps.guimiquan.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.NHttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.business.SmileBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.group.announcement.AnnouncementDetailActivity;
import com.obrabex.apps.guimiquan.group.create.GroupInviteFriendsDialog;
import com.obrabex.apps.guimiquan.group.info.GroupInfo;
import com.obrabex.apps.guimiquan.group.info.GroupInfoActivity;
import com.obrabex.apps.guimiquan.group.info.GroupInfoLogic;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.group.MineGroupEntity;
import com.obrabex.apps.guimiquan.mine.group.MineGroupModel;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.GroupTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkReplyLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.view.ResourceAnimation;
import com.obrabex.apps.guimiquan.talk.view.TalkMenuDialog;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.smile.SmileTextView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTalkActivity extends BaseActivity{
    private static final String LOG_TAG = GroupTalkActivity.class.getSimpleName();
    
    /**
     * Row list shared by reference with GroupTalkLogic and TalkAdapter; rows are added through
     * _logic, and the adapter must be notified (refreshListView) after each change for the screen
     * to match.
     */
    private LinkedList<TalkListItem> _tliList = new LinkedList<TalkListItem>();
    private String _groupId = null;
    private MineGroupEntity _groupEntity = null;
    private String _logonUid = null;
    private String _logonIcon = null;
    private String _logonName = null;
    private int _initTypt = -1; //0:新建群；1:响应群主呼唤
    /**
     * Paging cursor for history: starts at Long.MAX_VALUE so the first page holds the newest
     * messages, then moves to the createTime of the last row of each page; -1 means no older
     * messages remain, and getAndShowList and the pull-down handler both stop on it.
     */
    private long _beforeCreateTime = Long.MAX_VALUE;
    private TalkAdapter _adapter = null;
    private ScrollListView _listView = null;
    private DetectKeyboardLayout _contentView = null;
    private View _anounceView;
    private ImageButton _anounceShowIgb = null;
    private SmileTextView _anounceTxt = null;
    private ImageButton _anounceHideIgb = null;
    
    private TalkReplyView _replyView = null;
    private TalkReplyLogic _replyLogic = null;
    
    private GmqTalkClient.Callback _gmqTalkClientCallback = null;
    private GmqTalkClient.UploadPicCallback _gmpTalkClientUploadPicCallback = null;
    private GmqTalkClient.UPloadFileCallback _gmqTalkClientUploadAudioCallback = null;
    
    private GroupTalkLogic _logic = null;
    
    /**
     * Punish flags are copied once from MineInfoModel in initPunishStatus when show runs, and
     * checkUserForTalk reads these copies before every send.
     */
    private int _punishStatus = 0;
    private int _ipForbidden = 0;
    /**
     * createTime of the newest message loaded from history; onGroupRecvMsg drops incoming messages
     * whose createTime is not greater than this, so rows already shown from the stored page are
     * not added twice.
     */
    private long _latestCreateTime = 0;
    private PageDataTipsViewBusiness _pageDataTipsViewBusiness;
    private View _dataTipsView;
    private TalkUserHabitModel _talkHabitModel;
    
    /**
     * Drawable animation over the group name; played when a member joins and on the first open
     * after a delay flag was set in TalkUserHabitModel.
     */
    private ResourceAnimation _waterflowView;
    /**
     * Overlay shown while the media player reports earpiece mode; it is created hidden in
     * initStethocope.
     */
    private View _stethoscopeView;
    /**
     * Builds the views and data through init, then sets up the shared MediaPlayerLogic singleton
     * only if it is not already set up; its callback toggles the earpiece overlay and closes the
     * input panels when the earpiece takes over.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_talk);
        this.initStethocope();
        
        this.init();
        // The player is a process-wide singleton that onDestroy tears down with
        // MediaPlayerLogic.destroy, so a fresh screen normally finds it uninitialized and
        // registers this callback.
        if(MediaPlayerLogic.getInstance().isInitailized()){
            return;
        }
        
        MediaPlayerLogic.getInstance().init(this, new MediaPlayerLogic.StethoscopeCallback() {
            
            @Override
            public void onStethoscope() {
                _stethoscopeView.setVisibility(View.VISIBLE);
                GroupTalkActivity.this.hideAllInput();
            }
            
            @Override
            public void onOutPlay() {
                _stethoscopeView.setVisibility(View.GONE);
            }
            
            @Override
            public void onMedia() {
                _stethoscopeView.setVisibility(View.GONE);
                Tip.show(GroupTalkActivity.this, "切换到播放器模式");
            }
        });
    }

    @Override
    protected void setStatusBarColor() {
        StatusBarUtil.setColorLollipop(this,getResources().getColor(R.color.gmq_main_bg));
    }
    
    /**
     * Saves per-group state before leaving: clears the unread count, stores whether the
     * announcement is open so initAnounce can reopen it next time, and clears the talking id that
     * onResume set.
     */
    protected void onPause() {
        if(null != _logic){
            _logic.clearUnreadCount();
        }
        // _groupId is null or empty when getIntentData failed, so nothing is stored then.
        if(null != _talkHabitModel && null != _groupId && _groupId.length() > 0){
            _talkHabitModel.setGroupAnnounceShow(_groupId, this.isAnnounceShow());
        }
        TalkModel.instance().setTalkingFriendId(null);
        ActivityUtil.hideInputPanel(this);
        super.onPause();
    }
    
    /**
     * Marks this group as the one being chatted with in TalkModel, the counterpart of the null set
     * in onPause, and hides any leftover recording view.
     */
    protected void onResume() {
        TalkModel.instance().setTalkingFriendId(_groupId);
        if(null != _replyView){
            _replyView.hideRecordView();
        }
        super.onResume();
        
        // Membership can be lost while the screen is in the background (for example through a
        // broadcast handled elsewhere), so the screen closes itself if the local group list no
        // longer has this group.
        if(!MineGroupModel.getInstance(this).contain(_groupId)){
            //已不在该群中则关闭页面
            this.finish();
        }
    }
    
    /**
     * Stops any audio playing or recording when the screen is no longer visible, so sound does not
     * continue behind another screen.
     */
    protected void onStop(){
        super.onStop();
        if(MediaPlayerLogic.getInstance().isInitailized()){
            SwitchLogger.d(LOG_TAG, "cancel mediaPlayer");
            MediaPlayerLogic.getInstance().cancelPlaying();
        }
        if(MediaRecorderLogic.getInstance().isInitailized()){
                MediaRecorderLogic.getInstance().cancelRecord();
                SwitchLogger.d(LOG_TAG, "cancel mediaRecorder");
        }
    }
    
    /**
     * Removes only the client callbacks that show actually registered; on the blacklist or
     * failed-intent paths show never ran, so these fields and _logic stay null and are skipped.
     */
    protected void onDestroy() {
        SwitchLogger.d(LOG_TAG, "onDestroy");
        MediaPlayerLogic.destroy();
        if(null != _gmqTalkClientCallback){
            GmqTalkClient.instance().removeCallback(_gmqTalkClientCallback);
        }
        if(null != _gmpTalkClientUploadPicCallback){
            GmqTalkClient.instance().removeUploadPicCallback(_gmpTalkClientUploadPicCallback);
        }
        if(null != _gmqTalkClientUploadAudioCallback){
            GmqTalkClient.instance().removeUploadAudioCallback(_gmqTalkClientUploadAudioCallback);
        }
        if(null != _logic){
            _logic.cleanUp();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(
        int requestCode, int resultCode, Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        // _replyLogic is null when init finished early before initReply ran, so results are
        // dropped in that case; otherwise camera or picture results are handed to the reply logic.
        if (_replyLogic == null) {
            return ;
        }
        _replyLogic.onActivityResult(
                requestCode, resultCode, data);
    }

    /**
     * The empty click listener makes the overlay take the clicks itself, so touches do not reach
     * the chat list underneath while it is shown.
     */
    private void initStethocope() {
        _stethoscopeView = findViewById(R.id.group_talk_stethoscope_layout);
        _stethoscopeView.setVisibility(View.GONE);
        _stethoscopeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //拦截点击，避免穿透到下层
            }
        });
        
    }

    /**
     * Needs _talkHabitModel, which getIntentData sets; the delayed animation flag is read and
     * cleared in the same step, so it plays once per flag.
     */
    private void initWaterflowView(){
        _waterflowView = (ResourceAnimation)findViewById(R.id.group_name_waterflow_view);
        _waterflowView.setResouceId(R.drawable.waterflow);
        
        if(_talkHabitModel.getDealyGroupFlowerShow(_groupId)){
            this.showWaterflowAnimation();
            _talkHabitModel.setDelayGroupFlowerShow(_groupId, false);
        }
    }

    private void showWaterflowAnimation() {
        _waterflowView.startResAnimation();
    }

    /**
     * Loads the first history page and pins the list to the bottom so the newest messages are in
     * view.
     */
    private void start(){
        getAndShowList(true);
        
    }
    
    private void initPunishStatus(){
        _punishStatus = MineInfoModel.instance().getPunishStatus();
        _ipForbidden = MineInfoModel.instance().getIpForbidden();
    }
    
    /**
     * Order matters: getIntentData fills the uid, group id, group entity and habit model that
     * every later step reads. The title, settings, back, tips view and reply bar are built before
     * the blacklist check, so the blacklist view can use _pageDataTipsViewBusiness and the back
     * button works even when show never runs.
     */
    private void init(){
        if(!this.getIntentData()){
            Tip.show(this, R.string.group_dismiss_or_quit_tips);
            this.finish();
            return;
        }
        this.initTitle();
        this.initSetting();
        this.initBack();
        this.initTitleClick();
        this.initDataTipsView();
        this.initReply();
        this.initDetectKeyboardLayout();
        // A blacklisted group gets only the notice with a dismiss or quit action; show is not run,
        // so no history is loaded and no client callbacks are registered.
        if(this._groupEntity.isInBlack()){
            this.showGroupBlackView();
            return;
        }
        // initAnounce reads the group info's announcement, so show may only run once it is
        // present; otherwise it is fetched first behind a loading dialog, and a fetch failure
        // closes the screen.
        if(this._groupEntity.getGroupInfo() == null){
            GmqLoadingDialog.create(this, R.string.group_doing_tip);
            _groupEntity.getGroupInfoFromNetWork(this, new MineGroupEntity.Callback() {
                
                @Override
                public void onSucc(GroupInfo groupInfo) {
                    GmqLoadingDialog.cancel();
                    // The isFinishing check keeps show or the failure tip from running after the
                    // user has already left the screen.
                    if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
                        return;
                    }
                    GroupTalkActivity.this.show();
                }
                
                @Override
                public void onFail(int reason) {
                    GmqLoadingDialog.cancel();
                    if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
                        return;
                    }
                    Tip.show(GroupTalkActivity.this, R.string.group_load_data_fail);
                    GroupTalkActivity.this.finish();
                }
            });
            return;
        }
        this.show();
    }
    
    /**
     * Passes the measured keyboard height to the reply view, so the extra panel can be sized to
     * match the keyboard and hidden again when the keyboard closes.
     */
    private void initDetectKeyboardLayout() {
        _contentView = (DetectKeyboardLayout) findViewById(R.id.group_talk_content_layout);
        _contentView.setCallback(new DetectKeyboardLayout.Callback() {
            
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                _replyView.setAndShowAddLayout(keyboardHeight);
            }
            
            @Override
            public void onKeyboardHide() {
                _replyView.hideAddLayoutIfNeed();
            }
        });
        
    }

    /**
     * Order of steps: the logic must exist before the adapter's callbacks and the client callbacks
     * call into it, and the adapter must exist before initList attaches it to the list. The
     * callbacks are registered before start loads the first page, and that page sets
     * _latestCreateTime for the receive filter.
     */
    private void show(){
        this.initWaterflowView();
        this.initAnounce();
        this.initTalkBusiness();
        this.initPunishStatus();
        this.initLogic();
        this.initAdapter();
        this.initBack();
        this.initList();
        this.addGmqTalkClientCallback();
        this.addGmqTalkClientUploadPicCallback();
        this.addGmqTalkClientUploadAudioCallback();
        this.checkNetWork();
        this.initWithType();
        this.start();
    }
    
    /**
     * Wires the collapsible announcement: the show button opens it, the hide button and any touch
     * on the list root close it, and tapping the text opens the full announcement screen. If it
     * was left open in onPause it is reopened once here and the stored flag is reset to false.
     */
    private void initAnounce() {
        _anounceView = findViewById(R.id.group_name_announcement_content_layout);
        _anounceHideIgb = (ImageButton) findViewById(R.id.group_name_announcement_hide_igb);
        _anounceShowIgb = (ImageButton)findViewById(R.id.group_name_announcement_show_igb);
        _anounceTxt = (SmileTextView) findViewById(R.id.group_name_announcement_content_txt);
        
        refreshAnnounce(_groupEntity.getGroupInfo().getGroupAnnouncement());
        
        _anounceShowIgb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MtaNewCfg.count(GroupTalkActivity.this, "v210_group_chat_notice");
                showAnounce();
            }
        });
        
        _anounceTxt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupTalkActivity.this, AnnouncementDetailActivity.class);
                intent.putExtra("intent_key_groupid", _groupEntity.getGroupId());
                intent.putExtra("from", "from_groupChat");
                GroupTalkActivity.this.startActivity(intent);
            }
        });
        
        _anounceHideIgb.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MtaNewCfg.count(GroupTalkActivity.this, "v210_group_chat_notice");
                hideAnounce();
            }
        });
        
        View talkListRootView = findViewById(R.id.group_talk_list_root_view);
        talkListRootView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAnounce();
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // announcement closes.
                return false;
            }
        });
        
        if(_talkHabitModel.getGroupAnnounceShow(_groupId)){
            showAnounce();
            _talkHabitModel.setGroupAnnounceShow(_groupId, false);
        }
    }
    
    /**
     * Binds the smiley parser before setting the text so emoticon codes in the announcement are
     * drawn as images.
     */
    private void refreshAnnounce(String content){
        _anounceTxt.bindSmileParser(SmileBusiness.getSmileParser(this));
        _anounceTxt.setText(content);
        _anounceTxt.showSmile();
    }
    
    /**
     * If the tips helper could not be built in initDataTipsView there is no way to show the
     * notice, so the screen closes. Otherwise the owner is offered to dismiss the group and other
     * members to quit it, both reported as coming from the group chat.
     */
    private void showGroupBlackView(){
        if(_pageDataTipsViewBusiness == null){
            this.finish();
            return;
        }
        final GroupInfoLogic groupInfoLogic = new GroupInfoLogic(this);
        PageDataTipsViewBusiness.StateBuilder stateBuilder = new PageDataTipsViewBusiness.StateBuilder();
        stateBuilder.setIconId(R.drawable.mine_record_group_ban);
        stateBuilder.setTips("该群因涉嫌违规，已被系统拉黑");
        if(_groupEntity.isMineOwn()){
            stateBuilder.setActionTips("解散闺蜜群");
            stateBuilder.setCallBack(new PageDataTipsViewBusiness.CallBack() {
                
                @Override
                public void onAction() {
                    groupInfoLogic.destoryGroup(_groupId, "from_groupChat");
                }
            });
            _pageDataTipsViewBusiness.show(stateBuilder.create());
        }else{
            stateBuilder.setActionTips("退出闺蜜群");
            stateBuilder.setCallBack(new PageDataTipsViewBusiness.CallBack() {
                
                @Override
                public void onAction() {
                    groupInfoLogic.quitGroup(_groupId, "from_groupChat");
                }
            });
            _pageDataTipsViewBusiness.show(stateBuilder.create());
        }
        
        // Swallows clicks on the tips view so they do not pass through to views underneath.
        if(_dataTipsView != null){
            _dataTipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //拦截点击，避免穿透到下层
                }
            });
        }
    }
    
    /**
     * Closes the reply inputs first so the keyboard or panels do not cover the opened
     * announcement, then swaps the show button for the hide button.
     */
    private void showAnounce(){
        hideAllInput();
        _anounceShowIgb.setVisibility(View.GONE);
        _anounceView.setVisibility(View.VISIBLE);
        _anounceHideIgb.setVisibility(View.VISIBLE);
    }
    
    /**
     * False before initAnounce has run, for example on the blacklist path, so onPause then stores
     * a closed announcement.
     */
    private boolean isAnnounceShow(){
        if(null == _anounceView){
            return false;
        }
        return _anounceView.getVisibility() == View.VISIBLE;
    }
    
    /**
     * Does nothing before initAnounce has created the views, because list touches and reply-bar
     * callbacks can call it earlier.
     */
    private void hideAnounce(){
        if(null == _anounceView || null == _anounceShowIgb || null == _anounceHideIgb){
            return;
        }
        _anounceShowIgb.setVisibility(View.VISIBLE);
        _anounceView.setVisibility(View.GONE);
        _anounceHideIgb.setVisibility(View.GONE);
    }
    
    /**
     * Type 0 opens the invite dialog and adds a local tip row with the announcement hint; type 1
     * sends the group a broadcast with the user's name; any other value, including the default -1,
     * does nothing.
     */
    private void initWithType() {
        if(_initTypt == 0){
            new GroupInviteFriendsDialog(this, _groupId, _groupEntity.getGroupName()).show();
            
            TalkMsgItem tmi = GmqTalkClient.createTipTmi(
                _groupId, 
                "恭喜创建闺蜜群成功，点击右上方红色绳子展开群公告，查看更多信息吧");
            TalkModel.instance().addGroupMsg(tmi);
        }else if(_initTypt == 1){
            //给群成员发送广播，证明我已上线
            String pushContent = MineInfoModel.instance().getName() + "响应了群主的呼唤，上线了~";
            GmqTalkClient.instance().talkGroupCallAccept(_groupId, pushContent);
        }
    }

    /**
     * Without a logged-in account the talk business is not set up and only an error is logged;
     * show still goes on.
     */
    private void initTalkBusiness() {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        if(!loginBusiness.isLogon()){
            SwitchLogger.e(LOG_TAG, "has not logon");
            return;
        }
        GmqTalkBusiness.instance().init(this, loginBusiness.getAccount());
    }

    /**
     * The group is passed as the peer user, with its id and an empty icon and name, next to the
     * logged-in user. Every logic callback redraws the list without pinning it to the bottom.
     */
    private void initLogic(){
        TalkUser user = new TalkUser(_logonUid, _logonIcon, _logonName, 0);
        TalkUser msgUser = new TalkUser(_groupId, "", "", 0);
        _logic = new GroupTalkLogic(this, user, msgUser, _groupEntity, _tliList, new AbsTalkLogic.Callback() {
            @Override
            public void onCheckMsgDone() {
                refreshListView(false);
            }

            @Override
            public void onResent(TalkListItem tli) {
                refreshListView(false);
            }

            @Override
            public void onClearMsgDone() {
                refreshListView(false);
            }
        });
    }

    /**
     * Adapter row events (resend, avatar tap, audio tap) are forwarded to _logic; the callback
     * reads the field when an event fires, so _logic must be set before the list can be tapped.
     */
    private void initAdapter(){
        com.obrabex.apps.guimiquan.talk.TalkAdapter.Callback callback 
        = new com.obrabex.apps.guimiquan.talk.TalkAdapter.Callback() {

            @Override
            public void onResendClicked(TalkListItem tli) {
                _logic.handleResendClicked(tli);
            }

            @Override
            public void onIconClicked(String uid, int position) {
                _logic.handleIconClicked(uid, position);
            }

            @Override
            public void onAudioPlayed(TalkListItem tli) {
                _logic.handleAudioPlay(tli);
            }
        };
        _adapter = new TalkAdapter(this, _tliList, callback);
    }
    
    /**
     * Stops playback of a deleted audio row if it is the clip now playing. For msgState 3 or 4 (4
     * is what the upload-failure callbacks set) the stored path is used directly as the local
     * file. Other states use the CDN URL, and only an audio already held by AudioModel is looked
     * up, so a clip that was never fetched is skipped.
     */
    private void cancelAudioIfNeed(TalkListItem tli){
        TalkAudioData audioData = TalkAudioData.create(tli.tmi.msg);
        if(null == audioData){
            SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to create talkaudiodata");
            return ;
        }
        if(tli.tmi.msgState == 3
        || tli.tmi.msgState == 4){
            MediaPlayerLogic.getInstance().cancelIfPlaying(audioData.getPath());
            return ;
        }
        String url = ServerCfg.CDN + audioData.getPath();
        if(!AudioModel.getInstance(this).hasAudio(url)){
            return ;
        }
        // The lookup is asynchronous; the player is checked against the cached file's absolute
        // path once it arrives.
        AudioModel.getInstance(this).getAudio(url, new AudioModel.Callback(){

            @Override
            public void onSucc(String url, File audio) {
                MediaPlayerLogic.getInstance().cancelIfPlaying(audio.getAbsolutePath());
            }

            @Override
            public void onFail(String url, int reason) {
                SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to cancel with null audio");
            }});
    }
    
    /**
     * The settings button is hidden for a blacklisted group, so the group info screen cannot be
     * opened from the blacklist notice.
     */
    private void initSetting(){
        ImageButton setBtn = (ImageButton)findViewById(R.id.group_talk_setting_igb);
        
        if(this._groupEntity.isInBlack()){
            setBtn.setVisibility(View.INVISIBLE);
            return;
        }
        
        setBtn.setVisibility(View.VISIBLE);
        setBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupTalkActivity.this,GroupInfoActivity.class);
                intent.putExtra("intent_key_group_id", _groupId);
                intent.putExtra("from", "from_groupChat");
                GroupTalkActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 错误提示view
     */
    private void initDataTipsView() {
        // A failure to build the helper is caught and printed, leaving _pageDataTipsViewBusiness
        // null; showGroupBlackView checks for that.
        _dataTipsView = findViewById(R.id.group_talk_blank_view);
        try {
            _pageDataTipsViewBusiness = new PageDataTipsViewBusiness(
                _dataTipsView
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Hides the keyboard and saves the draft before closing, like the hardware back key does in
     * onKeyDown.
     */
    private void initBack(){
        ImageButton backBtn = (ImageButton)findViewById(R.id.group_talk_back_igb);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityUtil.hideInputPanel(GroupTalkActivity.this, 
                    _replyView.getSmileEditText());
                saveMsgDraftIfNeed();
                GroupTalkActivity.this.finish();
            }
        });
    }
    
    private void initTitle(){
        TextView titleTxt = (TextView)findViewById(R.id.group_talk_title_txt);
        titleTxt.setText(_groupEntity.getGroupName());
    }

    /**
     * Used after a history page is prepended: the selection moves to lastCount + 1, so after 10
     * older rows are added the list selects position 11 instead of jumping to the top.
     */
    private void refreshListView(int lastCount, boolean isBottom){
        refreshListView(isBottom);
        _listView.getRefreshableView().setSelection(lastCount + 1);
    }
    
    /**
     * Sets the transcript mode first so the redraw from notifyDataSetChanged already uses it, then
     * ends any pull-to-refresh spinner.
     */
    private void refreshListView(boolean isBottom){
        setAlwaysBottom(isBottom);
        _adapter.notifyDataSetChanged();
        _listView.onRefreshComplete();
    }
    
    /**
     * TRANSCRIPT_MODE_ALWAYS_SCROLL makes the ListView scroll to the last row on each data change;
     * TRANSCRIPT_MODE_NORMAL scrolls only when the last row is already visible, so someone reading
     * older messages is not pulled down.
     */
    private void setAlwaysBottom(boolean isBottom){
        if(isBottom){
            _listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }else{
            _listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }
    
    /**
     * Only msgType 0 and 4 are checked for sensitive words; a non-null warning from
     * TalkWordChecker is added as a local tip row right after the message that caused it.
     */
    private void showTipIfNeed(TalkMsgItem tmiInMethod) {
        if(0 != tmiInMethod.msgType
        && 4 != tmiInMethod.msgType){
            return;
        }
        String msg = tmiInMethod.msg;
        SwitchLogger.d(LOG_TAG, "check sensitive word of talked msg=" + msg);
        String warningTxt = TalkWordChecker.instance().check(msg);
        if(null == warningTxt){
            return;
        }
        TalkMsgItem tmiSystem = GmqTalkClient.createTipTmi(_groupId, warningTxt);
        _logic.addToTliListTail(tmiSystem);
    }

    /**
     * On success the message is updated with the server's reply and state 2; no redraw happens
     * here, so it waits for the next refresh. On failure the state becomes 4 and the list is
     * redrawn so the row shows it.
     */
    private void addGmqTalkClientUploadPicCallback(){
        GmqTalkClient.UploadPicCallback callback = new GmqTalkClient.UploadPicCallback() {
            
            @Override
            public void onSucc(String msgId, String serverMsg) {
                SwitchLogger.d(LOG_TAG, "upload pic succ, msgId=" + msgId 
                    + ",remotePicPath=" + serverMsg);
                _logic.updateMsg(msgId, serverMsg, 2);
            }
            
            @Override
            public void onProgress(String msgId, int percent) {
            }
            
            @Override
            public void onFail(final String msgId) {
                SwitchLogger.e(LOG_TAG, "upload pic fail, msgId=" + msgId);
                _logic.updateMsgState(msgId, 4);
                refreshListView(false);
            }
        };
        // Kept in a field so onDestroy can remove the same instance from the singleton client.
        _gmpTalkClientUploadPicCallback = callback;
        GmqTalkClient.instance().addUploadPicCallback(callback);
    }
    
    /**
     * Same flow as the picture upload callback: success stores the server message with state 2,
     * failure sets state 4 and redraws.
     */
    private void addGmqTalkClientUploadAudioCallback(){
        GmqTalkClient.UPloadFileCallback callback = new GmqTalkClient.UPloadFileCallback(){

            @Override
            public void onSucc(String msgId, String serverMsg) {
                SwitchLogger.d(LOG_TAG, "upload audio succ, msgId=" + msgId 
                    + ",audioMsg=" + serverMsg);
                _logic.updateMsg(msgId, serverMsg, 2);
            }

            @Override
            public void onFail(String msgId) {
                SwitchLogger.e(LOG_TAG, "upload audio fail, msgId=" + msgId);
                _logic.updateMsgState(msgId, 4);
                refreshListView(false);
            }

            @Override
            public void onProgress(String msgId, int percent) {
            }};
            _gmqTalkClientUploadAudioCallback = callback;
            GmqTalkClient.instance().addUploadAudioCallback(callback);
    }
    
    /**
     * Only the group events act on the screen: a confirmed send sets its row to state 0, received
     * messages for this group are appended, and own outgoing messages are echoed into the list.
     * The one-to-one events only log or do nothing here.
     */
    private void addGmqTalkClientCallback(){
        GmqTalkClient.Callback callback = new GmqTalkClient.Callback() {
            
            @Override
            public void onTalked(TalkMsgItem item) {
            }
            
            @Override
            public void onTalkSucc(final String msgId) {
                
            }
            
            @Override
            public void onStopped() {
                SwitchLogger.d(LOG_TAG, "onStopped");

            }
            
            @Override
            public void onRecvMsg(List<TalkMsgItem> tmiListInMethod) {
                
            }
            
            @Override
            public void onLogon() {
                SwitchLogger.d(LOG_TAG, "onLogon");
        
            }
            
            @Override
            public void onError(int reason) {
                SwitchLogger.e(LOG_TAG, "onError, reason=" + reason);
                switch(reason){
                default:
                    break;
                }
            }

            @Override
            public void onGroupTalkSucc(String msgId) {
                _logic.updateMsgState(msgId, 0);
                refreshListView(false);
            }

            // Each message must be addressed to this group and be newer than the newest loaded
            // history row. Example: with _latestCreateTime 1000, a message at 1000 is skipped and
            // one at 1001 is shown. Broadcast side effects run before the row is appended, and the
            // list is redrawn once, unpinned, only if at least one message passed.
            @Override
            public void onGroupRecvMsg(List<TalkMsgItem> tmiList) {
                boolean isShow = false;
                for(int i = 0; i < tmiList.size(); ++i){
                    TalkMsgItem tmi = tmiList.get(i);
                    if(!tmi.toUid.equals(_groupId)){
                        continue;
                    }
                    if(tmi.createTime <= _latestCreateTime){
                        continue;
                    }
                    
                    isShow = true;
                    
                    doActionBeforeShowNewMsg(tmi);
                    
                    _logic.addToTliListTail(tmi);
                    showTipIfNeed(tmi);
                }
                if(!isShow){
                    return;
                }
                refreshListView(false);
            }

            // Only messages this user sent to this group are added; the list is pinned to the
            // bottom so the user sees their own new message.
            @Override
            public void onGroupTalk(TalkMsgItem item) {
                if(!item.fromUid.equals(_logonUid) || !item.toUid.equals(_groupId)){
                    return;
                }
               
                _logic.addToTliListTail(item);
                showTipIfNeed(item);
                refreshListView(true);
            }
        };
        _gmqTalkClientCallback = callback;
        GmqTalkClient.instance().addCallback(callback);
    }

    /**
     * Only msgType 8 carries a group broadcast; messages that fail to parse are ignored. Type 2
     * acts only when the removed member is this user, and it clears the group locally before
     * telling the user. Type 7 always clears the group and shows the dismissed notice. Type 4
     * replaces the announcement in the cached group info and in the view. Types 3 and 8 refetch
     * the group info so member data is current.
     */
    private void doActionBeforeShowNewMsg(
        TalkMsgItem tmi
    ) {
        if(8 == tmi.msgType){
            final TalkGroupBroadcastData groupBroadcastData = TalkGroupBroadcastData.create(tmi.msg);
            final String groupId = tmi.toUid;
            if(null == groupBroadcastData){
                return;
            }
            switch(groupBroadcastData.getType()){
            case 2:
                //只处理自己被移出的情况
                if(!groupBroadcastData.getPassiveId().equals(_logonUid)){
                    break;
                }
                TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
                MineGroupModel.getInstance(this).removeGroupEntity(groupId);
                this.showGroupOutDialog("很抱歉，你已被群主移出该群");
                break;
            case 3:
            case 8:
                // The refetch is asynchronous; on success the member data is rebuilt and the
                // adapter redrawn so new members' names and icons show up.
                _groupEntity.getGroupInfoFromNetWork(this, new MineGroupEntity.Callback() {
                    @Override
                    public void onSucc(GroupInfo groupInfo) {
                        SwitchLogger.d(LOG_TAG, "sys groupinfo after new join fail");
                        _logic.refreshMemberData();
                        _adapter.notifyDataSetChanged();
                    }
                    @Override
                    public void onFail(int reason) {
                        SwitchLogger.d(LOG_TAG, "sys groupinfo after new join fail");
                    }
                });
                
                // When this user is the joined member the announcement is opened and the delayed
                // animation flag cleared, since the animation plays right away below.
                if(groupBroadcastData.getPassiveId().equals(_logonUid)){
                    showAnounce();
                    
                    _talkHabitModel.setDelayGroupFlowerShow(_groupId, false);
                    _talkHabitModel.setDelayGroupFlowerShow(_groupId, false);
                }
                showWaterflowAnimation();
                break;
            case 4:
                String content = groupBroadcastData.getAnnouncement();
                _groupEntity.getGroupInfo().setGroupAnnouncement(content);
                refreshAnnounce(content);
                break;
            case 7:
                TalkModel.instance().deleteLatestMsgAndCLearGroupMsg(groupId);
                MineGroupModel.getInstance(this).removeGroupEntity(groupId);
                this.showGroupOutDialog("当前群已被解散");
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Closes the inputs, then shows a one-button notice; both confirming and cancelling return to
     * MainActivity with FLAG_ACTIVITY_CLEAR_TOP and close this screen, since the group is no
     * longer available.
     */
    private void showGroupOutDialog(String tip){
        hideAllInput();
        GmqAlertDialog tipDialog = new GmqAlertDialog(
        this, 
        tip, 
        getString(R.string.group_know), 
        null,
        new GmqAlertDialog.Callback() {
            
            @Override
            public boolean onOk() {
                Intent intent = new Intent(GroupTalkActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GroupTalkActivity.this.startActivity(intent);
                GroupTalkActivity.this.finish();
                return false;
            }
            
            @Override
            public void onCancel() {
                Intent intent = new Intent(GroupTalkActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GroupTalkActivity.this.startActivity(intent);
                GroupTalkActivity.this.finish();
            }
        });
        
        tipDialog.show();
    }
    
    /**
     * Builds the reply bar with camera, picture and position tools and shows the call button only
     * to the owner. Each send path checks checkUserForTalk before handing the content to
     * GmqTalkClient; the row then appears through onGroupTalk.
     */
    private void initReply(){
        
        TalkReplyView.Callback callback = new TalkReplyView.Callback(){
            @Override
            public void onMoreShow() {
                hideAnounce();
            }

            @Override
            public void onImeShow() {
                hideAnounce();
            }};
            _replyView = new TalkReplyView(this, false, callback);
            _replyView.addChatTools(this, R.layout.talk_camera)
                .addChatTools(this, R.layout.talk_picture)
                .addChatTools(this, R.layout.talk_position);
            if(this._groupEntity.isMineOwn()){
                _replyView.getCallTxt().setVisibility(View.VISIBLE);
            }else{
                _replyView.getCallTxt().setVisibility(View.GONE);
            }
            // Restoring the draft needs _replyView, which the line above creates.
            this.initMsgDraftToEdtView();
            _replyView.getSmileEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the input pins the list to the bottom so the newest messages stay
                    // visible while the keyboard opens.
                    refreshListView(true);
                }
            });
            TalkReplyLogic.Callback logicCallback = new TalkReplyLogic.Callback(){

                @Override
                public void onMessage(String msg) {
                    SwitchLogger.d(LOG_TAG, "talk to group, _logonUid=" + _logonUid
                        + ",_groupId=" + _groupId);
                    if(!checkUserForTalk()){
                        return;
                    }
                    // The input is cleared only after the punish check passes, so a blocked user
                    // keeps the typed text.
                    _replyLogic.chatTextClear();
                    
                    GmqTalkClient.instance().talkGroupText(_groupId, msg);
                    checkNetWork();
                    
                    MtaNewCfg.count(GroupTalkActivity.this, "v180_chat", "chat_wzbq");
                }

                @Override
                public void onPicSuccess(File picFile) {
                    if(null == picFile || !picFile.exists()){
                        Tip.show(GroupTalkActivity.this, "未成功获取图片");
                        return;
                    }
                    if(!checkUserForTalk()){
                        return;
                    }
                    GmqTalkClient.instance().talkGroupLocalPic(_groupId, picFile);
                    
                    MtaNewCfg.count(GroupTalkActivity.this, "v180_chat", "chat_picture");
                }

                @Override
                public void onSendAudio(File path, long duration) {
                    if(null == path || !path.exists()){
                        Tip.show(GroupTalkActivity.this, "未成功录音");
                        return;
                    }
                    // A zero-byte recording is deleted and reported rather than sent.
                    if(path.length() <= 0){
                        path.delete();
                        Tip.show(GroupTalkActivity.this, R.string.talk_audio_record_size_zero);
                        MtaNewCfg.count(GroupTalkActivity.this, "v240_record_file_zero");
                        return;
                    }
                    TalkAudioData talkAudioData 
                    = TalkAudioData.create(path.getPath(), duration);
                    if(null == talkAudioData){
                        Tip.show(GroupTalkActivity.this, "未成功录音");
                        return;
                    }
                    if(!checkUserForTalk()){
                        return;
                    }
                    GmqTalkClient.instance().talkGroupLocalAudio(_groupId, talkAudioData);
                    
                    MtaNewCfg.count(GroupTalkActivity.this, "v180_chat", "chat_voiceMessage");
                    checkNetWork();
                }

                @Override
                public void onPicFail() {
                    Tip.show(GroupTalkActivity.this, "未成功获取图片");
                }

                @Override
                public void onSendGif(String gif) {
                    SwitchLogger.d(LOG_TAG, "talk to group, _logonUid=" + _logonUid
                        + ",_groupId=" + _groupId
                        + ",gif=" + gif);
                    if(!checkUserForTalk()){
                        return;
                    }
                    TalkGifData data = TalkGifData.createFromGif(gif);
                    GmqTalkClient.instance().talkGroupGif(_groupId, data);
                    checkNetWork();
                }

                @Override
                public void onSendCall() {
                    ShowCallDialog();
                }};
            // The reply logic gets the view and these callbacks; onActivityResult and onKeyDown
            // use it later.
            _replyLogic = new TalkReplyLogic(this, _replyView, logicCallback);
    }
    
    /**
     * The owner check is repeated here although the call button is hidden for others; sendCall
     * runs only when the confirm dialog is accepted.
     */
    private void ShowCallDialog() {
        if(!_groupEntity.isMineOwn()) {
            SwitchLogger.e(LOG_TAG, "send call when the group in not mine");
            return;
        }
        GmqAlertDialog dialog = new GmqAlertDialog(this
            , "请确认是否要让所有群成员收到震动，接受你的呼唤？"
            , "确定", "取消", new GmqAlertDialog.Callback(){
                @Override
                public boolean onOk() {
                    sendCall();
                    return false;
                }
                @Override
                public void onCancel() {
                    
                }});
        dialog.show();
    }

    /**
     * Sends the group call as a GET with the account's auth and pauth and the group id, behind a
     * loading dialog. The response body is not used, so doParse returns null. On error the
     * server's "msg" field is shown when present, otherwise the generic load-failure text.
     */
    private void sendCall() {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        // Logging out while the dialog was open closes the screen instead of sending an
        // unauthenticated request.
        if(!loginBusiness.isLogon()){
            this.finish();
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();  
        map.put("auth", loginBusiness.getAccount().getAuth());
        map.put("pauth", loginBusiness.getAccount().getPauth());
        map.put("groupId", _groupId);
        
        GmqLoadingDialog.create(this);
        
        NHttpRequestHelper<Object> req 
        = new NHttpRequestHelper<Object>(this,
            new NHttpRequestHelper.Callback<Object>() {

                @Override
                public void onSuccess(Object data) {
                    MtaNewCfg.count(GroupTalkActivity.this, "v210_group_huhuan_master");
                    if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
                        return;
                    }
                    GmqLoadingDialog.cancel();
                }

                @Override
                public void onError(int errCode, JSONObject valJson) {
                    if(GroupTalkActivity.this == null || GroupTalkActivity.this.isFinishing()){
                        return;
                    }
                    GmqLoadingDialog.cancel();
                    String msgTips = getString(R.string.group_load_data_fail);
                    if (null != valJson && valJson.has("msg")) {
                        msgTips = valJson.optString("msg", msgTips);
                    }
                    Tip.show(GroupTalkActivity.this, msgTips);
                }

                @Override
                public Object doParse(JSONObject rootJson) throws JSONException {
                    return null;
                }
            });
            req.startGetting("/mobi/v6/group/call.json", map);
    }

    /**
     * Checks run in a fixed order, so only the first matching tip is shown: punish status 1, then
     * punish status 2, then IP ban 1. Any other values allow sending.
     */
    private boolean checkUserForTalk(){
        if(1 == this._punishStatus){
            GmqTip.show(this, R.string.talk_user_forbidden);
            return false;
        }
        if(2 == this._punishStatus){
            GmqTip.show(this, R.string.talk_user_punished);
            return false;
        }
        if(1 == this._ipForbidden){
            GmqTip.show(this, R.string.talk_user_ipforbidden);
            return false;
        }
        return true;
    }
    
    /**
     * Wires the pull-to-refresh list: pulling at the top loads the next older page, touching the
     * list closes the inputs and announcement, and a long press on a row of type 0 or 1 opens the
     * message menu.
     */
    private void initList(){
        _listView = (ScrollListView)findViewById(R.id.group_talk_list);
        _listView.setNoFoot();
        _listView.getRefreshableView().setAdapter(_adapter);
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            
            @Override
            public void onTopAction() {
                SwitchLogger.d(LOG_TAG, "onTopAction");
                // With history used up the spinner still has to be ended, which refreshListView
                // does through onRefreshComplete, before the no-more-history tip is shown.
                if(-1L == _beforeCreateTime){
                    refreshListView(false);
                    Tip.show(GroupTalkActivity.this, R.string.talk_no_more_history);
                    return;
                }
                getAndShowList(false);
            }
            
            @Override
            public void onBottomAction() {
                SwitchLogger.d(LOG_TAG, "onBottomAction");
            }
        });
        _listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideAllInput();
                hideAnounce();
                // Returning false lets the ListView still scroll and handle item clicks.
                return false;
            }
        });
        _listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Guards against positions beyond the adapter's count, which can come from rows
                // the list adds itself, before getItem is called.
                if(position >= _adapter.getCount()){
                    SwitchLogger.e(LOG_TAG, "onContentLongClick, position=" + position
                        + ",count=" + _adapter.getCount());
                    return false;
                }
                SwitchLogger.d(LOG_TAG, "onContentLongClick, position=" + position);
                final TalkListItem tli = (TalkListItem)_adapter.getItem(position);
                int type = tli.type;
                if(0 == type || 1 == type){
                   new TalkMenuDialog(
                       GroupTalkActivity.this, 
                       _logic, 
                       tli, 
                       new TalkMenuDialog.Callback(){

                        @Override
                        public void onDeleted() {
                            SwitchLogger.d(LOG_TAG, "msg deleted");
                            
                            // A deleted audio row may be the clip now playing, so playback is
                            // stopped through cancelAudioIfNeed before the list is redrawn.
                            cancelAudioIfNeed(tli);
                            
                            refreshListView(false);
                        }}
                    ).show();
                }
                // Returning false does not consume the long press, so the normal item click can
                // also fire.
                return false;
            }});
    }
    
    private void hideAllInput(){
        _replyView.resetInputView();
    }

    /**
     * Loads up to 10 messages older than _beforeCreateTime and prepends them. The code takes the
     * first element as the newest (to raise _latestCreateTime) and the last as the oldest (the
     * next cursor). An empty page sets the cursor to -1, so later calls and pulls stop at once.
     */
    private void getAndShowList(boolean isBottom) {
        SwitchLogger.d(LOG_TAG, "getAndShowList bottom=" + isBottom);
        if(-1L == _beforeCreateTime){
            return;
        }
        List<TalkMsgItem> tmiList = _logic.getMsgList(_beforeCreateTime, 10);
        if(tmiList.size() <= 0){
            SwitchLogger.d(LOG_TAG, "no msg of this friend");
            _beforeCreateTime = -1L;
            refreshListView(false);
            return;
        }
        
        // Example: a page with createTimes 500 down to 410 sets the cursor to 410 for the next
        // pull and raises _latestCreateTime to 500 if it was lower.
        _beforeCreateTime = tmiList.get(tmiList.size() - 1).createTime;
        if(tmiList.get(0).createTime > _latestCreateTime){
            _latestCreateTime = tmiList.get(0).createTime;
        }
        _logic.addToTliListHead(tmiList);
        
        this.refreshListView(tmiList.size(), isBottom);
    }

    /**
     * Returns false, which makes init close the screen, when no one is logged in, the intent has
     * no "group_id", or the local group list has no entry for it. The habit model is keyed by the
     * logged-in uid, so it is set only after the login check.
     */
    private boolean getIntentData() {
        LoginBusiness loginBusiness = LoginBusiness.getInstance();
        if(!loginBusiness.isLogon()){
            return false;
        }
        _logonUid = loginBusiness.getAccount().getUid();
        _logonIcon = MineInfoModel.instance().getIcon();
        _logonName = MineInfoModel.instance().getName();
        this._talkHabitModel = TalkUserHabitModel.getInstance(this, this._logonUid);
        
        Intent intent = this.getIntent();
        _groupId = intent.getStringExtra("group_id");
        if(_groupId == null){
            SwitchLogger.e(LOG_TAG, "groupId null");
            return false;
        }

        _groupEntity = MineGroupModel.getInstance(this).getGroupInfo(_groupId);
        if(_groupEntity == null){
            SwitchLogger.d(LOG_TAG, "group entity null");
            return false;
        }

        // A missing extra leaves the type at -1, which initWithType ignores.
        _initTypt = intent.getIntExtra("group_type_init", -1);
        return true;
    }

    /**
     * Only shows a no-network tip; it does not stop the send that called it.
     */
    private void checkNetWork(){
        boolean isConnected = NetUtil.isConnected(this);
        if(!isConnected){
            Tip.show(GroupTalkActivity.this, R.string.net_null);
            return;
        }
    }
    
    /**
     * Saves the trimmed input as this group's draft; if setLatestMsgDraft returns false, a new
     * latest-message entry is built for the group with the current time and a new UUID, given type
     * 1 and the draft, and stored.
     */
    private void saveMsgDraftIfNeed(){
        String msgDraft = _replyView.getSmileEditText().getText().toString().trim();
        if(TalkModel.instance().setLatestMsgDraft(_groupId, msgDraft)){
            return;
        }
        LatestMsgEntity latestMsg = new LatestMsgEntity(_groupId, null, System.currentTimeMillis(), 0, 0, IdUtil.getUUID(), -1);
        latestMsg.msgDraft = msgDraft;
        latestMsg.type = 1;
        TalkModel.instance().setLatestMsg(latestMsg);
    }
    
    /**
     * An empty or missing draft leaves the input untouched; otherwise the draft is inserted with
     * smiley parsing and the keyboard is opened for further editing.
     */
    private void initMsgDraftToEdtView(){
        String draft = TalkModel.instance().getLatestMsgDraft(_groupId);
        if(draft == null || "".equals(draft)){
            return;
        }
        _replyView.getSmileEditText().addSmile(draft);
        GmqUtil.showSoftInput(this, _replyView.getSmileEditText());
    }
    
    /**
     * The back key always saves the draft first; if the reply logic had a face or more panel open,
     * hiding it consumes the key and the screen stays open, otherwise the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            saveMsgDraftIfNeed();
            if (_replyLogic.hideFaceAndMoreInput()) {
                return true;
            }
        }           
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Time of the last title click that did not count as a double click; moveToTop compares each
     * new click against it.
     */
    private long beforeClickTime = 0;
    private void initTitleClick(){
        View titleContainer = findViewById(R.id.group_talk_title_container);
        titleContainer.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                moveToTop();
            }
        });
    }
    
    //双击标题栏滚动到列表顶部
    private void moveToTop(){
        // A click later than DOUBLE_CLICK_TIME after the stored one only records its time; a click
        // within that gap scrolls to the top. The stored time is not updated on a scroll, so
        // further quick clicks within the gap scroll again.
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - beforeClickTime;
        if(interval > GmqConst.DOUBLE_CLICK_TIME){
            beforeClickTime = currentTime;
            return;
        }
        if(null != this._listView){
            GmqUtil.listviewScrollToTop(_listView.getRefreshableView());
        }
    }
}

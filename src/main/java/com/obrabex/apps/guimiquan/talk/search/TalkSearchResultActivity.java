/*
 * Shows a read-only slice of a one-to-one or group conversation around the createTime of a chosen
 * message, opened through startTalk or startGroup, which put the talk type, user info and that
 * time into the intent. onCreate checks those extras in initData, builds the views, then loads up
 * to 10 messages from that time. Pulling the list top loads older pages keyed by
 * _beforeCreateTime, and pulling the bottom loads newer pages keyed by the last row's createTime.
 * Each page goes through addToTliListHead or addToTliListTail, which convert messages with
 * createTliFromTmi and interleave time items into _talkList, the list the TalkAdapter renders.
 */
package com.obrabex.apps.guimiquan.talk.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.MainActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.dialog.GmqMenuDialog;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.talk.TalkAdapter;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.background.TalkBackgroundBitmapStorage;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.zone.ZoneActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TalkSearchResultActivity extends BaseActivity{
    
    
    /**
     * Only tmi.createTime is passed, so this screen reloads the messages from TalkModel around
     * that time; talk_type 1 selects the one-to-one tables.
     */
    public static void startTalk(Activity src, IUserInfo userInfo, TalkMsgItem tmi) {
        Intent intent = new Intent(src, TalkSearchResultActivity.class);
        intent.putExtra("talk_type", 1);
        intent.putExtra("user_info", userInfo);
        intent.putExtra("create_time", tmi.createTime);
        src.startActivity(intent);
    }
    
    /**
     * Same as startTalk but with talk_type 2, which routes every query and audio update to
     * TalkModel's group methods.
     */
    public static void startGroup(Activity src, IUserInfo userInfo, TalkMsgItem tmi) {
        Intent intent = new Intent(src, TalkSearchResultActivity.class);
        intent.putExtra("talk_type", 2);
        intent.putExtra("user_info", userInfo);
        intent.putExtra("create_time", tmi.createTime);
        src.startActivity(intent);
    }
    
    private int _type = -1; //1:个人，2:群组
    private IUserInfo _userinfo;
    
    /**
     * Backing list of the TalkAdapter, oldest row first, holding message rows and inserted time
     * rows; each change must be followed by notifyDataSetChanged.
     */
    private LinkedList<TalkListItem> _talkList;
    
    private ScrollListView _talkListView;
    private TalkAdapter _talkAdapter;
    /**
     * createTime of the chosen message; it is 0 when the extra is missing.
     */
    private long _selectedCreateTime;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_search_result_activity);
        // initData must run first because initView and refreshTalkListview read _userinfo and
        // _talkList; on bad extras the activity finishes before any view is set up.
        if (!initData()) {
            finish();
            return;
        }
        
        initView();
        refreshTalkListview(_selectedCreateTime);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 32768 is the request code handleIconClicked passes to ZoneActivity; if that screen
        // reports the friend was removed, this conversation is left by returning to MainActivity
        // with CLEAR_TOP.
        if(requestCode == 32768){
            if(resultCode == Activity.RESULT_OK && data != null){
                if(data.getExtras().getBoolean("BUNDLE_KEY_REMOVE_FRIEND", false)){
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Upper bound for the next older page; it stays Long.MAX_VALUE when the first load returns no
     * messages.
     */
    private long _beforeCreateTime = Long.MAX_VALUE;
    private void refreshTalkListview(long createTime) {
        // Clearing first makes a reload replace the rows instead of appending to them.
        _talkList.clear();
        // Loads up to 10 messages starting at the selected time, from the group table for a group;
        // element 0 is the oldest and seeds _beforeCreateTime, so scrolling up continues from just
        // before it.
        List<TalkMsgItem> talkList = 2 == _type ? TalkModel.instance().getGroupMsgListFrom(_userinfo.getFrienId(), createTime, 10)
                : TalkModel.instance().getMsgListFrom(_userinfo.getFrienId(), createTime, 10);
        if (talkList.size() > 0) {
            _beforeCreateTime = talkList.get(0).createTime;
        }
        addToTliListTail(talkList);
        _talkAdapter.notifyDataSetChanged();
        // Row 0 is the time item that addToTliListTail adds before the first message, so the
        // selected message sits just below the top.
        _talkListView.getRefreshableView().setSelection(0);
        
    }
    
    private boolean initData() {
        Intent intent = getIntent();
        _userinfo = (IUserInfo)intent.getSerializableExtra("user_info");
        if (_userinfo == null) {
            return false;
        }
        _type = intent.getIntExtra("talk_type", -1);
        // Any type other than 1 or 2, including the missing-extra default -1, makes onCreate
        // finish the activity.
        if (_type != 2 && _type != 1) {
            return false;
        }
        
        _selectedCreateTime = intent.getLongExtra("create_time", 0l);
        
        _talkList = new LinkedList<TalkListItem>();
        return true;
    }
    
    private void initView() {
        initTitle();
        initBg();
        initTalkListView();
    }
    
    private void initTitle() {
        TextView title = (TextView)findViewById(R.id.talk_activity_title_tv);
        title.setText(_userinfo.getFriendName());
        View backBtn = findViewById(R.id.talk_activity_left_img_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View rightBtn = findViewById(R.id.talk_activity_right_img_btn);
        rightBtn.setVisibility(View.GONE);
    }
    
    private void initBg() {
        //chat bg
        if (GmqConst.GMQ_ASSISTANT_USER_ID.equals(_userinfo.getFrienId()) || GmqConst.GMQ_ASSISTANT_ID.equals(_userinfo.getFrienId())) {
            return;
        }
        String activityId = SharedPerferencesUtils.initPerferencesUtils(this).getTalkBackground(_userinfo.getLogonId());
        ImageView bgImg = (ImageView)findViewById(R.id.talk_activity_bg_img);
        bgImg.setImageBitmap(TalkBackgroundBitmapStorage.getBgById(this, activityId));
    }
    
    
    private void initTalkListView() {
        _talkListView = (ScrollListView)findViewById(R.id.talk_list_view);
        _talkAdapter = new TalkAdapter(this, _talkList, new TalkAdapter.Callback() {
            public void onIconClicked(String uid, int channel) {
                handleIconClicked(uid, channel);
            }
            
            // Resend does nothing on this screen.
            public void onResendClicked(TalkListItem tli) {}
            
            @Override
            public void onAudioPlayed(TalkListItem tli) {
                handleAudioPlay(tli);
            }
        });
        
        
        _talkListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions outside _talkList are ignored, but true is still returned so the long
                // press counts as handled.
                if(position < 0 || position >= _talkList.size()){
                    return true;
                }
                final TalkListItem tli = _talkList.get(position);
                handlerLongClick(tli);
                return true;
            }
        });
        
        _talkListView.getRefreshableView().setAdapter(_talkAdapter);
        // A top pull loads older messages and a bottom pull loads newer ones.
        _talkListView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
            public void onTopAction() {
                getBeforeAndShow();
            }
            public void onBottomAction() {
                getMoreAndShow();
            }
        });
        _talkListView.setNoDataString("");
    }
    
    private void handlerLongClick(final TalkListItem tli) {
        // Only msgType 0 gets the menu; it has one entry, so any onItemClick copies tli.tmi.msg.
        if(tli.tmi.msgType != 0){
            return;
        }
        final List<String> items = new ArrayList<String>();
        items.add("复制该消息");
        GmqMenuDialog dlg = new GmqMenuDialog(this, items, new GmqMenuDialog.Callback() {
            
            @Override
            public void onItemClick(int position) {
                GmqUtil.copy(TalkSearchResultActivity.this,tli.tmi.msg);
            }
            
            @Override
            public void onCancel() {
            }
        });
        dlg.show();
    }
    
    private void handleAudioPlay(TalkListItem tli) {
        // Marks the audio as played inside its encoded msg string, updates the in-memory item,
        // then saves that string to the one-to-one or group table that matches _type.
        TalkAudioData audioData = TalkAudioData.create(tli.tmi.msg);
        audioData.setPlayed();
        tli.tmi.msg = audioData.getMsg();
        //update databse
        if (1 == _type) {
            TalkModel.instance().recordUploadAudioSucc(tli.tmi.msgId, audioData.getMsg());
        } else if (2 == _type) {
            TalkModel.instance().recordUploadGroupAudioSucc(tli.tmi.msgId, audioData.getMsg());
        }
    }
    
    private void handleIconClicked(String uid, int channel) {
        Intent intent = new Intent();
        // Assistant ids open AssistantIndexActivity; any other uid opens the zone screen for a
        // result with request code 32768.
        if(uid.equals(GmqConst.GMQ_ASSISTANT_ID)||uid.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
            intent.setClass(this, AssistantIndexActivity.class);
            intent.putExtra("assistant_source_key", 0);
            startActivity(intent);
        }
        else{
            ZoneActivity.startActivityToZoneMainForResult(this, uid, 1, channel, 32768);
        }
    }
    
    
    private void getMoreAndShow() {
        // With no rows there is no last createTime to page from, so it falls back to loading older
        // messages.
        if(_talkList.size() <= 0) {
            getBeforeAndShow();
            return;
        }
        _talkListView.onBottomAction();
        // The next page starts after the createTime of the message in the last row.
        long afterTime = _talkList.get(_talkList.size() - 1).tmi.createTime;
        List<TalkMsgItem> tmiList = 2 == _type ? TalkModel.instance().getGroupMsgListAfterAsc(_userinfo.getFrienId(), afterTime, 10)
                : TalkModel.instance().getMsgListAfterAsc(_userinfo.getFrienId(), afterTime, 10);
        addToTliListTail(tmiList);
        _talkAdapter.notifyDataSetChanged();
        // The page size lets the list view end its bottom-pull state.
        _talkListView.onBottomActionSuccess(tmiList.size());
    }
    
    private void getBeforeAndShow() {
        _talkListView.onTopAction();
        long beforeTime = _beforeCreateTime;
        // The code treats the last element as the oldest: it becomes the next _beforeCreateTime,
        // and addToTliListHead prepends the elements in turn.
        List<TalkMsgItem> tmiList = 2 == _type ? TalkModel.instance().getGroupMsgList(_userinfo.getFrienId(), beforeTime, 10)
                : TalkModel.instance().getMsgList(_userinfo.getFrienId(), beforeTime, 10);
        if (tmiList.size() > 0) {
            _beforeCreateTime = tmiList.get(tmiList.size() - 1).createTime;
            addToTliListHead(tmiList);
            _talkAdapter.notifyDataSetChanged();
        }
        _talkListView.onTopActionSuccess(tmiList.size());
        // Selecting index tmiList.size() keeps the row that was on top before roughly in place
        // after rows are prepended above it.
        _talkListView.getRefreshableView().setSelection(tmiList.size());
        
        if (tmiList.size() <= 0) {
            // An empty page shows a tip instead of changing the list.
            GmqTip.show(this, "没有更多数据了");
        }
    }
    
    /**
     * Prepends a newest-first page while lastTli tracks the current head row. Before each older
     * message is added, a time item for the head goes above it when their sendTimes differ by more
     * than 300000 ms, for example 10:10:00 against 10:04:00 (360000 ms). A GMQ_LOCAL_MGR_ID
     * message is compared through the next older message instead, and a head row from that id
     * never gets a time item here.
     */
    private void addToTliListHead(List<TalkMsgItem> tmiList) {
        TalkListItem lastTli = null;
        if (_talkList.size() > 0) {
            lastTli = _talkList.get(0);
        }
        
        for(int i = 0; i < tmiList.size(); i++){
            TalkMsgItem tmi = tmiList.get(i);
            TalkMsgItem tmiCompare = tmi;
            if(GmqConst.GMQ_LOCAL_MGR_ID.equals(tmi.fromUid)&&i+1 < tmiList.size()){
                tmiCompare = tmiList.get(i+1);
            }
            //时间间隔大到5分钟，插入一条时间段
            if (lastTli != null && lastTli.type != 2 && Math.abs(lastTli.tmi.sendTime - tmiCompare.sendTime) > 300000L && !GmqConst.GMQ_LOCAL_MGR_ID.equals(lastTli.tmi.fromUid)) {
                TalkListItem sysTli = new TalkListItem(lastTli.tmi.sendTime);
                _talkList.addFirst(sysTli);
            }
            TalkListItem tli = createTliFromTmi(tmi);
            if (tli != null) {
                _talkList.addFirst(tli);
                lastTli = tli;
            }
        }
        // Caps the page with a time item for the new head unless that row is type 2.
        if (lastTli != null && lastTli.type != 2) {
            TalkListItem sysTli = new TalkListItem(lastTli.tmi.sendTime);
            _talkList.addFirst(sysTli);
        }
    }
    
    private void addToTliListTail(List<TalkMsgItem> tmiList) { 
        for(int i = 0; i < tmiList.size(); i++){
            addToTliListTail(tmiList.get(i));
        }
    }
    
    /**
     * An empty list starts with a time item. Otherwise the message is compared with the last row,
     * or with the row before it when the last row is from GMQ_LOCAL_MGR_ID; there is no comparison
     * when that earlier row is type 2 or 3. A time item goes in when the gap exceeds 300000 ms and
     * the new message is not from GMQ_LOCAL_MGR_ID.
     */
    private void addToTliListTail(TalkMsgItem tmi) {
        if (_talkList.size() <= 0) {
            _talkList.add(new TalkListItem(tmi.sendTime));
        } else {
            TalkListItem lastTli = _talkList.get(_talkList.size() - 1);
            if (GmqConst.GMQ_LOCAL_MGR_ID.equals(lastTli.tmi.fromUid)&&_talkList.size()-2 >= 0){
                lastTli = _talkList.get(_talkList.size() - 2);
                if(lastTli.type == 2||lastTli.type == 3)
                {
                    lastTli = null;
                }
            }
            // insert a time item when the gap is over 5 minutes
            if (lastTli != null && Math.abs(tmi.sendTime - lastTli.tmi.sendTime) > 300000L && !GmqConst.GMQ_LOCAL_MGR_ID.equals(tmi.fromUid)){
                _talkList.add(new TalkListItem(tmi.sendTime));
            }
        }
        // A message that createTliFromTmi rejects may still leave the time item added for it
        // above.
        TalkListItem tli = createTliFromTmi(tmi);
        if (tli != null) {
            _talkList.add(tli);
        }
    }
    
    /**
     * In a one-to-one talk, returns null for senders other than self, the friend or the M id;
     * callers skip those messages silently. In a group, other members' messages are shown.
     */
    private TalkListItem createTliFromTmi(TalkMsgItem tmi) {
        TalkListItem tli = null;
        // Own messages get first argument 1 and the logon user's icon; the friend and group
        // members get 0 plus name and status looked up in _userinfo.
        if (tmi.fromUid.equals(_userinfo.getLogonId())) {
            String icon = _userinfo.getIcon(_userinfo.getLogonId());
            tli = new TalkListItem(1, icon, 0, tmi);
        } else if (tmi.fromUid.equals(_userinfo.getFrienId())) {
            String icon = _userinfo.getIcon(tmi.fromUid);
            tli = new TalkListItem(0, icon, _userinfo.getName(tmi.fromUid), false,_userinfo.getStatus(tmi.fromUid), tmi);
        } else if(GmqConst.GMQ_LOCAL_MGR_ID.equals(tmi.fromUid)){
            tli = new TalkListItem(tmi);
        } else if (2 == _type) {
            String icon = _userinfo.getIcon(tmi.fromUid);
            tli = new TalkListItem(0, icon, _userinfo.getName(tmi.fromUid), false,_userinfo.getStatus(tmi.fromUid), tmi);
        }
        return tli;
    }
}

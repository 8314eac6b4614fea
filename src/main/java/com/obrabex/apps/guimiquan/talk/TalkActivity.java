/*
 * A chat screen between the logged-on user and one other user, built in onCreate from intent
 * extras. A TalkLogic object and a TalkAdapter share the same _tliList: the logic adds and changes
 * items, and refreshListView makes the list view redraw them. History is paged with the
 * _beforeCreateTime cursor, and older pages are put at the head of the list. Sent and received
 * messages arrive through callbacks registered on the GmqTalkClient singleton; they are added at
 * the tail of the list, and the same callback instances are removed in onDestroy. Every send
 * passes through checkUserForTalk, and the unsent input text is saved as a draft when the user
 * leaves with back.
 */
package com.obrabex.apps.guimiquan.talk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.GmqConst;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.assistant.AssistantIndexActivity;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.UserModel;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.talk.background.TalkBackgroundBitmapStorage;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkReplyLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.TalkUserHabitModel;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkSystemData;
import com.obrabex.apps.guimiquan.talk.view.ResourceAnimation;
import com.obrabex.apps.guimiquan.talk.view.TalkMenuDialog;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.apps.guimiquan.talk.view.top.TopViewAdapter;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TalkActivity extends BaseActivity {
	private static final String LOG_TAG = "TalkActivity";
	
	/**
	 * Prompt layout that MediaPlayerLogic's stethoscope callback shows and hides; initStethocope
	 * starts it hidden.
	 */
	private View _stethoscopeView;
	/**
	 * Flower animation; it plays once after a pending per-friend flag is consumed, and again for
	 * system messages that ask for it.
	 */
	private ResourceAnimation _waterfallView;

    //   _tliList to talkAdapter
    private LinkedList<TalkListItem> _tliList = new LinkedList<>();
    /**
     * Set by getIntentData, which fails when this is null; later code calls _friendId.equals
     * without a null check, relying on that.
     */
    private String _friendId = null;
    private String _friendName = null;
    private String _friendIcon = null;
    /**
     * Taken from the "friend_status" extra, default 0, and passed into the friend's TalkUser.
     */
    private int _friendStatus = 0;
	//logon user info
	private String _logonUid = null;
	private String _logonIcon = null;
    /**
     * Filled from MineInfoModel; only the TalkUser built for talk settings carries it.
     */
    private String _logonName = "";
    //optional view shown above the talk list
    private TopViewAdapter _topViewAdapter = null;
    //用户类型 {普通用户，好友用户，商家用户}
    private int _userType = 0;

    //logic
	//the before create time of TalkMsgItem in _tliList
	private long _beforeCreateTime = Long.MAX_VALUE;

    /**
     * Built over _tliList, the same list TalkLogic edits, so notifyDataSetChanged shows the
     * logic's changes.
     */
    private TalkAdapter _adapter = null;
    private ScrollListView _listView = null;
	private DetectKeyboardLayout _contentView = null;
	
	//reply
	private TalkReplyView _replyView = null;
	private TalkReplyLogic _replyLogic = null;

	/**
	 * The three client callbacks are kept in fields so onDestroy can unregister the exact
	 * instances from the singleton.
	 */
	private GmqTalkClient.Callback _gmqTalkClientCallback = null;
	private GmqTalkClient.UploadPicCallback _gmpTalkClientUploadPicCallback = null;
	private GmqTalkClient.UPloadFileCallback _gmqTalkClientUploadAudioCallback = null;
	
	private TalkLogic _logic = null;
	
	//punish status
	private int _punishStatus = 0;
	private int _ipForbidden = 0;

    /**
     * Time of the title click that opened the current double-click window in moveToTop.
     */
    private long beforeClickTime = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talk_activity);
        // If init returns false it has already called finish, and check and start are skipped; the
        // stethoscope setup below still runs.
        if(init()){
        	check();
        	start();
        }
        initStethocope();
        // The player singleton is set up once; its callbacks show or hide the stethoscope prompt,
        // and stethoscope mode also closes all input panels.
        if(!MediaPlayerLogic.getInstance().isInitailized()){
        	MediaPlayerLogic.getInstance().init(this, new MediaPlayerLogic.StethoscopeCallback() {
                @Override
                public void onStethoscope() {
                    _stethoscopeView.setVisibility(View.VISIBLE);
                    hideAllInput();
                }
                @Override
                public void onMedia() {
                    _stethoscopeView.setVisibility(View.GONE);
                    Tip.show(TalkActivity.this, "切换到播放器模式");
                }
                @Override
                public void onOutPlay() {
                    _stethoscopeView.setVisibility(View.GONE);
                }
            });
        }
    }
    
    @Override
    protected void setStatusBarColor() {
    	int color = getResources().getColor(R.color.fff2cc_aaaaaa_S1);
    	StatusBarUtil.setColorLollipop(this, color);
	}
    @Override
    protected void onPause() {
    	// Undoes what onResume set: the model's talking friend goes back to null and the unread
    	// count is cleared.
    	_logic.clearUnreadCount();
    	TalkModel.instance().setTalkingFriendId(null);
		// 把软键盘隐藏
		ActivityUtil.hideInputPanel(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
    	// Marks this friend as the open conversation in TalkModel until onPause clears it.
    	TalkModel.instance().setTalkingFriendId(_friendId);
    	_replyView.hideRecordView();
    	// The background is reapplied on every resume rather than once in onCreate.
    	initBg();
        super.onResume();
    }

	@Override
	protected void onStop(){
		super.onStop();
		// Playback and recording are cancelled only when their singletons were initialized, so an
		// unused recorder is left alone.
		if(MediaPlayerLogic.getInstance().isInitailized()){
			SwitchLogger.d(LOG_TAG, "cancel mediaPlayer");
			MediaPlayerLogic.getInstance().cancelPlaying();
		}
		if(MediaRecorderLogic.getInstance().isInitailized()){
			MediaRecorderLogic.getInstance().cancelRecord();
			SwitchLogger.d(LOG_TAG, "cancel mediaRecorder");
		}
	}
    
    @Override
    protected void onDestroy() {
    	
    	// Tears down the player singleton, the history-clear hook and every callback this screen
    	// registered, before the logic's cleanUp.
    	MediaPlayerLogic.destroy();
    	
    	TalkModel.instance().removeTalkHistoryCallback();
    	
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the reply logic and the talk logic, each only when it exists.
		if(null != _replyLogic){
			_replyLogic.onActivityResult(requestCode, resultCode, data);
		}
		if(null != _logic){
			_logic.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void initStethocope(){
		_stethoscopeView = findViewById(R.id.talk_stethscope_prompt_lLayout);
		_stethoscopeView.setVisibility(View.GONE);
		_stethoscopeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// swallow clicks while the prompt is shown
			}
		});
	}
    
    private void start() {
    	// The first page is shown with bottom=true, so the list opens at the newest message.
    	getAndShowList(true);
    }
    
    private void initPunishStatus(){
    	_punishStatus = MineInfoModel.instance().getPunishStatus();
    	_ipForbidden = MineInfoModel.instance().getIpForbidden();
    }

    //====================init====================
    
    private boolean init() {
        
    	// Order matters here: intent data comes first because almost every later step reads
    	// _friendId, _logonUid or _topViewAdapter.
    	if(!getIntentData()){
			Tip.show(this, R.string.msg_para_error_exit);
			finish();
			return false;
		}

		initTalkBusiness();

		initTopView();
		initWaterFallView();

        //titleLayout
        initTitleLayout();

    	//punish
    	initPunishStatus();
		//logic
    	initLogic();
		//adapter
		initAdapter();

        initBack();
		initTitle();
		initSetting();
		
    	// initList must come after initAdapter, because it attaches _adapter to the list view.
    	initList();

        initReply();

		initDetectKeyboard();
		
    	//callback
    	addGmqTalkClientCallback();

		addGmqTalkClientUploadPicCallback();

		addGmqTalkClientUploadAudioCallback();
		setClearTalkHistoryCallback();

        return true;
    }
    
    //judge assistant input layout hide or show  in chat window
    private void initDetectKeyboard(){
    	_contentView = (DetectKeyboardLayout) findViewById(R.id.talk_post_layout);
    	// The keyboard height sizes the reply view's add layout when the keyboard opens; the
    	// layout is hidden again when it closes.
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
    
    private void initWaterFallView(){
    	_waterfallView = (ResourceAnimation) findViewById(R.id.talk_waterfall_view);
    	_waterfallView.setResouceId(R.drawable.flower3);
    	TalkUserHabitModel talkUserHabitModel = TalkUserHabitModel.getInstance(
    			this, _logonUid);
    	// The pending flag is per friend and consumed here, so the animation plays on one opening
    	// only.
    	if (talkUserHabitModel.getDelayUserFlowerShow(_friendId)){
			showWaterFallAnimation();
    		//change flag to false
    		talkUserHabitModel.setDelayUserFlowerShow(_friendId, false);
    	}
    	
    }
    
    private void showWaterFallAnimation(){
    	_waterfallView.startResAnimation();
    }
    
    private void initTalkBusiness(){
    	LoginBusiness lb = LoginBusiness.getInstance();
    	// Without a logged-on account the talk business is not initialised; only an error is
    	// logged.
    	if (!lb.isLogon()){
    		SwitchLogger.e(LOG_TAG, "has not logon");
    		return;
    	}
    	GmqTalkBusiness.instance().init(this, lb.getAccount());
    }
    
    private  void initTopView(){
		final LinearLayout topLayout = (LinearLayout)findViewById(R.id.talk_top_view_layout);
		// The top area stays hidden unless the intent supplied a TopViewAdapter whose getView
		// returns a view.
		if (_topViewAdapter == null){
			//not show if there is no adapter
			topLayout.setVisibility(View.GONE);
			return;
		}
		View topView = _topViewAdapter.getView(this);
		if (topView != null){
			topLayout.removeAllViews();
			topLayout.addView(topView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			topLayout.setVisibility(View.VISIBLE);
			View closeButton = topView.findViewById(R.id.talk_top_close_button);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					topLayout.setVisibility(View.GONE);
				}
			});
		}
    }
    
    private void initLogic(){
		// The logged-on user goes in with an empty name and status 0, unlike the TalkUser built
		// for the settings screen.
		TalkUser u1 = new TalkUser(_logonUid, _logonIcon, "", 0);
		TalkUser u2 = new TalkUser(_friendId, _friendIcon, _friendName, _friendStatus);
    	// Each logic callback refreshes without forcing the list to the bottom.
    	_logic = new TalkLogic(this, u1, u2, _tliList, new AbsTalkLogic.Callback() {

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
    
    private void initAdapter(){
    	_adapter = new TalkAdapter(this, _tliList, new TalkAdapter.Callback() {

			@Override
			public void onResendClicked(TalkListItem tli) {
				_logic.handleResendClicked(tli);
			}

			@Override
			public void onIconClicked(String iconUid, int type) {
                gotoZoneActivity(iconUid, type);
			}

			@Override
			public void onAudioPlayed(TalkListItem tli) {
				_logic.handleAudioPlay(tli);
			}
		});
    }

    private void gotoZoneActivity(String iconUid, int type){
        // Plain users (type 0) may open only the user's own icon; friends and shops go through to
        // the logic.
        if(_userType == 0 && !iconUid.equals(_logonUid)){
            Tip.show(this, "无法查看非好友非商家用户的个人主页");
            return;
        }
        _logic.handleIconClicked(iconUid, type);
    }
    
    private void cancelAudioIfNeed(final TalkListItem tli){
		// Runs after an audio message is deleted, so playback of that clip stops; if the message
		// data can't be parsed, only an error is logged.
		TalkAudioData taData = TalkAudioData.create(tli.tmi.msg);
		if(taData == null){
			SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to create talkaudiodata");
			return;
		}
		// In states 3 and 4 the stored path is used as is, as a local file; upload failure sets
		// state 4.
		if (tli.tmi.msgState == 3 || tli.tmi.msgState == 4){
			MediaPlayerLogic.getInstance().cancelIfPlaying(taData.getPath());
			return;
		}
		// Otherwise the path is made into a CDN URL, and playback is cancelled only if AudioModel
		// already holds that audio, using the resolved local file path.
		String url = ServerCfg.CDN + taData.getPath();
		if (!AudioModel.getInstance(this).hasAudio(url)){
			return;
		}
		AudioModel.getInstance(this).getAudio(url, new AudioModel.Callback() {
			@Override
			public void onSucc(String url, File audioFile) {
				MediaPlayerLogic.getInstance().cancelIfPlaying(audioFile.getAbsolutePath());
			}
			
			@Override
			public void onFail(String url, int errorCode) {
				SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to cancel with null audio");
			}
		});
	}

    private void initSetting(){
    	ImageButton settingBtn = (ImageButton)findViewById(R.id.talk_setting_btn);
    	settingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                SwitchLogger.d(LOG_TAG, "_friendId:" + _friendId);
				// Both assistant ids open the assistant index with source 0; any other friend goes
				// to the talk settings with the current user type.
				if (_friendId.equals(GmqConst.GMQ_ASSISTANT_ID) || _friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)) {
					Intent intent = new Intent(TalkActivity.this, AssistantIndexActivity.class);
					intent.putExtra("assistant_source_key", 0);
					startActivity(intent);
                    hideAllInput();
				} 
				else {
	                TalkUser u1 = new TalkUser(_logonUid, _logonIcon, _logonName, 0);
	                TalkUser u2 = new TalkUser(_friendId, _friendIcon, _friendName, _friendStatus);
	                _logic.startTalkSetting(TalkActivity.this, _userType, u1, u2);
                    hideAllInput();
				}
			}
		});
    }

    private void initBack(){
    	ImageButton backBtn = (ImageButton)findViewById(R.id.talk_back_btn);
    	backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard for the edit box and saves the draft before finishing.
				ActivityUtil.hideInputPanel(TalkActivity.this, _replyView.getSmileEditText());
				saveMsgDraftIfNeed();
				finish();
			}
		});
    }
    
    private void initTitle(){
		TextView titleTv = (TextView)findViewById(R.id.talk_title);
        // The friend list's show name wins; the name from the intent is only the fallback.
        AddressBookData friendInfo = MineFriendModel.instance().getFriendInfo(_friendId);
        if (friendInfo == null) {
        	titleTv.setText(_friendName);
        } else {
        	titleTv.setText(friendInfo.getShowName());
        }
    }
    
    private void initBg(){
    	// Assistant conversations keep the layout's default background.
    	if (GmqConst.GMQ_ASSISTANT_USER_ID.equals(_friendId) ||
    			GmqConst.GMQ_ASSISTANT_ID.equals(_friendId)) {
    		return;
    	}
    	String talkBackground = SharedPerferencesUtils.initPerferencesUtils(this).getTalkBackground(_logonUid);
        ImageView bg = (ImageView)findViewById(R.id.talk_root_view);
        Bitmap bitmap = TalkBackgroundBitmapStorage.getBgById(this, talkBackground);
        bg.setImageBitmap(bitmap);
    }

    //====================handler=================
    private void refreshListView(int position, boolean bottom){
    	// Selects position + 1 once the data has changed; after 10 older messages are prepended
    	// this calls setSelection(11), keeping the view near the rows seen before.
    	refreshListView(bottom);
    	ListView listView = _listView.getRefreshableView();
    	listView.setSelection(position + 1);
    }
    
    private void refreshListView(boolean bottom){
    	setAlwaysBottom(bottom);
    	_adapter.notifyDataSetChanged();
    	_listView.onRefreshComplete();
    }

    /*set always from bottom if bottom, otherwise scroll only when the last item is visible
     * */
    private void setAlwaysBottom(boolean bottom){
    	ListView listView = _listView.getRefreshableView();
    	if(bottom){
        	listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    	}
    	else{
    		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
    	}
    }

	private void showTipIfNeed(TalkMsgItem talkedTmi){
		// Only messages of type 0 and 4 are checked for sensitive words; every other type returns
		// at once.
		if(talkedTmi.msgType != 0 && 4 != talkedTmi.msgType){
			return;
		}
		String msgToBeChecked = talkedTmi.msg;
		SwitchLogger.d(LOG_TAG, "check sensitive word of talked msg=" + msgToBeChecked);
		String tip = TalkWordChecker.instance().check(msgToBeChecked);
		// A null from the checker means no tip; otherwise the tip is added as a local message at
		// the tail.
		if(null == tip){
			return;
		}
		TalkMsgItem tipTmi = GmqTalkClient.createTipTmi(_friendId, tip);
		_logic.addToTliListTail(tipTmi);
	}

    private void setClearTalkHistoryCallback(){
        // When history is cleared elsewhere, this screen clears its own list through the logic.
        TalkModel.instance().setClearTalkHistoryCallback(new TalkModel.ClearTalkHistoryCallback() {
            @Override
            public void onClearTalkHistory() {
                _logic.clearMsg();
            }
        });
    }

    private void addGmqTalkClientUploadPicCallback(){
    	_gmpTalkClientUploadPicCallback = new GmqTalkClient.UploadPicCallback() {
			@Override
			public void onProgress(String msgId, int progress) {
			}
			@Override
			public void onSucc(String msgId, String remotePic) {
				SwitchLogger.d(LOG_TAG, "upload pic succ, msgId=" + msgId + ",remotePicPath=" + remotePic);
				// On success the message gets the remote path and value 2, with no refresh here;
				// on failure it gets state 4 and the list is refreshed.
				_logic.updateMsg(msgId, remotePic, 2);
			}
			@Override
			public void onFail(String msgId) {
				SwitchLogger.e(LOG_TAG, "upload pic fail, msgId=" + msgId);
				_logic.updateMsgState(msgId, 4);
				refreshListView(false);
			}
		};
    	GmqTalkClient.instance().addUploadPicCallback(_gmpTalkClientUploadPicCallback);
    }

	private void addGmqTalkClientUploadAudioCallback(){
		_gmqTalkClientUploadAudioCallback = new GmqTalkClient.UPloadFileCallback() {
			@Override
			public void onProgress(String msgId, int progress) {
			}
			@Override
			public void onSucc(String msgId, String remoteFilePath) {
				SwitchLogger.d(LOG_TAG, "upload audio succ, msgId=" + msgId + ",audioMsg=" + remoteFilePath);
				// Same handling as picture uploads: the remote path with value 2 on success, and
				// state 4 plus a refresh on failure.
				_logic.updateMsg(msgId, remoteFilePath, 2);
			}
			@Override
			public void onFail(String msgId) {
				SwitchLogger.e(LOG_TAG, "upload audio fail, msgId=" + msgId);
				_logic.updateMsgState(msgId, 4);
				refreshListView(false);
			}
		};

		GmqTalkClient.instance().addUploadAudioCallback(_gmqTalkClientUploadAudioCallback);
	}
    
    private void addGmqTalkClientCallback(){
    	_gmqTalkClientCallback = new GmqTalkClient.Callback() {
			@Override
			public void onTalked(TalkMsgItem tmi) {
				// Only the echo of the user's own message to this friend is shown; it is appended,
				// checked for a tip, and the list is forced to the bottom.
				if(tmi.fromUid.equals(_logonUid) && tmi.toUid.equals(_friendId)){
					_logic.addToTliListTail(tmi);
					showTipIfNeed(tmi);
					refreshListView(true);
				}
			}

			@Override
			public void onTalkSucc(String tmiId) {
				// The assistant user id also counts a send event before the message is marked as
				// sent with state 0.
				if(_friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
					MtaNewCfg.count(TalkActivity.this, "v191_secretary_send");
				}
				_logic.updateMsgState(tmiId, 0);
				refreshListView(false);
			}
			
			@Override
			public void onStopped() {
				SwitchLogger.d(LOG_TAG, "onStopped");
			}
			
			@Override
			public void onRecvMsg(List<TalkMsgItem> tmiList) {
				// Keeps only messages from this friend; the list refreshes once, after the loop,
				// and only if at least one matched.
				boolean needRefresh = false;
				for(int i = 0; i < tmiList.size(); i ++){
					TalkMsgItem tmi = tmiList.get(i);
					if(tmi.fromUid.equals(_friendId)){
						// Runs before the append, so a system message can start the waterfall as
						// it appears.
						doBeforeShowNewMsg(tmi);
						
						_logic.addToTliListTail(tmi);
						showTipIfNeed(tmi);
						needRefresh = true;
					}
				}
				if(!needRefresh){
					return;
				}
				refreshListView(false);
			}
			
			@Override
			public void onLogon() {
				SwitchLogger.d(LOG_TAG, "onLogon");
			}
			
			@Override
			public void onError(int errorCode) {
				SwitchLogger.e(LOG_TAG, "onError, reason=" + errorCode);
				// Every error code falls to default; the only effect is the log line above.
				switch(errorCode){
                default:
                    break;
				}
			}
			@Override
			public void onGroupTalk(TalkMsgItem tmi) {

			}

			@Override
			public void onGroupTalkSucc(String remote) {

			}

			@Override
			public void onGroupRecvMsg(List<TalkMsgItem> tmiList) {

			}
		};
    	
    	GmqTalkClient.instance().addCallback(_gmqTalkClientCallback);
    }

    private void doBeforeShowNewMsg(TalkMsgItem newTalkMsgItem){
    	// Only system messages (type 5) whose data parses and asks for the waterfall start the
    	// animation.
    	if(5==newTalkMsgItem.msgType){
    		TalkSystemData systemData = TalkSystemData.create(newTalkMsgItem.msg);
    		if(systemData!=null&&systemData.isShowWaterFall()){
    			showWaterFallAnimation();
    		}
    	}
    }
    
    //====================reply====================
    private void initReply(){
    	_replyView = new TalkReplyView(this);
		// Adds the picture and camera tools, then restores any saved draft into the edit box.
		_replyView.addChatTools(this, R.layout.talk_picture).addChatTools(this, R.layout.talk_camera);
    	initMsgDraftToEdtView();
    	
    	// Tapping the edit box forces the list to the bottom so the newest messages stay in view.
    	_replyView.getSmileEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshListView(true);
            }
        });
    	_replyLogic = new TalkReplyLogic(this, _replyView, new TalkReplyLogic.Callback() {
			@Override
			public void onMessage(String message) {
				SwitchLogger.d(LOG_TAG, "talk to friend, _logonUid=" + _logonUid
				+ ",_friendId=" + _friendId + ",_friendName=" + _friendName);
				// The gate runs before the box is cleared, so blocked text stays in the edit box.
				if (!checkUserForTalk()) {
					return;
				}
				_replyLogic.chatTextClear();
				GmqTalkClient.instance().talkText(_friendId, message);
				// The message is handed to the client even when offline; the no-network tip only
				// follows it.
				if(!NetUtil.isConnected(TalkActivity.this)){
					Tip.show(TalkActivity.this, R.string.error_no_net);
				}
				MtaNewCfg.count(TalkActivity.this, "v180_chat", "chat_wzbq");
			}
			@Override
			public void onSendCall() {
	    		
			}
			@Override
			public void onPicSuccess(File picFile) {
				// A missing picture file shows a tip before the punishment gate is checked.
				if (null == picFile || !picFile.exists()) {
					Tip.show(TalkActivity.this, "未成功获取图片");
					return;
				}
				if(!checkUserForTalk()) {
					return;
				}
				GmqTalkClient.instance().talkLocalPic(_friendId, picFile);
				MtaNewCfg.count(TalkActivity.this, "v180_chat", "chat_picture");
			}
			@Override
			public void onPicFail() {
				Tip.show(TalkActivity.this, "未成功获取图片");
			}
			@Override
			public void onSendAudio(File audioFile,long audioLength) {
				if (null == audioFile || !audioFile.exists()) {
					Tip.show(TalkActivity.this, "未成功录音");
					return;
				}
				// A zero-length recording is deleted, counted as a failure, and never sent.
				if(audioFile.length() <= 0){
					audioFile.delete();
					Tip.show(TalkActivity.this, R.string.record_audio_fail);
					MtaNewCfg.count(TalkActivity.this, "v240_record_file_zero");
					return;
				}
				// If the audio data can't be built from the file and its length, the user sees the
				// recording-failed tip and nothing is sent.
				TalkAudioData audioData = TalkAudioData.create(audioFile.getPath(),audioLength);
				if (null == audioData ) {
					Tip.show(TalkActivity.this, "未成功录音");
					return;
				}
				if(!checkUserForTalk()) {
					return;
				}
				// The network check comes after the send, as with text.
				GmqTalkClient.instance().talkLocalAudio(_friendId, audioData);
				MtaNewCfg.count(TalkActivity.this, "v180_chat", "chat_voiceMessage");
				if (!NetUtil.isConnected(TalkActivity.this)) {
					Tip.show(TalkActivity.this, R.string.error_no_net);
				}
			}
			@Override
			public void onSendGif(String content) {
				SwitchLogger.d(LOG_TAG, "talk to friend, _logonUid=" + _logonUid + ",_friendId=" + _friendId + ",_friendName=" + _friendName);
				if (!checkUserForTalk()) {
					return;
				}
				// GIFs go through the same gate and post-send network tip as text, but do not
				// clear the edit box.
				TalkGifData talkGifData = TalkGifData.createFromGif(content);
				GmqTalkClient.instance().talkGif(_friendId, talkGifData);
				if (!NetUtil.isConnected(TalkActivity.this)) {
					Tip.show(TalkActivity.this, R.string.error_no_net);
				}
			}

	    });
    }
    
    private boolean checkUserForTalk(){
		// Example: with _punishStatus 1, talking to an assistant id is allowed; with 2 even the
		// assistant is blocked; with _ipForbidden 1 only the assistant ids get through.
		if(1 == _punishStatus && 
				!_friendId.equals(GmqConst.GMQ_ASSISTANT_ID)
					&& !_friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){	
			GmqTip.show(this, R.string.no_talk);
			return false;
		}
		if(2 == _punishStatus){
			GmqTip.show(this, R.string.freezed_talk);
			return false;
		}

		if(1 == _ipForbidden && 
				!_friendId.equals(GmqConst.GMQ_ASSISTANT_ID)
					&& !_friendId.equals(GmqConst.GMQ_ASSISTANT_USER_ID)){
			GmqTip.show(this, R.string.user_ip_forbidden);
			return false;
		}
		return  true;
	}

    private void initList(){
    	_listView = (ScrollListView) findViewById(R.id.talk_list);
    	// No footer is used; only pulling at the top does anything, and it loads older history.
    	_listView.setNoFoot();
    	_listView.getRefreshableView().setAdapter(_adapter);
    	_listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {
			@Override
			public void onTopAction() {
				// With the cursor at -1 the pull just ends and shows a no-more-data tip, with no
				// query.
				if(-1 == _beforeCreateTime){
					refreshListView(false);
					Tip.show(TalkActivity.this, R.string.no_more_date);
					return;
				}
				getAndShowList(false);
			}
			
			@Override
			public void onBottomAction() {
				
			}
		});
    	// Any touch on the list closes the input panels; returning false lets the list still
    	// scroll.
    	_listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
                hideAllInput();
				return false;
			}
		});
    	_listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // A position outside the adapter's count is logged and ignored.
                if(pos >= _adapter.getCount()){
                    SwitchLogger.e(LOG_TAG, "onContentLongClick, position=" + pos + ",count=" + _adapter.getCount());
                    return false;
                }
                SwitchLogger.d(LOG_TAG, "onContentLongClick, position=" + pos);
                final TalkListItem tli = (TalkListItem) _adapter.getItem(pos);
                // The menu is offered only for items of type 0 and 1; deleting through it stops
                // any playback of the item and refreshes.
                if(tli.type != 0 && tli.type != 1){
                    return false;
                }
                TalkMenuDialog talkMenuDialog = new TalkMenuDialog(TalkActivity.this, _logic, tli, new TalkMenuDialog.Callback() {
                    @Override
                    public void onDeleted() {
                		SwitchLogger.d(LOG_TAG,"msg deleted");
                		cancelAudioIfNeed(tli);
                        refreshListView(false);
                    }
                });
                talkMenuDialog.show();
				// Every branch returns false, so the long press is not reported as consumed.
				return false;
			}
		});
    }

	private void hideAllInput(){
		_replyView.resetInputView();
	}
	/*
	 * get list of this friend, and show
	 * 
	 * @param bottom keep the list scrolled to the bottom
	 * */
    private void getAndShowList(boolean bottom){
    	SwitchLogger.d(LOG_TAG, "getAndShowList bottom=" + bottom);
    	// Once no older messages are left, later calls do nothing.
    	if (-1 == _beforeCreateTime) {
    		return;
    	}
    	// Asks for up to 10 messages before the cursor.
    	List<TalkMsgItem> tmiList = _logic.getMsgList(_beforeCreateTime, 10);
    	if (tmiList.size() <= 0) {
    		SwitchLogger.d(LOG_TAG, "no msg of this friend");
    		// An empty page sets the cursor to -1, and later pulls stop at the -1 check.
    		_beforeCreateTime = -1;
    		refreshListView(false);
    		return;
    	}
		// The cursor moves to the createTime of the last item returned, ready for the next older
		// page.
		_beforeCreateTime = tmiList.get(tmiList.size() - 1).createTime;
		//prepend to _tliList
		_logic.addToTliListHead(tmiList);
		refreshListView(tmiList.size(), bottom);
    }

    private boolean getIntentData(){
    	Intent intent = getIntent();
        //_friendId
        _friendId = intent.getStringExtra("friend_id");
        _friendName = intent.getStringExtra("friend_name");
         
		_logonUid = intent.getStringExtra("logon_uid");
		_logonIcon = intent.getStringExtra("logon_icon");
		
		// A missing or empty logon uid falls back to the login account, and a missing icon to
		// MineInfoModel.
		if(null == _logonUid || 0 >= _logonUid.length()){
			_logonUid = LoginBusiness.getInstance().getAccount().getUid();
		}
        _logonName = MineInfoModel.instance().getName();

		if(null == _logonIcon || 0 >= _logonIcon.length()){
			_logonIcon = MineInfoModel.instance().getIcon();
		}
      
        // After the fallbacks, a null friend id, friend name or logon icon, or an empty uid, makes
        // init fail.
        if(null == _friendId || null == _friendName || null == _logonUid || null == _logonIcon
			|| 0 >= _logonUid.length()){
        	return false;
        }
		_friendIcon = intent.getStringExtra("friend_icon");
		// A missing friend icon becomes an empty string rather than null.
		if(_friendIcon == null){
			_friendIcon = "";
		}
		_friendStatus = intent.getIntExtra("friend_status", 0);

		//_topViewAdapter
		Serializable topViewSer = intent.getSerializableExtra("top_view");
		// The top_view extra is used only if it is a TopViewAdapter; anything else is ignored.
		if(topViewSer != null && topViewSer instanceof TopViewAdapter){
			_topViewAdapter = (TopViewAdapter)topViewSer ;
		}
		setUserType(intent.getIntExtra("friend_type", 0));
		SwitchLogger.d(LOG_TAG, "_friendId=" + _friendId + ",_friendName" + _friendName + ",_logonUid=" + _logonUid + "_userType"
				+ _userType);
        return true;
    }
    
    private void setUserType(int type){
    	// Requested type 0 becomes 1 for a known friend, 2 for a business user, else stays 0; 1
    	// stays 1; 2 becomes 1 for a friend, else 2; other values leave the initial 0.
    	switch (type) {
		case 0:
			if(isFriendType()){
				_userType = 1;
				break;
			}
			if(isShopType()){
				_userType = 2;
				break;
			}
			break;
		case 1:
			_userType = 1;
			break;
		case 2:
			if(isFriendType()){
				_userType = 1;
				break;
			}
			_userType = 2;
			break;	
		default:
			break;
		}
    }
    
    private boolean isFriendType(){
    	if(_friendId == null){
    		return false;
    	}
    	MineFriendModel mfm = MineFriendModel.instance();
        // Reports false until the friend model is initialised, so a friend is then treated as a
        // stranger.
        return  mfm.isInited() && mfm.isFriend(_friendId);
    }
    
    private boolean isShopType(){
		if (_friendId == null) {
			return false;
		}
		UserModel um = UserModel.getInstance(this);
		// Users missing from UserModel count as non-business.
		if (!um.containUser(_friendId)){
			return false;
		}
		return um.getUser(_friendId).isBusiness();
    }

    private void check() {
    	// Only warns when offline; loading still goes ahead, because start runs regardless.
    	if (!NetUtil.isConnected(this)) {
    		Tip.show(this, R.string.error_no_net);
    		return;
    	} 
    }

    private void saveMsgDraftIfNeed(){
    	String edtString = _replyView.getSmileEditText().getText().toString().trim();
    	// The draft is always written, even when empty, so an emptied box replaces an older draft.
    	boolean result = TalkModel.instance().setLatestMsgDraft(_friendId, edtString);

    	if(TextUtils.isEmpty(edtString)){
    		return;
    	}

		// When setLatestMsgDraft returns false, a new latest-message entry is created to carry the
		// non-empty draft.
		if (!result) {
			LatestMsgEntity latest = new LatestMsgEntity(_friendId, null, System.currentTimeMillis(), 0, 0, IdUtil.getUUID(), -1);
			latest.msgDraft = edtString;
			TalkModel.instance().setLatestMsg(latest);
		}
    	
    }
    
    private void initMsgDraftToEdtView(){
    	String msgDraft = TalkModel.instance().getLatestMsgDraft(_friendId);
    	// Null or empty drafts leave the edit box untouched; otherwise the draft is inserted and
    	// the soft keyboard opened.
    	if(null == msgDraft || "".equals(msgDraft)){
    		return;
    	}
    	_replyView.getSmileEditText().addSmile(msgDraft);
    	GmqUtil.showSoftInput(this, _replyView.getSmileEditText());

    }

    

    //--------------OnKeyDown--------------
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Back saves the draft on every press; if the reply logic closes a face or more panel, the
    	// key is consumed and the screen stays.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		saveMsgDraftIfNeed();
    		if(_replyLogic.hideFaceAndMoreInput()){
    			return true;
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }

	//====================titleLayout=============
	private void initTitleLayout() {
		View titleLayout = findViewById(R.id.talk_title_layout);
		titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToTop();
			}
		});

	}

	private void moveToTop(){
		// A first click, or one more than DOUBLE_CLICK_TIME after the stored time, only records
		// the time; a click within that window scrolls to the top.
		long curTime = System.currentTimeMillis();
		long intervalTime = curTime - beforeClickTime;
		long controlTime = GmqConst.DOUBLE_CLICK_TIME; // 判定是否为双击事件的临界时间
		if (intervalTime > controlTime) {
			beforeClickTime = curTime;
		} else {
			// beforeClickTime is not updated here, so further quick clicks keep scrolling until
			// the window from the first click runs out.
			if (_listView != null) {
				GmqUtil.listviewScrollToTop(_listView.getRefreshableView());
			}
		}
	}
}

/*
 * Runs the chat screen for one topic group. onCreate needs a group id in the intent and a
 * logged-in user, then builds the reply input and resolves the group entity, first from
 * TopicGroupMineModel and then from a network sync. show() runs once an entity exists: it builds
 * the logic, adapter and list, registers the GmqTalkClient callbacks and loads the first page of
 * stored messages. TopicGroupTalkLogic and TalkAdapter share _tliList: stored pages are added at
 * its head, live messages at its tail. Sends from TalkReplyLogic are checked against punishment
 * flags before reaching GmqTalkClient. Broadcasts, key-data checks and the settings result can all
 * end in clearUpAndQuit.
 */
package com.obrabex.apps.guimiquan.topic.group.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.common.bitmaploader.BitmapLoader;
import com.obrabex.apps.guimiquan.common.business.GmqTalkBusiness;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.common.pictureBrowser.PictureBrowserDataEntity;
import com.obrabex.apps.guimiquan.common.talk.GmqTalkClient;
import com.obrabex.apps.guimiquan.commonList.tools.ImageViewerDialog;
import com.obrabex.apps.guimiquan.dialog.GmqAlertDialog;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.guimishuo.detail.DetectKeyboardLayout;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollBase;
import com.obrabex.apps.guimiquan.lib.scroll.ScrollListView;
import com.obrabex.apps.guimiquan.message.model.LatestMsgEntity;
import com.obrabex.apps.guimiquan.message.pillowTalk.topicGroup.MPTTopicGroupDeletedGroupModel;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.apps.guimiquan.mine.friend.MineFriendModel;
import com.obrabex.apps.guimiquan.report.ReportClient;
import com.obrabex.apps.guimiquan.talk.TalkAdapter;
import com.obrabex.apps.guimiquan.talk.TalkListItem;
import com.obrabex.apps.guimiquan.talk.TalkUser;
import com.obrabex.apps.guimiquan.talk.TalkWordChecker;
import com.obrabex.apps.guimiquan.talk.logic.AbsTalkLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaPlayerLogic;
import com.obrabex.apps.guimiquan.talk.logic.MediaRecorderLogic;
import com.obrabex.apps.guimiquan.talk.logic.TalkMessageConversion;
import com.obrabex.apps.guimiquan.talk.logic.TalkReplyLogic;
import com.obrabex.apps.guimiquan.talk.model.AudioModel;
import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkAudioData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGifData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkGroupBroadcastData;
import com.obrabex.apps.guimiquan.talk.model.extenddata.TalkUseInfoData;
import com.obrabex.apps.guimiquan.talk.view.TalkReplyView;
import com.obrabex.apps.guimiquan.topic.group.TopicGroupKeyDataEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineEntity;
import com.obrabex.apps.guimiquan.topic.group.mine.TopicGroupMineModel;
import com.obrabex.apps.guimiquan.topic.group.settings.TopicGroupSettingsActivity;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.apps.guimiquan.util.StatusBarUtil;
import com.obrabex.apps.guimiquan.util.ULog;
import com.obrabex.libs.addressBook.AddressBookData;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TopicGroupTalkActivity extends BaseActivity{
    private final static String LOG_TAG = TopicGroupTalkActivity.class.getSimpleName();
    /**
     * Static, so it holds whatever the latest start call set for any instance; finish() reads it
     * to decide whether to return a result.
     */
    private static boolean _isStartForResult =false;
    // 聊天数据
    private LinkedList<TalkListItem>    _tliList    = new LinkedList<TalkListItem>();
    
    /**
     * Kept so showGroupOutDialog can tell when a quit dialog is already showing and not stack a
     * second one.
     */
    private GmqAlertDialog _alertDialog;
    
	// 当前对话的id
	private String		        _groupId = null;
	/**
	 * Null until the cached or synced entity arrives; a non-zero code on it means the user can no
	 * longer use this group.
	 */
	private TopicGroupMineEntity _grouMineEntity = null;
	
	// 当前登录的id，icon
	private String	_logonUid		= null;
	private String	_logonIcon		= null;
	private String	_logonName		= null;
    

	/**
	 * Paging cursor for stored messages, moving toward older ones. Long.MAX_VALUE lets the first
	 * query take the newest page. Each page moves it to that page's last createTime, and -1 marks
	 * the history as used up.
	 */
	private long	_beforeCreateTime	= Long.MAX_VALUE;
	
	// 聊天的列表的Adapter
	private TalkAdapter						_adapter                    = null;
	private ScrollListView					_listView                   = null;
    
	// 聊天输入相关
	private DetectKeyboardLayout            _contentView                = null;
	private TalkReplyView			        _replyView		            = null;
    private TalkReplyLogic                  _replyLogic                 = null;
    
	// 监听
	private GmqTalkClient.Callback          _gmqTalkClientCallback      = null;
	/**
	 * These upload callbacks and the talk callback are registered only in show(), so they stay
	 * null when show() never ran; onDestroy checks for that before unregistering.
	 */
	private GmqTalkClient.UploadPicCallback	_gmpTalkClientUploadPicCallback        = null;
	private GmqTalkClient.UPloadFileCallback _gmqTalkClientUploadAudioCallback = null;
    
	private TopicGroupTalkLogic               _groupTalkLogic             = null;
	
	private View							_dataTipsView;
	private PageDataTipsViewBusiness		_pageDataTipsViewBusiness;

	/**
	 * Created in initLogic, so it exists only after show(); onDestroy checks it for null for the
	 * same reason.
	 */
	private TopicGroupTalkUpdateLeftTime _updateLeftTime;

	/**
	 * Snapshot from MineInfoModel. Values 1 and 2 block sending in checkUserForTalk;
	 * syncUserPunishStatus refreshes it.
	 */
	private int								_punishStatus               = 0;
	/**
	 * A value of 1 blocks sending with the IP tip, after both punish statuses have been checked.
	 */
	private int								_ipForbidden                = 0;
	/**
	 * Newest createTime loaded from the database. Incoming group messages at or before it are
	 * dropped, because the stored pages already hold them.
	 */
	private long                            _latestCreateTime           = 0;
    
	/**
	 * Set when a key-data sync fails, so the next send retries the sync through syncIfNeed;
	 * cleared when a sync succeeds.
	 */
	private boolean							_needSynWhenSendMsg         = false;
	
    /**
     * Plain launch: no result is returned, because the static flag is cleared.
     */
    public static void start(Activity activity, String groupId) {
        Intent i = new Intent(activity, TopicGroupTalkActivity.class);
        i.putExtra("group_id", groupId);
        activity.startActivity(i);
        _isStartForResult = false;
    }
    
    /**
     * Same as start, but FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this screen
     * forward and closes the activities above it.
     */
    public static void startAndClearTop(Activity activity, String groupId) {
        Intent i = new Intent(activity, TopicGroupTalkActivity.class);
        i.putExtra("group_id", groupId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(i);
        _isStartForResult = false;
    }
    
    /**
     * Launches with request code 256 and sets the flag, so finish() hands back group_id and
     * possibly the quit flag.
     */
    public static void startForResult(Activity activity, String groupId) {
        Intent i = new Intent(activity, TopicGroupTalkActivity.class);
        i.putExtra("group_id", groupId);
        activity.startActivityForResult(i, 256);
        _isStartForResult = true;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_group_chat_layout);
        // Both checks must pass before any view is built; if either fails, the screen shows a tip
        // and closes.
        if (!getIntentData() || !initLogonData()) {
        	Tip.show(this, R.string.initialize_failed);
            finish();
            return;
        }
        // Must run before init(), because the media player callbacks set up there use
        // _stethoscopeView.
        initStethocope();
        init();
        
    }
    
    @Override
    protected void setStatusBarColor() {
    	int statusColor = getResources().getColor(R.color.title_bar_bg);
		StatusBarUtil.setColorLollipop(this, statusColor);
    }
    
    /**
     * Clears the unread count and the talking id that onResume set; the keyboard is hidden so it
     * doesn't stay open over the next screen.
     */
    @Override
    protected void onPause() {
    	if (this._groupTalkLogic != null) {
    		this._groupTalkLogic.clearUnreadCount();
    	}
        //释放页面的时候 清空正在好友对话的记录
        TalkModel.instance().setTalkingFriendId(null);
        //收起键盘
        ActivityUtil.hideInputPanel(this);
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        // Recorded while this group is in the foreground and cleared again in onPause.
        TalkModel.instance().setTalkingFriendId(_groupId);
        if (this._replyView != null) {
        	_replyView.hideRecordView();
        }
        super.onResume();
    }

	/**
	 * Stops any playback or recording still running when the screen leaves view; each singleton is
	 * touched only if it was initialized.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (MediaPlayerLogic.getInstance().isInitailized()) {
			SwitchLogger.d(LOG_TAG, "cancel mediaPlayer");
			MediaPlayerLogic.getInstance().cancelPlaying();
		}
		if (MediaRecorderLogic.getInstance().isInitailized()) {
			MediaRecorderLogic.getInstance().cancelRecord();
			SwitchLogger.d(LOG_TAG, "cancel mediaRecorder");
		}
	}

	/**
	 * Stops the left-time runnable and tears down the media player, then unregisters every client
	 * callback that was registered, so the GmqTalkClient singleton keeps no reference to this
	 * activity.
	 */
	@Override
    protected void onDestroy() {
    	SwitchLogger.d(LOG_TAG, "onDestroy");
    	if (this._updateLeftTime != null) {
    		this._updateLeftTime.removeUpdateLeftTimeRunnable();
    	}
    	MediaPlayerLogic.destroy();
        if (this._gmqTalkClientCallback != null) {
            GmqTalkClient.instance().removeCallback(this._gmqTalkClientCallback);
        }
        if (this._gmpTalkClientUploadPicCallback != null) {
        	GmqTalkClient.instance().removeUploadPicCallback(this._gmpTalkClientUploadPicCallback);
        }
        if (this._gmqTalkClientUploadAudioCallback != null) {
        	GmqTalkClient.instance().removeUploadAudioCallback(this._gmqTalkClientUploadAudioCallback);
        }
        if (this._groupTalkLogic != null) {
        	this._groupTalkLogic.cleanUp();
        }
        super.onDestroy();
    }
    
    @Override
    protected  void  onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // A RESULT_OK with data for request code 1 is consumed here and never reaches the reply
        // logic, even when it carries no quit flag.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK
         && data != null) {
        	if (data.getBooleanExtra("intent_key_is_quit_topic_group", false)) {
        		this.clearUpAndQuit();
        	}
        	return;
        }
        
        if (this._replyLogic != null) {
        	_replyLogic.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void initStethocope() {
    	this._stethoscopeView = this.findViewById(R.id.gmq_talk_stethoscope_view);
    	this._stethoscopeView.setVisibility(View.GONE);
    	// The empty click listener makes the overlay clickable, so it takes taps instead of the
    	// views beneath it.
    	this._stethoscopeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * The add-time tip is added once per user, tracked in preferences. The unread banner is read
	 * before the first page loads, because getDbMsgList lowers _unreadMsgCount by the page size.
	 */
	private void getDataAndshowView() {
		boolean haveShown = SharedPerferencesUtils.initPerferencesUtils(this).getTopicGroupTalkAddTimeTipShow(_logonUid);
        if (!haveShown) {
        	addTimeTipsMsg();
            SharedPerferencesUtils.initPerferencesUtils(this).setTopicGroupTalkAddTimeTipShow(_logonUid);
        }
        showUnReadCountViewIfNeed();
        // Loads 10 stored messages in always-scroll mode so the list opens at the bottom; if
        // nothing is stored, -1 comes back and the selection becomes 0.
        refreshListView(getDbMsgList(10), true);
	}

	private void initPunishStatus() {
		this._punishStatus = MineInfoModel.instance().getPunishStatus();
		this._ipForbidden = MineInfoModel.instance().getIpForbidden();
	}

	/**
	 * initReply must come before initDetectKeyboardLayout, whose callbacks use _replyView.
	 * initOtherView must come before initGroupEntity, which may call show() and setView, and both
	 * need the title views.
	 */
	private void init() {
		initMediaPlayer();
		initDataTipsView();
		
		initReply();
		initDetectKeyboardLayout();
		initOtherView();
		initGroupEntity();
	}
	
	private void initMediaPlayer() {
		// The player is a singleton, so it is set up only once; onDestroy destroys it for the next
		// screen.
		if(!MediaPlayerLogic.getInstance().isInitailized()){
			MediaPlayerLogic.getInstance().init(this, new MediaPlayerLogic.StethoscopeCallback() {
				
				@Override
				public void onStethoscope() {
					// Switching to the earpiece shows the overlay and collapses the input panels.
					_stethoscopeView.setVisibility(View.VISIBLE);
					hideAllInput();
				}
				
				@Override
				public void onMedia() {
					_stethoscopeView.setVisibility(View.GONE);
					Tip.show(TopicGroupTalkActivity.this, "切换到播放器模式");
				}

				@Override
				public void onOutPlay() {
					_stethoscopeView.setVisibility(View.GONE);
				}
			});
		}
	}

	private void initDetectKeyboardLayout() {
		
		this._contentView = (DetectKeyboardLayout)this.findViewById(R.id.chat_content);
		this._contentView.setCallback(new DetectKeyboardLayout.Callback() {
			
			@Override
			public void onKeyboardShow(int keyboardHeight) {
				// Passes the measured keyboard height to the reply view so its tools panel can be
				// set and shown with it.
				_replyView.setAndShowAddLayout(keyboardHeight);
			}
			
			@Override
			public void onKeyboardHide() {
				_replyView.hideAddLayoutIfNeed();
			}
		});
	}

	/**
	 * Order matters. The logic must exist before the adapter and callbacks that call into it; the
	 * adapter must exist before initListView attaches it; setView needs _updateLeftTime from
	 * initLogic. getDataAndshowView runs last, because it uses all of these.
	 */
	private void show() {
		this.initTalkBusiness();
		this.initPunishStatus();
		
        this.initLogic();
        this.initAdapter();
        this.initListView();

        addGmqTalkClientCallback();
        addGmqTalkClientUploadPicCallback();
        addGmqTalkClientUploadAudioCallback();
        // 检网络
        this.checkNetWork();
        setView();
        
        getDataAndshowView();
	}
	
	private void setView() {
		if(_grouMineEntity == null)
			return;
		updateGroupLeftTime();
		BitmapLoader.execute(_grouMineEntity.getTopicGroupEntity().getCover(),_titleIcon,"type_circle_head");
		// Starts INVISIBLE in initOtherView and becomes visible only once an entity is shown.
		_settingBtn.setVisibility(View.VISIBLE);
	}

	private void updateGroupLeftTime() {
		// The callback puts the remaining hours into the title as text, opens the add-time dialog,
		// or asks for a key-data sync.
		this._updateLeftTime.updateGroupLeftTime(this._grouMineEntity, new TopicGroupTalkUpdateLeftTime.Callback()
		{
			@Override
			public void onRefreshTitleView(long hours) {
				_titleTxt.setText(TopicGroupTalkAddTimeLogic.getTimeString(hours));
			}

			@Override
			public void onShowAddTimeDialog() {
				TopicGroupTalkAddTimeLogic.showAddTimeTipsDialog(TopicGroupTalkActivity.this, _groupId, _grouMineEntity.getTopicGroupEntity().getCover(), 
						new AddTimeCallback());
			}

			@Override
			public void onSyncKeyData() {
				syncKeyData();
			}
		});
	}
	
	private void syncUserPunishStatus() {
    	// A failed sync leaves the old punish values in place; only a completed sync reloads them.
    	MineInfoModel.instance().syncInfoFromNetwork(new MineInfoModel.Callback(){
        	@Override
        	public void onError() {
        	}
        	
        	@Override
        	public void onComplete() {
        		initPunishStatus();
        	}
        	
        });
	}

	private void syncKeyData() {
		TopicGroupMineModel.getInstance().syncKeyData(this._groupId, new TopicGroupMineModel.SyncKeyDataCallback()
		{
			@Override
			public void onSuccess(TopicGroupKeyDataEntity keyData) {
				// The sync is asynchronous, so a result that arrives after the screen closes is
				// ignored.
				if (isFinishing() || isFinished()) {
					return;
				}
				_needSynWhenSendMsg = false;
				// A non-zero code means the user is out of this group; the server message is shown
				// in the quit dialog.
				if (keyData.getCode() != 0) {
					showGroupOutDialog(keyData.getMsg());
				}
			}

			@Override
			public void onError(int errorCode) {
				SwitchLogger.e(LOG_TAG, "sync topic group mine key data error ret=" + errorCode);
				_needSynWhenSendMsg = true;
			}
		});
	}

	private void showGroupBlackView() {
		// Without the tips helper, which can fail to build in initDataTipsView, the blocked group
		// cannot be shown, so the screen just closes.
		if (this._pageDataTipsViewBusiness == null) {
			finish();
			return;
		}
		
		PageDataTipsViewBusiness.StateBuilder stateBuilder = new PageDataTipsViewBusiness.StateBuilder();
		stateBuilder.setIconId(R.drawable.icon_empty_article_black_user);
		stateBuilder.setTips(this._grouMineEntity.getMsg());
		stateBuilder.setActionTips("退出群聊");
		stateBuilder.setCallBack(new PageDataTipsViewBusiness.CallBack() {
			
			@Override
			public void onAction() {
				// The action removes the group from TopicGroupMineModel; it does not finish this
				// activity.
				TopicGroupMineModel.getInstance().remove(_groupId);
				return;
			}
		});
		this._pageDataTipsViewBusiness.show(stateBuilder.create());
		
		if (this._dataTipsView != null) {
			// An empty listener makes the tips view take taps, so the chat views under it get
			// none.
			this._dataTipsView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	private void initTalkBusiness() {
		LoginBusiness loginBusiness = LoginBusiness.getInstance();
        
        // Without a login there is no account to give GmqTalkBusiness, so it is not initialized.
        if(!loginBusiness.isLogon()) {
        	SwitchLogger.e(LOG_TAG, "has not logon");
        	return;
        }
        
        GmqTalkBusiness.instance().init(this, loginBusiness.getAccount());
	}

	private void initLogic() {
		// The group is modeled as a TalkUser whose id is the group id, with an empty icon and
		// name.
		TalkUser user = new TalkUser(this._logonUid, this._logonIcon, this._logonName, 0);
		TalkUser groupUser = new TalkUser(this._groupId, "", "", 0);
		// The logic gets the same _tliList the adapter renders, so its changes appear after
		// notifyDataSetChanged. Its callbacks refresh without forcing the list to the bottom.
		this._groupTalkLogic = new TopicGroupTalkLogic(this, user, groupUser, 
				this._grouMineEntity, this._tliList, new AbsTalkLogic.Callback() {
			
			@Override
			public void onResent(TalkListItem tli) {
				refreshListView(false);
			}
			
			@Override
			public void onCheckMsgDone() {
				refreshListView(false);
			}

			@Override
			public void onClearMsgDone() {
				refreshListView(false);
			}
		});
		this._updateLeftTime = new TopicGroupTalkUpdateLeftTime();
	}

	private void initAdapter() {
		// Resend, avatar and audio taps on rows are all handed to _groupTalkLogic.
		this._adapter  = new TalkAdapter(this, this._tliList, new TalkAdapter.Callback() {
			
			@Override
			public void onResendClicked(TalkListItem tli) {
				_groupTalkLogic.handleResendClicked(tli);
			}
			
			@Override
			public void onIconClicked(String uid, int type) {
			    _groupTalkLogic.handleIconClicked(uid, type);
			}
			
			@Override
			public void onAudioPlayed(TalkListItem item) {
				_groupTalkLogic.handleAudioPlay(item);
			}
		});
	}
	
	/**
	 * Used after a message is deleted, so a voice clip that is playing stops. A message whose
	 * audio data can't be parsed is skipped.
	 */
	private void cancelAudioIfNeed(final TalkListItem item) {
		TalkAudioData audioData = TalkAudioData.create(item.tmi.msg);
		if (null == audioData) {
			SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to create talkaudiodata");
			return;
		}
		// 本地的音频（重发或上传失败）直接用本地路径
		if (item.tmi.msgState == 3
		 || item.tmi.msgState == 4) {
			MediaPlayerLogic.getInstance().cancelIfPlaying(audioData.getPath());
			return;
		}
		
		// Remote paths are relative; prefixing ServerCfg.CDN gives the URL that AudioModel caches
		// under. If nothing is cached, the clip cannot be playing from a file, so nothing is
		// cancelled.
		String url = ServerCfg.CDN + audioData.getPath();
		if (!AudioModel.getInstance(this).hasAudio(url)) {
			return;
		}
		
		AudioModel.getInstance(this).getAudio(url, new AudioModel.Callback() {
			
			@Override
			public void onSucc(String url, File file) {
				// Playback is matched by the cached file's absolute path, not by the URL.
				MediaPlayerLogic.getInstance().cancelIfPlaying(file.getAbsolutePath());
			}
			
			@Override
			public void onFail(String url, int errorCode) {
				SwitchLogger.e(LOG_TAG, "cancelAudioIfneed error to cancel with null audio");
			}
		});
	}
	
	private void initDataTipsView() {
        this._dataTipsView = this.findViewById(R.id.tips_view);
		try {
			// A failure here is only logged and leaves the helper null; showGroupBlackView checks
			// for that.
			this._pageDataTipsViewBusiness = new PageDataTipsViewBusiness(this._dataTipsView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private static void showBigImg(Activity activity, String imgUrl) {
		try {
			// Shows the cover bitmap held by BitmapLoader's cache, using one drawable for both
			// entity slots. An OutOfMemoryError while building the viewer is caught, so the tap
			// does nothing instead of crashing.
			Bitmap headBmp = BitmapLoader.getCahceImageBitmap(imgUrl);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(activity.getResources(), headBmp);
			PictureBrowserDataEntity dataEntity = new PictureBrowserDataEntity(bitmapDrawable, bitmapDrawable);
			LinkedList<PictureBrowserDataEntity> dataEntityLst = new LinkedList<PictureBrowserDataEntity>();
			dataEntityLst.add(dataEntity);
			ImageViewerDialog iv = new ImageViewerDialog.Builder(activity, dataEntityLst, 0).create();
			iv.show();
			
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}
	
	private void goToNewestMsgPosition(){
		// Acts only while the bottom banner is shown; it hides the banner and jumps past the last
		// row.
		if (this._bottomNewestMsgTxt.getVisibility() == View.VISIBLE) {
			this._bottomNewestMsgTxt.setVisibility(View.GONE);
			setListViewSelection(_tliList.size());
		}
	}
	
	/**
	 * Unread messages not yet loaded. It starts from TalkModel and drops by the page size on every
	 * getDbMsgList call. Example: 25 unread, then a first page of 10, leaves 15 for the banner to
	 * load.
	 */
	private int _unreadMsgCount = 0;
	
	/**
	 * Loads the whole remaining backlog in one page on the UI thread, as the pull-down does, since
	 * it changes the adapter's list, the paging cursor and the unread count. getDbMsgList has
	 * already subtracted the page size, so clearing the count afterward makes the banner logic
	 * treat the backlog as done.
	 */
	private void getUnreadMsg() {
		this.hideAllInput();
		this._unreadMsgTxt.setVisibility(View.GONE);
		// This first call records the tap time, so the call after loading scrolls to the top if it
		// runs within 350 ms.
		moveToTop();
		if(_unreadMsgCount <= 0){
			return;
		}
		_listView.setRefreshShow();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Example: with 15 left, one query of up to 15 older messages is added at the head
				// of the list.
				getDbMsgList(_unreadMsgCount);
				_unreadMsgCount = 0;
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						_adapter.notifyDataSetChanged();
						_listView.onRefreshComplete();
						moveToTop();
					}
				});
			}
		});
	}
	
	private void jumpToSettings() {
		// Settings returns through onActivityResult, where a quit flag in the result empties and
		// closes this chat.
		TopicGroupSettingsActivity.startForResult(this, _groupId);
	}

	private void initOtherView(){
        // A single listener serves every header and banner view and dispatches on the view id.
        ViewClickListener listener = new ViewClickListener();
        _titleTxt = (TextView)findViewById(R.id.topic_group_top_title);
        _titleIcon = (ImageView)findViewById(R.id.topic_group_top_icon);
        this._titleTxt.setOnClickListener(listener);
        this._titleIcon.setOnClickListener(listener);
        this._unreadMsgTxt = (TextView)findViewById(R.id.top_unread_count_view);
        this._unreadMsgTxt.setVisibility(View.GONE);
        this._unreadMsgTxt.setOnClickListener(listener);
        this._bottomNewestMsgTxt = (TextView)findViewById(R.id.bottom_newest_msg_view);
        this._bottomNewestMsgTxt.setVisibility(View.GONE);
        this._bottomNewestMsgTxt.setOnClickListener(listener);
        this._settingBtn = (ImageButton) findViewById(R.id.topic_group_setting_btn);
        this._settingBtn.setVisibility(View.INVISIBLE);
        View backBtn = findViewById(R.id.topic_group_back_btn);
        this._settingBtn.setOnClickListener(listener);
        backBtn.setOnClickListener(listener);
		findViewById(R.id.topic_group_to_bottom_btn).setOnClickListener(listener);
    }
	
    private void back() {
    	// The draft is saved before finish() so the text typed so far survives leaving the screen.
    	ActivityUtil.hideInputPanel(this, this._replyView.getSmileEditText());
    	saveMsgDraftIfNeed();
        finish();
    }
    
    @Override
    public void finish() {
    	// Every finish path reads the static flag, including a failed initialization.
    	if(_isStartForResult)
    	{
    		Intent intent = new Intent();
    		intent.putExtra("group_id", _groupId);
    		// The out flag is added only after clearUpAndQuit, so the caller can tell leaving from
    		// quitting.
    		if (this._isTopicGroupOut) {
    			intent.putExtra("topic_group_out_flag", this._isTopicGroupOut);
    		}
    		setResult(Activity.RESULT_OK, intent);
    	}
        super.finish();
    }
    
    /**
     * Used after older messages are added at the head. Selecting addCount + 1 keeps the view near
     * the message that was on top before. Example: 10 added, position 11 is selected.
     */
    private void refreshListView(int addCount, boolean isNewMsg) { 
        refreshListView(isNewMsg);
        setListViewSelection(addCount);
    }
    
    private void setListViewSelection(int addCount) {
    	_listView.getRefreshableView().setSelection(addCount + 1);
    }
    
    /**
     * isNewMsg chooses the transcript mode before notifying. Always-scroll jumps to the bottom on
     * every change; normal mode scrolls only when the last row is already visible, so a reader
     * higher up stays in place.
     */
    private void refreshListView(boolean isNewMsg) {
        setAlwaysBottom(isNewMsg);
        _adapter.notifyDataSetChanged();
        _listView.onRefreshComplete();    	
    }
    
    private void setAlwaysBottom(boolean enable) {
        if (enable) {
        	_listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
        	_listView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL); 
        }
    }
    
    private void showTipIfNeed(TalkMsgItem talkMsgItem){
    	// Only message types 0 and 4 have their text checked for sensitive words.
    	if (talkMsgItem.msgType != 0 && 4 != talkMsgItem.msgType) {
    		return;
    	}
    	String msg = talkMsgItem.msg;
    	SwitchLogger.d(LOG_TAG, "check sensitive word of talked msg=" + msg);
    	String sensitiveWord = TalkWordChecker.instance().check(msg);
    	if (sensitiveWord == null) {
    		return;
    	}
    	
    	// A match adds a local tip message after the checked one; the message itself stays in the
    	// list.
    	TalkMsgItem tipTmi = GmqTalkClient.createTipTmi(this._groupId, sensitiveWord);
    	this._groupTalkLogic.addToTliListTail(tipTmi);
    }
    
    private void addGmqTalkClientUploadPicCallback() {
    	// Success gives the logic the remote path of the picture. Failure marks the message with
    	// state 4, which cancelAudioIfNeed treats as a local file, and redraws the list. Progress
    	// is ignored.
    	this._gmpTalkClientUploadPicCallback = new GmqTalkClient.UploadPicCallback() {
			
			@Override
			public void onSucc(String msgId, String remotePicPath) {
				SwitchLogger.d(LOG_TAG, "upload pic succ, msgId=" + msgId + ",remotePicPath=" + remotePicPath);
				_groupTalkLogic.updateMsg(msgId, remotePicPath, 2);
			}
			
			@Override
			public void onProgress(String msgId, int progress) {
			}
			
			@Override
			public void onFail(String msgId) {
				SwitchLogger.e(LOG_TAG, "upload pic fail, msgId=" + msgId);
				_groupTalkLogic.updateMsgState(msgId, 4);
			    refreshListView(false);
			}
		};
		GmqTalkClient.instance().addUploadPicCallback(this._gmpTalkClientUploadPicCallback);
    }
    
    private void addGmqTalkClientUploadAudioCallback() {
    	// Same handling as picture uploads: remote path on success, state 4 and a redraw on
    	// failure.
    	this._gmqTalkClientUploadAudioCallback = new GmqTalkClient.UPloadFileCallback() {
			@Override
			public void onSucc(String msgId, String remoteAudioPath) {
				SwitchLogger.d(LOG_TAG, "upload audio succ, msgId=" + msgId + ",audioMsg=" + remoteAudioPath);
				_groupTalkLogic.updateMsg(msgId, remoteAudioPath, 2);
			}
			@Override
			public void onProgress(String msgId,int progress) {
			}
			@Override
			public void onFail(String msgId) {
				SwitchLogger.e(LOG_TAG, "upload audio fail, msgId=" + msgId);
				_groupTalkLogic.updateMsgState(msgId, 4);
			    refreshListView(false);
			}
		};
		GmqTalkClient.instance().addUploadAudioCallback(this._gmqTalkClientUploadAudioCallback);
    }

    private void addGmqTalkClientCallback() {
        // Listens to the shared client, so each event is filtered by this group's id, and for own
        // sends also by the logged-in user. Only group events are handled; one-to-one callbacks
        // are left empty.
        this._gmqTalkClientCallback = new GmqTalkClient.Callback() {

            @Override
            public void onStopped() {
                SwitchLogger.d(LOG_TAG, "onStopped");
            }

            @Override
            public void onError(int reason) {
                SwitchLogger.e(LOG_TAG, "onError, reason=" + reason);
            }

			@Override
			public void onGroupTalkSucc(String msgId) {
				// An acknowledgment moves the sent message to state 0 and redraws it in place.
				_groupTalkLogic.updateMsgState(msgId, 0);
				refreshListView(false);
			}

			@Override
			public void onGroupTalk(TalkMsgItem tmi) {
				ULog.d("onGroupTalk.TalkMsgItem.msg=" + tmi.msg);
				// Handles this user's own send to this group. The echo is appended and the list is
				// forced to the bottom, since the user just sent it.
				if(!tmi.fromUid.equals(_logonUid) || !tmi.toUid.equals(_groupId)){
					return;
				}
				_groupTalkLogic.addToTliListTail(tmi);
				showTipIfNeed(tmi);
				refreshListView(true);
				goToNewestMsgPosition();
			}

			@Override
			public void onLogon() {
                SwitchLogger.d(LOG_TAG, "onLogon");
				
			}

			@Override
			public void onGroupRecvMsg(List<TalkMsgItem> tmis) {
				boolean needShow = false;
				for (int i = 0; i < tmis.size(); i++) {
					TalkMsgItem tmi = tmis.get(i);
					if(tmi.toUid.equals(_groupId)){
						ULog.d("onGroupRecvMsg.TalkMsgItem.msg=" + tmi.msg);
						// Example: if the newest stored message has time 1000, an incoming one at
						// 990 or 1000 is already in the list from the database and is skipped.
						if (tmi.createTime <= _latestCreateTime) {
							continue;
						}
						// Group broadcasts may be hidden here, and may open the quit dialog.
						if (!doActionBeforeShowNewMsg(tmi)) {
							continue;
						}
						TalkListItem item = _groupTalkLogic.addToTliListTail(tmi);
						showTipIfNeed(tmi);
						// Each appended message may update the bottom banner, unless the user is
						// already at the last row.
						showBottomNewestMsgViewIfNeed(item);
						needShow = true;
					}
				}
				if(needShow == false) {
					return;
				}
				// One redraw per batch, in normal transcript mode, so a user reading older
				// messages is not pulled down.
				refreshListView(false);
			}

			@Override
			public void onRecvMsg(List<TalkMsgItem> tmis) {
			}

			@Override
			public void onTalkSucc(String msgId) {
			}

			@Override
			public void onTalked(TalkMsgItem tmi) {
			}
		};
        GmqTalkClient.instance().addCallback(this._gmqTalkClientCallback);
    }
    
    /**
     * Returns whether a received message should be listed. Anything that isn't a group broadcast
     * (type 8), or whose broadcast data can't be parsed, is always shown.
     */
    private boolean doActionBeforeShowNewMsg(TalkMsgItem item) {
    	// 只处理群广播消息
    	if (8 != item.msgType) {
    		return true;
    	}
    	
    	boolean toShowMsg = true;
    	TalkGroupBroadcastData talkGroupBroadcastData = TalkGroupBroadcastData.create(item.msg);
    	if (talkGroupBroadcastData == null) {
    		return toShowMsg;
    	}
    	
    	switch(talkGroupBroadcastData.getType()) {
    	// Broadcast types 10 and 11 are never listed; their content goes into the quit dialog.
    	case 10:
    	case 11:
    		toShowMsg = false;
    		showGroupOutDialog(talkGroupBroadcastData.getContent());
    		break;
    	// Type 2 is never listed; the dialog opens only when the id it names is this user's.
    	case 2:
    		toShowMsg = false;
    		if (!talkGroupBroadcastData.getPassiveId().equals(this._logonUid)) {
    			break;
    		}
    		showGroupOutDialog(getString(R.string.you_are_removed_from_this_group));
    		break;
    	}
    	return toShowMsg;
    }
    
    private void showGroupOutDialog(String message) {
    	this.hideAllInput();
    	// Several broadcasts or sync results can arrive together; only the first dialog is shown.
    	if (this._alertDialog != null && this._alertDialog.isShowing()) {
    		return;
    	}
    	
    	this._alertDialog = new GmqAlertDialog(this, message
    			, getString(R.string.ok), null, new GmqAlertDialog.Callback(){

			@Override
			public void onCancel() {
			}

			@Override
			public boolean onOk() {
				clearUpAndQuit();
				return false;
			}
    		
    	});
    	// The dialog can't be dismissed, so the user can only confirm and leave the group.
    	this._alertDialog.setCancelble(false);
    	this._alertDialog.show();
    }

	private void clearUpAndQuit() {
		SwitchLogger.d("TopicGroupTalkActivity", String.format("clearUpAndQuit: _groupId:%s", _groupId));
		// Deletes the group's stored messages and removes the group from the model.
		// _isTopicGroupOut is set before finish() so the caller learns of the quit.
		MPTTopicGroupDeletedGroupModel.deleteTalkMsgFromDb(this.getApplicationContext(), _groupId);
		TopicGroupMineModel.getInstance().remove(_groupId);
		this._isTopicGroupOut = true;
		finish();
	}

	private void initReply() {
		_replyView = new TalkReplyView(this, false, null);
	    // Adds the camera, picture and add-time tools to the more panel, then puts any saved draft
	    // back in the input.
	    _replyView.addChatTools(this, R.layout.talk_camera).addChatTools(this, R.layout.talk_picture).addChatTools(this, R.layout.talk_add_time);
	    initMsgDraftToEdtView();
		_replyView.getSmileEditText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input forces always-scroll, so the latest messages stay in view
				// above the keyboard.
				refreshListView(true);
			}
		});
		// Every send below follows the same order: validate the input, check the punish flags,
		// retry a failed key sync, then call GmqTalkClient.
		this._replyLogic = new TalkReplyLogic(this, this._replyView, new TalkReplyLogic.TopicGroupTalkCallback() {

			@Override
			public void onMessage(final String msg) {
				SwitchLogger.d(LOG_TAG, "talk to group, _logonUid=" + _logonUid +",_groupId=" + _groupId);
				if (!checkUserForTalk()) {
					return;
				}
				syncIfNeed();
				// The input is cleared only after the punish check passes, so a blocked user keeps
				// the text.
				_replyLogic.chatTextClear();
				GmqTalkClient.instance().talkGroupText(_groupId, msg);
				// Checked after sending; when offline it only shows a tip and does not stop the
				// send.
				checkNetWork();
				//统计
				MtaNewCfg.count(TopicGroupTalkActivity.this, "v180_chat","chat_wzbq");
			}

			@Override
			public void onPicSuccess(File localPic) {
				// Both a missing result and a failed pick end in the same tip.
				if(localPic == null || !localPic.exists()){
	                Tip.show(TopicGroupTalkActivity.this, "未成功获取图片");
	                return;
	            }
				if (!checkUserForTalk()) {
					return;
				}
				syncIfNeed();
				GmqTalkClient.instance().talkGroupLocalPic(_groupId, localPic);
				MtaNewCfg.count(TopicGroupTalkActivity.this, "v180_chat","chat_picture");
			}

			@Override
			public void onPicFail() {
				Tip.show(TopicGroupTalkActivity.this, "未成功获取图片");
			}

			@Override
			public void onAddTime() {
				ReportClient.report(TopicGroupTalkActivity.this, "topic_group_talk_add_time_click");
				addTime();
			}
			
			@Override
			public void onSendCall() {
				
			}

			@Override
			public void onSendAudio(final File file, final long duration) {
				if(file == null || !file.exists()){
					Tip.show(TopicGroupTalkActivity.this, "未成功录音");
	                return;
	            }
				// An empty recording is deleted and reported under its own statistic, before any
				// punish check.
				if(file.length() <= 0){
					file.delete();
					Tip.show(TopicGroupTalkActivity.this, R.string.chat_record_file_zero);
					MtaNewCfg.count(TopicGroupTalkActivity.this, "v240_record_file_zero");
					return;
				}
				
				// Duration and path go into TalkAudioData; if it can't be built, nothing is sent.
				TalkAudioData talkAudioData = TalkAudioData.create(file.getPath(), duration);
				if (null == talkAudioData) {
					Tip.show(TopicGroupTalkActivity.this, "未成功录音");
					return;
				}
				if (!checkUserForTalk()) {
					return;
				}
				syncIfNeed();
				GmqTalkClient.instance().talkGroupLocalAudio(_groupId, talkAudioData);
				MtaNewCfg.count(TopicGroupTalkActivity.this, "v180_chat","chat_voiceMessage");
				// 检网络
		        checkNetWork();
			}
			
			
			@Override
			public void onSendGif(String gif) {
				SwitchLogger.d(LOG_TAG, "talk to group, _logonUid=" + _logonUid +",_groupId=" + _groupId + ",gif=" + gif);
				if (!checkUserForTalk()) {
					return;
				}
				syncIfNeed();
				// The gif is wrapped in TalkGifData before being sent to the group.
				TalkGifData data = TalkGifData.createFromGif(gif);
				GmqTalkClient.instance().talkGroupGif(_groupId, data);
				checkNetWork();
			}
		});
	}

	private void syncIfNeed() {
		// Retries only after an earlier sync failed. It runs alongside the send, which it neither
		// waits for nor blocks.
		if (this._needSynWhenSendMsg) {
			syncKeyData();
		}
	}

	private void addTime() {
		// Adding time is blocked for punished users just like sending, and it needs a loaded
		// entity for the cover.
		if (!checkUserForTalk()) {
			return;
		}
		TopicGroupTalkAddTimeLogic.addTime(TopicGroupTalkActivity.this, this._groupId
				, this._grouMineEntity.getTopicGroupEntity().getCover()
				, new AddTimeCallback());
	}

	/**
	 * Checks in a fixed order and shows only the first tip that applies. Example: with punish
	 * status 1 and an IP ban, only the punish tip appears.
	 */
	private boolean checkUserForTalk() {
		if(1 == _punishStatus) {
    		Tip.show(this, R.string.reply_forbidden_for_punish);
    		return false;
    	} else if(2 == _punishStatus) {
    		Tip.show(this, R.string.reply_forbidden_for_user);
    		return false;
    	} else if(1 == _ipForbidden) {
    		GmqTip.show(TopicGroupTalkActivity.this,R.string.input_forbidden_for_ip);
    		return false;
    	}
		return true;
	}
	

	private void initListView() {
        // 初始化ListView
		_listView = (ScrollListView)findViewById(R.id.chat_listView);
        // The list has no footer; only pull-down at the top is handled.
        _listView.setNoFoot();
        _listView.getRefreshableView().setAdapter(_adapter);
        _listView.setOnRefreshListener(new ScrollBase.OnRefreshListener() {

            @Override
            public void onTopAction() {
                SwitchLogger.d(LOG_TAG, "onTopAction");
                // The cursor is -1 once the history is used up, so the refresh only ends the
                // spinner and says there is nothing more.
                if (-1l == _beforeCreateTime) {
                	refreshListView(false);
                    Tip.show(TopicGroupTalkActivity.this, R.string.no_more_message);
                } else {
                	// getDbMsgList can also return -1 here if the page is empty; the selection
                	// then becomes 0.
                	int addCount = getDbMsgList(10);
                    refreshListView(addCount, false);
                    
                }
            }

			@Override
			public void onBottomAction() {
				SwitchLogger.d(LOG_TAG, "onBottomAction");
				
			}
        });
        _listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch collapses the input panels. Returning false lets the list still scroll
				// and click.
				hideAllInput();
				return false;
			}
		});
        
        _listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions at or beyond the adapter count, such as an extra row added by the
				// refresh list, are logged and ignored.
				if(position >= _adapter.getCount()){
					SwitchLogger.e(LOG_TAG, "onContentLongClick, position=" + position + ",count=" + _adapter.getCount());
					return false;
				}
				
				SwitchLogger.d(LOG_TAG, "onContentLongClick, position=" +position);
				final TalkListItem tli = (TalkListItem)_adapter.getItem(position);
				// Only item types 0 and 1 get the message menu. Returning false in every case
				// leaves the long press unconsumed.
				if (0 != tli.type && 1 != tli.type) {
					return false;
				}
				TopicGroupTalkMsgMenuDialog dialog = new TopicGroupTalkMsgMenuDialog(TopicGroupTalkActivity.this,
						_groupId, _groupTalkLogic, tli, new TopicGroupTalkMsgMenuDialog.Callback() {
					
					@Override
					public void onDeleted() {
						SwitchLogger.d(LOG_TAG, "msg deleted");
						// Stops the deleted clip if it is playing before the list is redrawn.
						cancelAudioIfNeed(tli);
						refreshListView(false);
					}
				});
				dialog.show();
				return false;
			}
        });
        
        _listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {

    		@Override
    		public void onScrollStateChanged(AbsListView view, int scrollState) {
    		}
    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,
    				int visibleItemCount, int totalItemCount) {
    			// Every scroll updates both banners and isListLastVisible.
    			hideUnreadCountOrNewestViewIfNeed(firstVisibleItem, totalItemCount);
    		}
        });
        
	}
	
	/**
	 * True while the last row is visible; then new messages don't need the bottom banner.
	 */
	private boolean isListLastVisible = false;
	private void showBottomNewestMsgViewIfNeed(TalkListItem talkListItem) {
		if(isListLastVisible){
			return;
		}
		this._bottomNewestMsgTxt.setVisibility(View.VISIBLE);
		this._bottomNewestMsgTxt.setText(getNewestMsg(talkListItem));
	}
	
	/**
	 * Builds the banner text from the converted message. Broadcasts, rows without a name, and info
	 * messages of type 3 show the text alone. Otherwise a friend's display name replaces the row
	 * name, giving "name : text".
	 */
	private String getNewestMsg(TalkListItem talkListItem) {
		String newMsgTxt = TalkMessageConversion.getConvertedTalkMsg(this, talkListItem.tmi);
		String name = talkListItem.name;
		
		if (8 == talkListItem.tmi.msgType || TextUtils.isEmpty(name)) {
			return newMsgTxt;
		}
		if (10 == talkListItem.tmi.msgType) {
			TalkUseInfoData tipsData = TalkUseInfoData.createFromJson(talkListItem.tmi.msg);
			if (tipsData != null && tipsData.getType() == 3) {
				return newMsgTxt;
			}
		}
		
		AddressBookData aBookData = MineFriendModel.instance().getFriendInfo(talkListItem.tmi.fromUid);
		if(aBookData != null){
			name = aBookData.getShowName();
		}
		if(TextUtils.isEmpty(name)){
			return newMsgTxt;
		}else{
			return name + " : "+ newMsgTxt;
		}
	}
	

	
	private void showUnReadCountViewIfNeed() {
		this._unreadMsgCount = TalkModel.instance().getUnreadCountById(_groupId);
		// The first page already loads 10 messages, so the banner appears only when more than 10
		// are unread. Example: 12 gives "12条消息".
		if (this._unreadMsgCount <= 10) {
			return;
		}
		
		this._unreadMsgTxt.setVisibility(View.VISIBLE);
		this._unreadMsgTxt.setText(this._unreadMsgCount + "条消息");
	}
	
	private void hideUnreadCountOrNewestViewIfNeed(int firstVisibleItem, int totalItemCount) {
		// Hides the unread banner once its backlog is loaded (count at or below 0) and the first
		// row is on screen. Example: with count 0 and firstVisibleItem 0, the sum is 0, so it
		// hides.
		if (this._unreadMsgTxt.getVisibility() == View.VISIBLE && this._unreadMsgCount <= 0
				&& (firstVisibleItem + _unreadMsgCount) <= 0) {
			this._unreadMsgTxt.setVisibility(View.GONE);
			this._unreadMsgCount = 0;
		}
		// The last visible position plus one reaching the row count means the bottom is in view,
		// which also hides the bottom banner.
		if((this._listView.getRefreshableView().getLastVisiblePosition() + 1) >= totalItemCount){
			isListLastVisible = true;
			goToNewestMsgPosition();
		}else{
			isListLastVisible = false;
		}
	}

	
	
	
	private void hideAllInput() {
		_replyView.resetInputView();
	}
	
	/**
	 * Returns the number of messages added at the head, or -1 when none are left. The unread count
	 * drops by the full pageSize even if fewer come back. The first item is taken as newest and
	 * the last as oldest. Example: times 500 down to 410 set the cursor to 410 and, if larger, the
	 * latest time to 500.
	 */
	private int getDbMsgList(int pageSize) {
		if (-1 == _beforeCreateTime) {
			return -1;
		} 
		this._unreadMsgCount -= pageSize;
		List<TalkMsgItem> pageList   = _groupTalkLogic.getMsgList(_beforeCreateTime, pageSize);
		if (pageList.size() <= 0) {
			SwitchLogger.d(LOG_TAG, "no msg of this friend");
			_beforeCreateTime = -1l;
			return -1;
		}
		_beforeCreateTime = pageList.get(pageList.size() - 1).createTime;
		if(pageList.get(0).createTime > _latestCreateTime){
			_latestCreateTime = pageList.get(0).createTime;
		}

		_groupTalkLogic.addToTliListHead(pageList);
		return pageList.size();
	}


	/**
	 * Set only by clearUpAndQuit and read by finish() to report the quit.
	 */
	private boolean	_isTopicGroupOut	= false;
	private void addTimeTipsMsg() {
		// Adds a local tip message through TalkModel telling the user they can add time with the
		// plus button.
		TalkMsgItem talkMsgItem = GmqTalkClient.createTipTmi(_groupId, "可以点击下方加号给群聊加时哦");
		TalkModel.instance().addGroupMsg(talkMsgItem);
	}
	
	private boolean getIntentData() {
		Intent intent = getIntent();
		this._groupId = intent.getStringExtra("group_id");
		if(this._groupId == null) {
		    SwitchLogger.e(LOG_TAG, "groupId null");
		    return false;
		}
		return true;
	}
	
	/**
	 * The uid comes from the login account; the icon and name come from the cached MineInfoModel.
	 */
	private boolean initLogonData() {
		LoginBusiness business = LoginBusiness.getInstance();
		if (!business.isLogon()) {
			return false;
		}
		this._logonUid = business.getAccount().getUid();
		this._logonIcon = MineInfoModel.instance().getIcon();
		this._logonName = MineInfoModel.instance().getName();
		return true;
	}

    private void initGroupEntity() {
		this._grouMineEntity = TopicGroupMineModel.getInstance().getEntityById(this._groupId);
		// A cached entity with a non-zero code goes straight to the blocked view, with no sync and
		// no chat views.
		if (this._grouMineEntity != null && this._grouMineEntity.getCode() != 0) {
			showGroupBlackView();
			return;
		}
		
		// A cached entity shows the chat at once and the sync only refreshes it. Without one, a
		// loading dialog waits for the sync.
		if (this._grouMineEntity != null) {
			show();
		} else {
			GmqLoadingDialog.create(this, "正在进入群聊...");
		}
		TopicGroupMineModel.getInstance().syncOne(this._groupId, new TopicGroupMineModel.SyncOneCallback()
		{
			@Override
			public void onSuccess(TopicGroupMineEntity entity) {
				GmqLoadingDialog.cancel();
				
				if (TopicGroupTalkActivity.this == null
				 || TopicGroupTalkActivity.this.isFinishing()) {
					return;
				}
				
				// Worked out before the field is overwritten, so show() runs once. A second run
				// would build new logic and register the client callbacks again.
				boolean needShow = TopicGroupTalkActivity.this._grouMineEntity == null;
				
				TopicGroupTalkActivity.this._grouMineEntity = entity;
				if (TopicGroupTalkActivity.this._grouMineEntity == null) {
					Tip.show(TopicGroupTalkActivity.this, R.string.group_not_exists);
					TopicGroupTalkActivity.this.finish();
					return;
				}
				
				if (TopicGroupTalkActivity.this._grouMineEntity.getCode() != 0) {
					TopicGroupTalkActivity.this.showGroupOutDialog(TopicGroupTalkActivity.this._grouMineEntity.getMsg());
					return;
				} 
				if (needShow) {
					TopicGroupTalkActivity.this.show();
				}
			}

			@Override
			public void onError(int errorCode) {
				GmqLoadingDialog.cancel();
				
				if (TopicGroupTalkActivity.this == null
				 || TopicGroupTalkActivity.this.isFinishing()) {
					return;
				}
				
				// A sync failure is tolerated when a cached entity is already shown; only a first
				// entry with nothing to show closes the screen.
				if (TopicGroupTalkActivity.this._grouMineEntity != null) {
					return;
				}
				
				Tip.show(TopicGroupTalkActivity.this, R.string.group_not_exists);
				TopicGroupTalkActivity.this.finish();
			}
		});
	}
    
    /**
     * Informational only: when offline it shows a tip and returns, and its callers go on anyway.
     */
    private void checkNetWork(){
		if (!NetUtil.isConnected(this)) {
			Tip.show(TopicGroupTalkActivity.this, R.string.chat_connect_error);
			return;
		}
	}
	
	private void saveMsgDraftIfNeed() {
        // The trimmed text is saved even when empty. If TalkModel won't take it as a draft, a new
        // latest-message entry of type 1 holding the draft is stored instead.
        String msgDraft = _replyView.getSmileEditText().getText().toString().trim();
        if(!TalkModel.instance().setLatestMsgDraft(_groupId,msgDraft)){
            LatestMsgEntity latestMsgDraftEntity = new LatestMsgEntity(_groupId,null,System.currentTimeMillis(),0,0,IdUtil.getUUID(),-1); 
            latestMsgDraftEntity.msgDraft = msgDraft;
            latestMsgDraftEntity.type = 1;
            TalkModel.instance().setLatestMsg(latestMsgDraftEntity);
            
        }
    }
	private void initMsgDraftToEdtView() {
        String msgDraft = TalkModel.instance().getLatestMsgDraft(_groupId);
        // A non-empty draft is put back and the keyboard opened so the user can continue it.
        if(msgDraft != null && !"".equals(msgDraft)){
            _replyView.getSmileEditText().addSmile(msgDraft);
            GmqUtil.showSoftInput(this, _replyView.getSmileEditText());
        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The draft is saved on every back press, even when the press only collapses the face
			// or more panel and the screen stays open.
			saveMsgDraftIfNeed();
			if (this._replyLogic.hideFaceAndMoreInput()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    private ImageButton _settingBtn;
	private View _stethoscopeView;
	private TextView _titleTxt;
	private ImageView _titleIcon;
	private TextView _unreadMsgTxt;
	private TextView _bottomNewestMsgTxt;
	/**
	 * Time of the last tap that did not scroll, used by moveToTop to detect a double tap.
	 */
	private long _beforeClickTime = 0;


	// 两次点击间隔不超过350毫秒时滚动到顶部
	private void moveToTop() {
		// Example: taps at 1000 and 1200 ms are 200 apart, so the list scrolls to the top. Taps at
		// 1000 and 1500 only record 1500. A scroll doesn't update the stored time, so a third
		// quick tap also scrolls.
		long currentTime = System.currentTimeMillis();
		if (currentTime - this._beforeClickTime > 350) {
			this._beforeClickTime = currentTime;
			return;
		}
		
		if (this._listView != null) {
			GmqUtil.listviewScrollToTop(this._listView.getRefreshableView());
		}
	}

    /**
     * The title opens the more panel; the cover opens the image viewer. Two quick taps on
     * topic_group_to_bottom_btn scroll to the top, because it calls moveToTop.
     */
    private class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        	switch(v.getId()) {
        	case R.id.topic_group_back_btn:
        		back();
        		break;
        	case R.id.topic_group_setting_btn:
        	    jumpToSettings();
        		break;
        	case R.id.top_unread_count_view:
        		getUnreadMsg();
        		break;
        	case R.id.bottom_newest_msg_view:
        		goToNewestMsgPosition();
        		break;
        	case R.id.topic_group_top_icon:
        		hideAllInput();
				showBigImg(TopicGroupTalkActivity.this, TopicGroupTalkActivity.this._grouMineEntity.getTopicGroupEntity().getCover());
        		break;
        	case R.id.topic_group_top_title:
        		TopicGroupTalkActivity.this._replyView.performMoreSelectBtnClick();
        		break;
			case R.id.topic_group_to_bottom_btn:
				moveToTop();
				break;
        	default:
        		break;
        	}
        }
    }
	

	
	/**
	 * Used by both add-time entry points. Confirming opens the more panel. A failure re-syncs the
	 * punish status and key data, which can end in the quit dialog.
	 */
	private class AddTimeCallback implements TopicGroupTalkAddTimeLogic.Callback
	{
		@Override
		public void onConfirm() {
			TopicGroupTalkActivity.this._replyView.performMoreSelectBtnClick();
		}

		@Override
		public void onFail() {
			syncUserPunishStatus();
			syncKeyData();
		}
	}
}

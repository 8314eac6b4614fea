/*
 * Drives the chat, audience and like areas of a live room. It opens a LiveIMClient for the room,
 * turns its callbacks into calls on the view, and sends the user's comments, likes and follow
 * requests back through that client. Chat, follow, enter and exit broadcasts are not rendered on
 * arrival: they are appended to smoothList, and a background thread posts a tick every 200 ms. On
 * each tick the UI handler renders one queued message, and every tenth tick it refreshes the
 * audience list. initLiveIMSystem must run first, since it creates liveIMClient and starts the
 * tick thread, and onDestory stops both.
 */
package com.obrabex.apps.guimiquan.live.userintereact;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obrabex.apps.guimiquan.GmqApplication;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.GmqTip;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.live.im.LiveIMClient;
import com.obrabex.apps.guimiquan.live.im.LiveIMEntity;
import com.obrabex.apps.guimiquan.live.userintereact.talk.LiveEnterMsgRenderEntity;
import com.obrabex.apps.guimiquan.live.userintereact.talk.LiveFocusMsgRenderEntity;
import com.obrabex.apps.guimiquan.live.userintereact.talk.LiveUserMsgRenderEntity;
import com.obrabex.apps.guimiquan.live.userintereact.talk.TalkAvatarClickListener;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveUserIntereactPresenter implements LiveUserIntereactContract.Presenter {
    private static final String LOG_TAG = "LiveUserIntereactPresenter";
    private LiveIMClient liveIMClient;
    private final LiveUserIntereactContract.View liveUserIntereactView;
    private boolean isLogonWhenInit;                                           //初始化聊天室时是否登陆
    /**
     * Written by onDestory and by the tick thread's interrupt handler, and read in the tick
     * thread's loop, hence volatile; once it is true the loop ends after its current sleep.
     */
    private volatile boolean isStop;
    /**
     * Set only by onInitComplete; until then sendReply and sendLike refuse with a tip.
     */
    private boolean isInitCompleted;
    /**
     * Read at init from the model's per-room silent set and set again by onSilent; it blocks
     * sendReply.
     */
    private boolean isSilent;

    /**
     * Non-null exactly while a like flush is scheduled; sendLike uses null to decide whether to
     * start a new 2 s cycle.
     */
    private Handler sendLikeHandler;
    private String myClientId;
    /**
     * Flushes buffered likes as one type 1 message and reschedules itself every 2 s while taps
     * keep arriving. Example: five taps inside the first 2 s send one message with content "5"; if
     * no tap follows, the next run finds the buffer empty and nulls the handler, so the next tap
     * starts a fresh cycle.
     */
    private Runnable sendLikeRunnable = new Runnable() {
        @Override
        public void run() {
            if (LiveUserIntereactModel.hasBufferLike()) {
                int likeNum = LiveUserIntereactModel.cleanBufferLike();
                liveIMClient.sendTalkRequest(new LiveIMClient.LiveMsg(1, String.valueOf(likeNum)));
                sendLikeHandler.postDelayed(this, 2000);
            } else {
                sendLikeHandler = null;
            }
        }
    };

    /**
     * lastCollapseTime marks the start of the current burst of collapsed enter messages and
     * lastEnterTime the previous enter broadcast; 0 means unset.
     */
    private long lastCollapseTime = 0;
    private long lastEnterTime = 0;

    /**
     * Handler() binds to the Looper of the thread that builds the presenter, so construction must
     * happen on a Looper thread. what 0 renders the oldest queued broadcast if any; what 1 pushes
     * the audience list only when the pool reports a change.
     */
    private Handler uiThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                LiveIMClient.LiveMsg broadcast = smoothList.pollFirst();
                if (broadcast != null) {
                    handleBroadcast(broadcast);
                }
            } else if (msg.what == 1) {
                if (audiencePool.isUpdated()) {
                    SwitchLogger.d("LYN", "update audience view");
                    liveUserIntereactView.updateAudienceList(audiencePool.getAudienceList());
                }
            }

        }
    };

    /**
     * Nothing caps its size, so broadcasts arriving faster than five per second build a backlog
     * that drains at that rate.
     */
    private LinkedList<LiveIMClient.LiveMsg> smoothList = new LinkedList<>();
    /**
     * Seeded by onInitComplete and changed by the enter and exit handlers; the view sees changes
     * only on the 2 s refresh.
     */
    private LiveAudiencePool audiencePool = new LiveAudiencePool();

    /**
     * Created with the presenter and started by initLiveIMSystem; a Thread can be started only
     * once, so a second call to that method throws IllegalThreadStateException.
     */
    private Thread countTimeThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // 降低线程优先级
            // 减少后台线程对主线程工作的影响
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            long count = 0;
            while (!isStop) {
                try {
                    Thread.sleep(200);
                    // count cycles 200, 400, …, 1800, 0, so it hits 0 on every tenth tick, that is
                    // every 2 s, which triggers the audience refresh.
                    count = (count + 200) % 2000;
                    uiThreadHandler.sendEmptyMessage(0);
                    if (count == 0) {
                        uiThreadHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the loop for good; no more ticks are posted, so queued
                    // broadcasts stay unrendered.
                    isStop = true;
                }
            }
        }
    });

    private TalkAvatarClickListener talkAvatarClickListener = new TalkAvatarClickListener() {
        @Override
        public void onAvatarClick(String avatarId) {
            liveUserIntereactView.showUserInfoDialog(avatarId);
        }
    };

    public LiveUserIntereactPresenter(LiveUserIntereactView view) {
        this.liveUserIntereactView = view;
    }

    @Override
    public void initLiveIMSystem(LiveIMEntity liveIMEntity) {
        // mPort is parsed with Integer.valueOf, so a non-numeric port throws NumberFormatException
        // before any client exists.
        initIMClient(liveIMEntity.mRoomId, liveIMEntity.mHost, Integer.valueOf(liveIMEntity.mPort));
        liveIMClient.start();
        // Restores the silent record that onSilent stored for this room and user, so a silenced
        // user stays silenced after re-entering.
        isSilent = LiveUserIntereactModel.hasSilent(liveIMEntity.mRoomId, MineInfoModel.instance().getUid());
        // Kept so onResume can tell whether the user logged in after the room was set up.
        isLogonWhenInit = LoginBusiness.getInstance().isLogon();
        countTimeThread.start();
    }

    private void initIMClient(final String room, final String host, int port) {
        liveIMClient = new LiveIMClient(GmqApplication.applicationContext, host, port, room, new LiveIMClient.Callback() {
            @Override
            public void onError(int errorCode) {
                // Only error code -1 closes the page; other codes are ignored here.
                if (errorCode == -1) {
                    exit();
                }
            }

            @Override
            public void onBroadcast(LiveIMClient.LiveMsg msg) {
                // Likes (type 1) bypass the smoothing queue and update at once; types outside 0 to
                // 4 are dropped.
                switch (msg.getType()) {
                    case 0:
                    case 2:
                    case 3:
                    case 4:
                        preProcessBroadcast(msg);
                        break;
                    case 1:
                        handleLikeBroadCast(msg);
                        break;
                }

            }

            @Override
            public void onRoomClose(LiveIMClient.LiveStatistic statistic) {
                SwitchLogger.d("LYN", "like num = " + statistic.getLikeNum());
                liveUserIntereactView.onRoomClose(statistic);
            }

            @Override
            public void onInitComplete(LiveIMClient.RoomInfo roomInfo) {
                // Opens the gate for sendReply and sendLike and records this client's id, which
                // the like, enter and exit handlers compare against to skip the user's own events.
                isInitCompleted = true;
                myClientId = roomInfo.getClientId();

                liveUserIntereactView.updateAudienceCnt(roomInfo.getAudienceNum());
                liveUserIntereactView.updateLikeNum(roomInfo.getLikeTotal());

                audiencePool.initPool(genAudienceList(roomInfo.getUserList()));
                liveUserIntereactView.initAudienceList(audiencePool.getAudienceList());

                SwitchLogger.d("LYN", "room audience num = " + roomInfo.getAudienceNum());
                SwitchLogger.d("LYN", "user list length = " + roomInfo.getUserList().size());
            }

            @Override
            public void onSilent() {
                isSilent = true;
                // Persisting the silent state lets initLiveIMSystem restore it next time through
                // hasSilent.
                LiveUserIntereactModel.addToSilentUserSet(room, MineInfoModel.instance().getUid());
                GmqTip.show(GmqApplication.applicationContext, "你已被主播禁言，无法操作");
            }
        });

    }

    /**
     * Chat and follow broadcasts reset both timers. An enter more than 2 s after the previous one
     * is shown in full; closer enters are collapsed until more than 10 s have passed since the
     * burst began. Example with enters every second from T: T is shown, T+1 s sets the burst start
     * to T and collapses, and so on through T+10 s. T+11 s is shown and resets the burst, and T+12
     * s collapses with the burst start at T+11 s.
     */
    private void preProcessBroadcast(LiveIMClient.LiveMsg msg) {
        if (msg.getType() == 0 ||
                msg.getType() == 2) {
            lastEnterTime = 0;
            lastCollapseTime = 0;
            smoothBroadcast(msg);
        } else if (msg.getType() == 3) {
            long currentTime = System.currentTimeMillis();
            long interval = currentTime - lastEnterTime;
            if (lastCollapseTime == 0) {
                lastCollapseTime = lastEnterTime;
            }
            lastEnterTime = currentTime;
            if (interval > 2 * 1000) {
                lastCollapseTime = 0;
                smoothBroadcast(msg);
            } else {
                if ((currentTime - lastCollapseTime) > 10 * 1000) {
                    lastCollapseTime = 0;
                    smoothBroadcast(msg);
                } else {
                    msg.setCollapse(true);
                    smoothBroadcast(msg);
                }
            }
        } else {
            // Exit broadcasts (type 4) are queued without touching the collapse timers.
            smoothBroadcast(msg);
        }
    }

    private void smoothBroadcast(LiveIMClient.LiveMsg msg) {
        // addLast adds at the tail while the UI handler polls from the head, so queued broadcasts
        // are shown in arrival order and each 200 ms tick drains only one message.
        smoothList.addLast(msg);
    }

    private void handleBroadcast(LiveIMClient.LiveMsg msg) {
        switch (msg.getType()) {
            case 0:
                handleMsgBroadcast(msg);
                break;
            case 2:
                handleFocusBroadcast(msg);
                break;
            case 3:
                handleEnterBroadcast(msg);
                break;
            case 4:
                handleExitBroadcast(msg);
                break;
        }
    }

    private void handleMsgBroadcast(LiveIMClient.LiveMsg msg) {
        liveUserIntereactView.addTalkItem(genContentTalkItem(msg));
    }

    private void handleFocusBroadcast(LiveIMClient.LiveMsg msg) {
        liveUserIntereactView.addTalkItem(genFocusTalkItem(msg));
    }

    /**
     * Unlike the enter path, the count is decremented for every exit broadcast, including the
     * user's own.
     */
    private void handleExitBroadcast(LiveIMClient.LiveMsg msg) {
        reduceAudienceFromListIfNeed(msg);
        reduceAudienceCntIfNeed();
    }

    /**
     * sendLike already animated the user's own likes, so only other clients' likes add an
     * animation; content holds the like count, and a total of 0 or less leaves the shown number
     * unchanged.
     */
    private void handleLikeBroadCast(LiveIMClient.LiveMsg msg) {
        if (!msg.getClientId().equals(myClientId)) {
            liveUserIntereactView.addLikeItem(Integer.valueOf(msg.getContent()));
        }
        if (msg.getLikeTotal() > 0) {
            liveUserIntereactView.updateLikeNum(msg.getLikeTotal());
        }
    }

    /**
     * The count skips only the user's own entry, the list also skips entries with no user id, and
     * the talk item skips only entries with no user id.
     */
    private void handleEnterBroadcast(LiveIMClient.LiveMsg msg) {
        addAudienceCntIfNeed(msg);
        addAudienceToListIfNeed(msg);
        addEnterRoomTalkItemIfNeed(msg);
    }

    private void addEnterRoomTalkItemIfNeed(LiveIMClient.LiveMsg msg) {
        if (!TextUtils.isEmpty(msg.getUserInfo().getId())) {                  //游客未登陆时自己进入聊天室不渲染进入消息
            liveUserIntereactView.addTalkItem(genEnterTalkItem(msg));
        }
    }

    private void addAudienceToListIfNeed(LiveIMClient.LiveMsg msg) {
        if (!TextUtils.isEmpty(msg.getUserInfo().getId()) && !msg.getClientId().equals(myClientId)) {   //游客未登陆时自己进入聊天室不渲染进观众列表
            audiencePool.addAudience(genAudienceItem(msg.getUserInfo()));
        }
    }

    private void reduceAudienceFromListIfNeed(LiveIMClient.LiveMsg msg) {
        if (!TextUtils.isEmpty(msg.getUserInfo().getId()) && !msg.getClientId().equals(myClientId)) {   //游客未登陆时退出聊天室不从观众列表删除自己
            audiencePool.removeAudience(genAudienceItem(msg.getUserInfo()));
        }
    }

    private void addAudienceCntIfNeed(LiveIMClient.LiveMsg msg) {
        if (!msg.getClientId().equals(myClientId)) {     //自己进入聊天室不计入人数
            liveUserIntereactView.addAudienceCnt();
        }
    }

    private void reduceAudienceCntIfNeed() {
        liveUserIntereactView.reduceAudienceCnt();
    }

    private List<LiveAudienceView.LiveAudienceItem> genAudienceList(List<LiveIMClient.UserInfo> userInfos) {
        List<LiveAudienceView.LiveAudienceItem> audiences = new ArrayList<>();
        for (int i = 0; i < userInfos.size(); i++) {
            LiveIMClient.UserInfo info = userInfos.get(i);
            audiences.add(genAudienceItem(info));
        }
        return audiences;
    }

    private LiveAudienceView.LiveAudienceItem genAudienceItem(LiveIMClient.UserInfo userInfo) {
        return new LiveAudienceView.LiveAudienceItem(userInfo.getId(), userInfo.getAvatar());
    }

    private LiveUserMsgRenderEntity genContentTalkItem(LiveIMClient.LiveMsg msg) {
        return new LiveUserMsgRenderEntity(msg.getUserInfo().getId(), msg.getUserInfo().getName(), msg.getUserInfo().getAvatar(), msg.getContent(), talkAvatarClickListener);
    }

    private LiveEnterMsgRenderEntity genEnterTalkItem(LiveIMClient.LiveMsg msg) {
        // Carries the collapse flag set by preProcessBroadcast into the enter item.
        return new LiveEnterMsgRenderEntity(msg.getUserInfo().getName(), "来啦", msg.isCollapse());
    }

    private LiveFocusMsgRenderEntity genFocusTalkItem(LiveIMClient.LiveMsg msg) {
        return new LiveFocusMsgRenderEntity(msg.getUserInfo().getName(), "关注了主播");
    }


    /**
     * Stops at the first failed check with a tip: network, blank or whitespace-only content,
     * connection not yet initialised, punish status 1 or 2, IP ban, then silenced. The input is
     * cleared only after every check passes, so a refused comment stays in the box.
     */
    @Override
    public void sendReply(String content) {
        if (!NetUtil.isConnected(GmqApplication.applicationContext)) {
            GmqTip.show(GmqApplication.applicationContext, R.string.load_failed_tip);
            return;
        }
        if (content == null || content.trim().equals("")) {
            GmqTip.show(GmqApplication.applicationContext, "评论内容不能为空");
            return;
        }
        if (!isInitCompleted) {
            GmqTip.show(GmqApplication.applicationContext, "正在连接聊天服务器，请稍后再试");
            return;
        }
        final int punishStatus = MineInfoModel.instance().getPunishStatus();
        if (1 == punishStatus) {
            GmqTip.show(GmqApplication.applicationContext, R.string.focus_punish_status_1);
            return;
        } else if (2 == punishStatus) {
            GmqTip.show(GmqApplication.applicationContext, R.string.focus_punish_status_2);
            return;
        } else if (1 == MineInfoModel.instance().getIpForbidden()) {
            GmqTip.show(GmqApplication.applicationContext, R.string.user_ip_forbidden);
            return;
        } else if (isSilent) {
            GmqTip.show(GmqApplication.applicationContext, "你已被主播禁言，无法操作");
            return;
        }
        liveUserIntereactView.cleanInput();
        liveIMClient.sendTalkRequest(new LiveIMClient.LiveMsg(0, content));

    }

    @Override
    public boolean isEnableToInput() {
        if (LoginBusiness.getInstance().isLogon()) {
            return true;
        }
        liveUserIntereactView.showLoginDialog();
        return false;
    }

    /**
     * Updates the UI first, with one like animation and the shown total plus one, then buffers the
     * like; sendLikeRunnable sends buffered likes in 2 s batches.
     */
    @Override
    public void sendLike() {
        if (!isInitCompleted) {
            GmqTip.show(GmqApplication.applicationContext, "正在连接聊天服务器，请稍后再试");
            return;
        }
        if (!isEnableToInput()) {
            return;
        }
        liveUserIntereactView.addLikeItem(1);
        liveUserIntereactView.updateLikeNum(liveUserIntereactView.getLikeNum() + 1);
        LiveUserIntereactModel.bufferLike();
        // Only the first tap of a cycle schedules the flush; later taps just add to the buffer.
        if (sendLikeHandler == null) {
            sendLikeHandler = new Handler();
            sendLikeHandler.postDelayed(sendLikeRunnable, 2000);
        }
    }

    @Override
    public void sendFocus() {
        // Needs liveIMClient, so it must follow initLiveIMSystem.
        liveIMClient.sendTalkRequest(new LiveIMClient.LiveMsg(2, ""));
    }

    @Override
    public void goLogin() {
        liveUserIntereactView.showLoginDialog();
    }

    public void exit() {
        liveUserIntereactView.finish();
    }

    @Override
    public void onResume() {
        if (isLogonWhenInit) {
            return;
        }
        if (LoginBusiness.getInstance().isLogon()) {
            liveIMClient.restart();
        }
    }

    @Override
    public void onDestory() {
        isStop = true;
        if (sendLikeHandler != null) {
            sendLikeHandler.removeCallbacksAndMessages(null);
            sendLikeHandler = null;
        }
        liveIMClient.stop();
    }
}

/*
 * Runs a live-room chat session over a VasClient socket and reports each outcome through Callback.
 * Each packet is one command byte followed by a protobuf body. Once connected, a logged-in user
 * sends a login first and then enters the room after the login reply; a guest enters directly. A
 * successful enter reply starts a heartbeat and delivers RoomInfo. Later packets become
 * broadcasts, silence pushes or a room-close report. Failed logins, failed entries and connection
 * errors are retried on a Handler after 3 seconds. A parse or send exception stops the whole
 * client.
 */
package com.obrabex.apps.guimiquan.live.im;

import android.content.Context;
import android.os.Handler;

import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.mine.MineInfoModel;
import com.obrabex.libs.common.container.ByteArray;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.obrabex.libs.vasClient.VasClient;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveIMClient {
    private static final String TAG = "LiveIMClient";
    
    /**
     * Events the client raises: onInitComplete after a successful room entry, onError with 1 or
     * -1, onBroadcast for each chat message, onSilent on the silence push, and onRoomClose with
     * the final totals.
     */
    public interface Callback {
        public void onInitComplete(RoomInfo roomInfo);
        public void onError(int errType);
        public void onBroadcast(LiveMsg liveMsg);
        public void onSilent();
        public void onRoomClose(LiveStatistic liveStatistic);
    }
    
    /**
     * A snapshot of the room taken from a successful enter reply: the user list, the online count,
     * the like total and the id the server gave this client.
     */
    public static class RoomInfo {
        private List<UserInfo> userList;
        private int audienceNum;
        private long likeTotal;
        private String clientId;
        
        public RoomInfo(List<UserInfo> userList, int audienceNum, long likeTotal,
                String clientId) {
            this.userList = userList;
            this.audienceNum = audienceNum;
            this.likeTotal = likeTotal;
            this.clientId = clientId;
        }
        
        public List<UserInfo> getUserList() {
            return userList;
        }
        
        public int getAudienceNum() {
            return audienceNum;
        }
        
        public String getClientId() {
            return clientId;
        }
        
        public long getLikeTotal() {
            return likeTotal;
        }
    }
    
    public static class LiveStatistic {
        private int closeReason;
        private long likeNum;
        private long replyNum;
        private long audienceNum;
        private long duration;
        
        public LiveStatistic(int closeReason, long likeNum, long replyNum,
                long audienceNum, long duration) {
            this.closeReason = closeReason;
            this.likeNum = likeNum;
            this.replyNum = replyNum;
            this.audienceNum = audienceNum;
            this.duration = duration;
        }

        public long getLikeNum() {
            return likeNum;
        }

        public long getReplyNum() {
            return replyNum;
        }

        public long getAudienceNum() {
            return audienceNum;
        }

        public long getDuration() {
            return duration;
        }

        public int getCloseReason() {
            return closeReason;
        }
        
        /**
         * Maps the close broadcast's statement fields: likeTotal becomes likeNum, postsTotal
         * becomes replyNum, onlineTotal becomes audienceNum and duration is copied, while the
         * broadcast's reason becomes closeReason.
         */
        public static LiveStatistic getLiveStatisticFromBroadCast(LiveIMProto.RoomCloseBroadcast roomCloseBroadcast) {
            LiveStatistic liveStatistic = new LiveStatistic(roomCloseBroadcast.getReason(), roomCloseBroadcast.getStatement().getLikeTotal(),
                    roomCloseBroadcast.getStatement().getPostsTotal(), roomCloseBroadcast.getStatement().getOnlineTotal(), roomCloseBroadcast.getStatement().getDuration());
            return liveStatistic;
        }
        
    }
    
    /**
     * One chat message, either built locally to send through sendTalkRequest or parsed from a
     * server broadcast.
     */
    public static class LiveMsg {
        private String id;
        private String clientId;
        private int type;
        private String content;
        private long timestamp; 
        private long likeTotal;
        private UserInfo userInfo;
        private boolean isCollapse;
        
        /**
         * Builds an outgoing message with a fresh id from IdUtil. Its clientId, userInfo,
         * timestamp and likeTotal stay at their defaults of null or 0.
         */
        public LiveMsg(int type, String content) {
            this.id = IdUtil.getUUID();
            this.type = type;
            this.content = content;
        }
        
        public LiveMsg(String id, long likeTotal, String clientId,
                int type, String content, long timestamp, UserInfo userInfo) {
            this.id = id;
            this.likeTotal = likeTotal;
            this.clientId = clientId;
            this.type = type;
            this.content = content;
            this.timestamp = timestamp;
            this.userInfo = userInfo;
        }
        
        /**
         * Stamps the request with the current wall-clock time, not with the timestamp field.
         */
        private LiveIMProto.TalkRequest getTalkRequest() {
            LiveIMProto.TalkRequest talkRequest = LiveIMProto.TalkRequest.newBuilder()
                .setId(id)
                .setType(type)
                .setContent(content)
                .setTime(System.currentTimeMillis())
                .build();
            return talkRequest;
        }
        
        /**
         * The broadcast's nested user (user id, nickname and head URL) is turned into a UserInfo,
         * and the remaining fields are copied one to one.
         */
        private static LiveMsg getLiveMsgFromBroadCast(LiveIMProto.Broadcast broadcast) {
            LiveMsg liveMsg = new LiveMsg(broadcast.getId(), broadcast.getLikeTotal(), broadcast.getClientId(),
                    broadcast.getType(), broadcast.getContent(), broadcast.getTime(), 
                    new UserInfo(broadcast.getUser().getUserId(), 
                            broadcast.getUser().getNickName(), broadcast.getUser().getHeadUrl()));
            return liveMsg;
        }
        
        public String getClientId() {
            return clientId;
        }

        public long getLikeTotal() {
            return likeTotal;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
        
        public UserInfo getUserInfo() {
            return userInfo;
        }
        
        @Override
        public String toString(){
            return "id: " + id + "\ntype: " + type + "\ncontent: " + content  + "\ntimestamp: " + timestamp + "\nid: " + userInfo.getId() 
                   + "\nname: " + userInfo.getName() + "\navatar" + userInfo.getAvatar();
        }

        public boolean isCollapse() {
            return isCollapse;
        }

        /**
         * This class never sets the flag itself, so it stays false until a caller sets it.
         */
        public void setCollapse(boolean isCollapse) {
            this.isCollapse = isCollapse;
        }
    }
    
    public static class UserInfo{
        private String id;
        private String name;
        private String avatar;
        
        public UserInfo(String id, String name, String avatar) {
            this.id = id;
            this.name = name;
            this.avatar = avatar;
        }
        
        public String getId() {
            return id;
        }
        
        public String getName() {
            return name;
        }
        
        public String getAvatar() {
            return avatar;
        }
    }
    
    private Context context;
    private VasClient vasClient;
    private String host;
    private int port;
    private String liveId;
    private Callback callback;
    /**
     * Binds to the Looper of the thread that constructs the client, so every delayed retry runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private LoginBusiness loginBusiness;
    /**
     * Stays true until the first onConnected. While it is true, a connection error retries
     * start(); after that, errors go through restart().
     */
    private boolean isFirstConnect = true;
    /**
     * Each heartbeat runs on its own Timer thread. At most one is alive, because startHeartbeat
     * cancels any earlier one.
     */
    private Timer heartbeatTimer = null;
    private TimerTask heartbeatTimerTask = null;
    /**
     * Posted only before the first successful connection, so it calls start() rather than
     * restart().
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            SwitchLogger.d(TAG, "live vasclient retry connect");
            vasClient.start();
        }
    };
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            SwitchLogger.d(TAG, "live vasclient retry reconnect");
            vasClient.restart();
        }
    };
    /**
     * Posted 3 seconds after an enter reply with a non-zero result.
     */
    private Runnable enterRunnable = new Runnable() {
        @Override
        public void run() {
            SwitchLogger.d(TAG, "live retry enter");
            sendEnter();
        }
    };
    /**
     * Posted 3 seconds after a login reply with a non-zero result.
     */
    private Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            SwitchLogger.d(TAG, "live retry login");
            sendLogin();
        }
    };

    /**
     * Builds the VasClient but does not connect; the caller must call start().
     */
    public LiveIMClient(Context context, String host, int port,
            String liveId, Callback callback) {
        this.context = context;
        this.host = host;
        this.port = port;
        this.liveId = liveId;
        this.callback = callback;
        loginBusiness = LoginBusiness.getInstance();
        initVasClient();
    }
    
    private void initVasClient(){
        vasClient = new VasClient(context, host, port, new VasClient.Callback() {
            
            @Override
            public void onStopped() {
                SwitchLogger.d(TAG, "Live VasClient is stopped");
            }
            
            // Any exception while decoding a packet reports -1 and stops the client for good, with
            // no retry.
            @Override
            public void onRecv(ByteArray byteArray) {
                SwitchLogger.d(TAG, "Live VasClient onRecv");
                try {
                    handleRecvVasPacket(byteArray);
                } catch (Exception e) {
                    SwitchLogger.e(TAG, e.toString());
                    callback.onError(-1);
                    stop();
                }
            }
            
            @Override
            public void onError(int error) {
                SwitchLogger.d(TAG, "Live VasClient onError,reason=" + error);
                // Error code 1 is passed to the callback unchanged, and every other code is
                // reported as -1.
                switch (error) {
                    case 1:
                        callback.onError(1);
                        break;
                    default:
                        SwitchLogger.e(TAG, "live vasclient unknown error");
                        callback.onError(-1);
                        break;
                }
                // Before the first connection, a failure retries start() after 3 seconds. After
                // it, restart() is called, which itself waits 3 seconds before reconnecting.
                if(isFirstConnect)
                    handler.postDelayed(connectRunnable, 3*1000);
                else
                    restart();
            }
            
            @Override
            public void onConnected() {
                // Cleared before any request is sent, so even an error during login or entry goes
                // through the reconnect path.
                LiveIMClient.this.isFirstConnect = false;
                SwitchLogger.d(TAG, "Live VasClient is connected");
                // Entering waits for the login reply when the user is logged in.
                if (loginBusiness.isLogon()) {
                    sendLogin();
                } else {
                    sendEnter();
                }
            }
        });
    }
    
    private void handleRecvVasPacket(ByteArray packet) throws Exception{
        // first byte is the command, the rest is the protobuf body
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(packet.array()));
        byte cmd = dataInputStream.readByte();
        // Logged in hex, so command 18 shows as "12" and 17 as "11".
        SwitchLogger.d(TAG, "cmd = " + String.format("%x", cmd));
        // Command codes not listed here are ignored. Command 9 has no body to read.
        switch (cmd) {
            case 18:
                handleLoginResponse(dataInputStream);
                break;
            case 17:
                handleEnterResponse(dataInputStream);
                break;
            case 9:
                handleSlientPush();
                break;
            case 6:
                handleBroadCast(dataInputStream);
                break;
            case 7:
                handleBroadCastCloseRoom(dataInputStream);
                break;
            default:
                break;
        }
        // Runs only when the handler returns normally; if it throws, onRecv stops the client
        // instead.
        dataInputStream.close();
    }
    
    /**
     * Returns whatever VasClient.start reports.
     */
    public boolean start() {
        SwitchLogger.d(TAG, "LiveIMClient start");
        return vasClient.start();
    }
    
    /**
     * Does not reconnect at once: VasClient.restart runs 3 seconds later on the handler.
     */
    public void restart() {
        SwitchLogger.d(TAG, "LiveIMClient restart");
        handler.postDelayed(reconnectRunnable, 3*1000);
    }
    
    
    /**
     * The first beat is sent 5 seconds after entry and then one every 30 seconds, for example at 5
     * s, 35 s and 65 s.
     */
    private void startHeartbeat() {
        cancelHeartbeat();
        heartbeatTimer = new Timer();
        heartbeatTimerTask = new TimerTask() {
            @Override
            public void run() {
                SwitchLogger.d(TAG, "live send heart beat---------------");
                // A beat is skipped while disconnected, but the timer keeps running, so beats
                // resume after a reconnect.
                if (!vasClient.isConnected()) {
                    SwitchLogger.d(TAG, "live send heart beat fail, vas client not connected");
                    return;
                }

                ByteArray packet = new ByteArray(1);
                // A heartbeat is just the command byte -1 with no body.
                packet.writeByte((byte) -1);
                
                vasClient.send(packet);
            }
        };
        heartbeatTimer.schedule(heartbeatTimerTask, 5 * 1000, 30 * 1000);
    }
    
    /**
     * Both fields are nulled after they are cancelled, so calling this twice is harmless.
     */
    private void cancelHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTimerTask != null) {
            heartbeatTimerTask.cancel();
            heartbeatTimerTask = null;
        }
    }
    
    /**
     * Removes every pending retry runnable so none fires after stop.
     */
    private void cleanUp() {
        cancelHeartbeat();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }
    
    /**
     * The heartbeat and retries are cleared before the socket is stopped, so nothing is queued to
     * send on a stopped client.
     */
    public void stop() {
        SwitchLogger.e(TAG, "LiveIMClient.stop");
        cleanUp();
        vasClient.stop();
    }
    
    /**
     * Command byte 1 is followed by an EnterRoomRequest carrying liveId. Any exception while
     * building or sending reports -1 and stops the client.
     */
    private void sendEnter() {
        try {
            LiveIMProto.EnterRoomRequest enterRoom = LiveIMProto.EnterRoomRequest.newBuilder().setRoomId(liveId).build();
            
            ByteArray packet = new ByteArray();
            packet.writeByte((byte) 1);
            packet.write(enterRoom.toByteArray());
            
            SwitchLogger.d(TAG, "live send enter "+packet.toString());
            vasClient.send(packet);
        } catch (Exception e) {
            SwitchLogger.e(TAG, e.toString());
            callback.onError(-1);
            stop();
        }
    }
    
    /**
     * Command byte 2 is followed by a LoginRequest holding the account auth and the user's name
     * and icon from MineInfoModel.
     */
    public void sendLogin() {
        try {
            LiveIMProto.LoginRequest login = LiveIMProto.LoginRequest.newBuilder()
                    .setAuth(loginBusiness.getAccount().getAuth())
                    .setNickName(MineInfoModel.instance().getName())
                    .setHeadUrl(MineInfoModel.instance().getIcon())
                    .build();
            
            ByteArray packet = new ByteArray();
            packet.writeByte((byte) 2);
            packet.write(login.toByteArray());
            
            SwitchLogger.d(TAG, "live send login "+packet.toString());
            vasClient.send(packet);
        } catch (Exception e) {
            SwitchLogger.e(TAG, e.toString());
            callback.onError(-1);
            stop();
        }
    }
    
    /**
     * Command byte 3 is followed by the message's TalkRequest, which gets a fresh send time on
     * each call.
     */
    public void sendTalkRequest(LiveMsg liveMsg) {
        try {
            LiveIMProto.TalkRequest talkRequest = liveMsg.getTalkRequest();
            
            ByteArray packet = new ByteArray();
            packet.writeByte((byte) 3);
            packet.write(talkRequest.toByteArray());
            
            SwitchLogger.d(TAG, "live talk request with "+packet.toString());
            vasClient.send(packet);
        } catch (Exception e) {
            SwitchLogger.e(TAG, e.toString());
            callback.onError(-1);
            stop();
        }
    }
    
    private void handleEnterResponse(DataInputStream dataInputStream) throws Exception {
        LiveIMProto.EnterRoomResponse enterRoom = LiveIMProto.EnterRoomResponse.parseFrom(dataInputStream);
        int result = enterRoom.getResult();
        // A result of 0 means the entry succeeded; the heartbeat starts only after that.
        if (result == 0) {
            startHeartbeat();
            List<UserInfo> userList = new ArrayList<LiveIMClient.UserInfo>();
            int audienceNum = 0;
            
            for (int i=0; i<enterRoom.getUsersList().size(); i++) {
                LiveIMProto.UserInfo userInfo = enterRoom.getUsersList().get(i);
                userList.add(new LiveIMClient.UserInfo(userInfo.getUserId(), userInfo.getNickname(), userInfo.getHeadUrl()));
            }
            // The audience count stays 0 when there is no statement.
            if (enterRoom.getStatement() != null) {
                audienceNum = enterRoom.getStatement().getOnline();
            }
            long likeTotal = enterRoom.getLikeTotal();
            String clientId = enterRoom.getId();
            callback.onInitComplete(new RoomInfo(userList, audienceNum, likeTotal, clientId));
            SwitchLogger.d(TAG, "live enter succ, result = " + result);
            
        } else {
            SwitchLogger.d(TAG, "live enter fail, result = " + result);
            handler.postDelayed(enterRunnable, 3*1000);
        }
    }
    
    private void handleLoginResponse(DataInputStream dataInputStream) throws Exception {
        LiveIMProto.LoginResponse login = LiveIMProto.LoginResponse.parseFrom(dataInputStream);
        int result = login.getResult();
        if (result == 0) {
            SwitchLogger.d(TAG, "live login succ, result = " + result);
            sendEnter();
        } else {
            SwitchLogger.d(TAG, "live login fail, result = " + result);
            // A failed login is retried every 3 seconds and never falls back to entering as a
            // guest.
            handler.postDelayed(loginRunnable, 3*1000);
        }
    }
    
    private void handleBroadCast(DataInputStream dataInputStream) throws Exception {
        LiveIMProto.Broadcast broadcast = LiveIMProto.Broadcast.parseFrom(dataInputStream);
        callback.onBroadcast(LiveMsg.getLiveMsgFromBroadCast(broadcast));
    }
    
    private void handleSlientPush() {
        callback.onSilent();
    }
    
    /**
     * The close broadcast is turned into a LiveStatistic. The client is not stopped here, which is
     * left to the callback.
     */
    private void handleBroadCastCloseRoom(DataInputStream dataInputStream) throws IOException {
        LiveIMProto.RoomCloseBroadcast closeRoom = LiveIMProto.RoomCloseBroadcast.parseFrom(dataInputStream);
        callback.onRoomClose(LiveStatistic.getLiveStatisticFromBroadCast(closeRoom));
    }
}

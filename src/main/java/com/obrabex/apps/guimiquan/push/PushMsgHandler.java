/*
 * Receives raw push strings, runs them through PushMsgFilter, drops types the device platform
 * should not show, removes repeats against a persisted store, and passes new messages to
 * PushUtil.handlePushMessage. One application-scoped instance owns the KvStorage named
 * "push_message", which maps a message id to the message time last accepted for it. The id is the
 * MD5 hex of the raw text, or the message time if hashing is unavailable.
 */
package com.obrabex.apps.guimiquan.push;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.kvstorage.KvStorage;
import com.obrabex.apps.guimiquan.common.kvstorage.StorageStrategy;
import com.obrabex.apps.guimiquan.util.DevicePlatformInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * Description:腾讯push消息处理
 * </p>
 */
public class PushMsgHandler {
    private static final String TAG = PushMsgHandler.class.getSimpleName();
    
    /**
     * At most 500 stored ids; the LRU threshold below is set to a fifth of that, 100.
     */
    private static final int MESSAGE_CAPACITY = 500;
    /**
     * Repeat window, 86400, compared directly with PushMsg.getMsgTime() values, so it is in the
     * same unit as those times.
     */
    private static final int EXPIRE_PERIOD = 24 * 3600; // 消息过期时间
    
    private static PushMsgHandler _instance;
    /**
     * Synchronized so that concurrent callers get one instance; only the application context is
     * kept, so the singleton does not hold a caller's Activity.
     */
    public static synchronized PushMsgHandler getInstance(Context context) {
        if (_instance == null) {
            _instance = new PushMsgHandler(context.getApplicationContext());
        }
        return _instance;
    }
    
    private Context _context;
    private KvStorage _messageStorage;
    
    private PushMsgHandler(Context context) {
        _context = context.getApplicationContext();
        StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(MESSAGE_CAPACITY);
        strategy.setLruThreshold(MESSAGE_CAPACITY / 5);
        _messageStorage = new KvStorage(_context, "push_message", strategy);
    }
    
    public void handleMessage(String msg) {
        PushMsg pushMsg = PushMsgFilter.filterMsg(_context, msg);
        if (pushMsg == null) {
            SwitchLogger.d(TAG, "message no for me,ignore it");
            return;
        }
        
        // 小米设备只处理类型18和11的消息，其他忽略
        if (DevicePlatformInfo.getInstance().isMIUI(_context)
                && pushMsg.getType() != PushMsg.DATA_UPD
                && pushMsg.getType() != PushMsg.CALL) {
            SwitchLogger.d(TAG, "message no for device platform,ignore it");
            return;
        }
        
        handle(msg, pushMsg);
    }
    
    private void handle(String msg, PushMsg pushMsg) {
        // Repeats are dropped here, after filtering, so messages for other versions or platforms
        // are never recorded in the store.
        if (!saveMessageIfNew(msg, pushMsg.getMsgTime())) {
            SwitchLogger.d(TAG, "message repeat,ignore it");
            return;
        }
        
        notify(_context, pushMsg);
    }
    
    /**
     * Returns false only when the same id is already stored with a time no more than EXPIRE_PERIOD
     * older than msgTime. Example: stored 1000 and new msgTime 50000 gives 1000 >= -36400, a
     * repeat; new msgTime 100000 gives 1000 >= 13600, false, so it is saved again and shown. With
     * the time fallback, different messages sharing a time share one id.
     */
    private boolean saveMessageIfNew(String msg, long msgTime) {
        String msgId;
        try {
            msgId = hashMessage(msg);
            SwitchLogger.d(TAG, "hash message id:" + msgId);
        } catch (NoSuchAlgorithmException e) {
            SwitchLogger.w(TAG, "message hash fail,use msg time");
            msgId = String.valueOf(msgTime);
        }
        
        String msgHistoryTime = _messageStorage.get(msgId);
        if (null != msgHistoryTime) {
            if(Long.valueOf(msgHistoryTime) >= msgTime - EXPIRE_PERIOD) {
                return false;
            }
        }
            
        // Overwrites the stored time, so the repeat window restarts from the latest accepted
        // message.
        _messageStorage.set(msgId, String.valueOf(msgTime));
        return true;
    }
    
    private void notify(Context context, PushMsg msg) {
        PushUtil.handlePushMessage(context, msg);
    }
    
    private static String hashMessage(String msg) throws NoSuchAlgorithmException {
        final String hashAlgorithm = "MD5";
        MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
        byte[] buf = digest.digest(msg.getBytes());

        StringBuilder strBuilder = new StringBuilder();
        for (byte b : buf) {
            // Masking maps the signed byte to 0..255, and the padding zero keeps each byte at two
            // hex digits, so the id is always 32 characters.
            int intB = 0xff & b;
            if (intB < 0x10) {
                strBuilder.append("0");
            }
            strBuilder.append(Integer.toHexString(intB));
        }
        return strBuilder.toString();
    }
}

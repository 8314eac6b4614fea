/*
 * Watches the SMS provider and, on every change, reads the newest unread inbox message. If its
 * body contains FLAG_TITLE and the verification-code phrase, the first run of four digits is
 * posted through the internal handler. The handler then passes it to the listener's onSucess. The
 * handler is created together with this object, so the listener runs on that thread's Looper. The
 * listener is only ever called with a non-empty code.
 */
package com.obrabex.apps.guimiquan.login.sms;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 监听短信数据库 */
public class GmsReadSMSObserver extends ContentObserver {

    private final String TAG = "GmsReadSMSObserver";

    /** 收件箱 */
    private Uri SMS_INBOX = Uri.parse("content://sms/inbox");    
    /** 上下文参数 */
    private Activity activity = null;
    /** 读取短信回调 */
    private GmsReadSMSListener listener = null;
    /** 查询短信用到的关键字 */
    private final String FLAG_TITLE = "闺蜜圈";

    public GmsReadSMSObserver(Activity activity, Handler handler, GmsReadSMSListener listener) {
        super(handler);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        getSmsFromPhone();
    }

    /**
     * Queries unread rows (read = '0') ordered by _id descending, so the first row is the most
     * recently stored unread message; only that one row is examined. Any exception is printed and
     * swallowed, and the finally block closes the cursor on every path.
     */
    private void getSmsFromPhone() {
        Cursor cur = null;
        try {
            // The observer can still fire after the screen is closing, so a gone or finishing
            // Activity ends the lookup here.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ContentResolver cr = activity.getContentResolver();
            if (cr == null) {
                return;
            }
            String[] projection = new String[] { "_id", "address", "body"};
            String where = " read = '0' ";
            cur = cr.query(SMS_INBOX, projection, where, null, "_id desc");
            if (null == cur) {
                if (cur != null) {
                	cur.close();
                }
                return;
            }
            String number = "";
            String body = "";
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    number = cur.getString(cur.getColumnIndex("address"));
                    body = cur.getString(cur.getColumnIndex("body"));
                    SwitchLogger.d(TAG, "GmsReadSMSObserver number=" + number);
                    if (body.isEmpty()) {
                        if (cur != null) {
                        	cur.close();
                        }
                        return;
                    }
                    // Both phrases must appear; any other message is ignored and nothing reaches
                    // the listener.
                    if (body.contains(FLAG_TITLE) && body.contains("您的验证码")) {
                        String code = "";
                        // 取短信中第一个连续4位数字作为验证码
                        Pattern continuousNumberPattern = Pattern.compile("\\d{4}");
                        Matcher m = continuousNumberPattern.matcher(body);
                        // \d{4} takes the first four digits of a longer run: a body ending in
                        // 583920 yields 5839. With no match, code stays empty and handleMessage
                        // drops it.
                        if (m.find()) {
                            code = m.group();
                        }
                        Log.d(TAG, "GmsReadSMSObserver code found=" + !code.isEmpty());
                        // The code is sent through handler rather than given to the listener
                        // directly, so onSucess runs on the handler's thread and not on the
                        // observer callback's.
                        Message message = new Message();
                        message.obj = code;
                        handler.sendMessage(message);
                    } else {
                        if (cur != null) {
                        	cur.close();
                        }
                        return;
                    }
                }
            } else {
                if (cur != null) {
                	cur.close();
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
            	cur.close();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * observer. handleMessage ignores a null obj, a missing listener and an empty code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            if(obj == null || listener == null){
                return;
            }
            String code = (String) msg.obj;
            if (!TextUtils.isEmpty(code )) {
                listener.onSucess(code);
            } 
        }
    };
    
    
    /** 读取短信回调接口 */
    public interface GmsReadSMSListener {
        /**回调方法，用于返回验证码*/
        void onSucess(String code);

    }

}

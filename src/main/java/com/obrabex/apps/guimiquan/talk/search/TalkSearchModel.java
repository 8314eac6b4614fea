package com.obrabex.apps.guimiquan.talk.search;

import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.talk.model.TalkModel;
import com.obrabex.apps.guimiquan.talk.model.TalkMsgItem;

import java.util.LinkedList;
import java.util.List;

public class TalkSearchModel {

    public interface SearchCallback {
        public void onSucc(List<TalkMsgItem> searchList);
    }

    /** Searches a one-to-one talk. */
    public static void searchTalkRecord(final String friendId, final String searchStr, final int limitCnt,
            final SearchCallback callback) {
        searchTalkRecord(friendId, false, searchStr, limitCnt, callback);
    }

    /**
     * Searches on a new thread, in the group table when isGroup, and calls back on the thread that
     * created the Handler, which must have a Looper; normally this is the main thread.
     */
    public static void searchTalkRecord(final String friendId, final boolean isGroup, final String searchStr, final int limitCnt,
            final SearchCallback callback) {
        // Filled by the worker thread before the message is sent, then read by the callback, so
        // the callback always sees the finished list.
        final List<TalkMsgItem> searchList = new LinkedList<TalkMsgItem>();
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                callback.onSucc(searchList);
            }
        };
        // 在后台线程搜索，结果通过handler回到主线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each call creates its own list and thread, so overlapping searches do not share
                // results.
                searchList.clear();
                searchList.addAll(isGroup ? TalkModel.instance().searchGroupMsg(friendId, searchStr, limitCnt)
                        : TalkModel.instance().searchMsg(friendId, searchStr, limitCnt));
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
}

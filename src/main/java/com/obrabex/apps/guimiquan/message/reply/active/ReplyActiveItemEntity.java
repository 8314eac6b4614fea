/*
 * Holds one reply-activity row: the reply's id, time, text and replier icon URLs, plus the object
 * it targets as the generic passive object. It is Serializable, and the passive object is the only
 * field that can change after construction, through setPassiveObject.
 */
package com.obrabex.apps.guimiquan.message.reply.active;

import java.io.Serializable;
import java.util.List;

public class ReplyActiveItemEntity<E> implements Serializable {
    private static final long serialVersionUID = 1L;

    private long _time;
    private String _id;
    private E _passiveObject;
    private String _content;
    private List<String> _replyUserIconUrlList;

    public ReplyActiveItemEntity(String id, long time, String content,
            List<String> replyUserIconUrlList, E passiveObject) {
        _id = id;
        _time = time;
        _content = content;
        _replyUserIconUrlList = replyUserIconUrlList;
        _passiveObject = passiveObject;

    }

    public long getTime() {
        return _time;
    }

    public E getPassiveObject() {
        return _passiveObject;
    }

    public void setPassiveObject(E passiveObject) {
        _passiveObject = passiveObject;
    }

    public String getContent() {
        return _content;
    }

    public List<String> getReplyUserIconUrlList() {
        return _replyUserIconUrlList;
    }
}

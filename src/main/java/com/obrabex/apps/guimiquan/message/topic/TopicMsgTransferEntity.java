/*
 * Holds a topic transfer notice: the base notice fields plus the sending user, a transfer type and
 * a status, which is the only field that can change after construction.
 */
package com.obrabex.apps.guimiquan.message.topic;

import com.obrabex.apps.guimiquan.common.entity.PostAuthorEntity;

public class TopicMsgTransferEntity extends TopicMsgEntity {
    
	private static final long serialVersionUID = 1L;
	
	private PostAuthorEntity _authorEntity;
    private int _status;
    private int _transferType;
    
    public TopicMsgTransferEntity (String msgId , int msgType , long msgDateline , String msgContent
            , String msgTopicId , String msgTopicTitle , String msgTopicImg
            ,PostAuthorEntity authorEntity , int transferType , int status) {
        
        super(msgId , msgType , msgDateline , msgContent , msgTopicId , msgTopicTitle , msgTopicImg);
        _authorEntity = authorEntity;
        _transferType = transferType;
        _status = status;
    }
    
    public PostAuthorEntity getAuthorEntity() {
        return _authorEntity;
    }
    
    public int getTransferType() {
        return _transferType;
    }
    
    public int getStatus() {
        return _status;
    }
    
    /**
     * Lets a caller update the status after an accept or ignore, so a later renderView shows the
     * new state through its status branches.
     */
    public void setStatus(int status) {
        _status = status;
    }
}

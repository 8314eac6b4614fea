package com.obrabex.apps.guimiquan;

public class MessageDataEntity {
    
    private int myMsgNum;
    private String myMsgContent;
    private long myMsgDateline;
    
    private int friendRequestNum;
    private String friendRequestName;
    private long friendRequestDateline;
    
    private int groupMsgNum;
    private String groupMsgContent;
    private long groupMsgDateline;
    
    private int topicTransferNum;
    private String topicTransferContent;
    private long topicTransferDateLine;
    
    private int friendTrendNum;
    private String friendTrendContent;
    private long friendTrendDateLine;
    
    /** 回复我的 **/
    private int replyTrendNum;
    private String replyTrendContent;
    private long replyTrendDateLine;
    
    /** 关于板块的消息 **/
    private int topicMsgNum;
    private String topicMsgContent;
    private long topicMsgDateLine;
    
    /** 新增新粉丝 **/
    private int newFansNum;
    private String newFansContent;
    private long newFansDateLine;
    
    public MessageDataEntity(){
        myMsgNum = 0;
        myMsgContent = "";
        myMsgDateline = 0;
        
        friendRequestNum = 0;
        friendRequestName = "";
        friendRequestDateline = 0;
        
        groupMsgNum = 0;
        groupMsgContent = "";
        groupMsgDateline = 0;
        
        topicTransferNum = 0;
        topicTransferContent = "";
        topicTransferDateLine = 0;
        
        friendTrendNum = 0;
        friendTrendContent = "";
        friendTrendDateLine = 0;
        
        replyTrendNum = 0;
        replyTrendContent = "";
        replyTrendDateLine = 0;

        topicMsgNum = 0;
        topicMsgContent = "";
        topicMsgDateLine = 0;

        newFansNum = 0;
        newFansContent = "";
        newFansDateLine = 0;
    }

    void setFriendTrendNum(int friendTrendNum) {
        this.friendTrendNum = friendTrendNum;
    }
    
    public int getFriendTrendNum(){
        return friendTrendNum;
    }


    public void setFriendTrendContent(String friendTrendContent) {
        this.friendTrendContent = friendTrendContent;
    }


    public void setFriendTrendDateLine(long friendTrendDateLine) {
        this.friendTrendDateLine = friendTrendDateLine;
    }

    /** my msg **/
    public int getMyMsgNum(){
        return myMsgNum;
    }
    
    public String getMyMsgContent(){
        return myMsgContent;
    }
    
    public long getMyMsgDateline(){
        return myMsgDateline;
    }
    
    void setMyMsgNum(int num){
        myMsgNum = num;
    }
    
    void setMyMsgContent(String content){
        myMsgContent = content;
    }
    
    void setMyMsgDateline(long dateline){
        myMsgDateline = dateline;
    }
    /** friend Request **/
    
    public int getFriendRequestNum(){
        return friendRequestNum;
    }
    
    public String getFriendRequestName(){
        return friendRequestName;
    }
    
    public long getFriendRequestDateline(){
        return friendRequestDateline;
    }
    
    void setFriendRequestNum(int num){
        friendRequestNum = num;
    }
    
    void setFriendRequestName(String name){
        friendRequestName = name;
    }
    
    public void setFriendRequestDateline(long dateline){
        friendRequestDateline = dateline;
    }
    /**group**/
    
    public int getGroupMsgNum(){
        return groupMsgNum;
    }
    
    public String getGroupMsgContent(){
        return groupMsgContent;
    }
    
    public long getGroupMsgDateline(){
        return groupMsgDateline;
    }
    
    void setGroupMsgNum(int num){
        groupMsgNum = num;
    }
    
    void setGroupMsgContent(String content){
        groupMsgContent = content;
    }
    
    void setGroupMsgDateline(long dateline){
        groupMsgDateline = dateline;
    }

    /** 展示相关话题的数据**/

    public int getTopicTransferNum(){
        return topicTransferNum;
    }

    public void setTopicTransferNum(int num){
        topicTransferNum = num;
    }

    public String getTopicTransferContent(){
        return topicTransferContent;
    }

    public long getTopicTransferDateLine(){
        return topicTransferDateLine;
    }

    /** 回复我的 */
    public int getReplyTrendNum(){
        return replyTrendNum;
    }
    void setReplyTrendNum(int num){
        replyTrendNum = num;
    }

    public String getReplyTrendContent(){
        return replyTrendContent;
    }

    public long getReplyTrendDateLine(){
        return replyTrendDateLine;
    }

    public int getTopicMsgNum(){return topicMsgNum;}

    void setTopicMsgNum(int num){topicMsgNum = num;}

    public String getTopicMsgContent(){return topicMsgContent;}

    void setTopicMsgContent(String content){topicMsgContent = content;}

    public long getTopicMsgDateLine(){return topicMsgDateLine;}

    void setTopicMsgDateLine(long dateLine){topicMsgDateLine = dateLine;}

    public int getNewFansNum(){return newFansNum;}
    void setNewFansNum(int newFansNum){this.newFansNum = newFansNum;}

    public String getNewFansContent(){return newFansContent;}
    void setNewFansContent(String newFansContent){this.newFansContent = newFansContent;}

    public long getNewFansDateLine(){return newFansDateLine; }
    void setNewFansDateLine(long newFansDateLine){this.newFansDateLine = newFansDateLine;}

}

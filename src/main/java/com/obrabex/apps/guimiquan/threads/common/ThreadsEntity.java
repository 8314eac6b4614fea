/*
 * Carries one post through composing, caching and sending: text, anonymity as the string "0" or
 * "1", topic, optional location, @-friend names, image, video and sticker data, vote tips, a type
 * code, and upload status and progress. ThreadsModel turns its fields into request parameters and
 * picks a response parser by its type, while ThreadsCacheData keeps drafts of it in a SolidQueue.
 * Fields are plain and mutable. The video constructor fills a complete video post, while the
 * no-argument constructor leaves type 2 and status 0 for setters to complete.
 */
package com.obrabex.apps.guimiquan.threads.common;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.video.VideoPostEntity;
import com.obrabex.libs.location.VLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 怪话实体
 *
 */
public class ThreadsEntity extends BaseItemEntity implements Serializable, Cloneable{
    private static final long serialVersionUID = 1L;

    private String postContent = null;
    
    /**
     * Kept as a string because it is sent unchanged as isanonymous; ThreadsModel adds the @ list
     * only when the value equals "0".
     */
    private String anoymous = "0";   //0:未匿名；1：匿名
    
    private String imagesInfo = null;
    
    private String topicTitle = null;
    
    private String city = null;
    
    private String address = null;
    
    private String lat = null;
    
    private String lng = null;
    
    /**
     * Starts empty rather than null, but setAtFriendsList and the video constructor may replace it
     * with null.
     */
    private List<String> atFriendsList = new ArrayList<String>();
    
    private List<String> filePathList = new ArrayList<>();
    
    /**
     * Gates city, address and coordinates in the add request; when it is false those fields may
     * still hold values but are not sent.
     */
    private boolean transferAddr = false;
        
    private String approveTips;
    
    private String opproveTips;
    
    private long time;
    
    //type值: 2图文;3投票;4图片;5视频;6帖子
    private int threadsType = 2;
    
    /**
     * Defaults to 0; the video constructor sets 1.
     */
    private int status = 0;
    private int progress;
    
    private String topicId;
    private String videoInfo;
    private int from;
    
    private VideoPostEntity videoPostEntity;
    private List<List<String>> stickerIdList; //粘贴怪图Id
    
    public ThreadsEntity(){
        super("");
    }
    
    /**
     * 视频怪话：type 5，上传中，时间为当前；location为空时不传地址
     */
    public ThreadsEntity(VideoPostEntity videoPostEntity, String topicId, String topicTitle, boolean isAnoymous,
            VLocation location, List<String> atFriendsList, String postContent, int from) {
        this();
        this.videoPostEntity = videoPostEntity;
        this.topicId = topicId;
        this.topicTitle = topicTitle;
        this.anoymous = isAnoymous ? "1" : "0";
        // The caller's list is stored as is, not copied, so later changes to it show up in this
        // entity.
        this.atFriendsList = atFriendsList;
        this.postContent = postContent;
        this.from = from;
        // A null location turns transferAddr off and leaves city, address, lat and lng null.
        this.transferAddr = (location != null);
        if (transferAddr) {
            // Missing parts become empty text, and address is the city followed by the district
            // with no separator: city "Wuhan" and district "Hongshan" give "WuhanHongshan".
            this.city = location.getCity() == null ? "" : location.getCity();
            this.address = city + (location.getDistrit() == null ? "" : location.getDistrit());
            // Coordinates are turned into text by string concatenation so they can go out as
            // request values.
            this.lat = location.getLat() + "";
            this.lng = location.getLon() + "";
        }
        threadsType = 5;
        time = System.currentTimeMillis();
        status = 1;
    }
    
    public void setAtFriendsList(List<String> list){
        this.atFriendsList = list;
    }
    
    public List<String> getAtFriendsList(){
        return this.atFriendsList;
    }
    
    public List<String> getFilePathList() {
        return filePathList;
    }
    
    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }

    public String getPostContent() {
        return postContent;
    }
    
    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }
    
    public String getAnoymous() {
        return anoymous;
    }
    
    public boolean isAnonymous() {
        // Only the exact string "1" counts as anonymous. A null value set through setAnoymous
        // makes this call throw NullPointerException.
        return anoymous.equals("1") ? true : false;
    }
    
    public void setAnoymous(String anoymous) {
        this.anoymous = anoymous;
    }
    
    public String getTypeId() {
        // ThreadsModel sends this value under the classid key.
        return typeId;
    }
    
    public String getImagesInfo() {
        return imagesInfo;
    }
    
    public void setImagesInfo(String imagesInfo) {
        this.imagesInfo = imagesInfo;
    }
    
    public String getTopicTitle() {
        return topicTitle;
    }
    
    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }
    
    
    public String getCity() {
        return city;
    }
    
    public void setCity(String city) {
        this.city = city;
    }
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public boolean isTransferAddr() {
        return transferAddr;
    }
    
    public void setTransferAddr(boolean transferAddr) {
        this.transferAddr = transferAddr;
    }
    
    public String getLat() {
        return lat;
    }
    public String getLng() {
        return lng;
    }
    
    public void setLat(String lat) {
        this.lat = lat;
    }
    
    public void setLng(String lng) {
        this.lng = lng;
    }
    
    public void setThreadsType(int threadsType) {
        this.threadsType = threadsType;
    }

    /**
     * 类型说明：2图文;3投票;4图片;5视频;6帖子
     */
    public int getThreadsType() {
        return threadsType;
    }
    
    private String typeId = null;
    
    /**
     * Sent as stickerId in the add request only when it is non-empty.
     */
    private String stickerId = null;
    
    private String stickerName = null;
    
    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public String getStickerName() {
        return stickerName;
    }

    public void setStickerName(String stickerName) {
        this.stickerName = stickerName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
    
    @Override
    public ThreadsEntity clone() {
         ThreadsEntity o = null;
         try {
             o = (ThreadsEntity) super.clone();
         } catch (Exception e) {
             e.printStackTrace();
         }
         return o;
     }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * When non-empty, this is sent as video, together with rotate "0".
     */
    public String getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public VideoPostEntity getVideoPostEntity() {
        return videoPostEntity;
    }

    public List<List<String>> getStickerIdList() {
        return stickerIdList;
    }

    public void setStickerIdList(List<List<String>> stickerIdList) {
        this.stickerIdList = stickerIdList;
    }

    /**
     * agree and disagree are sent only when both tips are non-empty.
     */
    public String getApproveTips() {
        return approveTips;
    }

    public void setApproveTips(String approveTips) {
        this.approveTips = approveTips;
    }

    public String getOpproveTips() {
        return opproveTips;
    }

    public void setOpproveTips(String opproveTips) {
        this.opproveTips = opproveTips;
    }

    public void setVideoPostEntity(VideoPostEntity videoPostEntity) {
        this.videoPostEntity = videoPostEntity;
    }
    
}

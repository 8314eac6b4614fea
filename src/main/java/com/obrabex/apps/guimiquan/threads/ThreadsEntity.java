package com.obrabex.apps.guimiquan.threads;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.libs.location.VLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Post entity used both as an editing draft and as an upload job. Cloneable: clone() returns null
 * if super.clone() throws, so callers must check for null.
 */
public class ThreadsEntity extends BaseItemEntity implements Serializable,Cloneable {
    
    private static final long serialVersionUID = 1L;
    
    public static final int STATUS_FAILURE = 0;	//上传失败
    public static final int STATUS_UPLOADING = 1;	//上传中
    
    protected static final String anonymIsTrue = "1"; //匿名:是
    protected static final String anonymIsFalse ="0";//匿名:否
    private String postContent = null;    //帖子内容
    /**
     * Stored as the string "1" or "0", not a boolean. isAnonymous() only treats exactly "1" as
     * true.
     */
    private String anoymous = anonymIsFalse;    //是否匿名 0 否  1 是
    private String imagesInfo = null;     //图片内容
    
    private String topicTitle = null;
    private List<String> filePathList = new ArrayList<String>();  //图片原始地址
    private List<String> atFriendsList = new ArrayList<String>(); //所有@对象集合
    
    /**
     * Defaults to 2 (normal post). The other constructors keep this default until setThreadsType
     * is called.
     */
    private int threadsType = 2; // 2一般帖子 3投票 4表情 5视频
    private boolean transferAddr = false;//是否接收地址 false:不接收 true:接收
    private String city = null;//城市
    private String address = null;//地址
    private String typeId = null;//帖子类型
    private String lat = null;//纬度
    private String lng = null;//经度
    
    
    private long time;
    
    
    private String stickerId = null;//表情ID
    private String stickerName = null;//表情名字
    
    /**
     * Starts as STATUS_FAILURE. Only the video constructor or setStatus changes it.
     */
    private int status = STATUS_FAILURE;//上传状态
    
    private String videoPreviewImgPath;//发表视频的缩略图
    private String videoPath;//视频本地路径
    private int progress;//进度值
    private String topicId;
    
    private String videoInfo;//服务器端返回的视频类型的需要上传的内容
    private String rotate;//视频是否旋转 1 是 0 否
    
    private int from;//发表帖子的来源，用于区分发表成功之后的页面
    
    public ThreadsEntity() {
        super("");
    }
    
    public ThreadsEntity(String id) {
        super(id);
    }
    
    /**
     * Builds a video post ready to upload. It always sets threadsType to 5, status to
     * STATUS_UPLOADING and time to now. A null location means no address is sent.
     */
    public ThreadsEntity(String videoPath, String videoPreviewImgPath, boolean rotate,
            String topicId, String topicTitle, boolean isAnoymous, VLocation location ,
            List<String> atFriendsList, String postContent, int from) {
        super("");
        this.videoPath = videoPath;
        this.videoPreviewImgPath = videoPreviewImgPath;
        // Stored as "1" or "0", matching the anonymous flag's string convention.
        this.rotate = rotate ? "1" : "0";
        this.topicId = topicId;
        this.topicTitle = topicTitle;
        this.postContent = postContent;
        this.anoymous = isAnoymous ?  anonymIsTrue : anonymIsFalse;
        // The caller's list is stored as given, not copied, so later changes to it show up here.
        this.atFriendsList = atFriendsList;
        this.from = from;
        this.transferAddr = (location != null);
        
        if (transferAddr) {
            // A null city or district becomes "", so address is never the string "null". For
            // example, city "X" plus district "Y" gives address "XY", and city null plus district
            // "Y" gives "Y".
            String locationCity = location.getCity() == null ? "" : location.getCity();
            String locationDistrict = location.getDistrit() == null ? "" : location.getDistrit();
            String address = locationCity + locationDistrict;
            
            this.address = address;
            this.city = locationCity;
            // The numbers are turned into strings by concatenation, e.g. 23.1 becomes "23.1".
            this.lat = location.getLat() + "";
            this.lng = location.getLon() + "";
        }
        // Set after the other fields. This constructor is only for video posts, whatever the
        // caller's other arguments are.
        threadsType = 5;
        
        time = System.currentTimeMillis();
        
        status = STATUS_UPLOADING;
        
    }
    
    /**
     * @param atFriendsList the atFriendsList to set
     */
    public void setAtFriendsList(List<String> atFriendsList) {
        this.atFriendsList = atFriendsList;
    }
    
    /**
     * @return the atFriendsList
     */
    public List<String> getAtFriendsList() {
        return atFriendsList;
    }
    
    /**
     * @return the filePathList
     */
    public List<String> getFilePathList() {
        return filePathList;
    }

    /**
     * @param filePathList the filePathList to set
     */
    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }

    /**
     * @return the postContent
     */
    public String getPostContent() {
        return postContent;
    }

    /**
     * @param postContent the postContent to set
     */
    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }


    /**
     * @return the anoymous
     */
    public String getAnoymous() {
        return anoymous;
    }
    
    /**
     * @return whether the post is anonymous
     */
    public boolean isAnonymous() {
        // Throws if anoymous was set to null through setAnoymous. Any value other than "1" counts
        // as not anonymous.
        return anoymous.equals(anonymIsTrue);
    }

    /**
     * @param anoymous the anoymous to set
     */
    public void setAnoymous(String anoymous) {
        this.anoymous = anoymous;
    }

    /**
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @param typeId the typeId to set
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @return the imagesInfo
     */
    public String getImagesInfo() {
        return imagesInfo;
    }

    /**
     * @param imagesInfo the imagesInfo to set
     */
    public void setImagesInfo(String imagesInfo) {
        this.imagesInfo = imagesInfo;
    }

    
    /**
     * @return the topicTitle
     */
    public String getTopicTitle() {
        return topicTitle;
    }

    /**
     * @param topicTitle the topicTitle to set
     */
    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    
    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city the city to set
     */
    public void setCity(String city) {
        this.city = city;
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }

    
    /**
     * @return the transferAddr
     */
    public boolean isTransferAddr() {
        return transferAddr;
    }

    /**
     * @param transferAddr the transferAddr to set
     */
    public void setTransferAddr(boolean transferAddr) {
        this.transferAddr = transferAddr;
    }

    /**
     * @return the lat
     */
    public String getLat() {
        return lat;
    }

    /**
     * @return the lng
     */
    public String getLng() {
        return lng;
    }

    /**
     * @param lat the lat to set
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    /**
     * @param lng the lng to set
     */
    public void setLng(String lng) {
        this.lng = lng;
    }

    
    /**
     * @param threadsType the threadsType to set
     */
    public void setThreadsType(int threadsType) {
        this.threadsType = threadsType;
    }

    
    /**
     * @return the threadsType
     */
    public int getThreadsType() {
        return threadsType;
    }

    /**
     * @return the stickerId
     */
    public String getStickerId() {
        return stickerId;
    }

    /**
     * @param stickerId the stickerId to set
     */
    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    /**
     * @return the stickerName
     */
    public String getStickerName() {
        return stickerName;
    }

    /**
     * @param stickerName the stickerName to set
     */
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
        // Stays null when cloning fails, and the exception is only printed.
        ThreadsEntity entity = null;
        try {
            entity = (ThreadsEntity)super.clone();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoPreviewImgPath() {
        return videoPreviewImgPath;
    }

    public void setVideoPreviewImgPath(String videoPreviewImgPath) {
        this.videoPreviewImgPath = videoPreviewImgPath;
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

    public String getRotate() {
        return this.rotate;
    }
}

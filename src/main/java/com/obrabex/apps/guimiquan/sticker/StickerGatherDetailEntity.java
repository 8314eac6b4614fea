/*
 * Holds a sticker's detail as a Serializable object: the constructor sets the core sticker fields,
 * and package-private setters fill in the gather, poster and usage-limit groups afterwards.
 * isHasPoster and getStickerDetail derive values from those fields, and the other getters return
 * them as stored.
 */
package com.obrabex.apps.guimiquan.sticker;

import android.text.TextUtils;

import java.io.Serializable;

public class StickerGatherDetailEntity implements Serializable {
	
	/**
	 * These constants are static but not final; status stays at 0, which matches neither status
	 * constant, until setUseLimit sets it.
	 */
	public static int STICKER_STATUS_ENABLE = 1; // 可用
	public static int STICKER_STATUS_DISABLE = 2; // 不可用
	public static int STICKER_GET_WAY_SHARE = 1; //分享获取
	public static int STICKER_GET_WAY_PART_IN_ACTIVITY = 2; // 参加活动获取
	
	private static final long serialVersionUID = 1L;
	
	private String gatherId;
	private String stickerId;
	private String stickerName;
	private String stickerAbout;
	private String stickerImg;
	private String stickerLink;
	private String stickerShortId;
	
	// 详情
	private String stickerDetail; 
	private String stickerBgImg;
	
	// 图集
	private String gatherImg;
	private String gatherName;
	
	/**
	 * 最近图集的海报信息
	 */
	private String posterImg;
	private String posterLink;
	/**
	 * Stays at -1 until setPosterInfo runs.
	 */
	private long posterLefetTime = -1;
	
	/**
	 * 使用限制信息
	 */
	private boolean isOwn;
	private int level;
	private int getway;
	private int status = 0;
	
	/**
	 * No-argument construction is blocked, so every instance goes through the public constructor.
	 */
	private StickerGatherDetailEntity() {
	}
	
	public StickerGatherDetailEntity(String gatherId, String stickerId, 
			String stickerName, String about, String stickerImg, String stickerDetail,
			String stickerBgImg, String stickerShortId, String stickerLink) {
		this.gatherId = gatherId;
		this.stickerId = stickerId;
		this.stickerName = stickerName;
		this.stickerAbout = about;
		this.stickerImg = stickerImg;
		this.stickerDetail = stickerDetail;
		this.stickerBgImg = stickerBgImg;
		this.stickerShortId = stickerShortId;
		this.stickerLink = stickerLink;
	}
	
	void setGather(String gatherImg, String gatherName) {
		this.gatherImg = gatherImg;
		this.gatherName = gatherName;
	}
	
	void setPosterInfo(String posterImg, String posterLink, long posterLifeTime) {
		this.posterImg = posterImg;
		this.posterLink = posterLink;
		this.posterLefetTime = posterLifeTime;
	}
	
	void setUseLimit(boolean isOwn, int level, int getway, int status) {
		this.isOwn = isOwn;
		this.level = level;
		this.getway = getway;
		this.status = status;
	}
	
	
	/**
	 * Depends only on posterImg, so a poster link without an image counts as no poster.
	 */
	public boolean isHasPoster() {
		return !TextUtils.isEmpty(posterImg);
	}
	
    public String getGatherId() {
        return gatherId;
    }
    public String getStickerId() {
        return stickerId;
    }
    public String getStickerName() {
        return stickerName;
    }
	public String getStickerAbout() {
		return stickerAbout;
	}
    public String getStickerImg() {
        return stickerImg;
    }
    public boolean isOwn() {
        return isOwn;
    }
    public int getLevel() {
        return level;
    }
    public int getGetway() {
        return getway;
    }
    public long getPosterLefetTime() {
        return posterLefetTime;
    }
    
    
    public String getPosterLink() {
		return posterLink;
	}

    public String getPosterImg() {
		return posterImg;
	}
    
    /**
     * Returns "" in place of null or empty, so callers never receive null here.
     */
    public String getStickerDetail() {
    	return TextUtils.isEmpty(stickerDetail) ? "" : stickerDetail;
    }
    
    protected void setOwn(boolean own) {
    	this.isOwn = own;
    }

	public int getStatus() {
		return status;
	}

	public String getStickerShortId() {
		return stickerShortId;
	}

	public String getGatherImg() {
		return gatherImg;
	}
	public String getStickerBgImg() {
		return stickerBgImg;
	}

	public String getGatherName() {
		return gatherName;
	}

	public String getStickerLink() {
		return stickerLink;
	}
}

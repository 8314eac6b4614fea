/*
 * Describes the author of a reply, either parsed from a JSON author object or built as a fixed
 * default. parse reads each field through JsonUtil and passes the values to the full constructor.
 * The no-argument constructor gives an empty id and icon, the name 匿名, and zero status and level.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该实体表示回复者的信息
 * 包括用户id，用户名，用户头像，用户状态以及是否在线等信息
 */
public class GmsDetailReplyAuthorEntity implements Serializable{

	private static final long serialVersionUID = 1L;

    private String authorId;
    private String authorName;
	private String authorIcon;
	private int authorStatus;
	private int authorLevel;
	private boolean isBusiness;
	private boolean isSeller;
	private boolean isOnline;
	private boolean hasMitangMedal;

	
	public String getAuthorId() {
		return authorId;
	}
	
	public String getAuthorName() {
		return authorName;
	}

	public String getAuthorIcon() {
		return authorIcon;
	}

	public int getAuthorStatus() {
		return authorStatus;
	}

	public int getAuthorLevel() {
		return authorLevel;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public boolean hasMitangMedal() {
		return hasMitangMedal;
	}

	public GmsDetailReplyAuthorEntity(String authorId, String authorName, String authorIcon, int authorStatus, int authorLevel, 
								boolean isBusiness,boolean isSeller,boolean isOnline, boolean hasMitangMedal) {
		this.authorId = authorId;
		this.authorName = authorName;
		this.authorIcon = authorIcon;
		this.authorStatus = authorStatus;
		this.authorLevel = authorLevel;
		this.isBusiness = isBusiness;
		this.isSeller = isSeller;
		this.isOnline=isOnline;
		this.hasMitangMedal = hasMitangMedal;
	}

	/**
	 * hasMitangMedal is not assigned here, so it keeps Java's default of false. The empty authorId
	 * is what GmsDetailReplyItemEntity.isAnonymous checks.
	 */
	public GmsDetailReplyAuthorEntity(){
		this.authorId = "";
		this.authorName = "匿名";
		this.authorIcon = "";
		this.authorStatus = 0;
		this.authorLevel = 0;
		this.isBusiness = false;
		this.isSeller = false;
		this.isOnline = false;
	}
	
	/**
	 * JSON keys differ from field names: userid maps to authorId, usericon to authorIcon,
	 * homeStatus to authorStatus and level to authorLevel. The values are passed to the
	 * constructor by position, so their order here must match its parameter list.
	 */
	public static GmsDetailReplyAuthorEntity parse(JSONObject jsonObject) throws JSONException{
		String userid = JsonUtil.getString(jsonObject, "userid");
        String username = JsonUtil.getString(jsonObject, "username");
		String usericon = JsonUtil.getString(jsonObject, "usericon");
		int homeStatus = JsonUtil.getInt(jsonObject, "homeStatus");
		int level = JsonUtil.getInt(jsonObject, "level");
		boolean isBusiness=JsonUtil.getBoolean(jsonObject, "isBusiness");
		boolean isSeller = JsonUtil.getBoolean(jsonObject, "isSeller");
		boolean isOnline = JsonUtil.getBoolean(jsonObject, "isOnline");
		boolean hasMitangMedal = JsonUtil.getBoolean(jsonObject, "hasMitangMedal");
		return new GmsDetailReplyAuthorEntity(userid, username, usericon, homeStatus, level, isBusiness,isSeller,isOnline, hasMitangMedal);
	}
}

/*
 * Serializable author record for a post. It holds id, nickname, icon, level, status, business
 * flag, remark, an online flag and a medal flag. Four constructors of growing length set more and
 * more fields, leaving the rest at Java defaults (null remark, false flags). Display code reads
 * the name through getNickName, which prefers the remark, while getName returns the raw nickname.
 */
package com.obrabex.apps.guimiquan.common.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class PostAuthorEntity implements Serializable{

    private String id;    //id
    private String nickName;    //作者昵称
    private String icon; //图像
    private int level;//等级
    private int status;
    private boolean isBusiness;
    private String remark;
    private boolean isOnline ;
    private boolean hasMitangMadel;//是否有米糖勋章
	
	/**
	 * Uses empty strings rather than null for id, name and icon. Remark stays null, so getNickName
	 * falls back to the empty nickname.
	 */
	public PostAuthorEntity(){
	    id = "";
	    nickName = "";
	    icon = "";
	    level = 0;
	    status = 0;
	    isBusiness = false;
	}

	/**
	 * Remark stays null here, so getNickName returns the nickname unchanged.
	 */
	public PostAuthorEntity(String id,String nickName,String icon,int level, int status, boolean isBusiness){
	    this.id = id;
	    this.nickName = nickName;
	    this.icon = icon;
	    this.level = level;
	    this.status = status;
	    this.isBusiness = isBusiness;
	}
	
	public PostAuthorEntity(String id,String nickName,String icon,int level, int status, boolean isBusiness, String remark){
		this.id = id;
	    this.nickName = nickName;
	    this.remark = remark;
	    this.icon = icon;
	    this.level = level;
	    this.status = status;
	    this.isBusiness = isBusiness;
	}
	
	public PostAuthorEntity(String id,String nickName,String icon,int level, int status, boolean isBusiness, String remark, boolean isOnline){
		this.id = id;
	    this.nickName = nickName;
	    this.remark = remark;
	    this.icon = icon;
	    this.level = level;
	    this.status = status;
	    this.isBusiness = isBusiness;
	    this.isOnline = isOnline;
	}

	public PostAuthorEntity(String id,String nickName,String icon,int level, int status, boolean isBusiness, String remark, boolean isOnline, boolean hasMitangMadel){
		this.id = id;
	    this.nickName = nickName;
	    this.remark = remark;
	    this.icon = icon;
	    this.level = level;
	    this.status = status;
	    this.isBusiness = isBusiness;
	    this.isOnline = isOnline;
	    this.hasMitangMadel = hasMitangMadel;
	}
	
	public String getNickName() {
		// A non-empty remark overrides the nickname. Remark "Mom" with nickname "abc" returns
		// "Mom", while a null or empty remark returns "abc".
		return (TextUtils.isEmpty(remark) ? nickName : remark);
	}
	
	public String getName(){
		// Raw nickname, ignoring any remark.
		return nickName;
	}

	public String getId(){
		return id;
	}
	
	public int getLevel(){
		return level;
	}
	
	public String getIcon(){
		return icon;
	}
	
	public int getStatus(){
		return status;
	}

	public boolean isOnline() {
		return isOnline;
	}
	
	public boolean hasMitangMadel() {
		return hasMitangMadel;
	}

}

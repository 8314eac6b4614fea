/*
 * Wraps an existing MPTEntity for a search result: each overridden getter returns the wrapped
 * entity's value, and getTitle also wraps the first match of the search text in an HTML font tag
 * of a fixed colour.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MPTSearchEntity extends MPTEntity{

	private static final long serialVersionUID = 2056805276022940711L;
	
	/**
	 * Source of every delegated value; getEntity hands it back so callers can reach the original
	 * object.
	 */
	private MPTEntity entity;
	/**
	 * Search text; null or empty turns highlighting off and getTitle returns the plain title.
	 */
	private String hightLightString = null;
	
	public MPTSearchEntity(MPTEntity entity, String hightLightString){
		this.entity = entity;
		this.hightLightString = hightLightString;
	}
	
	public MPTEntity getEntity(){
		return entity;
	}
	
	@Override
	public int getMsgType() {
		return entity.getMsgType();
	}

	@Override
	public String getUserId() {
		return entity.getUserId();
	}

	@Override
	public String getUserName() {
		return entity.getUserName();
	}

	@Override
	public int getType() {
		return entity.getType();
	}

	@Override
	public String getMsgDraft() {
		return entity.getMsgDraft();
	}

	@Override
	public int getMsgState() {
		return entity.getMsgState();
	}

	@Override
	public String getMsgId() {
		return entity.getMsgId();
	}

	@Override
	public String getIconUrl() {
		return entity.getIconUrl();
	}

	@Override
	public String getMsg() {
		return entity.getMsg();
	}

	@Override
	public long getDateTime() {
		return entity.getDateTime();
	}

	@Override
	public String getId() {
		return entity.getId();
	}

	@Override
	public int getNoReadCount() {
		return entity.getNoReadCount();
	}

	@Override
	public boolean isUserInfoAvai() {
		return entity.isUserInfoAvai();
	}

	@Override
	public boolean isGroupInfoAvai() {
		return entity.isGroupInfoAvai();
	}

	@Override
	public boolean isGroupUserNameAvai(String from) {
		return entity.isGroupUserNameAvai(from);
	}

	@Override
	public boolean isNeedAddUserName(String from) {
		return entity.isNeedAddUserName(from);
	}

	@Override
	public boolean isSeller() {
		return entity.isSeller();
	}

    @Override
    public boolean isFriend() {
        return entity.isFriend();
    }
    
    @Override
    public String getTitle(){
    	String title = entity.getTitle();
    	// Only the first occurrence is wrapped and the match is case-sensitive: title "cat and
    	// cat" with text "cat" becomes "<font color="#ff5e5e">cat</font> and cat"; a title without
    	// the text comes back unchanged, and quoteReplacement keeps any $ or \ in the text
    	// literal.
    	if(!TextUtils.isEmpty(hightLightString)){
    		// the search text is matched literally, not as a regular expression
    		title = title.replaceFirst(Pattern.quote(hightLightString), Matcher.quoteReplacement("<font color=\"#ff5e5e\">" + hightLightString + "</font>"));
    	}
    	return title;
    }
}

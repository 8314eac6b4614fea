/*
 * Holds one reply's fields as public mutable fields; strings start empty and numbers and flags
 * start at zero or false, so a fresh instance has no null strings.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail;

public class HeartHoleReplyEntity {
	public String id = "";
	public String userName = "";
	public String userId = "";
	public String userIcon = "";
	public int status = 0;
	public int userLevel = 0;
	public String dateLine = "";
	public String content = "";
	public boolean isAuthor = false;
	public boolean isAnonymous = false;
	
}

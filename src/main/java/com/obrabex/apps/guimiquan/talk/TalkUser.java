/*
 * Serializable record of a chat participant: uid, icon, display name and an integer status, all
 * set once by the constructor and left public.
 */
package com.obrabex.apps.guimiquan.talk;

import java.io.Serializable;

public class TalkUser implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String uid;
	public String name;
	public String icon;
	public int status;
	
	public TalkUser (String uid, String icon, String name, int status) {
		this.uid = uid;
		this.icon = icon;
		this.name = name;
		this.status = status;
	}

}

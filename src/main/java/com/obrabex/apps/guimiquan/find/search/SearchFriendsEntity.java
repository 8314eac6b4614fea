/*
 * Holder for one friend-search result, filled field by field through its setters; it does no
 * parsing or checking of its own, so every String stays null until set and isBusiness and level
 * start at 0.
 */
package com.obrabex.apps.guimiquan.find.search;

/**
 * One user found by the friend search: avatar, name, number (nick), about text, id and level.
 */
public class SearchFriendsEntity {
	private String icon;
	private String name;
	private String msg;
	private String nick;
	private String id;
	private int isBusiness;
	private int level;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsBusiness(int isBusiness) {
		this.isBusiness = isBusiness;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}

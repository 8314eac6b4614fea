/*
 * An immutable user search result holding id, name, icon, about text, gm id and status, all set
 * once in the constructor. UserSearchActivity passes the id and status to ZoneActivity when the
 * row is tapped.
 */
package com.obrabex.apps.guimiquan.search.entity;

public class UserEntity {

	private String _id;
	private String _name;
	private String _icon;
	private String _about;
	private String _gmId;
	private int _status;

	public UserEntity(String id, String name, String icon, String about, String gmId, int status) {
		_id = id;
		_name = name;
		_icon = icon;
		_about = about;
		_gmId = gmId;
		_status = status;
	}
	
	public String getId() {
		return _id;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getIcon() {
		return _icon;
	}
	
	public String getAbout() {
		return _about;
	}
	
	public String getGmId() {
		return _gmId;
	}
	
	public int getStatus() {
		return _status;
	}
}

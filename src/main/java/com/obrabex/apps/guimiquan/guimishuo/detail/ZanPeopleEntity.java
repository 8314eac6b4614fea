/*
 * Holds an id and an icon string as public, mutable fields.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail;

public class ZanPeopleEntity {

	public ZanPeopleEntity(String id, String icon){
		this.id = id;
		this.icon = icon;
	}
	
	public String id;
	public String icon;
}

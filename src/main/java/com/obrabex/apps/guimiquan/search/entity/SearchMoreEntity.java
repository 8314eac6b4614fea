/*
 * Holds a single int type, fixed at construction, with no other state.
 */
package com.obrabex.apps.guimiquan.search.entity;

public class SearchMoreEntity {

	private int _type;
	
	public SearchMoreEntity(int type) {
		_type = type;
	}
	
	public int getType() {
		return _type;
	}
}

/*
 * Wraps one tag string, set at construction and read-only afterwards.
 */
package com.obrabex.apps.guimiquan.search.entity;

public class SearchTagEntity {

	private String _tag;

	public SearchTagEntity(String tag) {
		_tag = tag;
	}
	
	public String getTag() {
		return _tag;
	}
}

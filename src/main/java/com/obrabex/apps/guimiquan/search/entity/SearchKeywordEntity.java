/*
 * An immutable pair of a keyword and its id, both set once in the constructor and read through
 * getters.
 */
package com.obrabex.apps.guimiquan.search.entity;

public class SearchKeywordEntity {

	private String _id;
	private String _keyword;
	
	public SearchKeywordEntity(String id, String keyword) {
		_id = id;
		_keyword = keyword;
	}
	
	public String getId() {
		return _id;
	}
	
	public String getKeyword() {
		return _keyword;
	}
	
}

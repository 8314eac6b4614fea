/*
 * A plain pair of a face code and its drawable resource id. SmileParser builds these and lists
 * them in getList.
 */
package com.obrabex.libs.smile;

/**
 * One smiley: the face code typed into text ("[xx]") and its drawable.
 */
public class SmileItem {

	private String _faceName;
	private int _sourseId;

	public SmileItem(String faceName, int sourseId) {
		_faceName = faceName;
		_sourseId = sourseId;
	}

	public String getFaceName() {
		return _faceName;
	}

	public int getSourseId() {
		return _sourseId;
	}
}

/*
 * Serializable holder for one friend's fields; its only logic picks the display name and escapes
 * it for HTML, while the checked flag is flipped by the list screen when a row is toggled.
 */
package com.obrabex.libs.addressBook;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One friend of the address book: who it is, how it is shown (remark before name), its index
 * letter and whether it is checked in a multi-select list.
 */
public class AddressBookData implements Serializable {

	/**
	 * Fixed, so instances written by Java serialization can still be read after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String _uid;
	private String _name;
	private String _remarkName;
	private String _iconURL;
	private String _about;
	private String _gmqId;
	private int _userStatus;
	private String _letter;
	private boolean _checked;

	public String getUid() {
		return _uid;
	}

	public void setUid(String uid) {
		_uid = uid;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getRemarkName() {
		return _remarkName;
	}

	public void setRemarkName(String remarkName) {
		_remarkName = remarkName;
	}

	/** The remark when one is set, else the name. */
	public String getShowName() {
		// An empty remark counts as unset, so a "" remark falls back to the name.
		return TextUtils.isEmpty(_remarkName) ? _name : _remarkName;
	}

	/** The shown name as HTML text. */
	public String getHtmlName() {
		String name = getShowName();
		// A null display name gives "", and characters such as < and & are escaped so the name can
		// go into HTML text.
		return name == null ? "" : TextUtils.htmlEncode(name);
	}

	public String getIconURL() {
		return _iconURL;
	}

	public void setIconURL(String iconURL) {
		_iconURL = iconURL;
	}

	public String getAbout() {
		return _about;
	}

	public void setAbout(String about) {
		_about = about;
	}

	public String getGmqId() {
		return _gmqId;
	}

	public void setGmqId(String gmqId) {
		_gmqId = gmqId;
	}

	public int getUserStatus() {
		return _userStatus;
	}

	public void setUserStatus(int userStatus) {
		_userStatus = userStatus;
	}

	public String getLetter() {
		return _letter;
	}

	public void setLetter(String letter) {
		_letter = letter;
	}

	public boolean isChecked() {
		return _checked;
	}

	public void setChecked(boolean checked) {
		_checked = checked;
	}
}

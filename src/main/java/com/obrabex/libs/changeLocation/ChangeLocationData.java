/*
 * Mutable holder for one city: the name shown in the row, a code kept with it, and the letter that
 * groups it; every field is null until set.
 */
package com.obrabex.libs.changeLocation;

/**
 * One city of the list: its name, code and index letter (group).
 */
public class ChangeLocationData {

	private String _city;
	private String _code;
	private String _letter;

	public String getCity() {
		return _city;
	}

	public void setCity(String city) {
		_city = city;
	}

	public String getCode() {
		return _code;
	}

	public void setCode(String code) {
		_code = code;
	}

	public String getLetter() {
		return _letter;
	}

	public void setLetter(String letter) {
		_letter = letter;
	}
}

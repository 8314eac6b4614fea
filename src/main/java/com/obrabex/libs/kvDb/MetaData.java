/*
 * Carries one key and value into KvDb.set(List), which reads them through package-private getters.
 */
package com.obrabex.libs.kvDb;

/**
 * One key and its value, for storing several at once.
 */
public class MetaData {

	private String _key;
	private String _value;

	public MetaData(String key, String value) {
		_key = key;
		_value = value;
	}

	String getKey() {
		return _key;
	}

	String getValue() {
		return _value;
	}
}

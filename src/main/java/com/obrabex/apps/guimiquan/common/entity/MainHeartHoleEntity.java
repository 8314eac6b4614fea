/*
 * Adds only a private tid with a getter and no setter.
 */
package com.obrabex.apps.guimiquan.common.entity;

/**
 * A heart-hole article in the main lists.
 */
public class MainHeartHoleEntity extends MainEntity {

	private static final long serialVersionUID = 1L;

	private String tid;

	public String getTid() {
		return tid;
	}
}

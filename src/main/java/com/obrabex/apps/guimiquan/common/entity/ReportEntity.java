/*
 * Plain pair with public, mutable fields and no checks, so either may be null or be changed after
 * construction.
 */
package com.obrabex.apps.guimiquan.common.entity;

import java.io.Serializable;

/**
 * One reason a post, reply or user can be reported for: its id sent to the server and its name
 * shown in the list.
 */
public class ReportEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;

	public String name;

	public ReportEntity(String id, String name) {
		this.id = id;
		this.name = name;
	}
}

/*
 * Adds no fields, so only its class tells a system item apart from the other kinds.
 */
package com.obrabex.apps.guimiquan.common.entity;

/**
 * A system item (an ad or notice) in the main lists.
 */
public class MainSystemItemEntity extends MainEntity {

	private static final long serialVersionUID = 1L;
}

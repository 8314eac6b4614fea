/*
 * Empty marker interface that declares no methods, only a shared type.
 */
package com.obrabex.apps.guimiquan.guimishuo.detail.entity;

public interface IGmsDetailItemEntity {
}

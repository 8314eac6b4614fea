/*
 * Empty common supertype for content item entities, and the bound on the item views' type.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity;

public abstract class BaseContentItemEntity {

}

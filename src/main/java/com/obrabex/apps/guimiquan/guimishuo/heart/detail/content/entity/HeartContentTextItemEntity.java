/*
 * Immutable holder for one plain text block, whose detail the text item view shows as is.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity;

public class HeartContentTextItemEntity extends BaseContentItemEntity {

    private final String detail;

    public HeartContentTextItemEntity(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}

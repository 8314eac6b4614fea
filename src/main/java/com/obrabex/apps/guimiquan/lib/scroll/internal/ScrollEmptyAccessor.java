/*
 * Declares a single hook through which an implementing list receives its empty-state View.
 */
package com.obrabex.apps.guimiquan.lib.scroll.internal;

import android.view.View;

/**
 * 空ListView通过该暴露接口设置
 *
 */
public interface ScrollEmptyAccessor {
    public void setEmptyViewInternal(View emptyView);
}

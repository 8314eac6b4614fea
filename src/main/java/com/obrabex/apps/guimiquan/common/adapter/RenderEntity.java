/*
 * An entity that builds its own row holder when no recycled row is available.
 */
package com.obrabex.apps.guimiquan.common.adapter;

import android.view.ViewGroup;

public interface RenderEntity {
    
    public CommonItemView createView(ViewGroup parent);
    
}

/*
 * Base for record list items. Subclasses inflate a root view, expose it and a divider, and rebind
 * data through setData. The optional callback is consulted before click actions, and a true result
 * from isShowDelete stops them.
 */
package com.obrabex.apps.guimiquan.homeinfo.record.view;

import android.view.View;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;

public abstract class RecordBaseView {
    public static interface Callback {
        public boolean isShowDelete(UserActiveItemEntity<BaseItemEntity> entity, int position);
    }
    
    public abstract View getView();
    
    public abstract View getDivView();
    
    public abstract void setData(UserActiveItemEntity<BaseItemEntity> entity, int position);
    
    protected Callback callback;
    
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

}

/*
 * Sets out what RecordAdapter needs from each row holder: a root view, a divider view, and a way
 * to bind one entry at a given position. The adapter installs a Callback before every bind so a
 * subclass can ask whether delete is shown.
 */
package com.obrabex.apps.guimiquan.homeinfo;

import android.view.View;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;

public abstract  class RecordBaseView{
    
        public interface Callback {
            public boolean isShowDelete(UserActiveItemEntity<BaseItemEntity> entity, int position);  
        }
        protected Callback callback;
        public abstract View getView();
        public abstract void setData(UserActiveItemEntity<BaseItemEntity> entity, int position);
        public abstract View getDivView();
        
        public void setCallback(Callback callback){
            this.callback = callback;
        }
        
        
}

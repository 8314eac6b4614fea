/*
 * Defines the row contract for the record list: each subclass builds one View, rebinds it with
 * setData for an entity and position, and exposes a divider view. Rows share a Callback that
 * decides whether a deleted item shows a tip.
 */
package com.obrabex.apps.guimiquan.homeinfo.record;

import android.view.View;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.useractive.UserActiveItemEntity;

/**
 * 众多item，抽象父类
 *
 */
public abstract class RecordBaseView {

    /**
     * Set by the owner through setCallback; subclasses must allow it to be null.
     */
    protected Callback callback;
    
    /**
     * 获取竖线，状态切换
     * @return
     */
	public abstract View getDivView();

	/**
	 * 设置数据
	 * @param entity，数据来源
	 * @param position，点击的记录position
	 */
	public abstract void setData(UserActiveItemEntity<BaseItemEntity> entity, int position);

	/**
	 * 获取该view
	 * @return
	 */
	public abstract View getView();
	
	public void setCallback(Callback callback){
	    this.callback = callback;
	}
	
	/**
	 * Rows call this before acting on a tap; a true result means a tip was shown and the tap
	 * should stop there.
	 */
	public interface Callback{
	    /**
	     * 是否显示被删除的提示信息
	     * @param position
	     * @return
	     */
	    public boolean isShowDelete(UserActiveItemEntity<BaseItemEntity> entity, int position);
	}
}

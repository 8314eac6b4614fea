/*
 * Base for list item views. The constructor stores the activity, source tag and parent and then
 * builds the view through onCreate; setupView stores an entity and binds it through setData.
 */
package com.obrabex.apps.guimiquan.commonitem.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;

public abstract class BaseItemView<T extends BaseItemEntity> implements View.OnClickListener {

	protected Activity activity;
	protected String from;
	private ViewGroup parent;
	protected T itemEntity;
	
	protected View contentView;
	
	public BaseItemView(Activity activity, String from, ViewGroup parent) {
		this.activity = activity;
		this.from = from;
		this.parent = parent;
		// onCreate runs before subclass field initializers, so subclass fields set there must be
		// declared without initializers, or those initializers would overwrite them.
		onCreate();
	}
	
	public void setupView(T itemEntity) {
		this.itemEntity = itemEntity;
		
		setData();
	}
	
	public View getView() {
		return contentView;
	}
	
	protected abstract void onCreate();
	
	protected abstract void setData();
	
	protected void setContentView(int resId) {
		// Inflating against the parent without attaching gives the root that parent's layout
		// params and leaves adding the view to the caller.
		contentView = LayoutInflater.from(activity).inflate(resId, parent, false);
	}
}

/*
 * Base for the view of one content block, generic over its entity type. The constructor calls
 * onCreate, which must call setContentView to inflate the layout. setupView then stores the entity
 * and calls setData, and getView hands the inflated view to the caller to add.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;

public abstract class BaseContentItemView<T extends BaseContentItemEntity> {

    private ViewGroup parentView;
    protected View contentView;

    protected T itemEntity;

    protected ItemCallback itemClickCallback;

    public BaseContentItemView(ViewGroup parentView) {
        this.parentView = parentView;
        // onCreate runs inside this constructor, before subclass field initializers, so a subclass
        // must not give an initializer to any field that onCreate assigns.
        onCreate();
    }

    public void setupView(T entity) {
        this.itemEntity = entity;
        setData();
    }

    public View getView() {
        return contentView;
    }

    protected void setContentView(int id) {
        // attachToRoot is false: the parent supplies layout params, but the caller must add the
        // view itself.
        contentView = LayoutInflater.from(parentView.getContext()).inflate(id, parentView, false);
    }

    public void setItemCallback(ItemCallback callback) {
        this.itemClickCallback = callback;
    }

    public interface ItemCallback {

        public void onItemClick(String detail);
    }

    protected abstract void onCreate();
    protected abstract void setData();
}

/*
 * Supplies row views for the friend list on top of ClassifyListAdapter, which receives the list
 * entity and the classify rule. getView reuses a recycled row when one is given, and otherwise
 * builds a MineFriendItemView and stores it as the row's tag. It then renders the item at that
 * position into the row. The two nested subclasses differ only in the render type they pass, 0 for
 * the default list and 1 for search.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.libs.customlist.classify.ClassifyListAdapter;

/**
 * 我的好友列表适配器
 * 采用此种适配实现方式，主要采用列表Item带有tag对象，转入都直接setTag即可
 */
public abstract class MineFriendListAdapter extends ClassifyListAdapter {

    /**
     * Activity used to build new item views.
     */
    protected Activity _context;
    /**
     * Passed to each render call along with the item, so a row can see the whole list entity.
     */
    protected MineFriendListEntity _mineFriendListEntity;
    
    public MineFriendListAdapter(Activity context, MineFriendListEntity mineFriendListEntity, String[] classifyRule) {
        super(mineFriendListEntity, classifyRule);
        _context = context;
        _mineFriendListEntity = mineFriendListEntity;
    }

    /**
     * Shared row builder for both subclasses; renderType picks how MineFriendItemView draws the
     * row.
     */
    protected View getView(int position, View convertView, ViewGroup parent, int renderType) {
        View ret = null;
        MineFriendItemView view = null;
        // A new row is built only when there is nothing to recycle; its view object is kept in the
        // tag so a later recycled row can reach it without building another.
        if(convertView == null) {
            view = new MineFriendItemView(_context);
            ret = view.getView();
            ret.setTag(view);
        } else {
            view = (MineFriendItemView) convertView.getTag();
            ret = convertView;
        }
        // Items in this list are expected to be TalkableItemEntity, so any other item type fails
        // at this cast.
        TalkableItemEntity entity = (TalkableItemEntity) getItem(position);
        // The render type is set on every call, because a recycled row may have last been drawn in
        // the other mode.
        view.setRenderType(renderType);
        view.render(position, entity, _mineFriendListEntity);
        return ret;
    }
    
    /**
     * Draws rows for the normal friend list with render type 0.
     */
    public static class MineFriendDefaultAdapter extends MineFriendListAdapter {

        public MineFriendDefaultAdapter(Activity context, MineFriendListEntity mineFriendListEntity, String[] classifyRule) {
            super(context, mineFriendListEntity, classifyRule);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent, 0);
        }
        
    }
    
    /**
     * Draws rows for search results with render type 1.
     */
    public static class MineFriendSearchAdapter extends MineFriendListAdapter {

        public MineFriendSearchAdapter(Activity context, MineFriendListEntity mineFriendListEntity, String[] classifyRule) {
            super(context, mineFriendListEntity, classifyRule);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent, 1);
        }
        
    }
    
}

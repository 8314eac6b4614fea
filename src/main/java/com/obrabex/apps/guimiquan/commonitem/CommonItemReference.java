/*
 * Maps entity classes to list view types and view factories for an adapter. A Builder collects
 * class/factory pairs ordered so that each class sits ahead of its registered supertypes. An
 * entity's view type is the index of the first registered class it is an instance of, and
 * createView uses that index to pick the factory. Lookups are cached per concrete entity class,
 * and the view type count is the number of pairs.
 */
package com.obrabex.apps.guimiquan.commonitem;

import android.app.Activity;
import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.commonitem.entity.BaseItemEntity;
import com.obrabex.apps.guimiquan.commonitem.view.BaseItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonItemReference {

    public static class Builder {
        private List<ReferenceItem<? extends BaseItemEntity>> _referenceList = new ArrayList<ReferenceItem<? extends BaseItemEntity>>();
        
        public <T extends BaseItemEntity> Builder add(Class<T> key, ViewCreater<T> viewCreater) {
            // Null arguments are ignored. The backward loop stops on the lowest index holding a
            // supertype of key, so key goes before all of them. Example: with [TextItemEntity]
            // registered, adding PhotoItemEntity finds TextItemEntity at 0 and gives
            // [PhotoItemEntity, TextItemEntity]. A duplicate key is inserted before the older
            // entry and so takes precedence.
            if(key == null || viewCreater == null) {
                return this;
            }
            // insert before the first registered supertype so more specific classes match first
            int end = _referenceList.size();
            for(int i = end-1; i >= 0; i--) {
                ReferenceItem<?> item = _referenceList.get(i);
                if(item.key.isAssignableFrom(key)) {
                    end = i;
                }
            }
            _referenceList.add(end, new ReferenceItem<T>(key, viewCreater));
            return this;
        }
        
        public CommonItemReference create() {
            // The builder's own list is handed over rather than copied.
            return new CommonItemReference(_referenceList);
        }
    }
    
    public interface ViewCreater<T extends BaseItemEntity> {
        BaseItemView<T> create(Activity activity, String topPage, ViewGroup container);
    }
    
    /**
     * Cache from concrete entity class to index, filled lazily by getViewType.
     */
    private Map<Class<? extends BaseItemEntity>, Integer> _refrence = new HashMap<Class<? extends BaseItemEntity>, Integer>();
    private List<ReferenceItem<? extends BaseItemEntity>> _referenceList = new ArrayList<ReferenceItem<? extends BaseItemEntity>>();
    
    private CommonItemReference(List<ReferenceItem<? extends BaseItemEntity>> referenceList) {
        this._referenceList = referenceList;
    }
    
    public int getViewTypeCount() {
        return this._referenceList.size();
    }
    
    public int getViewType(BaseItemEntity entity) {
        // Keyed by exact runtime class, so a subclass of a registered class is scanned once and
        // then cached under its own entry; a null entity throws NullPointerException here.
        Integer index = _refrence.get(entity.getClass());
        if(index != null) {
            return index;
        } else {
            // The first match wins, which the builder's ordering places ahead of any registered
            // supertype.
            for(int i = 0; i < _referenceList.size(); i++) {
                ReferenceItem<? extends BaseItemEntity> item = _referenceList.get(i);
                if(item.key.isInstance(entity)) {
                    _refrence.put(entity.getClass(), i);
                    return i;
                }
            }
        }
        // An unmatched entity gets 0 without caching and is rescanned on every call; with no pairs
        // registered, createView's get(0) throws IndexOutOfBoundsException.
        return 0;
    }
    
    public BaseItemView<? extends BaseItemEntity> createView(Activity activity, String topPage, ViewGroup container, BaseItemEntity entity) {
        int viewType = this.getViewType(entity);
        ReferenceItem<? extends BaseItemEntity> referenceItem  = this._referenceList.get(viewType);
        // Each call creates a new view through the factory.
        return referenceItem.value.create(activity, topPage, container);
    }
    
    private static class  ReferenceItem<T extends BaseItemEntity> {
        private Class<T> key;
        private ViewCreater<T> value;
        
        private ReferenceItem(Class<T> key, ViewCreater<T> value) {
            this.key = key;
            this.value = value;
        }
    }
}

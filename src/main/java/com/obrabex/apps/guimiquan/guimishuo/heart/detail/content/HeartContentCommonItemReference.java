/*
 * Assigns integer view types to content entity classes and creates the matching item views. The
 * Builder collects class-to-creator pairs and keeps each subclass ahead of its superclasses;
 * create() wraps that list. getViewType returns the index of the first entry whose class the
 * entity is an instance of, and caches the answer per runtime class. createView uses that same
 * index to pick the creator, so view types and created views stay in step.
 */
package com.obrabex.apps.guimiquan.guimishuo.heart.detail.content;

import android.view.ViewGroup;

import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.entity.BaseContentItemEntity;
import com.obrabex.apps.guimiquan.guimishuo.heart.detail.content.view.BaseContentItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类的说明 通用列表项引用<br>
 * 封装viewType的变化，
 * 子类只需关注创建BaseContentItemView实例<br>
 */
public class HeartContentCommonItemReference {

    /**
     * Cache from an entity's runtime class to its resolved index, filled lazily by getViewType.
     */
    private Map<Class<?>, Integer> _refrence;
    private List<ReferenceItem<? extends BaseContentItemEntity>> _referenceList;

    private HeartContentCommonItemReference(List<ReferenceItem<? extends BaseContentItemEntity>> referenceList) {
        _refrence = new HashMap<Class<?>, Integer>();
        _referenceList = new ArrayList<ReferenceItem<? extends BaseContentItemEntity>>();
        // The instance keeps the builder's own list. Adding to the builder after create() would
        // therefore shift indices that the cache and the already reported view types depend on.
        _referenceList = referenceList;
    }

    public int getViewTypeCount() {
        return _referenceList.size();
    }

    public int getViewType(BaseContentItemEntity itemEntity) {
        Integer type = _refrence.get(itemEntity.getClass());
        if (null != type) {
            return type;
        }
        for (int i = 0; i < _referenceList.size(); ++i) {
            if (_referenceList.get(i).key.isInstance(itemEntity)) {
                _refrence.put(itemEntity.getClass(), i);
                return i;
            }
        }
        // No registered class matches, so the entity falls back to type 0, the first creator in
        // the list.
        return 0;
    }

    public BaseContentItemView<? extends BaseContentItemEntity> createView(ViewGroup parent,
                                                                    BaseContentItemEntity itemEntity) {
        int type = getViewType(itemEntity);
        return _referenceList.get(type).value.create(parent);
    }

    private static class ReferenceItem<T extends BaseContentItemEntity> {

        private Class<T> key;
        private ViewCreater<T> value;

        private ReferenceItem(Class<T> key, ViewCreater<T> value) {
            this.key = key;
            this.value = value;
        }
    }

    public static class Builder {
        private List<ReferenceItem<? extends BaseContentItemEntity>> _referenceList;

        public Builder() {
            _referenceList = new ArrayList<ReferenceItem<? extends BaseContentItemEntity>>();
        }

        public <T extends BaseContentItemEntity> Builder add(Class<T> clazz, ViewCreater<T> creater) {
            // Null arguments are ignored without notice and leave the list unchanged.
            if (null == clazz || null == creater) {
                return this;
            }
            // 插入到第一个可被其赋值的父类条目之前，使子类优先匹配
            int insertPos = _referenceList.size();
            // Scans every existing entry and keeps the lowest index whose key is a supertype of
            // clazz. Example: after add(A) then add(B), where B extends A, B goes in at index 0
            // and the list becomes [B, A], so B instances match B first.
            for (int i = insertPos - 1; i >= 0; --i) {
                ReferenceItem<? extends  BaseContentItemEntity> item = _referenceList.get(i);
                if (item.key.isAssignableFrom(clazz)) {
                    insertPos = i;
                }
            }

            _referenceList.add(insertPos, new ReferenceItem<T>(clazz, creater));

            return this;
        }

        public HeartContentCommonItemReference create() {
            return new HeartContentCommonItemReference(_referenceList);
        }

    }


    public interface ViewCreater<T extends BaseContentItemEntity> {


        BaseContentItemView<T> create(ViewGroup parent);

    }

}

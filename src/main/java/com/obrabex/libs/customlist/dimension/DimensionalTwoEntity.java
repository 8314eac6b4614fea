/*
 * Wraps a List as a DimensionalEntity. Items and indexes come straight from the list, while the
 * size seen by getSize changes only when syncSize copies list.size().
 */
package com.obrabex.libs.customlist.dimension;

import java.util.List;

public class DimensionalTwoEntity extends DimensionalEntity {
    
    protected List<? extends Object> _listData;       
    
    public DimensionalTwoEntity(List<? extends Object> listData) {
       _listData = listData; 
    }

    @Override
    public int syncSize() {
        setSize(_listData.size());
        
        return getSize();
    }

    @Override
    public Object get(int position) {
        return _listData.get(position);
    }

    @Override
    public int indexOf(Object object) {
        return _listData.indexOf(object);
    }
}

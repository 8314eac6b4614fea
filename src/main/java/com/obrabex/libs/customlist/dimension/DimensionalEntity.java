/*
 * Base for list-backed data sources: subclasses refresh a cached size through syncSize, and
 * getSize returns that cached value.
 */
package com.obrabex.libs.customlist.dimension;

public abstract class DimensionalEntity {

    private int _size;
    
    protected void setSize(int size){
        _size = size;
    }
    
    public final int getSize(){
        return _size;
    }
    
    public abstract Object get(int position);
    
    public abstract int syncSize();  
    
    public abstract int indexOf(Object object);
    
}

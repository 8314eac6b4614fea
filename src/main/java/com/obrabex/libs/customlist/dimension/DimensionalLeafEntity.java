/*
 * Leaf of a flattened tree: it always counts as one element, returns its object for any index and
 * matches only by identity.
 */
package com.obrabex.libs.customlist.dimension;

public class DimensionalLeafEntity extends DimensionalEntity {
	
	private Object _object;
	
	public DimensionalLeafEntity(Object object){
		_object = object;
	}
	
	@Override
	public int syncSize() {
		setSize(1);
		return 1;
	}

	@Override
	public Object get(int index) {
		return _object;
	}

	@Override
	public int indexOf(Object object) {
		return ((object == _object) ? 0 : -1);
	}

}

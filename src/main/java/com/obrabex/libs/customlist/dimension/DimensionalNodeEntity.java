/*
 * Inner node that shows its child entities as one flat list. syncSize sums the children's sizes
 * recursively and caches each one. get and indexOf then walk the children using those cached
 * sizes, so syncSize must run after any change to the structure.
 */
package com.obrabex.libs.customlist.dimension;

import java.util.List;

public class DimensionalNodeEntity extends DimensionalEntity {
	
	private List<? extends DimensionalEntity> _listData;
	
	public DimensionalNodeEntity(List<? extends DimensionalEntity> listData){
		_listData = listData;
	}
	
	@Override
	public int syncSize() {
		int sumSize = 0;
		for(int i = 0; i < _listData.size(); i++){
			DimensionalEntity entity = _listData.get(i);
			int size = entity.syncSize();
			sumSize += size;
		}
		setSize(sumSize);
		return sumSize;
	}

	@Override
	public Object get(int index) {
		int countSize = 0;
		for(int i = 0; i < _listData.size(); i++){
			DimensionalEntity entity = _listData.get(i);
			int sumSize = countSize + entity.getSize();
			// Example: with children of sizes 2 and 3 and index 3, the first sum is 2, so the walk
			// moves on; the second sum is 5, so child two gets index 1.
			if(index < sumSize){
				return entity.get(index - countSize);
			}
			countSize = sumSize;
		}
		// An index at or beyond the total size returns null.
		return null;
	}

	@Override
	public int indexOf(Object object) {
		int sumCount = 0;
		for(int i = 0; i < _listData.size(); i++){
			DimensionalEntity entity = _listData.get(i);
			// A matching child entity maps to the position of its first element.
			if(object == entity){				
				return sumCount;				
			}
			int index = entity.indexOf(object);
			if(index >= 0){
				return sumCount + index;
			}
			sumCount += entity.getSize();
		}
		return -1;
	}

}

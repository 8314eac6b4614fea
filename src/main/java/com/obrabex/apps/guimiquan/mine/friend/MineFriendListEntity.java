/*
 * Holds the friend list as TalkableItemEntity items and keeps a map from each letter to the index
 * of its first item. The map is rebuilt every time syncSize runs, and getPosition reads it, for
 * example to jump the list to a letter section.
 */
package com.obrabex.apps.guimiquan.mine.friend;

import com.obrabex.apps.guimiquan.mine.friend.common.TalkableItemEntity;
import com.obrabex.libs.customlist.dimension.DimensionalTwoEntity;

import java.util.HashMap;
import java.util.List;

public class MineFriendListEntity extends DimensionalTwoEntity {

    /**
     * Letter to first index; it is created on the first syncSize call.
     */
    private HashMap<String, Integer> _positionMap;
    
    public MineFriendListEntity(List<TalkableItemEntity> data) {
        super(data);
    }

    @Override
    public int syncSize() {
        // The map is refreshed before the size is reported, so letter lookups match the current
        // data.
        refreshPositionMap();
        return super.syncSize();
    }
    
    /**
     * Stores one index per run of equal letters, so the data should be grouped by letter:
     * A,A,B,C,C maps A→0, B→2, C→3. A letter that shows up again later in a separate run is
     * overwritten by the later index.
     */
    private void refreshPositionMap() {
        if(_positionMap == null) {
            _positionMap = new HashMap<String, Integer>();  
        } else {
            _positionMap.clear();
        }
        int size = _listData.size();
        TalkableItemEntity entity;
        String curLetter = "";
        for(int i = 0; i < size; i++) {
            entity = (TalkableItemEntity) _listData.get(i);
            if(entity.getLetter().equals(curLetter)) {
                continue;
            }
            _positionMap.put(entity.getLetter(), i);
            curLetter = entity.getLetter();
        }
        
    }
    
    /**
     * Returns -1 for a letter with no items. The map is built only in syncSize, so that call must
     * come first.
     */
    public int getPosition(String letter) {
        Integer ret = _positionMap.get(letter);        
        return ret == null ? -1 : ret;
    }

}

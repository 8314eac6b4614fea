/*
 * A SmileItem that also carries a GIF resource id and a display name taken from the face name
 * without its first and last characters, so "[abc]" gives "abc". Null becomes "", and names under
 * two characters stay unchanged.
 */
package com.obrabex.apps.guimiquan.face;

import com.obrabex.libs.smile.SmileItem;

public class SmileGifItem extends SmileItem {
    
    private String name = null;
    private int gifSourceId = -1;
    
    public SmileGifItem(String faceName, int sourceId,int gifSourceId) {
        super(faceName, sourceId);
        name = faceName == null ? "" : faceName;
        // 去掉首尾的括号
        this.name = name.length() >= 2 ? name.substring(1, name.length() - 1) : name;
        this.gifSourceId = gifSourceId;
    }

    public String getName() {
        name = this.name == null ? "" : name;
        return name;
    }

    public int getGifSourceId() {
        return gifSourceId;
    }
}

/*
 * Holds one job entry: id, display name, tag text and a tag color key. tagColor is a key into the
 * static colorMap, and getTagColor turns it into a color int.
 */
package com.obrabex.apps.guimiquan.mine.infoEdit.job;

import android.graphics.Color;
import android.util.SparseIntArray;

public class JobEntity {
    private int id;
    private String name;
    private String tag;
    private int tagColor;
    
    /**
     * Filled once when the class loads, with keys 1 to 6 appended in rising order.
     */
    private static SparseIntArray colorMap = new SparseIntArray();
    static {
        colorMap.append(1, Color.parseColor("#81C1FF"));
        colorMap.append(2, Color.parseColor("#FBBE65"));
        colorMap.append(3, Color.parseColor("#F9A47D"));
        colorMap.append(4, Color.parseColor("#66D3B6"));
        colorMap.append(5, Color.parseColor("#FFA4F3"));
        colorMap.append(6, Color.parseColor("#BEA9E4"));
    }

    public JobEntity(int id, String name, String tag, int tagColor) {
        this.id = id;
        this.name = name;
        this.tag = tag;
        this.tagColor = tagColor;
    }
    
    public int getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getTag() {
        return tag;
    }
    
    public int getTagColor() {
        // SparseIntArray returns 0 for a key it lacks, so a tagColor outside 1 to 6 gives 0, a
        // fully transparent color.
        return colorMap.get(tagColor);
    }
}

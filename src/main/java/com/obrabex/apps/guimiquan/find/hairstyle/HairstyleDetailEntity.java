/*
 * Holds one hairstyle detail as parsed by the model: a header, a list of content rows, a collect
 * count and a collect flag. The detail activity reads these fields and updates the count and flag.
 */
package com.obrabex.apps.guimiquan.find.hairstyle;

import java.util.List;

public class HairstyleDetailEntity {
    private String title;
    private int    collectCount;
    /**
     * Collect flag as a string. The detail activity treats only "1" as collected, and it writes
     * "1" or "0" after a collect request.
     */
    private String isCollect;
    private HairDetailHeaderEntity header;
    private List<HairstyleDetailContentEntity> content;
    
    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public HairDetailHeaderEntity getHeader() {
        return header;
    }

    public void setHeader(HairDetailHeaderEntity header) {
        this.header = header;
    }

    public List<HairstyleDetailContentEntity> getContent() {
        return content;
    }

    public void setContent(List<HairstyleDetailContentEntity> content) {
        this.content = content;
    }
}

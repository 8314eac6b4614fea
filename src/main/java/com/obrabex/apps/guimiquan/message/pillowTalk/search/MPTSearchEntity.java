/*
 * Wraps one row of the search list as a tagged union: each constructor fills one payload and fixes
 * itemType, and getItem returns the payload that matches that type. Callers cast the Object from
 * getItem by getItemType: a String for heads, an MPTEntity for both chat types, and a bottom
 * entity for bottom rows.
 */
package com.obrabex.apps.guimiquan.message.pillowTalk.search;

import com.obrabex.apps.guimiquan.message.pillowTalk.MPTEntity;

public class MPTSearchEntity {
    /**
     * The values start at 1, which is why the adapter reports five view types.
     */
    public final static int SEARCH_HEAD = 1;
    public final static int SEARCH_CHAT_ENTITY = 2;
    public final static int SEARCH_BOTTOM = 3;
    public static final int SEARCH_CHAT_ENTITY_WITH_COUNT = 4;

    private int itemType;
    private String titleStr;
    private MPTEntity entity;
    private MPTSearchBottomCheckMoreEntity bottomCheckMoreEntity;
    /**
     * Only the two chat constructors set it; head and bottom rows keep null.
     */
    private String searchString = null;
    /**
     * Only the count constructor sets it; other rows read 0.
     */
    private int searchMsgCnt;

    public MPTSearchEntity(MPTEntity entity, String searchContent) {
        this.entity = entity;
        this.searchString = searchContent;
        itemType = SEARCH_CHAT_ENTITY;
    }

    public MPTSearchEntity(MPTEntity entity, String searchContent, int msgCnt) {
        this.entity = entity;
        this.searchString = searchContent;
        this.searchMsgCnt = msgCnt;
        itemType = SEARCH_CHAT_ENTITY_WITH_COUNT;
    }
    public MPTSearchEntity(MPTSearchBottomCheckMoreEntity bottomCheckMoreEntity, String searchString) {
        this.bottomCheckMoreEntity = bottomCheckMoreEntity;
        itemType = SEARCH_BOTTOM;
    }


    public MPTSearchEntity(String title) {
        this.titleStr = title;
        itemType = SEARCH_HEAD;
    }

    public Object getItem() {
        switch (itemType) {
            case SEARCH_HEAD:
                return titleStr;
            case SEARCH_CHAT_ENTITY:
            case SEARCH_CHAT_ENTITY_WITH_COUNT:
                return entity;
            case SEARCH_BOTTOM:
                return bottomCheckMoreEntity;
            // Reached only if itemType held a value other than the four constants, and no
            // constructor sets such a value.
            default:
                return null;
        }
    }

    public int getSearchMsgCnt() {
        return searchMsgCnt;
    }

    public String getSearchString() {
        return searchString;
    }

    public int getItemType() {
        return itemType;
    }
}

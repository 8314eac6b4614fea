/*
 * Serializable holder for the author part of a reply: name, id, icon, level, and business and
 * seller flags, all set once in the constructor.
 */
package com.obrabex.apps.guimiquan.mine.mySpeech;

import java.io.Serializable;

/**我的回复作者部分实体**/
public class MySpeechReplyEntityAuthor implements Serializable {

    /**
     * Serialized data stays readable only while this value and the field layout stay compatible.
     */
    private static final long serialVersionUID = 2L;
    
    /**作者名**/
    private String author;
    
    private String authorId;
    
    /**作者头像**/
    private String authorIcon;
    
    private int level;
    
    private boolean isBusiness;
    
    private boolean isSeller;
    
    public MySpeechReplyEntityAuthor(String author, String authorId, String authorIcon,
            int level, boolean isBusiness, boolean isSeller) {
        this.author = author;
        this.authorId = authorId;
        this.authorIcon = authorIcon;
        this.level = level;
        this.isBusiness = isBusiness;
        this.isSeller = isSeller;
    }
}

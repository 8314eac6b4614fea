/*
 * Serializable holder for one topic album row: id, title, cover image URL and view count, filled
 * by TopicAlbumLogic.parseEntity from list JSON. Its accessors are package-private, so only code
 * in this package reads or writes them.
 */
package com.obrabex.apps.guimiquan.find.topicalbum;

import java.io.Serializable;

public class TopicAlbumEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private String title;
    private String img;
    private int visitCount;

    public TopicAlbumEntity() {
    }

    String getId() {
        return id;
    }

    void setId(String id) {
        this.id = id;
    }

    String getImg() {
        return img;
    }

    void setImg(String img) {
        this.img = img;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    int getVisitCount() {
        return visitCount;
    }

    void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

}

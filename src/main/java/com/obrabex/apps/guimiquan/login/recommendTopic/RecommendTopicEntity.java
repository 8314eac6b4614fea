/*
 * Plain holder for a recommended topic: everything except the focus flag is fixed at construction
 * and only read afterwards.
 */
package com.obrabex.apps.guimiquan.login.recommendTopic;

/**
 * One topic recommended to a new user. It starts out followed, as RecommendTopicActivity puts
 * every id into its follow map when the list arrives; the adapter toggles it.
 */
public class RecommendTopicEntity {

    private String id;
    private String img;
    private String title;
    private String content;
    /**
     * Follower and post counts stay as constructed; nothing here changes them when the focus flag
     * is toggled.
     */
    private int focusNum;
    private int postNum;
    private boolean isFocus = true;

    public RecommendTopicEntity(String id, String img, String title, String content,
            int focusNum, int postNum) {
        this.id = id;
        this.img = img;
        this.title = title;
        this.content = content;
        this.focusNum = focusNum;
        this.postNum = postNum;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getFocusNum() {
        return focusNum;
    }

    public int getPostNum() {
        return postNum;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }
}

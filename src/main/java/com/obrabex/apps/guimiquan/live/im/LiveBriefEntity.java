/*
 * An immutable, serializable summary of one live room: its id, title, cover, state and online
 * count are set once by the constructor and only read through getters, since no setters exist.
 */
package com.obrabex.apps.guimiquan.live.im;

import java.io.Serializable;

public class LiveBriefEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private String id;
    private String title;
    private String cover;
    private String state;
    /**
     * Stored exactly as passed in, with no range check, so a zero or negative count is kept
     * unchanged.
     */
    private int totalOnline;
    
    public LiveBriefEntity(String id, String title, String cover, String state,
            int totalOnline) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.state = state;
        this.totalOnline = totalOnline;
    }
    
    public String getId() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getCover() {
        return cover;
    }
    
    public String getState() {
        return state;
    }
    
    public int getTotalOnline() {
        return totalOnline;
    }
    
}

/*
 * Immutable pair of a numeric group id and a display name, set once by the constructor and only
 * read afterwards.
 */
package com.obrabex.apps.guimiquan.topic.group;

/**
 * One tab of the topic groups page: a group of topics (id and name from the config).
 */
public class TopicGroupItem {
    private int id;
    private String name;

    public TopicGroupItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds one category entry as an id and display name, with a flag marking group headings; entries
 * are ordered by id.
 */
package com.obrabex.apps.guimiquan.topic.edit;

public class TopicCategory implements Comparable<TopicCategory> {

    private String id;
    private String name;
    private boolean isTitle = false;
    
    public TopicCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }
    
    public TopicCategory(String id, String name, boolean isTitle) {
        this(id, name);
        this.isTitle = isTitle;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isTitle() {
        return isTitle;
    }
    
    @Override
    public int compareTo(TopicCategory topicType) {
        // Ids compare as plain strings, so "10" sorts before "9"; a null id on either side throws
        // NullPointerException.
        return this.id.compareTo(topicType.getId());
    }
}

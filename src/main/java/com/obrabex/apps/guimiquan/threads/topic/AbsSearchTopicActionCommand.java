/*
 * Holds the action to run when a topic entry is picked. It is Serializable so it can travel as an
 * intent extra.
 */
package com.obrabex.apps.guimiquan.threads.topic;

import android.app.Activity;

import java.io.Serializable;

public abstract class AbsSearchTopicActionCommand implements Serializable{
    
    private final static long serialVersionUID = 1L;
    
    public abstract void execute(Activity fromActivity, ThreadsTopicSearchEntity topicRecommend);

}

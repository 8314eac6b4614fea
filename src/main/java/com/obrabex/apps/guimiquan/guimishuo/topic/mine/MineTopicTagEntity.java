/*
 * Section header row; MineTopicLogic.itemClick ignores rows of this type.
 */
package com.obrabex.apps.guimiquan.guimishuo.topic.mine;

public class MineTopicTagEntity {
    
    private String _tag;
    
    public MineTopicTagEntity(String tag){
        _tag = tag;
    }
    
    public String getTag(){
        return _tag;
    }
    
}

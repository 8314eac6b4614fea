/*
 * Text piece of an article body, parsed from the "content" field of a JSON object. It lazily
 * builds a TextEntity from the text and its render list.
 */
package com.obrabex.apps.guimiquan.commonitem.entity.article;

import com.obrabex.apps.guimiquan.common.customText.TextEntity;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleStringEntity implements ArticleContentEntity{

    private static final long serialVersionUID = 2L;

    private String content;
    /**
     * Transient cache, not serialized; getContentEntity recreates it after deserialization.
     */
    private transient  TextEntity textEntity;
    private List<ITextRender> renderList;
    
    public ArticleStringEntity(String content){
        this.content = content;
    }
    
    public String getContent() {
        return content;
    }
    
    public static ArticleStringEntity parse(JSONObject obj) throws JSONException{
        String content = JsonUtil.getString(obj, "content");
        return new ArticleStringEntity(content);
    }
    
    /**
     * Creates the TextEntity on the first call and reuses it on later calls.
     */
    public TextEntity getContentEntity(){
        if(textEntity == null){
            textEntity = new TextEntity(content, renderList);
        }
        return textEntity;
    }

    public List<ITextRender> getRenderList() {
        return renderList;
    }

    
}

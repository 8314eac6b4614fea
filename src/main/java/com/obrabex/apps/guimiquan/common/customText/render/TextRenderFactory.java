/*
 * Turns a JSON rich-text array into renders. Only entries with type 1 are kept, and each becomes a
 * LinkTextRender.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextRenderFactory {

    /**
     * 目前只对话题文本处理
     */
    public static List<ITextRender> parse(JSONArray richtext){
        
        List<ITextRender> renderList = new LinkedList<ITextRender>();
        // Null or empty input yields an empty, mutable list.
        if(richtext == null || richtext.length() <= 0){
            return renderList;
        }
        
        ITextRender textRender = null;
        for (int i = 0; i < richtext.length(); i ++) {
            try {
                textRender = parse(richtext.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            if(textRender == null){
                continue;
            }
            
            renderList.add(textRender);
            
            // Reset so that a later entry which throws is not mistaken for this one and added
            // twice.
            textRender = null;
        }
        
        return renderList;
        
    }

    private static ITextRender parse(JSONObject json) throws JSONException{
        
        if(json.getInt("type") == 1){
            return parseTextRender(json);
        } else {
            return null;
        }
    }
    
    private static ITextRender parseTextRender(JSONObject json) throws JSONException{
        
        // position, offset and type are required and throw when missing; title and url default to
        // empty, so the placeholder is never null here.
        int startIndex = json.getInt("position");
        int offset = json.getInt("offset");
        String placeHolder = json.optString("title", "");
        String link = json.optString("url", "");
        return new LinkTextRender(startIndex, offset, placeHolder, link);
    }
}

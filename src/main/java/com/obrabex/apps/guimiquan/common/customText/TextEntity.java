/*
 * Holds one piece of plain text plus an ordered list of renders that turn it into a styled
 * SpannableStringBuilder. addRender never changes the entity it is called on; it returns a copy
 * with the render appended. getCustomText starts from the plain text and applies the renders in
 * list order.
 */
package com.obrabex.apps.guimiquan.common.customText;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class TextEntity extends AbsCustomText implements Serializable{

    private static final long serialVersionUID = 1L;
    
    private String _text;
    
    private List<ITextRender> _renderList;
    
    public TextEntity(String text){
        _text = text;
    }
    
    public TextEntity(String text, List<ITextRender> renderList) {
        _text = text;
        _renderList = renderList;
    }
    
    public String getText(){
        return _text;
    }
    
    /**
     * The list is copied, so the original entity and earlier copies keep their own renders; a null
     * render still yields a new copy.
     */
    public TextEntity addRender(ITextRender textRender){
        List<ITextRender> renderList = new LinkedList<ITextRender>();
        if(_renderList != null && _renderList.size() > 0){
            renderList.addAll(_renderList);
        }
        TextEntity textEntity = new TextEntity(_text, renderList);
        
        if(textRender == null){
            return textEntity;
        }
        
        renderList.add(textRender);
        return textEntity;
    }

    @Override
    public SpannableStringBuilder getCustomText(Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(_text);
        if(_renderList == null || _renderList.size() <= 0){
            return spannableStringBuilder;
        }
        
        // Each render receives the original _text for its index math and the builder returned by
        // the previous render.
        for(int i = 0; i < _renderList.size(); i ++){
            spannableStringBuilder = _renderList.get(i).render(context, _text, spannableStringBuilder);
        }
        return spannableStringBuilder;
    }
}

/*
 * Concatenates the rendered output of several TextEntity objects into one SpannableStringBuilder,
 * in the order they were appended to the Builder. Each entity renders its own text first, so
 * render indices stay relative to that entity.
 */
package com.obrabex.apps.guimiquan.common.customText;

import android.content.Context;
import android.text.SpannableStringBuilder;

import java.util.LinkedList;
import java.util.List;

public class TextSequence extends AbsCustomText{
    
    private List<TextEntity> _textList;
    
    private TextSequence(List<TextEntity> textList){
        _textList = textList;
    }

    @Override
    public SpannableStringBuilder getCustomText(Context context) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        
        for(int i = 0; i < _textList.size(); i ++){
            SpannableStringBuilder builder = _textList.get(i).getCustomText(context);
            // Null results are skipped rather than appended.
            if(builder == null){
                continue;
            }
            spannableStringBuilder.append(builder);
        }
        
        return spannableStringBuilder;
    }
    
    public static class Builder {

        private List<TextEntity> _textList;
        
        public Builder(){
            _textList = new LinkedList<TextEntity>();
        }

        public Builder append(TextEntity textEntity){
            if(textEntity == null){
                return this;
            }
            _textList.add(textEntity);
            return this;
        }
        
        /**
         * The builder's own list is handed over without a copy, so entities appended after
         * create() also show up in sequences already created.
         */
        public TextSequence create(){
            return new TextSequence(_textList);
        }
    }
}

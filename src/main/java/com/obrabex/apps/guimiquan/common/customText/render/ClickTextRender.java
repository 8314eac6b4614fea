/*
 * Swaps a range of the text for an optional placeholder and links it. Tapping runs the stored link
 * through LinkClickableSpan, drawn in _color.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class ClickTextRender implements ITextRender {

    private static final long serialVersionUID = 1L;
    
    private int _startIndex;
    
    private int _offset;
    
    private String _replaceString;
    
    private String _link;
    
    private int _color;
    
    public ClickTextRender(int startIndex, int offset, String replaceString, String link, int color){
        _startIndex = startIndex;
        _offset = offset;
        _replaceString = replaceString;
        _link = link;
        _color = color;
    }


    @Override
    public SpannableStringBuilder render(Context context, String sourceText, SpannableStringBuilder spannableStringBuilder) {
        
        // Negative when earlier renders removed more characters than _startIndex; e.g. source 12,
        // builder 8 and _startIndex 2 give -2, so nothing is changed.
        if (_startIndex + spannableStringBuilder.length() - sourceText.length() < 0) {
            return spannableStringBuilder;
        }
        
        // The replaced range must fit inside the current builder, or the text is left as it is.
        if (_offset + _startIndex > spannableStringBuilder.length()) {
            return spannableStringBuilder;
        }
        
        String placeHolder = _replaceString;
        
        if (_replaceString != null) {
            // The placeholder length, not _offset, sets how far later text shifts; e.g. replacing
            // 3 characters with 7 pushes the rest right by 4.
            spannableStringBuilder.replace(_startIndex, _startIndex + _offset, placeHolder, 0, placeHolder.length());
        }
        
        // A null _replaceString keeps the original range, so the span covers _offset characters.
        spannableStringBuilder.setSpan(new LinkClickableSpan(_link, _color), _startIndex, _startIndex + (placeHolder != null ? placeHolder.length() : _offset), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return spannableStringBuilder;
    }
    
}

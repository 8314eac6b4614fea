/*
 * Renders a topic link. It replaces a range with "#" plus the title, makes that range open _link
 * in the fixed colour rgb(255,94,94), and draws the post_topic_prefix image over the leading
 * character.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.libs.smile.SmileImageSpan;

public class LinkTextRender implements ITextRender{

    private static final long serialVersionUID = 1L;
    
    private int _startIndex;
    
    private int _offset;
    
    private String _replaceString;
    
    private String _link;
    
    private int _color;
    
    public LinkTextRender(int startIndex, int offset, String replaceString, String link){
        _startIndex = startIndex;
        _offset = offset;
        _replaceString = replaceString;
        _link = link;
        _color = Color.rgb(255, 94, 94);
    }

    @Override
    public SpannableStringBuilder render(Context context, String sourceText, SpannableStringBuilder spannableStringBuilder) {
        
        // Shifts the stored index by the builder's total length change so far; e.g. _startIndex 5
        // with source 10 and builder 12 gives 7. The whole change is taken to lie before this
        // range.
        int startIndex = _startIndex + spannableStringBuilder.length() - sourceText.length();
        if (startIndex < 0) {
            return spannableStringBuilder;
        }
        
        // 加上'#'号 才是要替换的文本 由终端添加回来
        if (_offset + startIndex > spannableStringBuilder.length()) {
            return spannableStringBuilder;
        }
        
        String placeHolder = _replaceString;
        
        if (_replaceString != null) {
            // E.g. title "topic" replacing _offset 5 at index 3 becomes "#topic", 6 characters, so
            // the link span covers 3 to 9.
            placeHolder = "#" + _replaceString;
            spannableStringBuilder.replace(startIndex, startIndex + _offset, placeHolder, 0, placeHolder.length());
        }
        
        // A null _replaceString keeps the original range, so the span covers _offset characters.
        spannableStringBuilder.setSpan(new LinkClickableSpan(_link, _color), startIndex, startIndex + (placeHolder != null ? placeHolder.length() : _offset), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The image span covers only the first character: the "#" when a placeholder was set, or
        // else the first original character.
        spannableStringBuilder.setSpan(new SmileImageSpan(context, R.drawable.post_topic_prefix), startIndex, startIndex + "#".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        return spannableStringBuilder;
    }
    
}

/*
 * Colours every case-insensitive occurrence of any key in the current builder text with a
 * ForegroundColorSpan.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ColorTextRender implements ITextRender{

    private static final long serialVersionUID = 1L;
    
    private int _color;
    
    private String[] _key;
    
    public ColorTextRender(String[] key, int color) {
        _key = key;
        _color = color;
    }

    @Override
    public SpannableStringBuilder render(Context context, String sourceText,
            SpannableStringBuilder spannableStringBuilder) {
        if(_key == null || _key.length <= 0){
            return spannableStringBuilder;
        }

        // Keys are quoted, so regex characters match literally, and joined with "|"; e.g.
        // {"a.b","cd"} matches only the literal a.b or cd.
        StringBuffer pattern = new StringBuffer();
        for(int i = 0, size = _key.length; i < size; i ++){
            if(i == 0){
                pattern.append(Pattern.quote(_key[i]));
                continue;
            }
            pattern.append("|");
            pattern.append(Pattern.quote(_key[i]));
        }
        
        Pattern p = Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE);
        
        // Matching runs on the builder's present text, including changes made by earlier renders,
        // not on sourceText.
        String spannableString = spannableStringBuilder.toString();
        
        Matcher m = p.matcher(spannableString);
        
        // Matches don't overlap, and at any position the earlier key wins: keys {"ab","abc"} on
        // "abc" colour only "ab".
        while(m.find())
        {
            spannableStringBuilder.setSpan(new ForegroundColorSpan(_color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spannableStringBuilder;
    }

}

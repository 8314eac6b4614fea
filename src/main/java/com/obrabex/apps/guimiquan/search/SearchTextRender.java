/*
 * Holds the current highlight words for search results: it exposes a colour text renderer built
 * from them and tests whether a string contains any of them.
 */
package com.obrabex.apps.guimiquan.search;

import com.obrabex.apps.guimiquan.common.customText.render.ColorTextRender;
import com.obrabex.apps.guimiquan.common.customText.render.ITextRender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTextRender {

    private String[] _hightLightWords;
    private ColorTextRender _colorTextRender;
    public SearchTextRender() {
    }

    /**
     * Rebuilds the renderer with the new words on every call; before the first call, getTextRender
     * returns null.
     */
    public void setHightLightWords(String[] words) {
        _hightLightWords = words;
        _colorTextRender = new ColorTextRender(words, 0xFFFF5E5E);
    }

    public ITextRender getTextRender() {
        return _colorTextRender;
    }

    /**
     * Joins the quoted words with "|" so regex characters match literally, then finds any
     * case-insensitive occurrence. For example, words {"a.b", "C"} match "xc" but not "axb". str
     * must be non-null.
     */
    public boolean match(String str) {
        if (_hightLightWords == null || _hightLightWords.length <= 0) {
            return false;
        }
        StringBuffer sb = new StringBuffer();
        int length = _hightLightWords.length;
        for (int i = 0; i < length; i++) {
            if (i == 0)
                sb.append(Pattern.quote(_hightLightWords[i]));
            else {
                sb.append("|");
                sb.append(Pattern.quote(_hightLightWords[i]));
            }
        }
        Pattern p = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str.toString());
        return m.find();
    }
}

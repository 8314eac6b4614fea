/*
 * Replaces one range of the text with an optional placeholder and makes it clickable. A tap opens
 * a picture viewer over the given post images. The span is a LinkClickShowPicSpan built from the
 * stored colour, size type, author, images and cache.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.obrabex.apps.guimiquan.common.entity.PostImgEntity;
import com.obrabex.libs.webCache.WebCache;

import java.util.List;

public class ClickShowPicRender implements ITextRender {

    private static final long serialVersionUID = 1L;

    private int _startIndex;

    private int _offset;

    private String _replaceString;

    private int _color;

    private int _sizeType;

    private String _picAuthor;

    private List<PostImgEntity> _imageList;

    private WebCache _webCache;

    public ClickShowPicRender(int startIndex, int offset, String replaceString, int color, int sizeType,
            String picAuthor, List<PostImgEntity> imageList, WebCache webCache) {
        _startIndex = startIndex;
        _offset = offset;
        _replaceString = replaceString;
        _color = color;
        _sizeType = sizeType;
        _picAuthor = picAuthor;
        _imageList = imageList;
        _webCache = webCache;
    }

    @Override
    public SpannableStringBuilder render(Context context, String sourceText, SpannableStringBuilder spannableStringBuilder) {

        // Builder length minus source length is how far earlier renders grew or shrank the text.
        // E.g. source 20, builder 14 and _startIndex 4 give -2, so the builder comes back
        // unchanged.
        if (_startIndex + spannableStringBuilder.length() - sourceText.length() < 0) {
            return spannableStringBuilder;
        }

        // The range to replace must end within the builder; e.g. _startIndex 4 with _offset 5
        // needs a length of at least 9.
        if (_offset + _startIndex > spannableStringBuilder.length()) {
            return spannableStringBuilder;
        }

        String placeHolder = _replaceString;

        if (_replaceString != null) {
            // E.g. _startIndex 4, _offset 5 and placeholder "img": characters 4 through 8 become
            // "img", and the span then runs from 4 to 7 exclusive.
            spannableStringBuilder.replace(_startIndex, _startIndex + _offset, placeHolder, 0, placeHolder.length());
        }

        // Covers only the placeholder, or the original range when there is no placeholder.
        spannableStringBuilder.setSpan(new LinkClickShowPicSpan(_color, _sizeType, _picAuthor, _imageList, _webCache), _startIndex, _startIndex + (placeHolder != null ? placeHolder.length() : _offset),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableStringBuilder;
    }
}

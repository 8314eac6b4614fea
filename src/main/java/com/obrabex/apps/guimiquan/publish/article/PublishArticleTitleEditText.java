/*
 * Title field that strips every carriage return and line feed after a paste so the title stays on
 * one line. Once the framework has pasted, the whole current text is filtered and set back, not
 * just the pasted part.
 */
package com.obrabex.apps.guimiquan.publish.article;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章标题编辑EditText
 */
public class PublishArticleTitleEditText extends EditText {

    public PublishArticleTitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishArticleTitleEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if(id == android.R.id.paste) {
            // 粘贴处理
            String paste = getText().toString();
            filterLineBreak(paste);
        }
        return consumed;
    }

    private void filterLineBreak(String paste) {
        // Either character alone matches, so "a\r\nb" becomes "ab".
        Pattern p = Pattern.compile("\r|\n");
        Matcher m = p.matcher(paste);
        setText(m.replaceAll(""));
    }

}

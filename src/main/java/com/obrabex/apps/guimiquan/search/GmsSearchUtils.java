/*
 * Highlights in red each place where any of the given keywords occurs in a TextView's current
 * text. It builds one regex alternation from the literally quoted keywords and puts a span on each
 * match.
 */
package com.obrabex.apps.guimiquan.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GmsSearchUtils {
    public static void showKeyword(TextView content,String[] keywords){
        Object tempStr = content.getText();
        StringBuffer keywordssb = new StringBuffer();
        int len = keywords.length;
        // A null entry becomes the literal text null through String.valueOf. Alternatives are
        // tried in array order, so keywords {"ab","abc"} on the text "abc" mark only ab.
        for (int i = 0; i < len; i++) {
            // keywords are matched literally, not as regex syntax
            if(i==0){
                keywordssb.append(Pattern.quote(String.valueOf(keywords[i])));
            }else{    
                keywordssb.append("|");
                keywordssb.append(Pattern.quote(String.valueOf(keywords[i])));
            }
        }
        Pattern p = Pattern.compile(keywordssb.toString());
        Matcher m = p.matcher((CharSequence) tempStr);
        SpannableString spanStr = new SpannableString((CharSequence) tempStr);
        while (m.find()) {
            int color = content.getContext().getResources().getColor(R.color.guimishu_text_color_red);
            ForegroundColorSpan span = new ForegroundColorSpan(color);
            // Matches found by find() never overlap, so each character gets at most one span.
            spanStr.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        content.setText(spanStr);
    }
}

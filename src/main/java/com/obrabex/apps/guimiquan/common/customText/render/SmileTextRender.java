/*
 * Works in two phases: the constructor reads the table once into an ordered code-to-resource map
 * and compiles one alternation pattern from all codes, and render then scans the builder's text
 * with that pattern and lays an ImageSpan over each match. If nothing usable was read, the pattern
 * stays null and render returns the builder unchanged. The map and pattern are not changed after
 * construction.
 */
package com.obrabex.apps.guimiquan.common.customText.render;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows smiley codes (e.g. "[微笑]") as their pictures. The table is a raw resource with one
 * smiley a line, "drawable_name,[code]" (as in the smiley arrays); the names are looked up as
 * resources of defType in defPackage.
 */
public class SmileTextRender implements ITextRender {

    private static final long serialVersionUID = 1L;

    private final Map<String, Integer> _smileRes = new LinkedHashMap<String, Integer>();

    private transient Pattern _pattern;

    public SmileTextRender(Context context, int rawRes, String defType, String defPackage) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawRes), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                int comma = line.indexOf(',');
                // Skips lines with no comma and lines that start with one, since either leaves no
                // drawable name.
                if (comma <= 0) {
                    continue;
                }
                int res = context.getResources().getIdentifier(line.substring(0, comma).trim(), defType, defPackage);
                String code = line.substring(comma + 1).trim();
                // Names that don't resolve (identifier 0) and empty codes are dropped; a code
                // listed twice keeps the later resource but its first place in the map's order.
                if (res != 0 && code.length() > 0) {
                    _smileRes.put(code, res);
                }
            }
        } catch (IOException e) {
            // A read error is logged and ends reading; the smileys read before it still build the
            // pattern.
            SwitchLogger.e(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        StringBuilder pattern = new StringBuilder();
        for (String code : _smileRes.keySet()) {
            if (pattern.length() > 0) {
                pattern.append('|');
            }
            // Quoted so brackets and other regex characters in codes match literally. Alternatives
            // are tried in file order at each position, so a code that is a prefix of a later one
            // wins: with "[a" listed before "[ab]", the text "[ab]" matches "[a".
            pattern.append(Pattern.quote(code));
        }
        _pattern = pattern.length() == 0 ? null : Pattern.compile(pattern.toString());
    }

    @Override
    public SpannableStringBuilder render(Context context, String sourceText,
            SpannableStringBuilder spannableStringBuilder) {
        // Passes the builder's full length, so every smiley in it is drawn.
        return render(context, sourceText, spannableStringBuilder, spannableStringBuilder.length());
    }

    /** Only smileys that start before renderLength are drawn. */
    public SpannableStringBuilder render(Context context, String sourceText,
            SpannableStringBuilder spannableStringBuilder, int renderLength) {
        if (_pattern == null) {
            return spannableStringBuilder;
        }
        // Matches run on the builder's current text, not on sourceText, so the spans line up with
        // the builder's offsets.
        Matcher m = _pattern.matcher(spannableStringBuilder.toString());
        // Stops at the first match starting at or past renderLength: in "ab[x][x]" with
        // renderLength 5, the smiley at 2 is drawn and the one at 5 ends the loop.
        while (m.find() && m.start() < renderLength) {
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the image span.
            spannableStringBuilder.setSpan(new ImageSpan(context, _smileRes.get(m.group())),
                    m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }
}

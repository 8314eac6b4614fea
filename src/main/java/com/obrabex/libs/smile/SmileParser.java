/*
 * Loads the smiley table once, in the constructor, into a list kept in array order and a map from
 * code to resource. replace then scans text for bracketed codes and puts an image span over each
 * code found in the map. Unknown codes stay as plain text.
 */
package com.obrabex.libs.smile;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns smiley codes in text into their pictures. The smileys come from a string array whose
 * items read "drawable_name,[face]", the drawable looked up by name in the given package.
 */
public class SmileParser {

	/**
	 * Matches one bracketed run that holds no inner bracket, so in "[[a]" only "[a]" matches.
	 */
	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private Context _context;
	private List<SmileItem> _list = new ArrayList<SmileItem>();
	private Map<String, Integer> _faceToRes = new HashMap<String, Integer>();

	public SmileParser(Context context, int arrayResId, String defType, String packageName) {
		_context = context;
		Resources res = context.getResources();
		for (String item : res.getStringArray(arrayResId)) {
			int comma = item.indexOf(',');
			// An item with no comma, or with nothing before the comma, is skipped.
			if (comma <= 0) {
				continue;
			}
			int resId = res.getIdentifier(item.substring(0, comma).trim(), defType, packageName);
			String face = item.substring(comma + 1).trim();
			// getIdentifier returns 0 for an unknown drawable, so such items are dropped, as are
			// empty codes. A code that appears twice is listed twice, and the map keeps its later
			// resource.
			if (resId == 0 || face.isEmpty()) {
				continue;
			}
			_list.add(new SmileItem(face, resId));
			_faceToRes.put(face, resId);
		}
	}

	/** The smileys in the array's order. */
	public List<SmileItem> getList() {
		return _list;
	}

	/** A copy of text, its spans kept, with every known face code shown as its picture. */
	public Spannable replace(CharSequence text) {
		// Null text becomes empty, so the result is never null.
		SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
		Matcher m = FACE.matcher(builder);
		while (m.find()) {
			Integer resId = _faceToRes.get(m.group());
			if (resId != null) {
				builder.setSpan(new SmileImageSpan(_context, resId), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}

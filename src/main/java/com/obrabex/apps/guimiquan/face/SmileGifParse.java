/*
 * Parses the gif smiley array once, in the constructor, into an ordered list and a face-to-item
 * map; showGif then looks faces up in the map.
 */
package com.obrabex.apps.guimiquan.face;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * The gif smileys. Like SmileParser, they come from a string array whose items read
 * "drawable_name,[face]", the resource looked up by name in the given package; the same
 * resource is the grid icon and the gif shown in chat.
 */
public class SmileGifParse {

    private List<SmileGifItem> list = new ArrayList<SmileGifItem>();
    private Map<String, SmileGifItem> faceToItem = new HashMap<String, SmileGifItem>();

    public SmileGifParse(Context context, int arrayResId, String defType, String packageName) {
        Resources res = context.getResources();
        for (String item : res.getStringArray(arrayResId)) {
            // Splits at the first comma only, so a face that contains commas stays whole; with
            // "a,[b]" the name is "a" and the face is "[b]".
            int comma = item.indexOf(',');
            // Skips items that have no comma or nothing before it.
            if (comma <= 0) {
                continue;
            }
            int resId = res.getIdentifier(item.substring(0, comma).trim(), defType, packageName);
            String face = item.substring(comma + 1).trim();
            // getIdentifier returns 0 for an unknown name; such items are dropped, as are items
            // with an empty face.
            if (resId == 0 || face.isEmpty()) {
                continue;
            }
            SmileGifItem gifItem = new SmileGifItem(face, resId, resId);
            list.add(gifItem);
            // A repeated face appears twice in the list, while the map keeps only the last one.
            faceToItem.put(face, gifItem);
        }
    }

    /** The gif smileys in the array's order. */
    public List<SmileGifItem> getList() {
        return list;
    }

    /** Shows the gif of the face code, or defaultResId for a code that is not known. */
    public void showGif(String faceName, GifImageView view, int defaultResId) {
        // The face code must match exactly.
        SmileGifItem item = faceToItem.get(faceName);
        view.setImageResource(item != null ? item.getGifSourceId() : defaultResId);
    }
}

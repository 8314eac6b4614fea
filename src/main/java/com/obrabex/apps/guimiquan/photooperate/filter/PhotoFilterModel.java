/*
 * Builds a fresh list of the built-in filter presets on every call. Each entry pairs an id with a
 * preview drawable, a lookup-table drawable and a display name. The first entry has a lutRes of 0,
 * and the fragment treats its position as the default selection.
 */
package com.obrabex.apps.guimiquan.photooperate.filter;

import java.util.ArrayList;
import java.util.List;
import com.obrabex.apps.guimiquan.R;

public class PhotoFilterModel {

    public static List<PhotoFilterListEntity> getFilterList(){
        // A new list is made on every call, so each caller owns and may change its copy.
        List<PhotoFilterListEntity> list = new ArrayList<PhotoFilterListEntity>();
        // This entry must stay first, because position 0 is the starting selection and
        // getSelectedFilterId reports null for it.
        list.add(new PhotoFilterListEntity("", R.drawable.photo_filter_original_preview, 0, "原图"));
        list.add(new PhotoFilterListEntity("filter_1001", R.drawable.photo_filter_1001_preview, R.drawable.photo_filter_1001_lut, "午夜幽兰"));
        list.add(new PhotoFilterListEntity("filter_1002", R.drawable.photo_filter_1002_preview, R.drawable.photo_filter_1002_lut, "琥珀之梦"));
        list.add(new PhotoFilterListEntity("filter_1003", R.drawable.photo_filter_1003_preview, R.drawable.photo_filter_1003_lut, "红粉佳人"));
        list.add(new PhotoFilterListEntity("filter_1004", R.drawable.photo_filter_1004_preview, R.drawable.photo_filter_1004_lut, "椰林飘香"));
        list.add(new PhotoFilterListEntity("filter_1005", R.drawable.photo_filter_1005_preview, R.drawable.photo_filter_1005_lut, "波斯猫爪"));
        list.add(new PhotoFilterListEntity("filter_1006", R.drawable.photo_filter_1006_preview, R.drawable.photo_filter_1006_lut, "萤火之森"));
        list.add(new PhotoFilterListEntity("filter_1007", R.drawable.photo_filter_1007_preview, R.drawable.photo_filter_1007_lut, "辛德瑞拉"));
        return list;
        
    }
    
}

package com.obrabex.apps.guimiquan.photooperate.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed filter catalogue, rebuilt as a new list on each call.
 */
public class PhotoFilterModel {

    public static List<PhotoFilterListEntity> getFilterList(){
        List<PhotoFilterListEntity> list = new ArrayList<PhotoFilterListEntity>();
        // The first entry stands for the unfiltered photo: empty id and no lookup table. The
        // fragments treat position 0 as "none".
        list.add(new PhotoFilterListEntity("", 2131166744, 0, "原图"));
        list.add(new PhotoFilterListEntity("filter_1001", 2131166748, 2131166756, "午夜幽兰"));
        list.add(new PhotoFilterListEntity("filter_1002", 2131166747, 2131166755, "琥珀之梦"));
        list.add(new PhotoFilterListEntity("filter_1003", 2131166751, 2131166759, "红粉佳人"));
        list.add(new PhotoFilterListEntity("filter_1004", 2131166749, 2131166757, "椰林飘香"));
        list.add(new PhotoFilterListEntity("filter_1005", 2131166745, 2131166753, "波斯猫爪"));
        list.add(new PhotoFilterListEntity("filter_1006", 2131166746, 2131166754, "萤火之森"));
        list.add(new PhotoFilterListEntity("filter_1007", 2131166750, 2131166758, "辛德瑞拉"));
        return list;
        
    }
    
}

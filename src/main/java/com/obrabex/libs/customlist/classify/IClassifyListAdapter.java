package com.obrabex.libs.customlist.classify;

import android.widget.ListAdapter;

/**
 * 注意：因为屏幕要求，数量过多可能无法显示完全
 */
public interface IClassifyListAdapter extends ListAdapter{
    
    /**
     * @return 0 or less if you need not show classification, otherwise a number large than zero
     */
    public int getClassificationSize();
    
    /**
     * position runs from 0 to getClassificationSize() - 1. The text is drawn as one label per
     * slot.
     */
    public String getClassification(int position);

}

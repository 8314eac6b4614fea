/*
 * Base adapter that serves ClassifyListView's index labels from an array given at construction,
 * leaving row handling to DimensionalListAdapter and its subclasses.
 */
package com.obrabex.libs.customlist.classify;

import com.obrabex.libs.customlist.dimension.DimensionalEntity;
import com.obrabex.libs.customlist.dimension.DimensionalListAdapter;

public abstract class ClassifyListAdapter extends DimensionalListAdapter implements IClassifyListAdapter{

    /**
     * Held by reference, so later changes to the caller's array show through.
     */
    private String[] _classificationArray;

    public ClassifyListAdapter(DimensionalEntity entity, String[] classificationArray) {
        super(entity);
        _classificationArray = classificationArray;
    }

    @Override
    public int getClassificationSize() {
        return _classificationArray.length;
    }

    @Override
    public String getClassification(int position) {
        return _classificationArray[position];
    }
    
}

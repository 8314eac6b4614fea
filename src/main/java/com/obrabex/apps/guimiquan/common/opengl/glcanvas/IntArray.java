/*
 * Growable list of ints that doubles its backing array when full, starting at eight slots;
 * removeLast pops from the end.
 */
package com.obrabex.apps.guimiquan.common.opengl.glcanvas;

public class IntArray {

    private int mData[] = new int[8];
    private int mSize = 0;

    public void add(int value) {
        if (mData.length == mSize) {
            int temp[] = new int[mSize + mSize];
            System.arraycopy(mData, 0, temp, 0, mSize);
            mData = temp;
        }
        mData[mSize++] = value;
    }

    public int removeLast() {
        return mData[--mSize];
    }
}

/*
 * Caches one value per position of a long image as a window around the current position. A caller
 * reports each new position to slide, which removes the key two steps behind the direction of
 * travel and returns its value to the caller. detectEmptyPosition then asks the callback to fill
 * each missing position from one before to one after the current one, and put stores what was
 * filled.
 */
package com.obrabex.apps.guimiquan.view.longimage;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类似于滑动窗口的数据缓存
 * 最多保持3个矩形块在缓存中，保证复用bitmap的内存
 * 滑动到的块在缓存的中间
 *
 * <p/>
 */
public class SlideWindows<T> {

    /**
     * key：确定了在长图中的位置
     */
    private Map<Integer, T> cachedMap = new HashMap<>();
    private int lastPosition = -1;

    /**
     * 把缓存的数据和滑动过去的position对应起来
     * @param position 框架中的滑动过去的position
     * @return 被移出窗口的块的数据
     */
    public T slide(int position) {

        T t = null;
        // The first call only records the position. Moving from 3 to 4 removes key 2; moving from
        // 4 to 3 removes key 5; staying at the same position removes nothing and returns null.
        if (lastPosition >= 0 && lastPosition != position) {
            if (lastPosition > position) {
                t = cachedMap.remove(position + 2);
            } else {
                t = cachedMap.remove(position - 1 - 1);
            }
        }

        lastPosition = position;

        return t;
    }

    public void put(int position, T t) {
        this.cachedMap.put(position, t);
    }

    public boolean contains(int position) {
        return cachedMap.containsKey(position);
    }

    public void detectEmptyPosition(int lastPositionAtLongImg, OnNeedFillEmptyPositionCallback callback) {

        int min = lastPositionAtLongImg - 1;
        int max = lastPositionAtLongImg + 1;

        // Only the lower end is clamped at 0, so the callback receives lastPositionAtLongImg + 1
        // without any upper check.
        min = min >= 0 ? min : 0;

        int startPosition = min;

        while (startPosition <= max) {
            if (!cachedMap.containsKey(startPosition)) {
                callback.onNeedFill(startPosition);
                SwitchLogger.d("SlideWindows", String.format(Locale.CHINA, "detectEmptyPosition: need fill position:%d", startPosition));
            }
            startPosition++;
        }
    }

    public interface OnNeedFillEmptyPositionCallback {
        void onNeedFill(int position);
    }

    public List<T> getCurrentList() {
        // Returns a new list, so changing it does not change the cache.
        return new ArrayList<T>(cachedMap.values());
    }

    public void clear() {
        cachedMap.clear();
    }
}

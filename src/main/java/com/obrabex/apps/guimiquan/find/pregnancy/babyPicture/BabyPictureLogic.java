/*
 * Static helpers for paging baby pictures: they work out which pregnancy day a page shows, compute
 * a window of days to load around a day within 1 to 280, and place a popup relative to an anchor
 * rectangle.
 */
package com.obrabex.apps.guimiquan.find.pregnancy.babyPicture;

import android.graphics.Point;
import android.graphics.Rect;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.List;

public class BabyPictureLogic {
    /**
     * Past the end, this returns the last entry's day, capped at 280; position 0 returns the first
     * entry's day, raised to at least 1. In between, the index is used directly when the list
     * starts at day 1, and shifted back by one otherwise: for a list starting at day 5, position 3
     * reads list.get(2).
     */
    public static int getCurPregDaysCntOfTheFragment(List<BabyPictureEntity> list, int position) {
        if (position >= list.size()) {
            int rightPregDaysCnt = list.get(list.size() - 1).getPregnantDaysCnt();
            if (rightPregDaysCnt + 1 > 280) {
                rightPregDaysCnt = 280;
            }
            return rightPregDaysCnt;
        }

        if (position == 0) {
            int leftPregDaysCnt = list.get(0).getPregnantDaysCnt();
            if (leftPregDaysCnt - 1 < 1) {
                leftPregDaysCnt = 1;
            }
            return leftPregDaysCnt;
        }

        if (list.get(0).getPregnantDaysCnt() == 1) {
            return list.get(position).getPregnantDaysCnt();
        }
        return list.get(position - 1).getPregnantDaysCnt();
    }

    /**
     * Day 100 with range 7 gives 97..103; day 2 gives -1..5, with the start clamped to 1; day 280
     * gives 274..280.
     */
    public static int[] calcPregDaysRange(int pregDaysCnt, int maxValRange) {
        int start, end;
        if (pregDaysCnt == 280) {
            start = 280 - maxValRange + 1;
            end = 280;
        } else if (pregDaysCnt == 1) {
            start = 1;
            end = maxValRange;
        } else {
            start = pregDaysCnt - maxValRange / 2;
            end = pregDaysCnt + maxValRange / 2;
            if (start < 1) {
                start = 1;
            }
        }
        return new int[] {start, end};
    }

    /**
     * Centres the popup horizontally on the anchor, then clamps it into 0..bW-pW: an anchor from
     * 100 to 140 gives aX 120, and a popup 200 wide starts at x = 20. When bType is true, the
     * popup's top is placed at anchor.bottom minus bH; otherwise its bottom edge sits bH above
     * anchor.top.
     */
    public static Point calcPopupCoord(int bW, int bH, Rect anchor, int pW, int pH, boolean bType) {
        int aX = (anchor.right + anchor.left) / 2;
        int aY = (anchor.bottom + anchor.top) / 2;

        int pX, pY;
        if (bType) {
            pY = anchor.bottom - bH;
        } else {
            pY = anchor.top - bH - pH;
        }

        pX = aX - pW / 2;
        if (pX < 0) {
            pX = 0;
        }
        if (pX + pW > bW) {
            pX = bW - pW;
        }
        SwitchLogger.i("Mtw", "aX:" + aX + "aY:" + aY + " bW:" + bW + " bH:" + bH + " pW:" + pW + " pH:" + pH + " pX:" + pX + " pY:" + pY);
        return new Point(pX, pY);
    }

}

/*
 * Returns whether a player state code needs a loading indicator: only codes 0 and 2 do.
 */
package com.obrabex.apps.guimiquan.live.audience;

public class LiveAudiencePlayState {
    public static boolean isShowLoading(int playState){
        return playState == 0 || playState == 2;
    }
}

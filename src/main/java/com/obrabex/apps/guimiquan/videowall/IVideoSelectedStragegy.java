/*
 * Describes a serializable selection policy: duration and file-size limits, a tip text, and the
 * action run on a chosen video.
 */
package com.obrabex.apps.guimiquan.videowall;

import android.app.Activity;

import java.io.Serializable;

public interface IVideoSelectedStragegy extends Serializable {
    long getMinDuration();
    long getMaxDuration();
    long getMaxFileSize();
    String getSelectedTips();
    void excute(Activity activity, VideoWallModel.Video video);
}

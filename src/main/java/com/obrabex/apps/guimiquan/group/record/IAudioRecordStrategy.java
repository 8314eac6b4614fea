/*
 * Extends Serializable so an implementation can be put into an Intent as an extra, which means
 * every field of an implementation must be serializable too.
 */
package com.obrabex.apps.guimiquan.group.record;

import android.app.Activity;

import java.io.Serializable;

/**
 * What AudioRecordActivity records for: its texts, where the recording goes, the recording shown
 * at first, and what happens to a committed recording. Passed to the activity in its intent.
 */
public interface IAudioRecordStrategy extends Serializable {
    public String getTitle();

    public String getRecordTips();

    public String getAbsAudioFilePath();

    public String getDefaultAudioAbsFilePath();

    public long getDefaultAudioDuration();

    public void result(Activity activity, String audioPath, long duration, boolean isNewRecord);
}

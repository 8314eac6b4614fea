/*
 * An abstract base for the settings that AudioRecordActivity reads through IAudioRecordStrategy.
 * It stores the title, the tips, the output path, and an optional default clip with its duration,
 * all fixed at construction. It does not implement result, which the activity calls on commit, so
 * each subclass must. It travels as a Serializable intent extra.
 */
package com.obrabex.apps.guimiquan.group.record;

public abstract class AudioRecordBaseStrategy implements IAudioRecordStrategy {
    /**
     * The activity receives this object through getSerializableExtra, so every field must stay
     * serializable.
     */
    private static final long serialVersionUID = 1L;
    private String _title;
    private String _recordTips;
    private String _filePath;
    /**
     * 默认语音文件本地路径
     */
    private String _defaultAudioFilePath;
    /**
     * 默认语音时长
     */
    private long _defaultAudioDuration;

    /**
     * The parameter order is title, filePath, recordTips, which differs from the order of the
     * fields. Pass a defaultAudioDuration above 0 and an existing file, or the activity ignores
     * the default clip.
     */
    public AudioRecordBaseStrategy(String title, String filePath,
            String recordTips, String defaultAudioFilePath, long defaultAudioDuration){
        _title = title;
        _recordTips = recordTips;
        _filePath = filePath;
        _defaultAudioFilePath = defaultAudioFilePath;
        _defaultAudioDuration = defaultAudioDuration;
    }
    @Override
    public String getTitle() {
        return _title;
    }
    @Override
    public String getRecordTips() {
        return _recordTips;
    }
    @Override
    public String getAbsAudioFilePath() {
        return _filePath;
    }
    @Override
    public String getDefaultAudioAbsFilePath() {
        return _defaultAudioFilePath;
    }
    @Override
    public long getDefaultAudioDuration() {
        return _defaultAudioDuration;
    }
}

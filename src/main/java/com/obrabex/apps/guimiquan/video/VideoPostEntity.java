/*
 * Serializable record of a recorded clip that is passed between screens in Intents. It holds topic
 * info, video and preview file paths, duration, dimensions, an ownership flag and a source code.
 * It also manages files on disk: replacing a path deletes the old file, and clear deletes the
 * current files. _isVideoOrigin decides whether the video file may be deleted. isVideoSucc accepts
 * only an existing file with positive time and dimensions.
 */
package com.obrabex.apps.guimiquan.video;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class VideoPostEntity implements Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
	
	private String _topicId;
	private String _topicString;
	
	private String _videoPath;
	private String _previewPath;
	private long _videoTime;
	private int _videoWidth;
	private int _videoHeight;
	
	/**
	 * When true, setVideoPath and clear delete the video file. Every constructor sets it to true
	 * unless it takes the flag explicitly.
	 */
	private boolean _isVideoOrigin;
	private int _from;
	public VideoPostEntity(String videoPath, long videoTime, int videoWidth, int videoHeight,
			int from) {
		this(null, null, videoPath, videoTime, videoWidth, videoHeight, from);
	}
	
	public VideoPostEntity(String videoPath, long videoTime, int videoWidth, int videoHeight,
			boolean _isVideoOrigin, int from) {
		this(null, null, videoPath, videoTime, videoWidth, videoHeight, _isVideoOrigin, from);
	}
	
	public VideoPostEntity(String topicId, String topicString, String videoPath, long videoTime,
			int videoWidth, int videoHeight, int from) {
		this(topicId, topicString, videoPath, videoTime, videoWidth, videoHeight, true, from);
	}
	
	public VideoPostEntity(String topicId, String topicString, String videoPath, long videoTime,
			int videoWidth, int videoHeight, boolean _isVideoOrigin, int from) {
		super();
		this._topicId = topicId;
		this._topicString = topicString;
		this._videoPath = videoPath;
		this._videoTime = videoTime;
		this._videoWidth = videoWidth;
		this._videoHeight = videoHeight;
		this._isVideoOrigin = _isVideoOrigin;
		this._from = from;
	} 
	
	public boolean isVideoSucc() {
		return checkFilePath(_videoPath) && _videoTime > 0
				&& _videoWidth > 0 && _videoHeight > 0;
	}

	public void setTopicInfo(String topicId, String topicString) {
		this._topicId = topicId;
		this._topicString = topicString;
	}

	public String getTopicId() {
		return _topicId;
	}

	public String getTopicString() {
		return _topicString;
	}

	public String getVideoPaht() {
		return _videoPath;
	}

	public long getRecordTime() {
		return _videoTime;
	}
	
	public int getVideoHeight() {
		return this._videoHeight;
	}
	
	public int getVideoWidth() {
		return this._videoWidth;
	}
	
	public String getPreviewpath() {
		return _previewPath;
	}
	
	public void setPreviewPath(String value) {
		// A path to a missing file is silently rejected; the old file is deleted only after the
		// new path is stored.
		if(!checkFilePath(value)) {
			return ;
		}
		String old = this._previewPath;
		this._previewPath = value;
		clearFile(old);
	}
	
	public void setVideoPath(String value) {
		if(!checkFilePath(value)) {
			return ;
		}
		String old = this._videoPath;
		this._videoPath = value;
		if(_isVideoOrigin) {
			clearFile(old);
		}
		// After any accepted replacement the entity owns the new file, so later replacements and
		// clear delete it.
		_isVideoOrigin = true;
	}
	
	public void setVideoInfo(int videoWidth, int videoHeight) {
		this._videoWidth = videoWidth;
		this._videoHeight = videoHeight;
	}
	
	private boolean checkFilePath(String path) {
		if(TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if(!file.exists()) {
			return false;
		}
		return true;
	}
	
	private void clearFile(String path) {
		if(TextUtils.isEmpty(path)) {
			return ;
		}
		File file = new File(path);
		if(!file.exists()) {
			return ;
		}
		file.delete();
	}
	
	public int getFrom() {
		return _from;
	}
	
	public void clear() {
		// Deletes files but keeps every field, so the getters still return the old paths and
		// topic.
		if(_isVideoOrigin) {
			clearFile(_videoPath);
		}
		clearFile(_previewPath);
	}
	
	@Override
	public VideoPostEntity clone() {
		try {
			// The copy is shallow; it points at the same files, so clear on either copy deletes
			// them for both.
			return (VideoPostEntity)super.clone();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}

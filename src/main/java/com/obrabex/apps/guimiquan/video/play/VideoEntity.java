/*
 * Holds one video's id, video URL, preview image URL, pixel size and duration, all set once in the
 * constructor and only read afterwards; being Serializable lets VideoFullScreenActivity pass it as
 * an Intent extra.
 */
package com.obrabex.apps.guimiquan.video.play;

import java.io.Serializable;

public class VideoEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable across compatible changes.
	 */
	private static final long serialVersionUID = 1;
	
	private String _videoUrl;
	private String _imgUrl;
	private int _videoWidth;
	private int _videoHeight;
	private long _duration;
	private String _id;
	
	public VideoEntity(String id, String videoUrl, String imgUrl, int videoWidth, int videoHeight, long duration) {
		_id = id;
		_videoUrl = videoUrl;
		_imgUrl = imgUrl;
		_videoWidth = videoWidth;
		_videoHeight = videoHeight;
		_duration = duration;
	}
	
	public String getVideoUrl() {
		return _videoUrl;
	}
	
	public String getImgUrl() {
		return _imgUrl;
	}
	
	public int getVideoWidth() {
		return _videoWidth;
	}
	
	public int getVideoHeight() {
		return _videoHeight;
	}
	
	public long getDuration() {
		return _duration;
	}
	
	public String getId() {
		return _id;
	}
	
}

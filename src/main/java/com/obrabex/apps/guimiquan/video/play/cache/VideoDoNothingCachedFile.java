/*
 * Cached file that keeps nothing: appends are dropped, read and available return -1, and getFile
 * is null, so fetchers skip the replay and setComplete stores nothing.
 */
package com.obrabex.apps.guimiquan.video.play.cache;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;

import java.io.File;

public class VideoDoNothingCachedFile implements ICachedFile {

	public VideoDoNothingCachedFile() {
		
	}

	@Override
	public void append(byte[] buffer, int size) throws VideoPlayException {

	}

	@Override
	public int read(byte[] buffer, int readSize, long offset) throws VideoPlayException {

		return -1;
	}

	@Override
	public long available() throws VideoPlayException {

		return -1;
	}

	@Override
	public File getFile() {
		
		return null;
	}
	
}

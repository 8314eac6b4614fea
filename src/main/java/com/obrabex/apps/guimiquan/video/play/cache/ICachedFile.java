/*
 * Append-only byte store for one video download that can be read back from any offset and reports
 * its current length.
 */
package com.obrabex.apps.guimiquan.video.play.cache;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;

import java.io.File;

public interface ICachedFile {

	public void append(byte[] buffer, int size) throws VideoPlayException;

	public int read(byte[] buffer, int readSize, long offset) throws VideoPlayException;

	public long available() throws VideoPlayException;
	
	public File getFile();

}

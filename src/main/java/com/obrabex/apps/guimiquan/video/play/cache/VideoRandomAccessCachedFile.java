/*
 * Cached file backed by one RandomAccessFile opened read-write. append and read each seek and then
 * transfer, so every method that touches the file pointer is synchronized; an interleaved call
 * could otherwise move the pointer between the two steps.
 */
package com.obrabex.apps.guimiquan.video.play.cache;

import com.obrabex.apps.guimiquan.video.play.VideoPlayException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class VideoRandomAccessCachedFile implements ICachedFile {

	private RandomAccessFile randomAccessFile;
	private File file;

	/**
	 * Mode "rw" creates the file if it is missing, and a FileNotFoundException becomes a
	 * VideoPlayException.
	 */
	public VideoRandomAccessCachedFile(File file) throws VideoPlayException {
		this.file = file;
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			throw new VideoPlayException("error using cached file " + file);
		}
	}

	@Override
	public synchronized void append(byte[] buffer, int size) throws VideoPlayException {
		try {
			// Seeks to the current length, so data always lands at the end whatever offset the
			// last read left.
			randomAccessFile.seek(available());
			randomAccessFile.write(buffer, 0, size);
		} catch (IOException e) {
			throw new VideoPlayException(String.format("error writing %d bytes to %s from buffer with size %d", size, randomAccessFile, buffer.length));
		}
	}

	@Override
	public synchronized int read(byte[] buffer, int readSize, long offset) throws VideoPlayException {
		try {
			randomAccessFile.seek(offset);
			// Returns -1 at end of file and may return fewer than readSize bytes.
			return randomAccessFile.read(buffer, 0, readSize);
		} catch (IOException e) {
			throw new VideoPlayException(String.format("error reading %d bytes with offset %d from file[%d bytes] to buffer[%d bytes]", readSize, offset, available(), buffer.length));
		}
	}

	@Override
	public synchronized long available() throws VideoPlayException {
		try {
			return randomAccessFile.length();
		} catch (IOException e) {
			throw new VideoPlayException("error reading file length");
		}
	}

	@Override
	public File getFile() {
		return file;
	}

}

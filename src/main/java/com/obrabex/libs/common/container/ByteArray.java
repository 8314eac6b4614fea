/*
 * Appends bytes to a backing array that grows at least twofold when full, counting the bytes in
 * use; array() hands out a trimmed copy without the spare room.
 */
package com.obrabex.libs.common.container;

import java.util.Arrays;

/**
 * A growable byte buffer that packets are written into and read back from as one array.
 */
public class ByteArray {

	private byte[] _data;
	private int _size;

	public ByteArray() {
		this(64);
	}

	public ByteArray(int capacity) {
		_data = new byte[Math.max(1, capacity)];
	}

	public ByteArray(byte[] data) {
		// Cloned, so later writes never touch the caller's array; the buffer starts full, so the
		// first write grows it.
		_data = data.clone();
		_size = data.length;
	}

	public void writeByte(byte b) {
		ensure(1);
		_data[_size++] = b;
	}

	public void write(byte[] bytes) {
		ensure(bytes.length);
		System.arraycopy(bytes, 0, _data, _size, bytes.length);
		_size += bytes.length;
	}

	private void ensure(int more) {
		if (_size + more > _data.length) {
			// Grows to double or to what is needed, whichever is larger: 64 bytes with 60 used and
			// 10 more gives 128.
			_data = Arrays.copyOf(_data, Math.max(_data.length * 2, _size + more));
		}
	}

	public int length() {
		return _size;
	}

	/** A copy of the bytes written so far. */
	public byte[] array() {
		return Arrays.copyOf(_data, _size);
	}

	@Override
	public String toString() {
		return "ByteArray" + Arrays.toString(array());
	}
}

/*
 * Compresses and restores buffers in gzip format entirely in memory, printing the stack trace and
 * returning null when an IOException occurs.
 */
package ralraro.compress;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCompressor implements Compressor{
	@Override
	public byte[] compress(byte[] plainText) {
		GZIPOutputStream gos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(new BufferedOutputStream(baos));
			// A null plainText throws NullPointerException here, which the IOException handler
			// does not catch.
			gos.write(plainText);
			// finish the gzip stream and flush the buffer so the output is complete
			gos.close();

			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (gos != null)
					gos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public byte[] decompress(byte[] cypherText) {
		GZIPInputStream gis = null;
		ByteArrayOutputStream baos = null;
		try {
			// Input that is not gzip fails while this constructor reads the header, and that
			// IOException makes the method return null.
			gis = new GZIPInputStream(new BufferedInputStream(new ByteArrayInputStream(cypherText)));
			// The capacity is only a starting size; the stream grows once decompressed output
			// exceeds the input length.
			baos = new ByteArrayOutputStream(cypherText.length);
			byte[] buffer = new byte[1024];
			int index = 0;
			// read returns -1 at the end of the data, which ends the loop; each pass copies only
			// the bytes actually read.
			while ((index = gis.read(buffer)) > 0) {
				baos.write(buffer, 0, index);
			}

			return baos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (gis != null)
					gis.close();
				if (baos != null)
					baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

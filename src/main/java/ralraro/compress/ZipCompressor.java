/*
 * Compresses with a default-level zlib Deflater and inflates back, both writing through a
 * 4096-byte buffer into a growing ByteArrayOutputStream. Each call creates and ends its own
 * Deflater or Inflater, so the object holds no state between calls.
 */
package ralraro.compress;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (Deflater/Inflater) compression of packet bodies; null when the data cannot be inflated.
 */
public class ZipCompressor implements Compressor {

	@Override
	public byte[] compress(byte[] src) {
		if (src == null) {
			return null;
		}
		Deflater deflater = new Deflater();
		deflater.setInput(src);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream(src.length / 2 + 16);
		byte[] buf = new byte[4096];
		// After finish, deflate keeps producing output until finished is true; a call that returns
		// 0 simply loops again.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	@Override
	public byte[] decompress(byte[] src) {
		if (src == null) {
			return null;
		}
		Inflater inflater = new Inflater();
		inflater.setInput(src);
		ByteArrayOutputStream out = new ByteArrayOutputStream(src.length * 2 + 16);
		byte[] buf = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// A truncated stream makes inflate return 0 with needsInput true, which would
				// otherwise loop forever; a stream that asks for a preset dictionary is treated
				// the same way.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					return null;
				}
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			return null;
		} finally {
			// end in finally frees the inflater's native memory on every exit path, including the
			// early returns.
			inflater.end();
		}
	}
}

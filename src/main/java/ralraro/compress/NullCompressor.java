/*
 * Discards input: both methods return null for any argument, so callers receive no data.
 */
package ralraro.compress;

public class NullCompressor implements Compressor{
	private static String TAG = "ralraro.w.e";
	
	@Override
	public byte[] compress(byte[] src) {
		return null;
	}

	@Override
	public byte[] decompress(byte[] src) {
		return null;
	}
}

/*
 * Identity transform: both directions return the same array reference, without copying.
 */
package ralraro.compress;

public class NoneCompressor implements Compressor {

	@Override
	public byte[] compress(byte[] src) {
		return src;
	}

	@Override
	public byte[] decompress(byte[] src) {
		return src;
	}
}

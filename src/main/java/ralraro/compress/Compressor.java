/*
 * Whole-buffer byte transform pairs; decompress is meant to undo compress.
 */
package ralraro.compress;

public interface Compressor {
	byte[] compress(byte[] src);
	
	byte[] decompress(byte[] src);
}

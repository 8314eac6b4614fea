/*
 * Maps a CompressionType to one shared, eagerly built Compressor instance, so repeated calls
 * return the same object.
 */
package ralraro.compress;

public class CompressorFactory {
	private static final String TAG = "ralraro.w.a";
	
	public enum CompressionType{
		NONE,
		ZIP,
		SNAPPY,
		GZIP
	}

	/**
	 * SNAPPY yields the instance whose methods return null for any input, and a null algo throws
	 * NullPointerException at the switch.
	 */
	public static Compressor getCompressor(CompressionType algo){
		switch (algo) {
		case ZIP:
			return zipCompressor;
	
		case SNAPPY:
			return snappyCompressor;
			
		case NONE:
			return noneCompressor;

		case GZIP:
			return gzipCompressor;
			
		default:
			return noneCompressor;
		}
	}
	
	private static ZipCompressor zipCompressor = new ZipCompressor();
	private static NullCompressor snappyCompressor = new NullCompressor();
	private static NoneCompressor noneCompressor = new NoneCompressor();
	private static GzipCompressor gzipCompressor = new GzipCompressor();
}

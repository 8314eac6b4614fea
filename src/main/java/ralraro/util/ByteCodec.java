package ralraro.util;

/**
 * The byte helpers under the name the packer and probes import; they are those of
 * ralraro.codec.ByteCodec.
 */
public class ByteCodec extends ralraro.codec.ByteCodec {
}

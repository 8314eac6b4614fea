package ralraro.common;

/**
 * The byte helpers under the name the test-server list imports; they are those of
 * ralraro.codec.ByteCodec.
 */
public class ByteCodec extends ralraro.codec.ByteCodec {
}

/*
 * Pass-through cryptor with type 0 and no key: both methods return the input array unchanged.
 */
package ralraro.crypto;

public class PlainCryptor extends Cryptor {
	
	public PlainCryptor() {
		super((byte) 0, null);
	}

	@Override
	public byte[] encrypt(byte[] buffer) {
		return buffer;
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		return buffer;
	}
}

/*
 * Encrypts through CryptoUtil with a fixed 16-byte key set at construction, reading the key field
 * directly, so an overriding getKey would not apply; null input returns null.
 */
package ralraro.crypto;

import ralraro.cipher.CryptoUtil;

public class DefaultKeyCryptor extends Cryptor {

	public DefaultKeyCryptor() {
		super((byte) 2, new byte[] {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0});
	}

	@Override
	public byte[] encrypt(byte[] buffer) {
		if (buffer == null)
			return null;
		
		return CryptoUtil.encrypt(buffer, 0, buffer.length, key);
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		if (buffer == null)
			return null;
		
		return CryptoUtil.decrypt(buffer, 0, buffer.length, key);
	}
}

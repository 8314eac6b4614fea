/*
 * Passes whole buffers and the constructor's key to CryptoUtil under a type byte chosen by the
 * caller; null input returns null without calling CryptoUtil.
 */
package ralraro.crypto;

import ralraro.cipher.CryptoUtil;

public class CustomKeyCryptor extends Cryptor {

	public CustomKeyCryptor(byte type, byte[] key) {
		super(type, key);
	}

	@Override
	public byte[] encrypt(byte[] buffer) {
		if (buffer == null)
			return null;
		
		return CryptoUtil.encrypt(buffer, 0, buffer.length, getKey());
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		if (buffer == null)
			return null;
		
		return CryptoUtil.decrypt(buffer, 0, buffer.length, getKey());
	}
}

/*
 * Encrypts and decrypts through CryptoUtil with a 16-byte key resolved on every call rather than
 * stored. The key given at construction comes first, then the device's ANDROID_ID bytes, then
 * DEFAULT_KEY.
 */
package ralraro.crypto;

import android.provider.Settings;

import com.tencent.base.Global;

import ralraro.cipher.CryptoUtil;
import ralraro.log.WnsLogger;

public class AndroidIdCryptor extends Cryptor {
	private static final byte[] DEFAULT_KEY = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	public AndroidIdCryptor() {
		super((byte) 6, null);
	}
	
	public AndroidIdCryptor(byte[] key) {
		super((byte) 6, key);
	}

	@Override
	public byte[] encrypt(byte[] buffer) {
		if (buffer == null) {
			return null;
		}
		return CryptoUtil.encrypt(buffer, 0, buffer.length, getSecretKey());
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		if (buffer == null) {
			return null;
		}
		return CryptoUtil.decrypt(buffer, 0, buffer.length, getSecretKey());
	}
	
	private byte[] getSecretKey() {
		try {
			byte[] secretKey = getKey();
			if (secretKey == null) { //未设置秘钥使用设备秘钥
				secretKey = getDeviceKey();
			}
			if (secretKey == null) {
				return DEFAULT_KEY;
			}
			
			// Keys are normalized to exactly 16 bytes: a 5-byte key keeps bytes 0-4 and zero-fills
			// 5-15, while a 20-byte key is cut to its first 16.
			if (secretKey.length != 16) {
				byte[] desKey = new byte[16];
				for (int i = 0; i < 16; i++) {
					if (i < secretKey.length) {
						desKey[i] = secretKey[i];
					} else {
						desKey[i] = 0;
					}
				}
				
				return desKey;
			} else {
				return secretKey;
			}
		} catch (Exception e) {
			// Any failure while resolving the key is logged and falls through to DEFAULT_KEY.
			WnsLogger.error("cryptor", "getSecretKey failed,do something", e);
		}
		return DEFAULT_KEY;
	}
	
	private byte[] getDeviceKey() {
		try {
			android.content.ContentResolver cr = Global.getContext().getContentResolver();
			String androidID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
			if (androidID != null) {
				// Encoded with the platform default charset, so a 16-character id gives 16 bytes
				// and skips the padding step.
				return androidID.getBytes();
			}
		} catch (Exception e) {
			WnsLogger.error("cryptor", "getDeviceKey failed,do something", e);
		}
		return null;
	}
}

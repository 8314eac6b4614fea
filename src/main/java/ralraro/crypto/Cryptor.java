/*
 * Base holding a type byte and an optional key; subclasses supply encrypt and decrypt and may
 * override getKey to derive keys on demand.
 */
package ralraro.crypto;

/**
 *  加密 接口
 */
public abstract class Cryptor {
	private static final String TAG = "ralraro.x.a";

	byte type = ((byte) 0);
	byte[] key = null;
	
	public Cryptor(byte type, byte[] key) { //构造函数
		this.type = type;
		this.key = key;
	}
	
	public byte getType(){
		return type;
	}

	public byte[] getKey() {
		return key;
	}

	public abstract byte[] encrypt(byte[] buffer);
	public abstract byte[] decrypt(byte[] buffer);
}

/*
 * DES-encrypts buffers with a key rebuilt on every call from a random value kept in
 * SharedPreferences, followed by the seed. The first key request with a context generates and
 * commits that value, so later calls and later runs rebuild the same key and can decrypt earlier
 * output. Failures are logged and surface as a null result.
 */
package ralraro.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.base.util.SecureRandomUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import ralraro.log.WnsLogger;

public class ConfigCryptor extends Cryptor {
	Context context = null;
	/**
	 * The constructor always replaces this; with a context present, a null seed is appended as the
	 * text "null".
	 */
	String seed = "10000";
	
	public ConfigCryptor(Context context, String seed) {
		super((byte) 4, null);
		this.context = context;		
		this.seed = seed;
	}
	
	@Override
	public byte[] encrypt(byte[] buffer) {
		if (buffer == null)
			return null;
		return desEncrypt(buffer, getKey());
	}

	@Override
	public byte[] decrypt(byte[] buffer) {
		
		if (buffer == null)
			return null;
		
		return desDecrypt(buffer, getKey());
	}
	
	@Override
	public byte[] getKey() {
		return buildKey();
	}
	
	protected byte[] buildKey(){
		
		if(context != null) {
			SharedPreferences prefs = context.getSharedPreferences("wns.config.start", Context.MODE_PRIVATE);
			if(prefs != null) {
				String keyStr = prefs.getString("config.hashtime", "");
				
				if(TextUtils.isEmpty(keyStr)) {
					// Stored with a synchronous commit before use, so the key survives restarts; a
					// stored "-42" with seed "10000" yields the bytes of "-4210000".
					keyStr = String.valueOf(new SecureRandom().nextLong());
					prefs.edit().putString("config.hashtime", keyStr).commit();
				}
				
				return (keyStr + seed).getBytes();
			}
		}
		
		// Without a context the key is only the seed's bytes, so a 5-byte seed such as "10000" is
		// too short for DESKeySpec and encrypt and decrypt return null.
		return (seed != null ? seed : "HASHASHASHASH").getBytes();
	}
	
	/**
	 * DESKeySpec uses only the first 8 bytes of key and throws for shorter arrays; the failure is
	 * logged and null returned, which makes the caller's cipher.init fail.
	 */
	private static synchronized SecretKey makeDesKey(byte[] key)
	{  
	    try  
	    {  
	        // Generate a temporary key.  
	        DESKeySpec dks = new DESKeySpec(key);  
	        SecretKey desKey = SecretKeyFactory.getInstance("DES").generateSecret(dks);  
	        
	        return desKey;  
	    }  
	    catch(Exception e)  
	    {  
	        WnsLogger.error("DES", "GET KEY FAILED :(", e);  
	        return null;  
	    }  
	}  
	
	public static byte[] desEncrypt(byte[] plaintext, byte[] key)  
	{  
		byte[] outbuf = null;
	    try  
	    {  
	    	SecureRandom random = SecureRandomUtil.getSecureRandom(); 
	        // Plain "DES" leaves mode and padding to the provider default, so decryption needs a
	        // provider with the same default.
	        Cipher cipher = Cipher.getInstance("DES"); 
	        cipher.init(Cipher.ENCRYPT_MODE, makeDesKey(key), random);  
	        outbuf = cipher.doFinal(plaintext);  
	    }  
	    catch(Exception e)  
	    {  
	        WnsLogger.error("DES", "CRYPT FAILED :(", e);  
	    }
	    
	    return outbuf;
	}  
	
	public static byte[] desDecrypt(byte[] enc, byte[] key)
	{
		byte[] outbuf = null;
	    try  
	    {  
	        SecureRandom random = SecureRandomUtil.getSecureRandom();
	        Cipher cipher = Cipher.getInstance("DES");
	        cipher.init(Cipher.DECRYPT_MODE, makeDesKey(key), random);
	        outbuf = cipher.doFinal(enc);  
	    }  
	    catch(Exception e)  
	    {  
	        WnsLogger.error("DES", "DECRYPT FAILED :(", e);  
	    } 
		return outbuf;
	}  

}

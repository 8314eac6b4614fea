/*
 * DES-encrypts buffers with a key derived on every call from the Wi-Fi MAC string plus a string
 * built from Build fields, so the key follows the device rather than any stored value. Failures in
 * key creation or ciphering are swallowed silently and give null.
 */
package ralraro.crypto;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.base.util.SecureRandomUtil;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class WifiCryptor extends Cryptor {
	Context context = null;
	
	public WifiCryptor(Context context) {
		super((byte) 4, null);
		this.context = context;		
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
		byte[] key = new byte[]{0,1,2,3,4,5};
		
		// Concatenation turns a null MAC into the text "null"; with an empty MAC the key is the
		// device string alone.
		String keyStr = getWifiMacAddress() + getDeviceModel();
		
		if(keyStr != null){
			key = keyStr.getBytes();
		}
		
		return key;
	}
	
	/************************************************
	 * 
	 * wifi mac address of current device
	 * 
	 ************************************************/
	/**
	 * Retrieve the wifi mac address
	 */
	private String getWifiMacAddress() {
		// Without a context, Wi-Fi service or connection info this returns an empty string.
		if(context != null) {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(wifiMan != null) {
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				if(wifiInfo != null) {
					return wifiInfo.getMacAddress();
				}
			}
		}
		
		return "";
	}
	
	private String getDeviceModel() {
	    String deviceInfo = Build.MANUFACTURER;
	    // Lower-cased device name followed by the decimal hashCode of the manufacturer:
	    // manufacturer "ab" gives 97*31+98 = 3105, so device "Foo" yields "foo3105".
	    return (Build.DEVICE.toLowerCase()+deviceInfo.hashCode());
	}
	
	/**
	 * DESKeySpec uses the first 8 bytes and throws for shorter keys; the exception is swallowed
	 * and null returned, which makes cipher.init fail in the callers.
	 */
	private static SecretKey makeDesKey(byte[] key)  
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
	        return null;  
	    }  
	}  
	
	public static byte[] desEncrypt(byte[] plaintext, byte[] key)  
	{  
		byte[] outbuf = null;
	    try  
	    {  
	    	SecureRandom random = SecureRandomUtil.getSecureRandom(); 
	        // Plain "DES" uses the provider's default mode and padding, so both directions need
	        // the same default.
	        Cipher cipher = Cipher.getInstance("DES"); 
	        cipher.init(Cipher.ENCRYPT_MODE, makeDesKey(key), random);  
	        outbuf = cipher.doFinal(plaintext);  
	    }  
	    catch(Exception e)  
	    {  
	    }
	    
	    // Null whenever key creation, cipher setup or doFinal failed, with nothing logged.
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
	    } 
	    
	    return outbuf;
	}  

}

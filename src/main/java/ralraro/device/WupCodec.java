/*
 * Converts JceStruct objects to and from UTF-8 Jce bytes. Encoding installs a WupExceptionHandler,
 * which writes into lastError; consumeLastError reads and clears that value under the
 * WupCodec.class lock that the handler also uses.
 */
package ralraro.device;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import ralraro.log.WnsLogger;

/**
 * Wup编解码器
 * 
 */
public class WupCodec {

	/**
	 * 编码
	 */
	public static byte[] encodeWup(JceStruct struct){
		if(struct == null) {
			return null;
		}
		JceOutputStream jos = new JceOutputStream();
		jos.setServerEncoding("UTF-8");
		jos.setExceptionHandler(new WupExceptionHandler());
		struct.writeTo(jos);
		return jos.toByteArray();
	}
	
	/**
	 * 解码
	 */
	public static JceStruct decodeWup(Class type, byte[] data) {
		// Null or empty data gives null without creating an instance.
		if(data != null && data.length > 0){
			try
			{
				//结构体对象
				JceStruct ret = (JceStruct) type.newInstance();
				//流式的输入
				JceInputStream jis = new JceInputStream(data);
				jis.setServerEncoding("UTF-8");
				//读出对象
				ret.readFrom(jis);
				return ret;
				
			}
			catch(Exception e)
		    {
		    	WnsLogger.error("WupTool", "decodeWup error, class[" + type.getSimpleName() + "], err : " + e.getMessage());
		    	
		    }
		}
		return null;
		
	}
	
	/**
	 * 读取最后记录的错误
	 */
	public static String consumeLastError(){
		synchronized (WupCodec.class) {
			String value = lastError;
			lastError = null;
			// A single space, not null, is returned when no error was recorded since the last
			// call.
			if(value == null){
				value = " ";
			}

			return value;
		}
	}
	
	
	/**上一次发生的错误*/
	static String lastError;

}

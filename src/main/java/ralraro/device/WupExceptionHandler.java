/*
 * Jce encoding callback that logs an illegal-argument failure with the buffer, position and limit,
 * and stores the same text as WupCodec's last error.
 */
package ralraro.device;

import com.qq.taf.jce.OnIllegalArgumentException;

import ralraro.log.WnsLogger;

import java.nio.ByteBuffer;

/**
 * Wup异常处理器
 * 
 */
final class WupExceptionHandler implements OnIllegalArgumentException {
	@Override
	public void onException(
			IllegalArgumentException e,
			ByteBuffer byteBuffer, int position, int limit){
		WnsLogger.warn(
				"WUPTOOL", "IllegalArgumentException bs = " + byteBuffer + " oldLen = " + position + " newLen = " + limit, e);

		// Shares the WupCodec.class lock with consumeLastError; each call replaces any earlier
		// unread error.
		synchronized (WupCodec.class) {
			
			WupCodec.lastError = " IllegalArgumentException bs = " + byteBuffer + " oldLen = " + position + " newLen = " + limit;

			
		}

	}
}

/*
 * Parses one downstream packet from the raw bytes set by setRawData. The header gives the magic,
 * version, crypt type, flag bits, server time, a B2 ticket and, for versions 2 to 4, extra words
 * including a result code. The parser picks a Cryptor from the crypt type and stored tickets,
 * decrypts and optionally decompresses the body, and decodes it into a QmfDownstream with
 * WupCodec. The header values are kept in fields for the getters and for getCryptor, so those are
 * only meaningful after parseDownstream has run.
 */
package ralraro.device;

import QMF_PROTOCAL.QmfDownstream;

import ralraro.b2.B2Session;
import ralraro.codec.ByteCodec;
import ralraro.compress.CompressorFactory;
import ralraro.crypto.Cryptor;
import ralraro.crypto.CustomKeyCryptor;
import ralraro.crypto.DefaultKeyCryptor;
import ralraro.crypto.PlainCryptor;
import ralraro.log.WnsLogger;
import ralraro.request.Constants;

import com.tencent.base.util.BitUtil;
import com.tencent.wns.data.A2Ticket;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.ServerState;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/**
 * 下发包的解析类
 * 
 */
public class DownstreamParser {

	private byte[] rawData;
	int resultCode = 0;
	long serverTime = 0;
	boolean needAck = false;
	/**
	 * Defaults to 1 (B2 ticket) until a packet header overwrites it.
	 */
	byte cryptType=1;
	boolean needReply = false;
	private boolean flagPush = false;
	private boolean isPing = false;
	byte[] ticketBytes = null;
	private boolean flag128;
	private boolean flag1024;

	

	public long getServerTime() {
		return serverTime;
	}

	public boolean isNeedAck() {
		return needAck;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isNeedReply() {
		return needReply;
	}

	public boolean isFlagPush() {
		return flagPush;
	}

	public boolean isPing() {
		return isPing;
	}

	public QmfDownstream parseDownstream() {
		// Only isPing is reset here; the other header fields keep their values from an earlier
		// parse until this one reaches them.
		isPing = false;
		if (null == rawData) {
			return null;
		}

		ByteArrayInputStream bsin = new ByteArrayInputStream(rawData);

		// 1-4bytes: WNS
		byte[] wns = ByteCodec.readBytes(bsin, 4);
		if (!ByteCodec.isEqual(wns, Constants.MAGIC)) {
			return null;
		}
		{
			// 5-8bytes: skipped
			ByteCodec.readBytes(bsin, 4);
		}
		// 9bytes: version
		int version = bsin.read();
		// 10bytes: crypt
		cryptType = (byte) bsin.read();

		// 11-14bytes: flags
		int flags = ByteCodec.toInt(ByteCodec.readBytes(bsin, 4));
		// A ping packet stops parsing right here, so ack, reply, push and later fields are not
		// updated for it.
		isPing = BitUtil.Flag.isSet(flags, 256);
		if (isPing) {
			WnsLogger.info("Parser", "this is ping request");
			return null;
		}
		needAck = BitUtil.Flag.isSet(flags, 16);
		needReply = BitUtil.Flag.isSet(flags, 32);
		flagPush = BitUtil.Flag.isSet(flags, 64);
		// Bit 512 is not kept in this parser; it is pushed straight into the shared ServerState
		// singleton.
		ServerState.getInstance().setFlag(BitUtil.Flag.isSet(flags, 512));
		flag128 = BitUtil.Flag.isSet(flags, 128);
		flag1024 = BitUtil.Flag.isSet(flags, 1024);

		// 15-18bytes: skipped
		{
			ByteCodec.readBytes(bsin, 4);
		}

		// 19-26bytes: server time
		byte[] time = new byte[8];
		ByteCodec.readInto(bsin, time, 0, 8);
		serverTime = ByteCodec.toLong(time);

		// 27-28bytes: B2 ticket length
		byte[] ticketLenBt = new byte[2];
		ByteCodec.readInto(bsin, ticketLenBt, 0, 2);
		int ticketLen = ByteCodec.toShort(ticketLenBt);
		// Rejects a negative length or one longer than the bytes left, so the ticket read below
		// cannot run past the buffer.
		if (ticketLen < 0 || ticketLen > bsin.available()) {
			WnsLogger.error("Parser", "invalid B2 ticket length " + ticketLen);
			return null;
		}

		// B2 ticket itself
		ticketBytes = new byte[ticketLen];
		ByteCodec.readInto(bsin, ticketBytes, 0, ticketLen);

		// body offset after the ticket
		int contentIndex = 28 + ticketLen;

		// get crypt
		Cryptor cryptor = this.createCryptor(cryptType,serverTime);
		if (null == cryptor) {
			WnsLogger.error("Parser", "createCryptor fail");
			return null;
		}

		// read result code
		contentIndex = readResultCode(bsin, contentIndex, version);

		// decode body
		QmfDownstream d = decodeBody(rawData, contentIndex,cryptor,serverTime,flags);
		if (null == d) {
			return null;
		}

		// for versions above 2, use the header result code when the body's
		// code differs and is below 1
		if (version > 2
				&& d.resultCode != resultCode && d.resultCode<1) {
			d.resultCode = resultCode;
		}
		return d;

	}

	private int readResultCode(ByteArrayInputStream bsin, int contentIndex, int version) {
		// Version 2 skips one extra word, versions 3 and 4 skip one and read the result code; any
		// other version reads nothing and leaves the offset unchanged.
		switch (version) {
		case 2:
			// 29-32bytes: skipped
			{
				ByteCodec.readBytes(bsin, 4);
			}
			contentIndex += 4;
			break;
		case 3:
		case 4:
			// 29-32bytes: skipped
			{
				ByteCodec.readBytes(bsin, 4);
			}
			// 33-36bytes: result code
			{
				resultCode = ByteCodec.toInt(ByteCodec.readBytes(bsin, 4));
			}
			// With the 16-byte ticket example, version 3 moves the body start from 44 to 52.
			contentIndex += 8;
			break;
		default: {
			break;
		}

		}
		return contentIndex;
	}

	private QmfDownstream decodeBody(byte[] rawData, int contentIndex,
			Cryptor cryptor, long serverTime, int flags) {

		// can`t decrpt packet
		if (null == cryptor) {
			return null;
		}

		// The offset is checked against rawData directly, since the stream reads above do not
		// report short input here.
		if (contentIndex < 0 || contentIndex > rawData.length) {
			return null;
		}

		// get content body without header
		byte[] contentbuf = new byte[rawData.length - contentIndex];
		System.arraycopy(rawData, contentIndex, contentbuf, 0, rawData.length
				- contentIndex);

		// decrypt packet content, if failed, return
		byte[] body = cryptor.decrypt(contentbuf);
		if (null == body) {
			return null;
		}

		// decompress packet content when needed
		if (BitUtil.Flag.isSet(flags, 2)) {
			byte[] buf = null;
			
			// zip
			if (BitUtil.Flag.isSet(flags, 8)) {
				buf = CompressorFactory.getCompressor(
						CompressorFactory.CompressionType.ZIP).decompress(body);
			}
			// snappy
			else if (BitUtil.Flag.isSet(flags, 4)) {
				buf = CompressorFactory.getCompressor(
						CompressorFactory.CompressionType.SNAPPY).decompress(body);
			}
			// none
			else {
				buf = CompressorFactory.getCompressor(
						CompressorFactory.CompressionType.NONE).decompress(body);
			}
			body = buf;
			
			
			return (QmfDownstream) WupCodec.decodeWup(
					QmfDownstream.class, body);
		}
			
		return (QmfDownstream) WupCodec.decodeWup(
				QmfDownstream.class, body);

		
	}


	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	/**
	 * Type 1 uses the stored B2 ticket that matches the packet's ticket, trying the current one
	 * and then the old one, and falls back to the current key when neither matches; 2 uses the
	 * default key, 3 the A2 key, and any other value means plain data. A missing key gives null.
	 */
	public Cryptor createCryptor(byte b, long l) {
		// B2 ticket
		if (b == 1) {
			if (null == ticketBytes) {
				WnsLogger.error("Parser", "create Cryptor fail B2 is NULL");
				return null;
			}
			
			
			B2Ticket ticket=B2Session.getB2Ticket(l);
			B2Ticket oldticket=B2Session.getOldB2Ticket(l);
			
			if(null!=ticket && Arrays.equals(this.ticketBytes, ticket.getTicket())){
				
				if(null != ticket.getKey()){
					return new CustomKeyCryptor(b, ticket.getKey());
				}
				else{
					return null;
				}
				
			}else if(null!=oldticket && Arrays.equals(this.ticketBytes, oldticket.getTicket())){
				WnsLogger.error("Parser", "B2 change, use old B2 ticket!");
					
				if(null != oldticket.getKey()){
					return new CustomKeyCryptor(b, oldticket.getKey());
				}else{
					return null;
				}
			}else{
				WnsLogger.error("Parser", "B2 not match use new B2 ticket!");
				
				if(null != ticket && null != ticket.getKey()){
					return new CustomKeyCryptor(b, ticket.getKey());
				} else {
					return null;
				}
			}
			
		}
		else if (b == 2) {
			return new DefaultKeyCryptor();
		}
		// A2 ticket
		else if (b == 3) {
			A2Ticket tk = B2Session.getA2Ticket(l);
			if (null != tk && null != tk.getKey()) {
				return new CustomKeyCryptor(b, tk.getKey());
			}
			else {
				return null;
			}
		}
		else {
			return new PlainCryptor();
		}
	}
	
	/**
	 * Rebuilds a Cryptor from the last parsed crypt type and server time, so it reflects whatever
	 * packet was parsed most recently.
	 */
	public Cryptor getCryptor(){
		return this.createCryptor(cryptType, this.serverTime);
	}

	public boolean isFlag128() {
		return flag128;
	}
	
	public boolean isFlag1024() {
		return flag1024;
	}

}

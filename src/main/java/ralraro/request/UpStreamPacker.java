/*
 * Builds upstream network frames in two steps. encode() optionally ZIP-compresses the business
 * data and wraps it with session, token and client details into a WUP-encoded `QmfUpstream`. It
 * records the encoded size in encodedLength. pack() writes the inherited header fields and body
 * into a frame that starts with its own total length. For commands 2, 3 and 4, the header repeats
 * encodedLength, so encode must run before pack.
 */
package ralraro.request;

import QMF_PROTOCAL.QmfClientIpInfo;
import QMF_PROTOCAL.QmfTokenInfo;
import QMF_PROTOCAL.QmfUpstream;
import QMF_PROTOCAL.UserAgent;

import ralraro.compress.Compressor;
import ralraro.compress.CompressorFactory;
import ralraro.device.WupCodec;
import ralraro.log.WnsLogger;
import ralraro.util.ByteCodec;

import com.qq.jce.wup.UniAttribute;
import com.tencent.wns.data.BizAdapter;
import com.tencent.wns.data.Client;
import com.tencent.wns.service.WnsGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class UpStreamPacker extends Constants {
    private static String TAG = "UpStream";
    /**
     * This is set only after encodeWup returns: 0 for a null result, otherwise the byte length. An
     * exception keeps the previous value.
     */
    private int encodedLength = 0;

    byte[] pack() {
        try {
            if (null == body) {
                WnsLogger.info(TAG, "null == upstream || null == crt");
                return null;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bos.write(magic);
            byte[] len = {0, 0, 0, 0};
            bos.write(len);
            bos.write(command);
            bos.write(flags);
            byte[] tmp = ByteCodec.intToBytes(appId);
            bos.write(tmp);
            tmp = ByteCodec.intToBytes(Constants.protocolVersion);
            bos.write(tmp);
            tmp = ByteCodec.shortToBytes(clientVersion);
            bos.write(tmp);

            // The extra block carries a two-byte length prefix, which is zero when there is no
            // extra.
            if (extra != null) {
                tmp = ByteCodec.shortToBytes((short) extra.length);
                bos.write(tmp);
                bos.write(extra);
            } else {
                tmp = ByteCodec.shortToBytes((short) 0);
                bos.write(tmp);
            }

            writeExtraFields(command, bos);

            if (body != null) {
                bos.write(body);
            }

            byte[] retBuff = bos.toByteArray();
            // The length covers the whole frame, header included. The copy to offset 4 overwrites
            // the placeholder, which relies on magic filling the first four bytes. A 60-byte frame
            // gets intToBytes(60) there.
            byte[] lenBuff = ByteCodec.intToBytes(retBuff.length);
            System.arraycopy(lenBuff, 0, retBuff, 4, 4);
            return retBuff;
        } catch (IOException e) {
            WnsLogger.error(TAG, "pack : pack failed", e);
        }
        return null;
    }

    /**
     * Command 2 adds only encodedLength. Commands 3 and 4 add encodedLength and then the timeout.
     * Any other command adds nothing.
     */
    private void writeExtraFields(char cmd, ByteArrayOutputStream out) throws IOException {
        switch (cmd) {
            case 2:
                out.write(ByteCodec.intToBytes(encodedLength));
                break;
            case CMD_REQUEST:
                // 0x0003
            case CMD_NO_RESPONSE:
                // 0x0004
                out.write(ByteCodec.intToBytes(encodedLength));
                out.write(ByteCodec.intToBytes(getTimeout()));
                break;
            default:
                break;
        }
    }

    /**
     * data byte[] Bussiuness Data String account ,"" if does not have account.
     *
     */
    public byte[] encode(byte[] data, boolean needCompress, UniAttribute encodedData, String account,
            long tTicket, boolean sessionIdChanged, QmfTokenInfo QmfUpTokenInfo, String debugInfo, String clientKey) {
        if (data == null) {
            WnsLogger.error(TAG, "NO BUSI DATA BYE!");
            return null;
        }

        encodedData.setEncodeName("UTF-8");

        String cUserKey = userKey;
        QmfTokenInfo upToken = QmfUpTokenInfo;

        String pushChannelId = "";

        UserAgent ua = new UserAgent();

        // A new session, or a zero ticket, sends the full identity: the client build, version and
        // platform 2, plus the push channel id. An ongoing session instead blanks the account and
        // sends an EMPTY-type token with two zero bytes and no entries.
        if (sessionIdChanged || tTicket == 0) {
            WnsLogger.warn(TAG, "sessionIdChanged=" + sessionIdChanged + ", sessionId=" + tTicket);

            Client client = WnsGlobal.getClient();
            if (client != null) {
                ua.build = client.getBuild();
                ua.version = client.getVersion();
                ua.platform = 2;
            }

            pushChannelId = BaseRequest.getPushChannelId();
        } else {
            account = "";
            upToken = new QmfTokenInfo(TokenType.EMPTY.getValue(), new byte[] {00, 00},
                    new HashMap<>(0));
        }

        BizAdapter bizAdapter = BizAdapter.getInstance();
        // The user key is passed through the adapter only while it is enabled. Otherwise the
        // inherited userKey is sent as it is.
        if (bizAdapter.isEnabled()) {
            cUserKey = bizAdapter.convert(cUserKey);
        }

        byte[] uplinkData = data;

        // Compression failing to find a compressor, or returning null, aborts the encode with null
        // rather than falling back to raw data.
        if (needCompress) {
            Compressor compressor = CompressorFactory.getCompressor(CompressorFactory.CompressionType.ZIP);

            if (compressor == null) {
                WnsLogger.error(TAG, "NO COMPRESS METHOD!");
                return null;
            }

            uplinkData = compressor.compress(data);

            if (uplinkData == null) {
                WnsLogger.error(TAG, "I AM SO SORRY,MAY BE NO MEMORY!");
                return null;
            }
        }

        // The client IP info is always zeroed here. The business attributes are encoded at this
        // point, using the UTF-8 encoding name set above.
        QmfUpstream upstream = new QmfUpstream(seq,
                BaseRequest.getClientInfo(), clientVersion, pushChannelId, cUserKey, account, upToken, new QmfClientIpInfo((byte) 0,
                        (short) 0, 0, null), uplinkData, encodedData.encode(), tTicket, debugInfo, ua);

        byte[] rawData = null;

        try {
            rawData = WupCodec.encodeWup(upstream);
            encodedLength = rawData == null ? 0 : rawData.length;
        } catch (Exception e) {
            StringBuilder sp = new StringBuilder();
            upstream.display(sp, 1);
            WnsLogger.error(TAG, "encode wup fail = " + sp.toString(), e);
        }

        return rawData;
    }

}

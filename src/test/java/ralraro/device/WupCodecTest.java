/*
 * Round-trips generated protocol structs through WupCodec.encodeWup and decodeWup, and a
 * UniAttribute through encode and decode, checking that each field type comes back unchanged.
 * decodeWup takes the class to build along with the bytes. It gives null rather than a partial
 * object when the data ends early or is empty.
 */
package ralraro.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import QMF_PROTOCAL.QmfDownstream;
import QMF_PROTOCAL.mobile_get_config_rsp;
import QMF_SERVICE.WnsCmdHandShakeRsp;
import QMF_SERVICE.WnsIpInfo;

import com.qq.jce.wup.UniAttribute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class WupCodecTest {

    @Test
    public void structRoundTripKeepsNumbersTextBytesAndNestedLists() {
        WnsCmdHandShakeRsp rsp = new WnsCmdHandShakeRsp();
        rsp.redirectIpList = new ArrayList<WnsIpInfo>();
        // WnsIpInfo takes ip, port and a string. The two ip values are one positive and one
        // negative int, so the sign must survive encoding.
        rsp.redirectIpList.add(new WnsIpInfo(0x7f000001, 14000, "loop"));
        rsp.ipList = new ArrayList<WnsIpInfo>();
        rsp.ipList.add(new WnsIpInfo(-1062731775, 80, ""));
        rsp.clientinfo = "srv/1";
        rsp.crossOpr = 1;

        WnsCmdHandShakeRsp back = (WnsCmdHandShakeRsp) WupCodec.decodeWup(WnsCmdHandShakeRsp.class, WupCodec.encodeWup(rsp));

        assertEquals(14000, back.redirectIpList.get(0).port);
        assertEquals(0x7f000001, back.redirectIpList.get(0).ip);
        assertEquals(-1062731775, back.ipList.get(0).ip);
        assertEquals("srv/1", back.clientinfo);
        // read after two lists of structs, so skipping and nesting stay in step
        assertEquals(1, back.crossOpr);

        QmfDownstream down = new QmfDownstream();
        // 70000 does not fit in a short and 1L << 40 does not fit in an int, so seq and accountId
        // are checked with values that need the wider encodings.
        down.seq = 70000;
        down.accountId = 1L << 40;
        // A 300-byte buffer with a non-zero last byte checks that the array's full length and its
        // final byte come back intact.
        down.busiBuff = new byte[300];
        down.busiBuff[299] = 7;
        down.errMsg = "错误";
        QmfDownstream d = (QmfDownstream) WupCodec.decodeWup(QmfDownstream.class, WupCodec.encodeWup(down));
        assertEquals(70000, d.seq);
        assertEquals(1L << 40, d.accountId);
        assertArrayEquals(down.busiBuff, d.busiBuff);
        // After decoding, body holds the same bytes as busiBuff.
        assertArrayEquals(down.busiBuff, d.body);
        assertEquals("错误", d.errMsg);
    }

    @Test
    public void truncatedOrEmptyDataGivesNull() {
        QmfDownstream down = new QmfDownstream();
        down.busiBuff = new byte[64];
        down.errMsg = "x";
        byte[] full = WupCodec.encodeWup(down);
        byte[] cut = java.util.Arrays.copyOf(full, full.length / 2);
        assertNull(WupCodec.decodeWup(QmfDownstream.class, cut));
        assertNull(WupCodec.decodeWup(WnsCmdHandShakeRsp.class, new byte[0]));
    }

    @Test
    public void attributesRoundTripByTypeName() {
        mobile_get_config_rsp config = new mobile_get_config_rsp();
        config.configData = new HashMap<String, byte[]>();
        config.configData.put("WNSSettting", new byte[] {1, 2, 3});
        config.configVersion = 12;
        config.configId = "cfg";

        UniAttribute out = new UniAttribute();
        out.put("conf_info_rsp", config);
        out.put("reconnect", 1);
        out.put("blob", new byte[] {9, 8});

        UniAttribute in = new UniAttribute();
        // A fresh UniAttribute rebuilds all three values from the bytes alone: a struct, an int
        // and a byte array.
        in.decode(out.encode());

        mobile_get_config_rsp got = (mobile_get_config_rsp) in.get("conf_info_rsp");
        assertEquals(12, got.configVersion);
        assertEquals("cfg", got.configId);
        assertArrayEquals(new byte[] {1, 2, 3}, got.configData.get("WNSSettting"));
        assertEquals(1, in.get("reconnect"));
        assertArrayEquals(new byte[] {9, 8}, (byte[]) in.get("blob"));
        // A size of 3 shows decoding added no extra or duplicate entries.
        assertEquals(3, in.size());
    }
}

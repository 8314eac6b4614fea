/*
 * Checks LiveIMProto messages against hand-written protobuf wire bytes. It builds and serialises
 * two requests, and parses a room entry response that has repeated, nested and unknown fields. It
 * also checks the defaults of an absent nested message and the failure on truncated input. Each
 * tag byte is the field number times eight plus the wire type: 0x0A is field 1 length-delimited,
 * and 0x20 is field 4 varint.
 */
package com.obrabex.apps.guimiquan.live.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LiveIMProtoTest {

    /**
     * Narrows each int to a byte, so values above 127 such as 0xAC can be written as unsigned
     * literals.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void requestsAreWrittenInWireFormatLeavingOutDefaults() {
        // The empty nickname is field 2 and is absent from the expected bytes, because a string at
        // its default is not written; only fields 1 and 3 appear.
        byte[] login = LiveIMProto.LoginRequest.newBuilder().setAuth("ab").setNickName("").setHeadUrl("c").build().toByteArray();
        assertArrayEquals(bytes(0x0A, 2, 'a', 'b', 0x1A, 1, 'c'), login);

        // 300 is a two-byte varint: the low seven bits give 44, and with the continue bit that is
        // 0xAC; then 300 >> 7 = 2. The empty content, field 3, is again left out.
        byte[] talk = LiveIMProto.TalkRequest.newBuilder().setId("x").setType(3).setContent("").setTime(300).build().toByteArray();
        assertArrayEquals(bytes(0x0A, 1, 'x', 0x10, 3, 0x20, 0xAC, 0x02), talk);
    }

    @Test
    public void enterResponseReadsRepeatedUsersNestedStatementAndSkipsUnknownFields() throws IOException {
        // 0x4D is field 9 as fixed32, which the parser must skip by its four bytes. 0x1A wraps a
        // nested field 5 holding 7, and 0x96 0x01 is 22 + 1·128 = 150.
        byte[] data = bytes(
                0x12, 9, 0x0A, 2, 'u', '1', 0x12, 3, 'A', 'n', 'n',
                0x12, 4, 0x0A, 2, 'u', '2',
                0x4D, 1, 2, 3, 4,
                0x1A, 2, 0x28, 7,
                0x20, 0x96, 0x01,
                0x2A, 2, 'c', '9');
        LiveIMProto.EnterRoomResponse response = LiveIMProto.EnterRoomResponse.parseFrom(new ByteArrayInputStream(data));

        // Field 1 never appears, so result reads as 0.
        assertEquals(0, response.getResult());
        assertEquals(2, response.getUsersList().size());
        assertEquals("Ann", response.getUsersList().get(0).getNickname());
        assertEquals("u2", response.getUsersList().get(1).getUserId());
        // The second user carried only its id, so its nickname reads as the empty default.
        assertEquals("", response.getUsersList().get(1).getNickname());
        assertEquals(7, response.getStatement().getOnline());
        assertEquals(150L, response.getLikeTotal());
        assertEquals("c9", response.getId());
    }

    @Test
    public void missingStatementReadsAsZerosAndTruncatedDataFails() throws IOException {
        LiveIMProto.RoomCloseBroadcast close = LiveIMProto.RoomCloseBroadcast.parseFrom(new ByteArrayInputStream(bytes(0x08, 2)));
        assertEquals(2, close.getReason());
        // No statement was sent, yet getStatement gives a message whose likeTotal is 0, so callers
        // can chain without a null check.
        assertEquals(0L, close.getStatement().getLikeTotal());

        try {
            // Field 1 claims five bytes but only one follows, so parsing must throw IOException.
            LiveIMProto.Broadcast.parseFrom(new ByteArrayInputStream(bytes(0x0A, 5, 'a')));
            fail("a field longer than the data must not parse");
        } catch (IOException expected) {
        }
    }
}

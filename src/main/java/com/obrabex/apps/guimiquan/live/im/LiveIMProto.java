/*
 * Reads and writes the live chat messages by hand with two helpers. Fields decodes a whole byte
 * buffer once into lists of raw values keyed by field number. Each response class keeps its Fields
 * and decodes strings and numbers again on every getter call, while nested User, UserInfo and
 * Statement objects are decoded once in the constructor. Writer encodes the builders' values in
 * the order build() passes them, and each request class holds only the finished bytes. The only
 * static state is the UTF-8 charset.
 */
package com.obrabex.apps.guimiquan.live.im;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of the live room chat protocol, in protobuf wire format (proto3 rules: fields at
 * their default value are not written, missing fields read as defaults). Field numbers are given
 * on each message. Requests are built with newBuilder() and written with toByteArray();
 * answers and broadcasts are read with parseFrom, which reads the stream to its end.
 */
public final class LiveIMProto {

    /**
     * One charset serves both directions, so a string written by Writer reads back unchanged
     * through Fields.string.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private LiveIMProto() {
    }

    /** The fields of one message by number: varints as Long, length-delimited fields as byte[]. */
    private static final class Fields {
        /**
         * Each field number maps to every value seen for it, in stream order; a repeated field
         * such as the users of EnterRoomResponse gets several entries, and a singular one normally
         * gets one.
         */
        private final Map<Integer, List<Object>> values = new HashMap<Integer, List<Object>>();

        /**
         * Buffers the whole stream first, so this blocks until the stream ends; the byte[]
         * constructor then does the parsing.
         */
        Fields(InputStream in) throws IOException {
            this(readAll(in));
        }

        Fields(byte[] data) throws IOException {
            // A one-element array lets readVarint advance the read position that this loop also
            // uses.
            int[] pos = {0};
            while (pos[0] < data.length) {
                // Each field starts with a key varint whose upper bits are the field number and
                // whose low three bits are the wire type, so key byte 0x0A gives field 1 of type 2
                // (length-delimited) and 0x10 gives field 2 of type 0 (varint).
                long key = readVarint(data, pos);
                int number = (int) (key >>> 3);
                int wireType = (int) (key & 7);
                Object value;
                if (wireType == 0) {
                    value = readVarint(data, pos);
                } else if (wireType == 2) {
                    // The length is itself a varint; the check rejects a negative cast and any
                    // length that runs past the buffer before copyOfRange is reached.
                    int length = (int) readVarint(data, pos);
                    if (length < 0 || pos[0] + length > data.length) {
                        throw new IOException("truncated field " + number);
                    }
                    // Strings and nested messages are stored alike as raw copies; the getter that
                    // reads the field decides which one it is.
                    value = Arrays.copyOfRange(data, pos[0], pos[0] + length);
                    pos[0] += length;
                } else if (wireType == 1 || wireType == 5) {
                    // Fixed 64-bit and 32-bit fields are stepped over without being stored, as no
                    // getter here reads them.
                    pos[0] += wireType == 1 ? 8 : 4;
                    continue;
                } else {
                    // Wire types 3, 4, 6 and 7 end parsing with an error.
                    throw new IOException("unsupported wire type " + wireType);
                }
                List<Object> list = values.get(number);
                if (list == null) {
                    list = new ArrayList<Object>();
                    values.put(number, list);
                }
                list.add(value);
            }
        }

        /**
         * Returns the last value seen, so if a singular field appears twice the later one wins;
         * returns null if the field never appeared.
         */
        private Object last(int number) {
            List<Object> list = values.get(number);
            return list == null ? null : list.get(list.size() - 1);
        }

        long varint(int number) {
            Object value = last(number);
            // A missing field, or one sent as bytes under this number, reads as 0.
            return value instanceof Long ? (Long) value : 0L;
        }

        String string(int number) {
            Object value = last(number);
            // A missing field reads as the empty string, and stored bytes are decoded as UTF-8.
            return value instanceof byte[] ? new String((byte[]) value, UTF8) : "";
        }

        byte[] message(int number) {
            Object value = last(number);
            // A missing message gives an empty array, which parses to no fields, so nested objects
            // are never null and read as all defaults.
            return value instanceof byte[] ? (byte[]) value : new byte[0];
        }

        /**
         * Collects every length-delimited value of a repeated field in arrival order and skips
         * varint entries under the same number; an absent field gives an empty list.
         */
        List<byte[]> messages(int number) {
            List<byte[]> result = new ArrayList<byte[]>();
            List<Object> list = values.get(number);
            if (list != null) {
                for (Object value : list) {
                    if (value instanceof byte[]) {
                        result.add((byte[]) value);
                    }
                }
            }
            return result;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }

        /**
         * Reads seven bits per byte, low bits first, while the top bit is set: bytes 0x96 0x01
         * give 0x16 | (1 << 7) = 150. At most ten bytes fit 64 bits, so an eleventh continuation
         * is malformed, and running off the end is truncation.
         */
        private static long readVarint(byte[] data, int[] pos) throws IOException {
            long result = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos[0] >= data.length) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos[0]++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        }
    }

    /** Writes fields in wire format, leaving out those at their default value. */
    private static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * Writes the key and the value as varints. A value of 0 is left out entirely, so a field
         * set to 0 and a field never set produce the same bytes. A negative int such as -1 is
         * sign-extended to long and takes ten bytes.
         */
        Writer varint(int number, long value) {
            if (value != 0) {
                raw((number << 3) | 0);
                raw(value);
            }
            return this;
        }

        /**
         * Both null and empty strings are left out. The length written is the UTF-8 byte count,
         * not the character count, so three CJK characters write length 9.
         */
        Writer string(int number, String value) {
            if (value != null && value.length() > 0) {
                byte[] bytes = value.getBytes(UTF8);
                raw((number << 3) | 2);
                raw(bytes.length);
                out.write(bytes, 0, bytes.length);
            }
            return this;
        }

        /**
         * Emits the low seven bits with the continuation bit set until at most seven bits remain,
         * so 300 becomes 0xAC 0x02. The unsigned shift lets negative values finish after ten
         * bytes.
         */
        private void raw(long value) {
            while ((value & ~0x7fL) != 0) {
                out.write((int) ((value & 0x7f) | 0x80));
                value >>>= 7;
            }
            out.write((int) value);
        }

        byte[] toByteArray() {
            return out.toByteArray();
        }
    }

    /** The sender of a broadcast: 1 userId, 2 nickName, 3 headUrl. */
    public static final class User {
        /**
         * Getters decode on every call, so repeated calls return equal but separate String
         * objects.
         */
        private final Fields fields;

        User(byte[] data) throws IOException {
            fields = new Fields(data);
        }

        public String getUserId() {
            return fields.string(1);
        }

        public String getNickName() {
            return fields.string(2);
        }

        public String getHeadUrl() {
            return fields.string(3);
        }
    }

    /** A user in the room: 1 userId, 2 nickname, 3 headUrl. */
    public static final class UserInfo {
        private final Fields fields;

        UserInfo(byte[] data) throws IOException {
            fields = new Fields(data);
        }

        public String getUserId() {
            return fields.string(1);
        }

        public String getNickname() {
            return fields.string(2);
        }

        public String getHeadUrl() {
            return fields.string(3);
        }
    }

    /** Room figures: 1 likeTotal, 2 postsTotal, 3 onlineTotal, 4 duration, 5 online. */
    public static final class Statement {
        private final Fields fields;

        /**
         * Built from an empty array when the enclosing message carries no statement, which gives 0
         * for every figure.
         */
        Statement(byte[] data) throws IOException {
            fields = new Fields(data);
        }

        public long getLikeTotal() {
            return fields.varint(1);
        }

        public long getPostsTotal() {
            return fields.varint(2);
        }

        public long getOnlineTotal() {
            return fields.varint(3);
        }

        public long getDuration() {
            return fields.varint(4);
        }

        public int getOnline() {
            // Only this figure is narrowed to int; the other figures keep the full long.
            return (int) fields.varint(5);
        }
    }

    /** The room was closed: 1 reason, 2 statement. */
    public static final class RoomCloseBroadcast {
        private final Fields fields;
        private final Statement statement;

        /**
         * The statement is decoded here, so a malformed statement makes parseFrom throw instead of
         * a later getter.
         */
        private RoomCloseBroadcast(Fields fields) throws IOException {
            this.fields = fields;
            statement = new Statement(fields.message(2));
        }

        /**
         * The stream must hold this one message alone, because every byte up to the end is parsed
         * as its fields.
         */
        public static RoomCloseBroadcast parseFrom(InputStream in) throws IOException {
            return new RoomCloseBroadcast(new Fields(in));
        }

        public int getReason() {
            return (int) fields.varint(1);
        }

        public Statement getStatement() {
            return statement;
        }
    }

    /** A chat message or like sent to the room: 1 id, 2 likeTotal, 3 clientId, 4 type, 5 content, 6 time, 7 user. */
    public static final class Broadcast {
        private final Fields fields;
        private final User user;

        /**
         * Decodes the sender once; a broadcast without field 7 gets a User whose getters all
         * return empty strings.
         */
        private Broadcast(Fields fields) throws IOException {
            this.fields = fields;
            user = new User(fields.message(7));
        }

        public static Broadcast parseFrom(InputStream in) throws IOException {
            return new Broadcast(new Fields(in));
        }

        public String getId() {
            return fields.string(1);
        }

        public long getLikeTotal() {
            return fields.varint(2);
        }

        public String getClientId() {
            return fields.string(3);
        }

        public int getType() {
            return (int) fields.varint(4);
        }

        public String getContent() {
            return fields.string(5);
        }

        public long getTime() {
            return fields.varint(6);
        }

        public User getUser() {
            return user;
        }
    }

    /** Answer to entering: 1 result (0 ok), 2 users, 3 statement, 4 likeTotal, 5 id (this client's). */
    public static final class EnterRoomResponse {
        private final Fields fields;
        private final List<UserInfo> users = new ArrayList<UserInfo>();
        private final Statement statement;

        /**
         * Users are decoded in arrival order into the list that getUsersList returns as is, so a
         * caller's changes to that list show in later calls.
         */
        private EnterRoomResponse(Fields fields) throws IOException {
            this.fields = fields;
            for (byte[] data : fields.messages(2)) {
                users.add(new UserInfo(data));
            }
            statement = new Statement(fields.message(3));
        }

        public static EnterRoomResponse parseFrom(InputStream in) throws IOException {
            return new EnterRoomResponse(new Fields(in));
        }

        public int getResult() {
            return (int) fields.varint(1);
        }

        public List<UserInfo> getUsersList() {
            return users;
        }

        public Statement getStatement() {
            return statement;
        }

        public long getLikeTotal() {
            return fields.varint(4);
        }

        public String getId() {
            return fields.string(5);
        }
    }

    /** Answer to logging in: 1 result (0 ok). */
    public static final class LoginResponse {
        private final Fields fields;

        private LoginResponse(Fields fields) {
            this.fields = fields;
        }

        public static LoginResponse parseFrom(InputStream in) throws IOException {
            return new LoginResponse(new Fields(in));
        }

        public int getResult() {
            return (int) fields.varint(1);
        }
    }

    /** Enters a room: 1 roomId. */
    public static final class EnterRoomRequest {
        private final byte[] bytes;

        /**
         * The bytes are fixed at build time, and toByteArray hands out a fresh copy, so a caller
         * that changes its array leaves this request unchanged.
         */
        private EnterRoomRequest(byte[] bytes) {
            this.bytes = bytes;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return bytes.clone();
        }

        public static final class Builder {
            private String roomId;

            public Builder setRoomId(String roomId) {
                this.roomId = roomId;
                return this;
            }

            /**
             * A null or empty roomId writes no field at all, and the request is then an empty byte
             * array.
             */
            public EnterRoomRequest build() {
                return new EnterRoomRequest(new Writer().string(1, roomId).toByteArray());
            }
        }
    }

    /** Logs in to the chat: 1 auth, 2 nickName, 3 headUrl. */
    public static final class LoginRequest {
        private final byte[] bytes;

        private LoginRequest(byte[] bytes) {
            this.bytes = bytes;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return bytes.clone();
        }

        public static final class Builder {
            private String auth;
            private String nickName;
            private String headUrl;

            public Builder setAuth(String auth) {
                this.auth = auth;
                return this;
            }

            public Builder setNickName(String nickName) {
                this.nickName = nickName;
                return this;
            }

            public Builder setHeadUrl(String headUrl) {
                this.headUrl = headUrl;
                return this;
            }

            public LoginRequest build() {
                // Writes fields in number order 1, 2, 3 and omits any that is null or empty.
                return new LoginRequest(new Writer().string(1, auth).string(2, nickName).string(3, headUrl).toByteArray());
            }
        }
    }

    /** Sends a chat message: 1 id, 2 type, 3 content, 4 time. */
    public static final class TalkRequest {
        private final byte[] bytes;

        private TalkRequest(byte[] bytes) {
            this.bytes = bytes;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public byte[] toByteArray() {
            return bytes.clone();
        }

        public static final class Builder {
            private String id;
            /**
             * type and time default to 0, and at 0 Writer leaves them out, so the receiver also
             * reads 0.
             */
            private int type;
            private String content;
            private long time;

            public Builder setId(String id) {
                this.id = id;
                return this;
            }

            public Builder setType(int type) {
                this.type = type;
                return this;
            }

            public Builder setContent(String content) {
                this.content = content;
                return this;
            }

            public Builder setTime(long time) {
                this.time = time;
                return this;
            }

            public TalkRequest build() {
                // With id "a", type 1, no content and time 0, the output is 0x0A, length 1, 'a',
                // then 0x10 and 1, five bytes in all.
                return new TalkRequest(new Writer().string(1, id).varint(2, type).string(3, content).varint(4, time).toByteArray());
            }
        }
    }
}

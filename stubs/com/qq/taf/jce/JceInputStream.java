// Stand-in for the TAF JCE codec's com.qq.taf.jce.JceInputStream: the decoder for what
// JceOutputStream writes; a field is looked up by tag, unknown fields are skipped.
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {

    private final ByteBuffer bs;
    private String encoding = "UTF-8";

    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        bs = ByteBuffer.wrap(data);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    private int peekHead() {
        int b = bs.get(bs.position()) & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = bs.get(bs.position() + 1) & 0xFF;
            return 2;
        }
        return 1;
    }

    private void readHead() {
        bs.position(bs.position() + peekHead());
    }

    /** Moves to the field with this tag in the current struct; false when it is absent. */
    private boolean skipToTag(int tag) {
        try {
            while (bs.hasRemaining()) {
                int len = peekHead();
                if (headType == JceOutputStream.STRUCT_END || tag <= headTag) {
                    return tag == headTag && headType != JceOutputStream.STRUCT_END;
                }
                bs.position(bs.position() + len);
                skipField(headType);
            }
        } catch (RuntimeException e) {
            throw new JceDecodeException("skip to tag " + tag + " failed: " + e);
        }
        return false;
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == JceOutputStream.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private void skipField(int type) {
        switch (type) {
            case JceOutputStream.BYTE: skip(1); break;
            case JceOutputStream.SHORT: skip(2); break;
            case JceOutputStream.INT: skip(4); break;
            case JceOutputStream.LONG: skip(8); break;
            case JceOutputStream.FLOAT: skip(4); break;
            case JceOutputStream.DOUBLE: skip(8); break;
            case JceOutputStream.STRING1: skip(bs.get() & 0xFF); break;
            case JceOutputStream.STRING4: skip(bs.getInt()); break;
            case JceOutputStream.MAP: {
                int size = read(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.LIST: {
                int size = read(0, 0, true);
                for (int i = 0; i < size; i++) {
                    readHead();
                    skipField(headType);
                }
                break;
            }
            case JceOutputStream.SIMPLE_LIST: {
                readHead();
                skip(read(0, 0, true));
                break;
            }
            case JceOutputStream.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceOutputStream.STRUCT_END:
            case JceOutputStream.ZERO_TAG: break;
            default: throw new JceDecodeException("invalid type " + type);
        }
    }

    private void skip(int len) {
        bs.position(bs.position() + len);
    }

    private boolean find(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            readHead();
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("require field not exist, tag " + tag);
        }
        return false;
    }

    /**
     * Any integer width and the zero tag are accepted for every integer read here, and the result
     * is narrowed by a cast, so a LONG field read as int is silently truncated; the TAF decoder
     * throws a type mismatch when the field is wider than the type being read.
     */
    private long readNumber(long n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        switch (headType) {
            case JceOutputStream.ZERO_TAG: return 0;
            case JceOutputStream.BYTE: return bs.get();
            case JceOutputStream.SHORT: return bs.getShort();
            case JceOutputStream.INT: return bs.getInt();
            case JceOutputStream.LONG: return bs.getLong();
            default: throw new JceDecodeException("type mismatch for number, tag " + tag + ", type " + headType);
        }
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return readNumber(b ? 1 : 0, tag, isRequire) != 0;
    }

    public byte read(byte n, int tag, boolean isRequire) {
        return (byte) readNumber(n, tag, isRequire);
    }

    public short read(short n, int tag, boolean isRequire) {
        return (short) readNumber(n, tag, isRequire);
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) readNumber(n, tag, isRequire);
    }

    public long read(long n, int tag, boolean isRequire) {
        return readNumber(n, tag, isRequire);
    }

    public float read(float n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        if (headType == JceOutputStream.ZERO_TAG) {
            return 0;
        }
        // Any head other than DOUBLE is read as a float here; the TAF decoder accepts only FLOAT
        // and the zero tag for a float and throws a type mismatch otherwise.
        return headType == JceOutputStream.DOUBLE ? (float) bs.getDouble() : bs.getFloat();
    }

    public double read(double n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        if (headType == JceOutputStream.ZERO_TAG) {
            return 0;
        }
        // Any head other than FLOAT is read as a double here; the TAF decoder throws a type
        // mismatch for heads other than FLOAT, DOUBLE and the zero tag.
        return headType == JceOutputStream.FLOAT ? bs.getFloat() : bs.getDouble();
    }

    public String readString(int tag, boolean isRequire) {
        return read((String) null, tag, isRequire);
    }

    public String read(String s, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return s;
        }
        int len;
        if (headType == JceOutputStream.STRING1) {
            len = bs.get() & 0xFF;
        } else if (headType == JceOutputStream.STRING4) {
            len = bs.getInt();
        } else {
            throw new JceDecodeException("type mismatch for string, tag " + tag);
        }
        byte[] by = new byte[len];
        bs.get(by);
        try {
            return new String(by, encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(by);
        }
    }

    public byte[] read(byte[] l, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return l;
        }
        if (headType == JceOutputStream.SIMPLE_LIST) {
            readHead();
            byte[] out = new byte[read(0, 0, true)];
            bs.get(out);
            return out;
        }
        if (headType == JceOutputStream.LIST) {
            int size = read(0, 0, true);
            byte[] out = new byte[size];
            for (int i = 0; i < size; i++) {
                out[i] = read((byte) 0, 0, true);
            }
            return out;
        }
        throw new JceDecodeException("type mismatch for bytes, tag " + tag);
    }

    public JceStruct read(JceStruct o, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceOutputStream.STRUCT_BEGIN) {
            throw new JceDecodeException("type mismatch for struct, tag " + tag);
        }
        JceStruct ret;
        try {
            ret = o.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + o.getClass().getName());
        }
        ret.readFrom(this);
        skipToStructEnd();
        return ret;
    }

    public <K, V> HashMap<K, V> read(Map<K, V> m, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceOutputStream.MAP) {
            throw new JceDecodeException("type mismatch for map, tag " + tag);
        }
        HashMap<K, V> out = new HashMap<K, V>();
        if (m == null || m.isEmpty()) {
            skipMapEntries();
            return out;
        }
        Map.Entry<K, V> proto = m.entrySet().iterator().next();
        int size = read(0, 0, true);
        for (int i = 0; i < size; i++) {
            K k = (K) read((Object) proto.getKey(), 0, true);
            V v = (V) read((Object) proto.getValue(), 1, true);
            out.put(k, v);
        }
        return out;
    }

    private void skipMapEntries() {
        int size = read(0, 0, true);
        for (int i = 0; i < size * 2; i++) {
            readHead();
            skipField(headType);
        }
    }

    public <T> List<T> read(List<T> l, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceOutputStream.LIST) {
            throw new JceDecodeException("type mismatch for list, tag " + tag);
        }
        int size = read(0, 0, true);
        ArrayList<T> out = new ArrayList<T>(size);
        if (l == null || l.isEmpty()) {
            for (int i = 0; i < size; i++) {
                readHead();
                skipField(headType);
            }
            return out;
        }
        for (int i = 0; i < size; i++) {
            out.add((T) read((Object) l.get(0), 0, true));
        }
        return out;
    }

    /** Reads a field shaped like the prototype o (a boxed number, String, byte[], Map, List or struct). */
    public Object read(Object o, int tag, boolean isRequire) {
        if (o instanceof Byte) {
            return read((byte) 0, tag, isRequire);
        } else if (o instanceof Boolean) {
            return read(false, tag, isRequire);
        } else if (o instanceof Short) {
            return read((short) 0, tag, isRequire);
        } else if (o instanceof Integer) {
            return read(0, tag, isRequire);
        } else if (o instanceof Long) {
            return read(0L, tag, isRequire);
        } else if (o instanceof Float) {
            return read(0f, tag, isRequire);
        } else if (o instanceof Double) {
            return read(0d, tag, isRequire);
        } else if (o instanceof String) {
            return readString(tag, isRequire);
        } else if (o instanceof byte[]) {
            return read((byte[]) null, tag, isRequire);
        } else if (o instanceof Map) {
            return read((Map) o, tag, isRequire);
        } else if (o instanceof List) {
            return read((List) o, tag, isRequire);
        } else if (o instanceof JceStruct) {
            return read((JceStruct) o, tag, isRequire);
        }
        throw new JceDecodeException("read object error: unsupport type " + (o == null ? null : o.getClass()));
    }
}

// Stand-in for the TAF JCE codec's com.qq.taf.jce.JceOutputStream: the tagged binary encoder
// (head byte = tag << 4 | type, numbers in their smallest width, 0 as a zero tag).
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {

    static final byte BYTE = 0, SHORT = 1, INT = 2, LONG = 3, FLOAT = 4, DOUBLE = 5, STRING1 = 6, STRING4 = 7,
            MAP = 8, LIST = 9, STRUCT_BEGIN = 10, STRUCT_END = 11, ZERO_TAG = 12, SIMPLE_LIST = 13;

    private ByteBuffer bs;
    private String encoding = "UTF-8";
    private OnIllegalArgumentException exceptionHandler;

    public JceOutputStream() {
        this(128);
    }

    public JceOutputStream(int capacity) {
        bs = ByteBuffer.allocate(capacity);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setExceptionHandler(OnIllegalArgumentException handler) {
        this.exceptionHandler = handler;
    }

    public byte[] toByteArray() {
        byte[] out = new byte[bs.position()];
        System.arraycopy(bs.array(), 0, out, 0, out.length);
        return out;
    }

    private void reserve(int len) {
        if (bs.remaining() < len) {
            int size = (bs.capacity() + len) * 2;
            try {
                ByteBuffer nbs = ByteBuffer.allocate(size);
                nbs.put(bs.array(), 0, bs.position());
                bs = nbs;
            } catch (IllegalArgumentException e) {
                if (exceptionHandler != null) {
                    exceptionHandler.onException(e, bs, bs.position(), size);
                }
                throw e;
            }
        }
    }

    void writeHead(byte type, int tag) {
        if (tag < 15) {
            reserve(1);
            bs.put((byte) ((tag << 4) | type));
        } else {
            reserve(2);
            bs.put((byte) (0xF0 | type));
            bs.put((byte) tag);
        }
    }

    public void write(boolean b, int tag) {
        write((byte) (b ? 1 : 0), tag);
    }

    public void write(byte b, int tag) {
        if (b == 0) {
            writeHead(ZERO_TAG, tag);
        } else {
            writeHead(BYTE, tag);
            reserve(1);
            bs.put(b);
        }
    }

    public void write(short n, int tag) {
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else {
            writeHead(SHORT, tag);
            reserve(2);
            bs.putShort(n);
        }
    }

    public void write(int n, int tag) {
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            write((short) n, tag);
        } else {
            writeHead(INT, tag);
            reserve(4);
            bs.putInt(n);
        }
    }

    public void write(long n, int tag) {
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead(LONG, tag);
            reserve(8);
            bs.putLong(n);
        }
    }

    public void write(float n, int tag) {
        writeHead(FLOAT, tag);
        reserve(4);
        bs.putFloat(n);
    }

    public void write(double n, int tag) {
        writeHead(DOUBLE, tag);
        reserve(8);
        bs.putDouble(n);
    }

    public void write(String s, int tag) {
        byte[] by;
        try {
            by = s.getBytes(encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            by = s.getBytes();
        }
        if (by.length > 255) {
            writeHead(STRING4, tag);
            reserve(4 + by.length);
            bs.putInt(by.length);
        } else {
            writeHead(STRING1, tag);
            reserve(1 + by.length);
            bs.put((byte) by.length);
        }
        bs.put(by);
    }

    public void write(byte[] data, int tag) {
        writeHead(SIMPLE_LIST, tag);
        writeHead(BYTE, 0);
        write(data.length, 0);
        reserve(data.length);
        bs.put(data);
    }

    public <K, V> void write(Map<K, V> m, int tag) {
        writeHead(MAP, tag);
        write(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Map.Entry<K, V> en : m.entrySet()) {
                write(en.getKey(), 0);
                write(en.getValue(), 1);
            }
        }
    }

    public <T> void write(Collection<T> l, int tag) {
        writeHead(LIST, tag);
        write(l == null ? 0 : l.size(), 0);
        if (l != null) {
            for (T e : l) {
                write(e, 0);
            }
        }
    }

    public void write(JceStruct o, int tag) {
        writeHead(STRUCT_BEGIN, tag);
        o.writeTo(this);
        writeHead(STRUCT_END, 0);
    }

    public void write(Object o, int tag) {
        if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof Map) {
            write((Map) o, tag);
        } else if (o instanceof Collection) {
            write((Collection) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else {
            // Arrays other than byte[] end up here and throw; the TAF encoder writes primitive and
            // object arrays as lists instead.
            throw new IllegalArgumentException("write object error: unsupport type. " + (o == null ? null : o.getClass()));
        }
    }
}

// Stand-in for the TAF WUP codec's com.qq.jce.wup.UniAttribute: named values, each kept with its type
// name and JCE-encoded as map<string, map<string, bytes>>, decoded on get().
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UniAttribute {

    private HashMap<String, HashMap<String, byte[]>> data = new HashMap<String, HashMap<String, byte[]>>();
    private final HashMap<String, Object> cache = new HashMap<String, Object>();
    private String encodeName = "UTF-8";

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public <T> void put(String name, T t) {
        if (name == null || t == null) {
            throw new IllegalArgumentException("put key or value can not be null");
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(t, 0);
        HashMap<String, byte[]> pair = new HashMap<String, byte[]>(1);
        pair.put(typeName(t), out.toByteArray());
        data.put(name, pair);
        cache.put(name, t);
    }

    public Object get(String name) {
        if (cache.containsKey(name)) {
            return cache.get(name);
        }
        HashMap<String, byte[]> pair = data.get(name);
        if (pair == null || pair.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> e = pair.entrySet().iterator().next();
        JceInputStream in = new JceInputStream(e.getValue());
        in.setServerEncoding(encodeName);
        Object value = in.read(prototype(e.getKey()), 0, true);
        cache.put(name, value);
        return value;
    }

    public boolean containsKey(String name) {
        return data.containsKey(name);
    }

    public Set<String> getKeySet() {
        return data.keySet();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public int size() {
        return data.size();
    }

    public byte[] encode() {
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding(encodeName);
        out.write(data, 0);
        return out.toByteArray();
    }

    public void decode(byte[] buffer) {
        JceInputStream in = new JceInputStream(buffer);
        in.setServerEncoding(encodeName);
        HashMap<String, HashMap<String, byte[]>> proto = new HashMap<String, HashMap<String, byte[]>>(1);
        HashMap<String, byte[]> inner = new HashMap<String, byte[]>(1);
        inner.put("", new byte[0]);
        proto.put("", inner);
        data = in.read(proto, 0, false);
        if (data == null) {
            data = new HashMap<String, HashMap<String, byte[]>>();
        }
        cache.clear();
    }

    static String typeName(Object o) {
        if (o instanceof Byte) return "char";
        if (o instanceof Boolean) return "bool";
        if (o instanceof Short) return "short";
        if (o instanceof Integer) return "int32";
        if (o instanceof Long) return "int64";
        if (o instanceof Float) return "float";
        if (o instanceof Double) return "double";
        if (o instanceof String) return "string";
        if (o instanceof byte[]) return "list<char>";
        if (o instanceof Collection) {
            Collection c = (Collection) o;
            if (c.isEmpty()) throw new IllegalArgumentException("can not put an empty list");
            return "list<" + typeName(c.iterator().next()) + ">";
        }
        if (o instanceof Map) {
            Map m = (Map) o;
            if (m.isEmpty()) throw new IllegalArgumentException("can not put an empty map");
            Map.Entry e = (Map.Entry) m.entrySet().iterator().next();
            return "map<" + typeName(e.getKey()) + "," + typeName(e.getValue()) + ">";
        }
        if (o instanceof JceStruct) return o.getClass().getName();
        throw new IllegalArgumentException("unsupported type " + o.getClass());
    }

    static Object prototype(String type) {
        switch (type) {
            case "char": return (byte) 0;
            case "bool": return false;
            case "short": return (short) 0;
            case "int32": return 0;
            case "int64": return 0L;
            case "float": return 0f;
            case "double": return 0d;
            case "string": return "";
            case "list<char>": return new byte[0];
            default: break;
        }
        if (type.startsWith("list<")) {
            List<Object> l = new ArrayList<Object>(1);
            l.add(prototype(type.substring(5, type.length() - 1)));
            return l;
        }
        if (type.startsWith("map<")) {
            String inner = type.substring(4, type.length() - 1);
            int depth = 0, cut = -1;
            for (int i = 0; i < inner.length() && cut < 0; i++) {
                char c = inner.charAt(i);
                if (c == '<') depth++;
                else if (c == '>') depth--;
                else if (c == ',' && depth == 0) cut = i;
            }
            Map<Object, Object> m = new HashMap<Object, Object>(1);
            m.put(prototype(inner.substring(0, cut)), prototype(inner.substring(cut + 1)));
            return m;
        }
        try {
            return Class.forName(type).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("unknown type " + type);
        }
    }
}

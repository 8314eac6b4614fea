// Stand-in for the TAF JCE codec's com.qq.taf.jce.JceStruct (not served by any registry): the base of the
// protocol structs, which write and read their fields by tag.
package com.qq.taf.jce;

public abstract class JceStruct implements java.io.Serializable {

    public abstract void writeTo(JceOutputStream out);

    public abstract void readFrom(JceInputStream in);

    public void display(StringBuilder sb, int level) {
        sb.append(toString());
    }
}

// Stand-in for the TAF JCE codec's com.qq.taf.jce.JceDecodeException: a malformed or missing field.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String msg) {
        super(msg);
    }
}

// Stand-in for the TAF JCE codec's com.qq.taf.jce.OnIllegalArgumentException: told when the output
// buffer cannot grow.
package com.qq.taf.jce;

import java.nio.ByteBuffer;

public interface OnIllegalArgumentException {
    void onException(IllegalArgumentException e, ByteBuffer byteBuffer, int position, int limit);
}

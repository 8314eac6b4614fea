// Stand-in for PLDroid streaming's FrameCapturedCallback (com.qiniu.pili.droid.streaming).
package com.qiniu.pili.droid.streaming;

import android.graphics.Bitmap;

public interface FrameCapturedCallback {
    void onFrameCaptured(Bitmap bitmap);
}

// Stand-in for the QQ connect SDK's helper com.tencent.open.utils.i, whose a(Context) tells whether
// a QQ client that can take requests is installed. There is none on this device.
package com.tencent.open.utils;

import android.content.Context;

public class i {
    public static boolean a(Context context) {
        return false;
    }
}

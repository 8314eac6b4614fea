/*
 * Shows short toasts but drops a repeat of the last shown message within 3000 ms; a null context
 * or message is ignored.
 */
package com.elrara.dsp.dtdsp.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static String lastMessage = "";
    private static long lastShowTime = 0;
    private static long pendingTime = 0;
    private static int pendingDuration = -1;

    public static void showToast(Context context, String message) {
        if (message == null || context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: "A" at 0 ms shows, "A" at 2000 ms is dropped and "A" at 3500 ms shows again.
        // Any different message shows at once and becomes the new reference.
        if (message.equals(lastMessage) && now - lastShowTime < 3000) {
            return;
        }
        lastShowTime = now;
        lastMessage = message;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}

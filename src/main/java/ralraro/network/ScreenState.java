/*
 * Reports whether the screen is interactive by asking the app context's PowerManager; a missing
 * PowerManager reads as off.
 */
package ralraro.network;

import android.content.Context;
import android.os.PowerManager;

import com.tencent.base.Global;

/**
 * Device state the device info line reports.
 */
public final class ScreenState {

    public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) Global.getContext().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}

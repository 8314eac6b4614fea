/*
 * Builds one text of device facts and caches it in the single shared instance: device id, model,
 * OS release and API level, current network kind, screen state and size, maker, density, package
 * name, build description from getprop, and an app signature hash. The instance registers for
 * network changes as the class loads and rebuilds on each change. Callers get the cached text
 * unless they force a build. Both entry points are synchronized on the instance, so a rebuild
 * holds the lock for its whole run.
 */
package ralraro.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import ralraro.network.NetworkChangeListener;
import ralraro.network.NetworkState;
import ralraro.network.NetworkUtil;
import ralraro.network.ScreenState;
import ralraro.thread.ShellCommand;

import com.tencent.base.Global;
import com.tencent.base.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备信息
 * 
 */
public class DeviceInfo implements NetworkChangeListener {

    /**
     * scInstance is set during class initialization, before this can run, so it does not return
     * null.
     */
    public static synchronized DeviceInfo getInstance() {
        return scInstance;
    }

    public synchronized String buildDeviceInfo(boolean forceBuild) {
        // The cached string is reused unless forced; a network change forces a rebuild.
        if (cachedDeviceInfo != null && cachedDeviceInfo.length() > 0 && !forceBuild) {
            return cachedDeviceInfo;
        }

        Context context = Global.getContext();
        if (context == null) {
            // Without a context the last cached value is returned, which may still be null.
            return cachedDeviceInfo;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TelephonyManager tm = (TelephonyManager) Global.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }

        // StringBuilder.append writes null as the text "null", so a null device id or signature
        // appears as i=null or sig=null rather than N/A.
        StringBuilder sb = new StringBuilder();

        // IMEI
        try {
            // getDeviceId can throw without the phone permission, and tm may be null; both fall
            // back to "N/A".
            sb.append("i=").append(tm.getDeviceId()).append('&');
        } catch (Exception e) {
            sb.append("i=").append("N/A").append('&');
        }

        sb.append("m=").append(android.os.Build.MODEL).append('&');// 设备型号
        sb.append("o=").append(android.os.Build.VERSION.RELEASE).append('&');// 操作系统版本
        sb.append("a=").append(android.os.Build.VERSION.SDK_INT).append('&');// api 等级
        String networkName = null;
        NetworkState ni = NetworkUtil.getCurrentNetwork();
        switch (ni.getType()) {
            case MOBILE_2G:
                networkName = "2g";
                break;
            case MOBILE_3G:
                networkName = "3g";
                break;
            case MOBILE_4G:
                networkName = "4g";
                break;
            case ETHERNET:
                networkName = "ethernet";
                break;
            case WIFI:
                networkName = "wifi";
                break;
            default:
                // Any network type not listed, including none, is reported as "wan".
                networkName = "wan";
        }
        sb.append("n=").append(networkName).append('&');// 网络类型
        boolean ss = ScreenState.isScreenOn();
        sb.append("sc=").append(ss ? 1 : 0).append('&');
        // sd is always the fixed text "0"; sc is 1 only while ScreenState reports the screen on.
        sb.append("sd=").append("0").append('&');
        // Sizes stay 0*0 if no display metrics could be read.
        sb.append("p=").append(dm.widthPixels).append('*').append(dm.heightPixels).append('&');
        sb.append("f=").append(android.os.Build.MANUFACTURER).append("&");// 手机生产厂家
        // dm.density is 0.0 when no metrics could be read, and is printed as "0.0".
        sb.append("d=").append(dm.density).append("&");// 屏幕密度
        sb.append("pid=").append(Global.getContext().getPackageName()).append("&");// 包名
        // getRomInfo runs the getprop shell command with a 1500 ms limit, so a forced rebuild can
        // block that long.
        sb.append("rom=").append(getRomInfo()).append("&");// rom

        String signature = AppSignature.getSignatureHash(Global.getApplicationContext(), Global.getPackageName());
        sb.append("sig=").append(signature).append("&");

        // The result is a query-style string of key=value pairs, each one followed by '&'.
        cachedDeviceInfo = sb.toString();
        return cachedDeviceInfo;
    }

    private DeviceInfo() {
        // Registered in the constructor, which runs during class initialization; the listener is
        // never removed.
        NetworkUtil.addChangeListener(this);
    }

    /**
     * The rebuild takes the instance lock, so it waits for any build already in progress.
     */
    @Override
    public void onNetworkChanged(NetworkState oldNet, NetworkState newNet) {
        // Rebuilt on every network change so that n= stays current.
        buildDeviceInfo(true);
    }

    private static DeviceInfo scInstance = new DeviceInfo();
    private String cachedDeviceInfo = null;

    private String getRomInfo() {
        String getPropOutput = ShellCommand.execute("getprop", 1500L);
        // An empty getprop output gives an empty rom value.
        return parseRomDescription(getPropOutput);
    }

    /** 解析获取的属性值，解析出rom描述，返回主要描述信息 */
    private String parseRomDescription(String getPropOutput) {
        if (StringUtil.isEmpty(getPropOutput))
            return "";
        // Matches a line like "[ro.build.description]: [x-user 4.4 KTU84P 123 release-keys]".
        Pattern p = Pattern.compile("\\[ro.build.description\\]:\\s*\\[.+?\\]");
        Matcher matcher = p.matcher(getPropOutput);
        if (matcher.find()) {
            String propTxt = matcher.group(0);
            if (!StringUtil.isEmpty(propTxt)) {
                String[] pieces = propTxt.split("\\s+");
                // Fewer than four pieces give "": "[ro.build.description]: [a b]" splits into
                // three. With exactly three words the closing bracket stays attached, so "[a b c]"
                // gives "b,c]".
                if (pieces.length > 3) {
                    // Splitting on whitespace makes pieces[0] the key and pieces[1] the start of
                    // the value, so this yields "4.4,KTU84P" from the example.
                    return pieces[2] + "," + pieces[3];
                }
            }
        }
        return "";
    }
}

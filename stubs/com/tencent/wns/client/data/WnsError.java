// Stand-in for the WNS SDK's com.tencent.wns.client.data.WnsError (not served by any registry): the
// message for each error code and which codes a caller may retry (transient network and service
// failures).
package com.tencent.wns.client.data;

import android.util.SparseArray;

public final class WnsError {

    private static final SparseArray<String> MESSAGES = new SparseArray<String>();

    static {
        MESSAGES.put(0, "成功");
        MESSAGES.put(514, "网络连接断开");
        MESSAGES.put(515, "请求超时");
        MESSAGES.put(519, "网络不可用");
        MESSAGES.put(520, "尚未建立安全通道");
        MESSAGES.put(526, "数据编解码失败");
        MESSAGES.put(528, "服务已断开");
        MESSAGES.put(530, "请求超时");
        MESSAGES.put(536, "参数错误");
        MESSAGES.put(539, "服务器未返回数据");
        MESSAGES.put(583, "已注销");
        MESSAGES.put(584, "没有已登录的用户");
        MESSAGES.put(602, "服务绑定失败");
        MESSAGES.put(603, "服务绑定失败");
        MESSAGES.put(604, "授权信息无效");
        MESSAGES.put(605, "请求正在进行中");
        MESSAGES.put(901, "快速验证模式不支持此操作");
    }

    private WnsError() {
    }

    public static String getErrorMessage(int code) {
        String msg = MESSAGES.get(code);
        return msg == null ? "未知错误(" + code + ")" : msg;
    }

    /** Disconnects, timeouts and a lost service are worth one more try; refusals are not. */
    public static boolean canRetry(int code) {
        switch (code) {
            case 514:
            case 515:
            case 519:
            case 528:
            case 530:
                return true;
            default:
                return false;
        }
    }
}

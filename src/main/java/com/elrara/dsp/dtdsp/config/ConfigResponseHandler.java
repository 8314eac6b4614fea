package com.elrara.dsp.dtdsp.config;

import android.content.Context;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.util.http.JsonCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON callback for the config request. parseJson pulls data.channel out of the reply, onSuccess
 * turns that string into ConfigManager.channelType, applies it, and tells the listener. onError
 * only reports failure.
 */
final class ConfigResponseHandler implements JsonCallback {
    final Context context;
    final ConfigListener listener;

    ConfigResponseHandler(Context context, ConfigListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object obj) {
        String channel = (String) obj;
        handleChannel(channel);
    }

    @Override
    public Object parseJson(JSONObject jsonObject) {
        return parseChannel(jsonObject);
    }

    /**
     * An unrecognized channel, or gdt on a filtered device, keeps the previous channelType.
     * applyChannel and listener.onSuccess still run in those cases.
     */
    public void handleChannel(String channel) {
        if ("gdt".equals(channel)) {//使用gdt渠道
        	//如果不是过滤的设备
            if (!PhonePlatformFilter.isFilteredDevice(context)) {
                ConfigManager.channelType = 1;
            }
        } else if ("dt".equals(channel)) {
            ConfigManager.channelType = 0;
        }

        if (DspAdConfigCenter.INTERNAL_DEBUG) {
            ConfigManager.channelType = 1;
        }
        //应用获取的channel
        ConfigManager.applyChannel(context);
        if (listener != null) {
        	//成功
            listener.onSuccess();
        }
    }


    public void onError(int status, String msg) {
        if (listener != null) {
        	//失败
            listener.onFailure();
        }
    }

    /**
     * {data:{channel:""}}
     */
    public String parseChannel(JSONObject jsonObject) {
        // A missing data object or channel key throws JSONException, which is rethrown unchecked
        // so that parseJson needs no throws clause.
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            return data.getString("channel");
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // 不包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}

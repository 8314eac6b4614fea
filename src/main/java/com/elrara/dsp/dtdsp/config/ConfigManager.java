/*
 * Fetches the ad channel at startup and retries on failure. init sends the request with
 * FetchCallback. On success, ConfigResponseHandler sets channelType and calls applyChannel. On
 * failure, checkNetworkAndFetch either posts up to two RetryTask reruns of init when online, or,
 * when offline, registers a NetworkReceiver that re-requests once connectivity returns.
 * channelType and retryCount are static fields shared with the callbacks in this package.
 */
package com.elrara.dsp.dtdsp.config;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.elrara.dsp.dtdsp.adapter.BannerAdManager;
import com.elrara.dsp.dtdsp.adapter.NativeAdManager;
import com.elrara.dsp.dtdsp.util.AppInfo;
import com.elrara.dsp.dtdsp.util.NetworkUtil;
import com.elrara.dsp.dtdsp.util.http.HttpRequest;

/**
 * 处理：
 * - 启动时异步获取配置
 * - 获取失败时按网络情况重试
 */
public class ConfigManager {
    /**
     * Stays -1 until a reply maps to a channel. It remains -1 if the reply names neither channel,
     * or names gdt on a filtered device, unless INTERNAL_DEBUG is set.
     */
    static int channelType = -1;
    /**
     * FetchCallback sets this to 2 on success, which stops any further scheduled retries.
     */
    static int retryCount = 0;

    /**
     * Star Up
     */
    public static void init(Context context) {
        requestConfig(context, new FetchCallback(context));
    }

    /**
     * 检查网络
     * 如果网络已连接，则重试两次，否则放进网络监听处理
     */
    static void checkNetworkAndFetch(Context context) {
        boolean networkConnected = NetworkUtil.isNetworkConnected(context);
        if (networkConnected) {
            scheduleRetry(context);
        } else {
            // The reset gives a later failed fetch through FetchCallback its full two retries
            // again.
            retryCount = 0;
            registerNetworkReceiver(context);
        }
    }

    /**
     * 网络已连接时重试两次
     */
    private static void scheduleRetry(Context context) {
        //已经执行了2次
        if (retryCount >= 2) {
            return;
        }
        // The delay is read before the increment, so the first retry runs after 0 ms and the
        // second after 10,000 ms. new Handler() uses the calling thread's Looper, so that thread
        // must have one.
        new Handler().postDelayed(new RetryTask(context), 10 * 1000 * retryCount);
        retryCount++;
    }

    /**
     * 监听网络状态
     */
    private static void registerNetworkReceiver(Context context) {
        final NetworkReceiver networkReceiver = new NetworkReceiver(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(networkReceiver, intentFilter);
    }

    static void requestConfig(Context context, ConfigListener listener) {
        // The response goes to ConfigResponseHandler, which reports back to listener.onSuccess or
        // listener.onFailure.
        HttpRequest.create("/v1/config").addParam("appid", DspAdConfigCenter.getAppId())
                .addParam("version", AppInfo.getVersionName(context))
                .setCallback(new ConfigResponseHandler(context, listener)).send();
    }


    /**
     * 外部的接口，用于获取内发加载的类别（0是dt 1是gdt）
     * 如果返回-1说明还没有初始化过
     */
    public static int getChannelType() {
        return channelType;
    }

    /**
     * 创建广告加载的实例对象控制器
     */
    static void applyChannel(Context context) {
        // Passing -1 still creates both managers, but neither gets an ad source.
        BannerAdManager.getInstance(context, channelType);
        NativeAdManager.getInstance(context, channelType);
    }
}

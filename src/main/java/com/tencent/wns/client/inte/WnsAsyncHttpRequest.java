/*
 * Declares an asynchronous HTTP request: callers set method, parameters, headers, timeout and body
 * stream, then call execute, which reports the outcome to a Listener through onResponse.
 */
package com.tencent.wns.client.inte;

import java.io.OutputStream;

public interface WnsAsyncHttpRequest {

    interface Listener {
        void onResponse(WnsAsyncHttpResponse response);
    }

    interface Method {
        /**
         * Values that getRequestMethod returns.
         */
        int GET = 0;
        int POST = 1;
    }

    int getRequestMethod();

    /**
     * 设置参数
     */
    void setParams(String key, String value);

    /**
     * 添加头部
     */
    void addRequestProperty(String key, String value);

    /**
     * 获取头部值
     */
    String getRequestProperty(String key);

    /**
     * 设置超时时间
     */
    void setTimeout(int timeout);

    /**
     * 获取发送数据流
     */
    OutputStream getOutputStream();

    /**
     * 执行http请求
     */
    int execute(Listener listener);
}

// Stand-in for the MiPush SDK's LoggerInterface (com.xiaomi.channel.commonutils.logger): the log
// sink an app may hand to the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void log(String content, Throwable t);

    void log(String content);
}

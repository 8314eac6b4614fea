// Stand-in for the MiPush SDK's ErrorCode (com.xiaomi.mipush.sdk): command result codes.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final int SUCCESS = 0;
}

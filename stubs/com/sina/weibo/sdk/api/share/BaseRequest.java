// Stand-in for the Weibo SDK's BaseRequest (com.sina.weibo.sdk.api.share).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}

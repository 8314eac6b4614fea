// Stand-in for the Weibo SDK's BaseMediaObject (com.sina.weibo.sdk.api): shared fields of a shared item.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String identify;
    public String actionUrl;
    public String title;
    public String description;
    public byte[] thumbData;
}

// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api): what one share sends.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}

// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api): a shared image.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;
    public String imagePath;
}

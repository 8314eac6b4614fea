// Stand-in for the Weibo SDK's WebpageObject (com.sina.weibo.sdk.api): a shared web page.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}

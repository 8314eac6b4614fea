// Stand-in for the Weibo SDK's BaseResponse (com.sina.weibo.sdk.api.share): a share's outcome
// (errCode 0 done, 1 cancelled, 2 failed).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}

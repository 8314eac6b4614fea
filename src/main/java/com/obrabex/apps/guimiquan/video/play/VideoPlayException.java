/*
 * Carries a video playback failure as a category code, a message and an optional handler that the
 * receiver can call to process the error and later release. The one-argument constructor falls
 * back to DEFAULT.
 */
package com.obrabex.apps.guimiquan.video.play;

public class VideoPlayException extends Exception {

    public enum ErrorCode {
        DEFAULT, NETWORK_INTERRUPT, GET_REQUEST_ERROR, DATA_ERROR
    }
    
    public interface ErrorProcesser {
        public void processError();
        public void processerRelease();
    }
    
    private static final long serialVersionUID = 1L;
    private ErrorCode errorCode;
    /**
     * The text is kept here and not passed to Exception, so getMessage yields null; read it
     * through getMsg.
     */
    private String msg;
    private ErrorProcesser errorProcesser;
    
    public VideoPlayException(String msg) {
        this.errorCode = ErrorCode.DEFAULT;
        this.msg = msg;
    }
    
    public VideoPlayException(ErrorCode errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }
    
    public VideoPlayException(ErrorCode errorCode, String msg, ErrorProcesser errorProcesser) {
        this.errorCode = errorCode;
        this.msg = msg;
        this.errorProcesser = errorProcesser;
    }
    
    public ErrorCode getErrorCode() {
        return errorCode;
    }
    
    public String getMsg() {
        return msg;
    }
    
    public ErrorProcesser getErrorProcesser() {
        return errorProcesser;
    }
}

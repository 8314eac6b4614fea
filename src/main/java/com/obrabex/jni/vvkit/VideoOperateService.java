/*
 * A bound service that runs a command array through the native run method and answers over a
 * Messenger. A client sends code 1 with a string array under "cmd_str_arr" to run it, or code 2 to
 * ask for the process id. Each reply goes to msg.replyTo with the same code.
 */
package com.obrabex.jni.vvkit;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class VideoOperateService extends Service{

    private static final String LOG_TAG = "jni_vvkit|" + VideoOperateService.class.getSimpleName() + "|";
    /**
     * Created once for each service instance; onBind gives its binder to every client.
     */
    private final Messenger _messenger = new Messenger(new IncomingHandler());
    
    static {
        // Loaded when the class is initialised, before any message reaches the native run; a
        // library that cannot be found throws here.
        System.loadLibrary("faac");
        System.loadLibrary("x264");
        System.loadLibrary("avutil-54");
        System.loadLibrary("avcodec-56");
        System.loadLibrary("swscale-3");
        System.loadLibrary("swresample-1");
        System.loadLibrary("avformat-56");
        System.loadLibrary("avfilter-5");
        System.loadLibrary("vvkit");        
    }        
    
    //native uniformed method
    public native int run(String[] cmdStrArr);
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, LOG_TAG + " onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, LOG_TAG + " onBind");
        return _messenger.getBinder();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, LOG_TAG + " onDestroy");
    }
    
    // replies carry the service pid in arg1 and a result code in arg2
    class IncomingHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Message replyMsg = Message.obtain(null, 1);
                // The pid lets the client kill this process after the reply.
                replyMsg.arg1 = android.os.Process.myPid();                
                Bundle data = msg.getData();
                String[] cmdStrArr = data.getStringArray("cmd_str_arr");
                // Null when the message has no array under the key; the reply then carries result
                // 1 and run is not called.
                if(cmdStrArr == null){
                    Log.e(LOG_TAG, LOG_TAG + "cmdStrArr is null");
                    replyMsg.arg2 = 1;
                    try {
                        msg.replyTo.send(replyMsg);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }                    
                    return;
                }
                // Runs on the handler's own thread, so no other message is handled and no reply is
                // sent until the native call returns.
                int retInt = run(cmdStrArr);
                Log.d(LOG_TAG, LOG_TAG + "vvkit.run() return ret=" + retInt);
                // Any nonzero return, for example -1, becomes result 2.
                if(retInt == 0){
                    replyMsg.arg2 = 0;
                } else {
                    replyMsg.arg2 = 2;                    
                }
                try {
                    msg.replyTo.send(replyMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                Message replyMsg2 = Message.obtain(null, 2);
                replyMsg2.arg1 = android.os.Process.myPid();                
                // Result 3 matches none of the run results, so the client handles it in its
                // default case.
                replyMsg2.arg2 = 3;
                try {
                    msg.replyTo.send(replyMsg2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
}

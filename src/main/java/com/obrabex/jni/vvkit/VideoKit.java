/*
 * Runs a command string array inside VideoOperateService and reports the outcome through Callback.
 * run stores the command and binds the service; on connection the command is sent over a
 * Messenger. The reply is handled by RespHandler, which unbinds, kills the process whose pid the
 * service reported, resets every field and then notifies the callbacks gathered for that command.
 * Only one command is handled at a time: while binding or bound, a call with an equal array just
 * adds its callback, and any other array fails at once.
 */
package com.obrabex.jni.vvkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class VideoKit {
    
    private static final String LOG_TAG = "jni_vvkit|" + VideoKit.class.getSimpleName() + "|";
    /**
     * Single shared instance; its fields carry the state of the one command that is in flight.
     */
    private static VideoKit _instance = null;
    private Context _context = null;
    // 1 = unbound, 2 = binding, 3 = bound
    private int _bindStatus = 1;    
    private Messenger _messenger = null;
    /**
     * The command in progress; it is null while unbound and is compared by isSameCmd.
     */
    private String[] _cmdStrArr = null;
    /**
     * Callbacks waiting on the current command; a repeated run of the same command appends here,
     * and clean empties the list.
     */
    private List<Callback> _callbackList = new LinkedList<Callback>();
    private ServiceConnection _serviceConn = null;
    
    private VideoKit(Context context){
        // Keeps the application context, so the long-lived singleton does not hold on to the
        // caller's activity.
        _context = context.getApplicationContext();
    }
    
    public static synchronized VideoKit getInstance(Context context){
        if(_instance == null){
            _instance = new VideoKit(context);
        }
        return _instance;
    }
    
    public synchronized void run(String[] cmdStrArr, Callback callback){
        if(cmdStrArr == null || callback == null){
            Log.e(LOG_TAG, LOG_TAG + "VideoKit.run() fail, cmdStrArr or callback is null, " +
                    "cmdStrArr=" + cmdStrArr + ",callback=" + callback);
            if(callback != null){
                // A null array with a callback gets onFail(2); a null callback can only be logged.
                callback.onFail(2);
            }
            return;
        }
        if(_bindStatus != 1){
            // Example: while {"-i","a.mp4"} is binding, a second run with a new array of the same
            // strings joins and is notified with the first; {"-i","b.mp4"} gets onFail(1).
            if(isSameCmd(cmdStrArr)){
                Log.d(LOG_TAG, LOG_TAG + "VideoKit.run() with same cmd, bind status is " + bindStatusToStr());
                addCallback(callback);
            } else {
                Log.e(LOG_TAG, LOG_TAG + "VideoKit.run() failed, bind status is " + bindStatusToStr() + "and different cmd");                
                callback.onFail(1);
            }
            return;
        }
        _cmdStrArr = cmdStrArr;
        addCallback(callback);
        Log.d(LOG_TAG, LOG_TAG + "recv cmdStrArr=" + cmdStrArr + ",callback=" + callback);
        _serviceConn = new VOSConnection();
        Log.d(LOG_TAG, LOG_TAG + "begin to bind service");
        // Set before bindService so that onServiceConnected sees binding and proceeds, and so that
        // any later run call takes the busy branch above.
        _bindStatus = 2;
        _context.bindService(new Intent(_context, VideoOperateService.class), 
                _serviceConn, Context.BIND_AUTO_CREATE);
    }
    
    private void addCallback(Callback callback){
        _callbackList.add(callback);
    }
    
    private boolean isSameCmd(String[] cmdStrArr){
        if(_cmdStrArr == null || cmdStrArr == null)
            return false;
        
        if(_cmdStrArr.length != cmdStrArr.length){
            return false;
        }
        
        // Compares element by element with equals, so equal contents match even when the arrays
        // are different objects.
        for(int i = 0; i < _cmdStrArr.length; i++){
            if(!_cmdStrArr[i].equals(cmdStrArr[i]))
                return false;
        }
        return true;
    }

    private String bindStatusToStr(){
        // Returned for any status outside 1 to 3.
        String s = "unknown, something wrong!";
        switch(_bindStatus){
        case 1:
            s = "unbound";
            break;
        case 2:
            s = "binding";              
            break;
        case 3:
            s = "bound";            
            break;
        }
        return s;
    }
    
    private void opreateVideo(){
        Bundle data = new Bundle();
        // The service reads the array under this same key; message code 1 tells it to run the
        // command.
        data.putStringArray("cmd_str_arr", _cmdStrArr);
        Message msg = Message.obtain(null, 1);
        msg.setData(data);
        // The reply is delivered to this new RespHandler, which completes the command.
        msg.replyTo = new Messenger(new RespHandler());        
        try {
            _messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    private void getServicePid(){
        // Code 2 asks only for the pid. The service replies with result 3, which cleanAndProcess
        // sends to the default case, so the waiting callbacks get onFail(4).
        Message msg = Message.obtain(null, 2);
        msg.replyTo = new Messenger(new RespHandler());
        try {
            _messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }        
    }
    
    private void clean(int serviceProcPid){
        Log.d(LOG_TAG, LOG_TAG + "unbind and kill service, pid=" + serviceProcPid);
        // Unbinds before killing the process, then resets to unbound so that the next run call can
        // bind again.
        _context.unbindService(_serviceConn);
        Process.killProcess(serviceProcPid);
        Log.d(LOG_TAG, LOG_TAG + "service going done, begin to clean");
        _cmdStrArr = null;
        _callbackList.clear();
        _messenger = null;
        _serviceConn = null;
        _bindStatus = 1;        
    }
    
    // maps the service result (0 ok, 1 bad param, 2 run failed) to callback codes
    private void cleanAndProcess(int serviceProcPid, int opStatus){
        // Copied before clean clears _callbackList, so every callback waiting at reply time is
        // still notified; state is already reset when they run, so a callback may start a new run.
        List<Callback> callbackList = new LinkedList<Callback>();
        callbackList.addAll(_callbackList);        
        this.clean(serviceProcPid);
        switch(opStatus){
        case 0:
            for(Callback c : callbackList){
                c.onSucc();
            }
            break;
        case 1:
            for(Callback c : callbackList){
                c.onFail(2);
            }   
            break;
        case 2:
            for(Callback c : callbackList){
                c.onFail(3);
            }            
            break;
        // Reached by the pid reply's result 3 and by any other value the service sends.
        default:
            for(Callback c : callbackList){
                c.onFail(4);
            }
            break;
        }
    }
    
    class RespHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Log.d(LOG_TAG, LOG_TAG + "OPERATE_VIDEO response from service, service pid=" + 
                        msg.arg1 + ",ret=" + msg.arg2);
                // Either reply ends the command: the service process is killed and all callbacks
                // are answered.
                cleanAndProcess(msg.arg1, msg.arg2);
                break;
            case 2:
                Log.d(LOG_TAG, LOG_TAG + "GET_PID response from service, service pid=" + 
                        msg.arg1 + ",ret=" + msg.arg2);                
                cleanAndProcess(msg.arg1, msg.arg2);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
        
    }
    
    class VOSConnection implements ServiceConnection{

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(LOG_TAG, LOG_TAG + "onServiceDisconnected");
            // No state is reset here; only a reply from the service clears it through clean.
            if(_bindStatus != 1){
                Log.e(LOG_TAG, LOG_TAG + "service process may be killed, " +
                        "onServiceDisconnected but _bindStatus is " + bindStatusToStr());
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(LOG_TAG, LOG_TAG + "onServiceConnected");
            // Refreshed on every connection, so messages go to the current binder after a
            // reconnect.
            _messenger = new Messenger(service);
            // The normal path moves from binding to bound and sends the command. Otherwise only
            // the pid is requested, so the reply can still clean up and fail the waiting
            // callbacks.
            if(_bindStatus == 2){
                _bindStatus = 3;
                opreateVideo();
            } else {
                Log.e(LOG_TAG, LOG_TAG + "service process may be restarted, " +
                        "onServiceConnected but _bindStatus is " + bindStatusToStr());
                getServicePid();
            }
        }
        
    }
    
    /**
     * Codes passed to onFail: 1 busy with a different command, 2 null input or no array received
     * by the service, 3 native run returned nonzero, 4 any other result.
     */
    public interface Callback {
        void onFail(int code);

        void onSucc();
    }
}

/*
 * Serves location requests with a pool of three worker threads and delivers the parsed results on
 * the main thread. location() puts a request in a priority queue and wakes every worker. A worker
 * polls the queue, calls a network location client's getNetworkLocation through reflection, and
 * posts the raw string in a Bundle to LocationHandler. The handler parses that string with
 * ChannelResponseParser and calls the request's listener with status 0 and a UMLocationObject, or
 * with status -1. The singleton can be replaced: destory clears it and stops the workers once the
 * queue is empty, and the next getInstance builds a new instance with new threads.
 */
package com.umeng.commonsdk.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.commonsdk.statistics.common.StatLogger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UMLocation {

    /**
     * Replaced whenever it is null or no longer running.
     */
    private static UMLocation instance = null;

    private Context mContext = null;
    /**
     * The client class is looked up by name at runtime. If any reflective step fails, these stay
     * null; workers then post a null response and every listener gets status -1.
     */
    private Class<?> managerClass = null;
    private Object objectAMap = null;

    /**
     * Every worker checks this flag at the top of its loop. After destory sets it to false, a
     * worker finishes its current pass, which can include a 1 s poll and a 2 s wait, and then
     * exits.
     */
    private boolean mRunning = true; // 是否正在运行
    private LocationWorker[] mWorkerThreads = new LocationWorker[3];
    private LocationHandler mLocationHandler; // 处理工作线程发出的定位结果消息
    private ChannelResponseParser mParserLocationResp = null; // 解析APS服务器返回数据
    /**
     * The initial capacity of 20 grows as needed. The comparator is a throwaway entry whose
     * compare orders requests by ascending priority.
     */
    private PriorityBlockingQueue<UMLocationRequestEntry> mPendingRequests = new PriorityBlockingQueue<UMLocationRequestEntry>(20, new UMLocationRequestEntry(0, null));
    private String KEY_GAO_DE_MAP = "YOUR_AMAP_API_KEY";

    private UMLocation(Context context) {

        StatLogger.log("UMLocation", "new UMLocation");

        if (context == null) {
            MLog.e("Context参数不能为null");
        } else {
            // Only the application context is kept, so the long-lived singleton does not hold on
            // to a shorter-lived context.
            mContext = context.getApplicationContext();

            try {
                managerClass = Class.forName("com.amap.api.netlocation.AMapNetworkLocationClient");

                if (managerClass != null) {
                    // Needs a public constructor that takes a Context. Any reflection failure is
                    // logged, leaving objectAMap null or without its key set.
                    Constructor structor = managerClass.getConstructor(new Class[]{Context.class});
                    objectAMap = structor.newInstance(new Object[]{mContext});

                    if (objectAMap != null) {
                        Method m = managerClass.getMethod("setApiKey", new Class[]{String.class});
                        if (m != null) {
                            m.invoke(objectAMap, new Object[]{KEY_GAO_DE_MAP});
                        }
                    }
                }
            } catch (Exception e) {
                StatLogger.log("UMLocation", "e is " + e);
            }

            // 处理事件
            mLocationHandler = new LocationHandler(Looper.getMainLooper());
            mParserLocationResp = new ChannelResponseParser(); // 实例化解析类

            // 运行线程
            for (int i = 0; i < mWorkerThreads.length; ++i) {
                mWorkerThreads[i] = new LocationWorker();
                mWorkerThreads[i].start();
            }
        }
    }

    public synchronized static UMLocation getInstance(Context context) {
        StatLogger.log("UMLocation", "getInstance");

        // A new instance is built after destory has set instance to null, or when the held one has
        // stopped running.
        if (instance == null || !instance.isRunning()) {
            instance = new UMLocation(context);
        }
        return instance;
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    // 销毁
    public synchronized void destory() {
        StatLogger.log("UMLocation", "destory");

        // While requests are pending, destory does nothing and some later call has to try again.
        // Only queued requests count; a request a worker has already taken and is still serving
        // does not keep the instance alive.
        if ((mPendingRequests != null) && (!mPendingRequests.isEmpty())) {
            return;
        }

        this.mRunning = false;
        instance = null;

        try {
            if ((this.managerClass != null) && (this.objectAMap != null)) {
                Method m = this.managerClass.getMethod("destroy", new Class[]{});
                if (m != null) {
                    m.invoke(this.objectAMap, new Object[]{});
                }
            }
        } catch (Exception e) {
            StatLogger.log("UMLocation", "e is " + e);
        }

        if (mLocationHandler != null) {
            // Drops results that were posted but not yet delivered, so their listeners are never
            // called.
            mLocationHandler.removeCallbacksAndMessages(null);
            mLocationHandler = null;
        }

        if (mParserLocationResp != null) {
            mParserLocationResp = null;
        }
    }

    // 公共调用
    public void location(UMLocationRequestEntry request) {
        synchronized (this) {
            StatLogger.log("UMLocation", "location");
            this.mPendingRequests.offer(request);

            for (int i = 0; i < mWorkerThreads.length; ++i) {
                synchronized (this) {
                    LocationWorker thread = mWorkerThreads[i];
                    thread.wakeUp();
                }
            }
        }
    }

    /**
     * Turns each worker message into at most one listener call. A missing bundle, a null response,
     * a parser cleared by destory, or a failed parse each produce status -1. A message whose obj
     * is not a request is ignored, including the error messages workers send with obj set to null.
     */
    class LocationHandler extends Handler {
        public LocationHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg == null) {
                    return;
                }

                if (!(msg.obj instanceof UMLocationRequestEntry)) {
                    return;
                }

                UMDispatchObject dispatchObject = new UMDispatchObject();
                UMLocationRequestEntry request = (UMLocationRequestEntry) msg.obj;
                Bundle bundle = msg.getData();

                if (bundle == null) {
                    dispatchObject.setStatus(-1);
                    request.getLocationListener().onCallback(dispatchObject);
                    return;
                }

                String jsonString = bundle.getString("loc_res");
                if (jsonString == null) {
                    // 失败, 结果为空
                    dispatchObject.setStatus(-1);
                    request.getLocationListener().onCallback(dispatchObject);
                    return;
                }

                // 解析
                if (mParserLocationResp == null) {
                    dispatchObject.setStatus(-1);
                    request.getLocationListener().onCallback(dispatchObject);
                    return;
                }

                AMapNetLocation aMapNetLocation = mParserLocationResp.parserApsResp(jsonString);

                if (aMapNetLocation == null) {
                    // 失败, 解析异常
                    dispatchObject.setStatus(-1);
                    request.getLocationListener().onCallback(dispatchObject);
                    return;
                }

                dispatchObject.setStatus(0);
                UMLocationObject umLocationObject = new UMLocationObject();
                umLocationObject.setLon(aMapNetLocation.getLon());
                umLocationObject.setLat(aMapNetLocation.getLat());
                // The floor arrives as a string, and an empty string leaves the object's default
                // floor. A non-numeric floor makes Integer.valueOf throw; the catch below swallows
                // it, so the listener is not called in that case.
                if (!TextUtils.isEmpty(aMapNetLocation.getFloor())) {
                    umLocationObject.setFloor(Integer.valueOf(aMapNetLocation.getFloor()));
                    StatLogger.log("UMLocation", "floor is " + aMapNetLocation.getFloor());
                }
                umLocationObject.setAccuracy(aMapNetLocation.getAccuracy());
                // Angle is always reported as 0 from this path.
                umLocationObject.setAngle(0);
                dispatchObject.setObject(umLocationObject);

                StatLogger.log("UMLocation",
                        "lon is " + aMapNetLocation.getLon()
                                + ", lat is " + aMapNetLocation.getLat()
                                + ", foolr is " + aMapNetLocation.getFloor()
                                + ", accuracy is " + aMapNetLocation.getAccuracy());

                request.getLocationListener().onCallback(dispatchObject);
            } catch (Exception e) {
                StatLogger.log("UMLocation", "e is " + e);
            } catch (Throwable t) {
                StatLogger.log("UMLocation", "e is " + t);
            }
        }
    }

    /**
     * Loops until mRunning is false. Each pass takes at most one request, queries the client, and
     * posts the result to the handler.
     */
    class LocationWorker extends Thread {

        /**
         * notify under the worker's own monitor ends its wait(2000) early. If the worker is
         * blocked in poll instead, the notify has no effect, but poll returns as soon as the
         * request arrives.
         */
        void wakeUp() {
            synchronized (this) {
                this.notify();
            }
        }

        @Override
        public void run() {
            while (mRunning) {
                String realResponse = null;
                try {
                    StatLogger.log("UMLocation", "run");

                    UMLocationRequestEntry tmpRequest = null;
                    try {
                        // Waits up to 1 s for a request. An interrupt ends the loop and the
                        // thread.
                        tmpRequest = mPendingRequests.poll(1000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        break;
                    }

                    if (tmpRequest != null) {
                        try {
                            // Without a reflected client, realResponse stays null and the handler
                            // reports status -1 to the listener.
                            if ((managerClass != null) && (objectAMap != null)) {
                                Method m = managerClass.getMethod("getNetworkLocation", new Class[]{});
                                if (m != null) {
                                    realResponse = (String) m.invoke(objectAMap, new Object[]{});
                                }
                            }
                        } catch (Exception e) {
                            StatLogger.log("UMLocation", "e is " + e);
                        }

                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("loc_res", realResponse);
                        msg.setData(bundle);
                        msg.obj = tmpRequest;
                        mLocationHandler.sendMessage(msg);
                    } else { // 休眠
                        StatLogger.log("UMLocation", "requestEntry == null");
                        synchronized (this) {
                            try {
                                // After an empty poll the worker sleeps up to 2 s, unless
                                // location() wakes it sooner.
                                this.wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    StatLogger.log("UMLocation", "e is " + e);

                    // The request is lost here, and the handler ignores a message whose obj is
                    // null, so no listener hears about this failure.
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("loc_res", null);
                    msg.setData(bundle);
                    msg.obj = null;
                    if (mLocationHandler != null) {
                        mLocationHandler.sendMessage(msg);
                    }
                } catch (Throwable t) {
                    StatLogger.log("UMLocation", "e is " + t);

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("loc_res", null);
                    msg.setData(bundle);
                    msg.obj = null;
                    if (mLocationHandler != null) {
                        mLocationHandler.sendMessage(msg);
                    }
                }
            }
        }
    }
}

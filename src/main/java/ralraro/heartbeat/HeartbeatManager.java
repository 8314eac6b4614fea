/*
 * Decides and schedules heartbeats: sendHeartbeat asks the current strategy whether a scene may
 * send, and if so posts a HeartbeatTask at the front of the caller's Handler queue. On that
 * Handler's thread the task ensures login, reports the heartbeat, asks the manager's strategy
 * whether to reset the period, then checks the network type captured when it was posted.
 */
package ralraro.heartbeat;

import android.os.Handler;

import ralraro.biz.BizServant;
import ralraro.log.WnsLogger;
import ralraro.session.HeartbeatReporter;

import com.tencent.base.Global;
import com.tencent.wns.service.NetworkTypeTracker;
import com.tencent.wns.service.WnsGlobal;

/**
 * 心跳管理
 */
public class HeartbeatManager {

    /**
     * Created eagerly; getInstance always returns this one object, so every caller shares its
     * strategy.
     */
    private static HeartbeatManager instance = new HeartbeatManager();

    /**
     * Starts as the passive strategy, which allows every scene and never asks for a reset.
     */
    private HeartbeatStrategy strategy = HeartbeatStrategies.getPassiveStrategy();

    public static HeartbeatManager getInstance() {
        return HeartbeatManager.instance;
    }

    public void setStrategy(HeartbeatStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * 发送心跳请求
     * 
     * @return 是否真正发送请求了
     */
    public boolean sendHeartbeat(byte scene, Handler handler, BizServant request) {
        // Only reachable after setStrategy(null), since the field starts non-null.
        if (strategy == null) {
            throw new IllegalStateException("must set strategy  first");
        }

        if (strategy.shouldSend(scene)) {
            return postHeartbeat(scene, handler, request);
        } else {
            WnsLogger.info("HeartbeatManager", "cant't send heartbeat scene=" + scene + ", strategy=" + strategy);
            return false;
        }
    }

    private boolean postHeartbeat(byte scene, Handler handler, BizServant request) {
        int curNetType = -1;
        if (!WnsGlobal.skipNetworkCheck()) {
            curNetType = NetworkTypeTracker.getInstance().getNetworkType(Global.getApplicationContext());
        }
        // Running at the front puts this task ahead of messages already queued; returning true
        // means queued, not yet run.
        handler.postAtFrontOfQueue(new HeartbeatTask(scene, request, curNetType));

        return true;
    }

    public class HeartbeatTask implements Runnable {

        byte scene = 3;

        BizServant request;

        int networkType;

        public HeartbeatTask(byte scene, BizServant request, int networkType) {
            this.scene = scene;
            this.request = request;
            this.networkType = networkType;
        }

        @Override
        public void run() {
            request.ensureLogin();

            HeartbeatReporter.getInstance().onHeartbeat(request.getUin(), scene);

            // The strategy is read at run time, so a setStrategy call between posting and running
            // changes this decision.
            if (HeartbeatManager.this.strategy.shouldResetPeriod(scene)) {
                resetPeriod();
            }

            NetworkTypeTracker.getInstance().checkNetworkType(networkType);
        }

    }

    private void resetPeriod() {
        WnsLogger.warn("HeartbeatManager", "reset heartbeat period");
    }
}

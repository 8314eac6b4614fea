// Stand-in for the WNS SDK's com.tencent.wns.service.WnsGlobal (not served by any registry): the service's process-wide state: the client, the business type (which picks the heartbeat strategy) and the app's runtime state.
package com.tencent.wns.service;

import com.tencent.wns.data.Client;
import com.tencent.wns.data.WnsConst;

import ralraro.heartbeat.HeartbeatManager;
import ralraro.heartbeat.HeartbeatStrategies;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WnsGlobal {

    public enum RuntimeState {
        Foreground, Background, PowerSaving
    }

    /** The runtime state under the SDK's short name, as the session statistics take it. */
    public enum a {
        Foreground, Background, PowerSaving;

        public static a of(RuntimeState state) {
            return state == null ? Foreground : values()[state.ordinal()];
        }
    }

    public interface RuntimeStateListener {
        void onStateChanged(RuntimeState oldState, RuntimeState newState);
    }

    private static final WnsGlobal INSTANCE = new WnsGlobal();
    private static volatile Client client;
    private static volatile RuntimeState runtimeState = RuntimeState.Foreground;
    private static final List<RuntimeStateListener> listeners = new CopyOnWriteArrayList<RuntimeStateListener>();

    private volatile WnsConst.BusinessType businessType;

    public static WnsGlobal getInstance() {
        return INSTANCE;
    }

    public static Client getClient() {
        return client;
    }

    public static void setClient(Client c) {
        client = c;
    }

    public WnsConst.BusinessType getBusinessType() {
        return businessType;
    }

    /** IM keeps the push channel alive (IM heartbeat strategy); SIMPLE only sends requests. */
    public void setBusinessType(WnsConst.BusinessType type) {
        businessType = type;
        HeartbeatManager.getInstance().setStrategy(type == WnsConst.BusinessType.IM
                ? HeartbeatStrategies.getImStrategy() : HeartbeatStrategies.getSimpleStrategy());
    }

    public static RuntimeState getRuntimeState() {
        return runtimeState;
    }

    public static boolean isForeground() {
        return runtimeState == RuntimeState.Foreground;
    }

    public static void setRuntimeState(RuntimeState state) {
        RuntimeState old = runtimeState;
        runtimeState = state;
        if (old != state) {
            for (RuntimeStateListener l : listeners) {
                l.onStateChanged(old, state);
            }
        }
    }

    public static void addListener(RuntimeStateListener listener) {
        listeners.add(listener);
    }

    /** The network check before a heartbeat is skipped when nothing is known of the device (no context). */
    public static boolean skipNetworkCheck() {
        return com.tencent.base.Global.getContext() == null;
    }
}

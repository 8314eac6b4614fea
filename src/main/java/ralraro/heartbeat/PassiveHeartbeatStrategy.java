/*
 * Allows a heartbeat for every scene and never asks for a period reset.
 */
package ralraro.heartbeat;

/**
 * 被动策略
 */
public class PassiveHeartbeatStrategy extends HeartbeatStrategy {
    @Override
    public boolean shouldResetPeriod(byte scene) {
        return false;
    }

    @Override
    public boolean shouldSend(byte scene) {
        return true;
    }
}

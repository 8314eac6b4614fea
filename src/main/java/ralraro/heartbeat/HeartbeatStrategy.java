package ralraro.heartbeat;

/**
 * 心跳策略接口
 */
public abstract class HeartbeatStrategy {
	/**
	 * 是否应该发送某一场景的心跳包
	 */
	public abstract boolean shouldSend(byte scene);

	/**
	 * 是否应该发送完心跳重置心跳间隔
	 */
	public abstract boolean shouldResetPeriod(byte scene);
	
}

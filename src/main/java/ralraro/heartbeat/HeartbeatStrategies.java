/*
 * Holds one shared instance of each strategy and hands it out, so repeated calls to a getter
 * return the same object; HeartbeatManager starts with the passive one.
 */
package ralraro.heartbeat;

/**
 * 心跳策略工厂
 */
public class HeartbeatStrategies {

	private static final HeartbeatStrategy imStrategy = new IMHeartbeatStrategy();

	private static final HeartbeatStrategy simpleStrategy = new SimpleHeartbeatStrategy();

	private static final HeartbeatStrategy passiveStrategy = new PassiveHeartbeatStrategy();

	public static HeartbeatStrategy getImStrategy() {
		return imStrategy;
	}

	public static HeartbeatStrategy getSimpleStrategy() {
		return simpleStrategy;
	}

	public static HeartbeatStrategy getPassiveStrategy() {
		return passiveStrategy;
	}

}

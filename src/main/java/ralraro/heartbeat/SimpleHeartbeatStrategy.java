/*
 * Allows only scenes 1, 2, 3, 4 and 7; its reset answers match the IM strategy, true for scenes 1,
 * 2, 5, 6, 7 and 8 and false otherwise.
 */
package ralraro.heartbeat;

/**
 * 简单策略
 */
public class SimpleHeartbeatStrategy extends HeartbeatStrategy {

	@Override
	public boolean shouldSend(byte scene) {
		switch (scene) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 7:
			return true;
		case 5:
		case 6:
		case 8:
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean shouldResetPeriod(byte scene) {
		switch (scene) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;
		case 3:
		case 4:
			return false;
		default:
			return false;
		}
	}

	@Override
	public String toString() {
		return "SimpleHeartbeatStrategy";
	}

}

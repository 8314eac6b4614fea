/*
 * Allows heartbeats for scenes 1 through 8 and refuses any other value; after sending, it asks for
 * a period reset for every allowed scene except 3 and 4.
 */
package ralraro.heartbeat;

/**
 * IM策略
 */
public class IMHeartbeatStrategy extends HeartbeatStrategy {

	@Override
	public boolean shouldSend(byte scene) {
		switch (scene) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			return true;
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
		return "IMHeartbeatStrategy";
	}

}

/*
 * The message list is a raw List, so its element type is unchecked here.
 */
package ralraro.push;

import java.util.List;

/**
 * Gets the business push messages of an account; true when they were taken (then acked).
 */
public interface PushListener {
    boolean onPushReceived(long accountId, List msgs);
}

/*
 * One handler serves one command; the account id arrives as a boxed Long.
 */
package ralraro.push;

import PUSHAPI.STMsg;

/**
 * Takes one business push message of the command it is registered for; true when handled.
 */
public interface STMsgHandler {
    boolean handleSTMsg(STMsg msg, Long accountId);
}

/*
 * Process-wide uid and push token shared by every BizServant instance.
 */
package ralraro.biz;

public class SessionInfo {
    public static String uid = "";
    public static String pushToken = "";
}

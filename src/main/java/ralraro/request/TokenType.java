/*
 * Gives each token kind a fixed int wire value of 0, 1 or 2.
 */
package ralraro.request;

/**
 * Kind of the login token an upstream packet carries.
 */
public enum TokenType {
    EMPTY(0), REFRESHTOKEN_QQ(1), REFRESHTOKEN_WECHAT(2);

    private final int value;

    TokenType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the same value as getValue.
     */
    public int value() {
        return value;
    }
}

/*
 * Lists the keys of a token's attached-info map; key() gives a key's name as bytes.
 */
package ralraro.request;

/**
 * Keys of the token's attached-info map.
 */
public enum TokenMapKey {
    TOKEN_MAP_OPENID_KEY("openid"), TOKEN_MAP_LOGIN_TYPE_KEY("login_type");

    private final String name;

    TokenMapKey(String name) {
        this.name = name;
    }

    public byte[] key() {
        // Uses the platform's default charset; both names are plain ASCII.
        return name.getBytes();
    }
}

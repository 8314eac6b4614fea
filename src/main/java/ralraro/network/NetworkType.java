/*
 * String keys for network kinds, with the same values as the NetworkTypeName constants.
 */
package ralraro.network;

/**
 * Network kind as the server profile store keys it.
 */
public enum NetworkType {
    NONE("none"), WIFI("wifi"), MOBILE("mobile"), ETHERNET("ethernet");

    private final String value;

    NetworkType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

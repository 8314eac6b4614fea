/*
 * Maps a SIM operator code to a carrier constant, each with a fixed int value.
 */
package ralraro.network;

/**
 * Mobile carrier, read from the SIM operator code (MCC+MNC).
 */
public enum CarrierType {
    NONE(0), CHINA_MOBILE(1), CHINA_UNICOM(2), CHINA_TELECOM(3), OTHER(8);

    private final int value;

    CarrierType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CarrierType fromOperatorCode(String code) {
        // Null or fewer than five characters gives NONE; a code outside country 460 gives OTHER.
        if (code == null || code.length() < 5) {
            return NONE;
        }
        if (!code.startsWith("460")) {
            return OTHER;
        }
        // Everything after "460" is matched as a whole, e.g. "46001" gives CHINA_UNICOM, while a
        // six-digit code such as "460001" gives OTHER.
        switch (code.substring(3)) {
            case "00": case "02": case "04": case "07": case "08":
                return CHINA_MOBILE;
            case "01": case "06": case "09":
                return CHINA_UNICOM;
            case "03": case "05": case "11":
                return CHINA_TELECOM;
            default:
                return OTHER;
        }
    }
}

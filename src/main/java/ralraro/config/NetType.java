/*
 * Carries the single-byte network kind the protocol sends, with fixed values 0 to 5. fromCarrier
 * maps a SIM operator code through CarrierType to one of the three carrier values, and returns 0
 * for anything else.
 */
package ralraro.config;

import ralraro.network.CarrierType;

/**
 * The access network as the protocol sends it (apn type of the handshake and heartbeat).
 */
public enum NetType {
    /**
     * getValue returns the explicit byte, not the ordinal, so the wire value depends only on the
     * number given to each constant.
     */
    Unknown((byte) 0), CMCC((byte) 1), Unicom((byte) 2), CMCT((byte) 3), WIFI((byte) 4), Mobile((byte) 5);

    private final byte value;

    NetType(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }

    /** The carrier's value for a SIM operator code; Unknown for other carriers. */
    public static byte fromCarrier(String operatorCode) {
        switch (CarrierType.fromOperatorCode(operatorCode)) {
            case CHINA_MOBILE:
                return CMCC.value;
            case CHINA_UNICOM:
                return Unicom.value;
            case CHINA_TELECOM:
                return CMCT.value;
            default:
                return Unknown.value;
        }
    }
}

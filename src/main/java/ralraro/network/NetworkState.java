/*
 * Immutable snapshot of one network: its kind, APN and SIM operator code. Two snapshots are equal
 * when kind and APN match; the operator is not compared, so a SIM change alone is not a
 * difference.
 */
package ralraro.network;

/**
 * A snapshot of the active network: its kind, APN and the SIM operator.
 */
public class NetworkState {

    public enum Kind {
        NONE, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G, ETHERNET, OTHERS
    }

    /** The SIM operator of a mobile network. */
    public static final class OperatorInfo {
        private final String operatorCode;

        OperatorInfo(String operatorCode) {
            this.operatorCode = operatorCode;
        }

        public String getOperatorCode() {
            return operatorCode;
        }
    }

    private final Kind type;
    private final String apn;
    private final OperatorInfo operatorInfo;

    /**
     * The operator code may be null; it is wrapped as it is.
     */
    NetworkState(Kind type, String apn, String operatorCode) {
        this.type = type;
        this.apn = apn;
        this.operatorInfo = new OperatorInfo(operatorCode);
    }

    public Kind getType() {
        return type;
    }

    public String getApn() {
        return apn;
    }

    public OperatorInfo getOperatorInfo() {
        return operatorInfo;
    }

    /**
     * Any kind but NONE, including OTHERS, counts as available.
     */
    public boolean isAvailable() {
        return type != Kind.NONE;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NetworkState)) {
            return false;
        }
        NetworkState n = (NetworkState) o;
        // String.valueOf makes two null APNs compare equal.
        return type == n.type && String.valueOf(apn).equals(String.valueOf(n.apn));
    }

    @Override
    public int hashCode() {
        // The hash uses only the kind, which stays consistent with equals, since equal states
        // share a kind.
        return type.hashCode();
    }

    @Override
    public String toString() {
        return type + "/" + apn;
    }
}

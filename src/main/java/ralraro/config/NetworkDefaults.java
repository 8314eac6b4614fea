/*
 * The host names and port live in static volatile fields shared by all instances, while operator
 * and testKey belong to each instance. setDefaultServer sets all three hosts to one value and also
 * writes the port as text under "accPort" into the config store. applyConfig reads the section
 * keyed "WNSServerList" and changes only the keys present in it. The server getters build a fresh
 * ServerAddress from the current host and port each time, or return null while the host is empty.
 */
package ralraro.config;

import QMF_SERVICE.WnsIpInfo;

import ralraro.codec.ByteCodec;

import java.util.Map;

/**
 * The access servers the client connects to. They are settings: the server's config ("WNS"
 * section: PrimaryHost, SecondaryHost, BackupHost, CdnHost, ServerPort, TestType) or
 * setDefaultServer(); until one is set there is no server and the default ip is empty.
 */
public class NetworkDefaults {

    private static volatile String primaryHost = "";
    private static volatile String secondaryHost = "";
    private static volatile String backupHost = "";
    private static volatile String cdnHost = "";
    private static volatile int serverPort = 80;

    private volatile int operator = 0;
    private volatile byte testKey = 0;

    /**
     * Points the client at one access server (primary, secondary and backup alike); its port becomes
     * the access port the server list uses.
     */
    public static void setDefaultServer(String host, int port) {
        primaryHost = host;
        secondaryHost = host;
        backupHost = host;
        serverPort = port;
        // The port is stored as a String under "accPort" in the config store.
        java.util.Map<String, Object> ports = new java.util.HashMap<String, Object>();
        ports.put("accPort", String.valueOf(port));
        ConfigManager.getInstance().getConfigStore().update(ports);
    }

    public static String getDefaultHost() {
        return primaryHost;
    }

    public static String getBackupHost() {
        return backupHost;
    }

    public static String getPrimaryHost() {
        return primaryHost;
    }

    public static String getSecondaryHost() {
        return secondaryHost;
    }

    public static String getCdnHost() {
        return cdnHost;
    }

    public static String getDefaultIp() {
        // Returns the configured host text unchanged, which may be a name rather than a numeric
        // address.
        return primaryHost;
    }

    public static int getServerPort() {
        return serverPort;
    }

    public static ServerAddress toServerAddress(WnsIpInfo info, int type) {
        // The int ip becomes four bytes, high byte first: 0xC0A80001 gives {192, 168, 0, 1}.
        return new ServerAddress(ByteCodec.intToIpBytes(info.ip), info.port, type, 0);
    }

    private static ServerAddress address(String host, int type) {
        // Returns null before any host is set, so each getter's caller must handle a missing
        // server.
        if (host == null || host.length() == 0) {
            return null;
        }
        ServerAddress server = new ServerAddress();
        server.ip = host;
        // The port is read at call time, so a later change to serverPort does not affect addresses
        // already built.
        server.port = serverPort;
        server.type = type;
        return server;
    }

    public ServerAddress getPrimaryServer() {
        return address(primaryHost, 1);
    }

    public ServerAddress getSecondaryServer() {
        return address(secondaryHost, 2);
    }

    public ServerAddress getWifiServer() {
        return address(backupHost, 3);
    }

    /** The carrier the server says this client's address belongs to. */
    public void setOperator(int operator) {
        this.operator = operator;
    }

    /** The speed test kind the server's config asks for. */
    public byte getTestKey() {
        return testKey;
    }

    public void applyConfig(Map configMap) {
        // A null configMap, or a section that is not a Map, leaves every field as it was.
        Object section = configMap == null ? null : configMap.get("WNSServerList");
        if (!(section instanceof Map)) {
            return;
        }
        Map wns = (Map) section;
        if (wns.get("PrimaryHost") != null) primaryHost = String.valueOf(wns.get("PrimaryHost"));
        if (wns.get("SecondaryHost") != null) secondaryHost = String.valueOf(wns.get("SecondaryHost"));
        if (wns.get("BackupHost") != null) backupHost = String.valueOf(wns.get("BackupHost"));
        if (wns.get("CdnHost") != null) cdnHost = String.valueOf(wns.get("CdnHost"));
        // ServerPort and TestType must be Numbers, so a port sent as text is ignored, whereas
        // hosts take any non-null value through String.valueOf. byteValue keeps the low 8 bits, so
        // a TestType of 300 becomes 44.
        if (wns.get("ServerPort") instanceof Number) serverPort = ((Number) wns.get("ServerPort")).intValue();
        if (wns.get("TestType") instanceof Number) testKey = ((Number) wns.get("TestType")).byteValue();
    }
}

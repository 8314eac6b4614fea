package com.elrara.dsp.dtdsp.config;

/**
 * Chooses the base URL from two hosts, where index 1 is the test server.
 */
public class ServerConfig {
    private static final String[] HOSTS = new String[]{"https://api.adserver.example", "http://test.adserver.example"};
    public static int hostIndex = 0;
    /**
     * Set once when the class loads, so index 0 is the default. Only setUseTestServer keeps
     * baseUrl in step with hostIndex.
     */
    public static String baseUrl = HOSTS[hostIndex];

    public static void setUseTestServer(boolean isUseTestServer) {
        hostIndex = isUseTestServer ? 1 : 0;
        baseUrl = HOSTS[hostIndex];
    }
}

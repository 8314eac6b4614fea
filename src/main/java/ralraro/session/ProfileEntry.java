/*
 * A serializable holder, kept by ProfileStore, for the last working TCP and HTTP servers of one
 * network and their save time; each field stays null or zero until it is set.
 */
package ralraro.session;

import java.io.Serializable;

/**
 * The servers that last worked on one network (by TCP and by HTTP) and when they were saved.
 */
public class ProfileEntry implements Serializable {

    private ProxyEndpoint tcpServer;
    private ProxyEndpoint httpServer;
    private long saveTime;

    public ProxyEndpoint getTcpServer() {
        return tcpServer;
    }

    public void setTcpServer(ProxyEndpoint tcpServer) {
        this.tcpServer = tcpServer;
    }

    public ProxyEndpoint getHttpServer() {
        return httpServer;
    }

    public void setHttpServer(ProxyEndpoint httpServer) {
        this.httpServer = httpServer;
    }

    public long getSaveTime() {
        return saveTime;
    }

    /**
     * Set by the caller; nothing in this class stamps the time.
     */
    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
